/*
 * One page of stations. data is a RealmList, the list type Realm stores, and meta gives the page
 * and the total number of pages.
 */
package com.calteto.radiofx_kernel.model.apiResponseUsers;

import com.calteto.radiofx_kernel.model.PagingMeta;

import io.realm.RealmList;

public class ApiResponseUsers {

    private RealmList<UsersMetadata> data;
    private PagingMeta meta;

    public RealmList<UsersMetadata> getData() {
        return data;
    }

    public PagingMeta getMeta() {
        return meta;
    }
}
