/*
 * The user record stored in Realm. The id primary key keeps a single row per user, and Realm
 * refuses a second object with the same id unless it is saved as an update.
 */
package com.calteto.radiofx_kernel.model.apiResponseActivate;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class ApiResponseActivateData extends RealmObject {

    @PrimaryKey
    private String id;
    private ApiResponseActivateAttributes attributes;

    public String getId() {
        return id;
    }

    public ApiResponseActivateAttributes getAttributes() {
        return attributes;
    }
}
