package com.calteto.radiofx_kernel.ui.views;

import com.calteto.radiofx_kernel.model.apiResponseUsers.UsersMetadata;

import io.realm.RealmList;
import io.realm.RealmResults;

/**
 * User list screen: shows a live Realm query or a fetched list, runs searches, and drops the
 * database change listener when asked.
 */
public interface UserListView extends BaseView {

    void setDatabaseResults(RealmResults<UsersMetadata> realmResults);

    void removeDatabaseChangeListener();

    void showResults(RealmList<UsersMetadata> data);

    void onError();

    void executeSearch(String searchTerm);
}
