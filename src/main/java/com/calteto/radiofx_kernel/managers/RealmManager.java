/*
 * Wraps one Realm, opened from the default configuration when the singleton is first requested. It
 * stores station lists, favorites, the draft sign-up request, the signed-in user, event reminders
 * and followed events. Most writes run synchronously between beginTransaction and
 * commitTransaction on that instance, so they must run on the thread that created it. saveUsers
 * and the five-argument saveUser write asynchronously instead. Reads return live managed results;
 * the copyFromRealm helpers return detached copies. Following an event also subscribes or
 * unsubscribes through ApiManager, and saving the user re-subscribes each followed event with the
 * new token.
 */
package com.calteto.radiofx_kernel.managers;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;
import com.calteto.radiofx_kernel.model.apiResponseActivate.ApiResponseActivateData;
import com.calteto.radiofx_kernel.model.apiResponseActivate.ApiResponseActivateMeta;
import com.calteto.radiofx_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.radiofx_kernel.rest.ApiManager;
import com.calteto.radiofx_kernel.rest.requests.RequestAttributes;
import com.calteto.radiofx_kernel.rest.requests.RequestData;
import com.calteto.radiofx_kernel.rest.requests.RequestUpdateUserInfo;
import com.calteto.radiofx_kernel.rest.requests.RequestUserRegistration;
import com.calteto.radiofx_kernel.ui.fragments.event.EventFollowing;
import com.calteto.radiofx_kernel.ui.fragments.event.EventReminder;

import io.reactivex.Observable;
import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.util.List;

public class RealmManager{

/**
 * Cleared by close, so the next realmManager() call opens a fresh default instance.
 */
private static RealmManager realmManager = null;
/**
 * Realm instances are confined to their thread, so every method using this field must run on the
 * thread that first called realmManager().
 */
private final Realm realm;

private RealmManager() {
    realm = Realm.getDefaultInstance();
}

public static RealmManager realmManager() {
    if (realmManager == null) {
        realmManager = new RealmManager();
    }
    return realmManager;
}

public void saveUsers(RealmList<UsersMetadata> users) {
    // Keep the favorite flag of stations already marked as favorite
    RealmResults<UsersMetadata> favorites = getFavoriteUsersInstant();
    // copyToRealmOrUpdate overwrites every field of a row with the same primary key, so the flag
    // must be set on the incoming objects first. Ids match ignoring case, so "AB" and "ab" count
    // as the same station.
    for (UsersMetadata user : users) {
        for (UsersMetadata usersMetadata : favorites) {
            if (user.getId().equalsIgnoreCase(usersMetadata.getId())) {
                user.getAttributes().setFavorite(true);
            }
        }
    }
    // Runs on a background Realm and returns before the rows are stored.
    realm.executeTransactionAsync(new Realm.Transaction() {
        @Override
        public void execute(Realm realm) {
            realm.copyToRealmOrUpdate(users);
        }
    });
}

public Observable<RealmResults<UsersMetadata>> getAllUsers() {
    // findAll runs synchronously, so the isLoaded filter sees loaded results, and the single
    // emission is a live result set.
    return Observable.just(realm.where(UsersMetadata.class).findAll())
            .filter(RealmResults::isLoaded);
}

public RealmResults<UsersMetadata> getAllStations(){
    return realm.where(UsersMetadata.class).findAll();
}

/**
 * The detached copies do not update with later writes and can be used away from this Realm's
 * thread.
 */
public List<UsersMetadata> getUnmanagedStationList(){
    return realm.copyFromRealm(getAllStations());
}

/**
 * Matches when either school or name contains the terms, ignoring case. For example, "tech"
 * matches a station named "Radio Tech".
 */
public Observable<RealmResults<UsersMetadata>> getAllUsersMatching(String searchTerms) {
    return Observable.just(realm.where(UsersMetadata.class)
                    .contains("attributes.stationSchool", searchTerms, Case.INSENSITIVE)
                    .or()
                    .contains("attributes.stationName", searchTerms, Case.INSENSITIVE)
                    .findAll())
            .filter(RealmResults::isLoaded);
}

public Observable<RealmResults<UsersMetadata>> getFavoriteUsers() {
    return Observable.just(realm.where(UsersMetadata.class)
                    .equalTo("attributes.favorite", true)
                    .findAll())
            .filter(RealmResults::isLoaded);
}

/**
 * Synchronous form used by saveUsers and removeAllFavoriteValues.
 */
public RealmResults<UsersMetadata> getFavoriteUsersInstant() {
    return realm.where(UsersMetadata.class).equalTo("attributes.favorite", true).findAll();
}

/**
 * The draft is created only once. The first call builds the attributes, the data of type user and
 * the registration object in one transaction; later calls only overwrite the names. The birthday,
 * gender and phone savers dereference the draft directly, so this must run before them.
 */
public void saveRequestNames(String firstName, String lastName) {
    RequestUserRegistration userRegistration = getRequestUserRegistration();
    if (userRegistration == null) {
        realm.beginTransaction();
        RequestAttributes requestAttributes = realm.createObject(RequestAttributes.class);
        requestAttributes.setFirstName(firstName);
        requestAttributes.setLastName(lastName);

        RequestUserRegistration requestUserRegistration = realm.createObject(RequestUserRegistration.class);
        RequestData requestData = realm.createObject(RequestData.class);
        requestData.setType("user");
        requestData.setAttributes(requestAttributes);
        requestUserRegistration.setData(requestData);
        realm.commitTransaction();
    } else {
        realm.beginTransaction();
        userRegistration.getData().getAttributes().setFirstName(firstName);
        userRegistration.getData().getAttributes().setLastName(lastName);
        realm.commitTransaction();
    }
}

public RequestUserRegistration getRequestUserRegistration() {
    return realm.where(RequestUserRegistration.class).findFirst();
}

public RequestUserRegistration getRawRequestUserRegistration() {
    return realm.copyFromRealm(getRequestUserRegistration());
}

public void saveRequestBirthday(String birthdayString) {
    realm.beginTransaction();
    getRequestUserRegistration().getData().getAttributes().setBirthday(birthdayString);
    realm.commitTransaction();
}

public void saveRequestGender(String gender) {
    realm.beginTransaction();
    getRequestUserRegistration().getData().getAttributes().setGender(gender);
    realm.commitTransaction();
}

public void saveRequestPhoneNumber(String phoneNumber) {
    realm.beginTransaction();
    getRequestUserRegistration().getData().setPhone(phoneNumber);
    realm.commitTransaction();
}

/**
 * Starts the async write and, without waiting for it, subscribes each followed event with the new
 * JWT. A failure for one event is printed and does not stop the others. The token refresh runs on
 * a new thread with the captured FCM token, JWT and username.
 */
public void saveUser(final Context context, final ApiResponseActivateData userData, final ApiResponseActivateMeta userMetaData, Realm.Transaction.OnSuccess onSuccess, Realm.Transaction.OnError onError) {
    realm.executeTransactionAsync(new Realm.Transaction() {
        @Override
        public void execute(Realm realm) {
            realm.copyToRealmOrUpdate(userData);
            realm.copyToRealmOrUpdate(userMetaData);
        }
    }, onSuccess, onError);
    final String fcm = FirebaseInstanceId.getInstance().getToken();
    final String jwt = userMetaData.getJwt();
    final String username = userData.getAttributes().getUsername();
    for(EventFollowing eventFollowing : getAllEventFollowings()){
        try{
            ApiManager.subscribeToEvent(context,eventFollowing.getEventId(),jwt);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    new Thread(){
        @Override
        public void run() {
            ApiManager.refreshToken(context,jwt,fcm,username);
        }
    }.start();
}

/**
 * Has no transaction of its own, so callers must already be inside one on this Realm.
 */
public void saveUser(final ApiResponseActivateData userData, final ApiResponseActivateMeta userMetaData) {
    realm.copyToRealmOrUpdate(userData);
    realm.copyToRealmOrUpdate(userMetaData);
}

public ApiResponseActivateData getUser() {
    return realm.where(ApiResponseActivateData.class).findFirst();
}

/**
 * Returns the first stored UsersMetadata row, the same type used for stations.
 */
public UsersMetadata getUserMetaData() {
    return realm.where(UsersMetadata.class).findFirst();
}

public ApiResponseActivateMeta getUserMeta() {
    return realm.where(ApiResponseActivateMeta.class).findFirst();
}

public void setFavorite(Context context, UsersMetadata usersMetadata, boolean favorite) {
    // The primary station's favorite state cannot be changed
    if(!PreferencesManager.getSharedPreferences(context).getString("primary_station","").equals(usersMetadata.getId())){
        // The object must be managed by this Realm, since it is changed inside this instance's
        // transaction.
        realm.beginTransaction();
        usersMetadata.getAttributes().setFavorite(favorite);
        realm.commitTransaction();
    }
}

/**
 * Removes only the user and meta rows. Stations, favorites, reminders and followed events stay.
 */
public void logout() {
    realm.beginTransaction();
    realm.where(ApiResponseActivateData.class).findAll().deleteAllFromRealm();
    realm.where(ApiResponseActivateMeta.class).findAll().deleteAllFromRealm();
    realm.commitTransaction();
}

/**
 * The query runs inside the transaction, so all favorites are cleared in one commit.
 */
private void removeAllFavoriteValues() {
    realm.beginTransaction();
    RealmResults<UsersMetadata> favoriteUsers = getFavoriteUsersInstant();
    for (UsersMetadata usersMetadata : favoriteUsers) {
        usersMetadata.getAttributes().setFavorite(false);
    }
    realm.commitTransaction();
}

/**
 * Unlike logout, deletes only the first user and meta rows, and both must exist.
 */
public void removeUser() {
    realm.beginTransaction();
    getUser().deleteFromRealm();
    getUserMeta().deleteFromRealm();
    realm.commitTransaction();
}
public boolean isUserLoggedIn(){
    return getUser()!=null;
}

public void saveAccountSettingsData(ApiResponseActivateData apiResponseActivateData) {
    realm.beginTransaction();
    realm.copyToRealmOrUpdate(apiResponseActivateData);
    realm.commitTransaction();
}

public ApiResponseActivateData getAccountSettingsData() {
    return realm.where(ApiResponseActivateData.class).findFirst();
}

public UsersMetadata getStationById(String stationId) {
    return realm.where(UsersMetadata.class).equalTo("id", stationId).findFirst();
}

public UsersMetadata getStationByEmail(String email) {
    return realm.where(UsersMetadata.class).contains("attributes.username", email).findFirst();
}

public void saveEventReminder(EventReminder eventReminder) {
    realm.beginTransaction();
    realm.copyToRealmOrUpdate(eventReminder);
    realm.commitTransaction();
}

public EventReminder getEventReminder(String eventId) {
    return realm.where(EventReminder.class).equalTo("eventId", eventId).findFirst();
}

public void deleteEventReminder(String eventId) {
    EventReminder eventReminder = getEventReminder(eventId);
    if (eventReminder != null) {
        realm.beginTransaction();
        eventReminder.deleteFromRealm();
        realm.commitTransaction();
    }
}

public RealmResults<EventReminder> getAllEventReminders() {
    return realm.where(EventReminder.class).findAll();
}

/**
 * The reminder must be a managed object of this Realm for the change to persist.
 */
public void updateReminderTime(EventReminder eventReminder, long newTime) {
    realm.beginTransaction();
    eventReminder.setTime(newTime);
    realm.commitTransaction();
}

/**
 * Only non-null fields are copied, so null means "leave unchanged". A signed-in user row must
 * exist.
 */
public void updateUser(RequestUpdateUserInfo requestUserInfo) {
    RequestUpdateUserInfo.Attributes attributes = requestUserInfo.getData().getAttributes();
    realm.beginTransaction();
    ApiResponseActivateData user = getUser();
    if (attributes.getFirstName() != null) {
        user.getAttributes().setFirstName(attributes.getFirstName());
    }
    if (attributes.getLastname() != null) {
        user.getAttributes().setLastName(attributes.getLastname());
    }
    if (attributes.getBirthday() != null) {
        user.getAttributes().setBirthday(attributes.getBirthday());
    }
    realm.commitTransaction();
}

public void updateUser(ApiResponseActivateData apiResponseActivateData) {
    realm.beginTransaction();
    realm.copyToRealmOrUpdate(apiResponseActivateData);
    realm.commitTransaction();
}

public void saveEventFollowing(EventFollowing eventFollowing) {
    // An existing row for the same event id is never overwritten.
    if (isFollowingEvent(eventFollowing.getEventId())) {
        return;
    }
    realm.beginTransaction();
    realm.copyToRealmOrUpdate(eventFollowing);
    realm.commitTransaction();
}

public EventFollowing getEventFollowing(int eventId) {
    // Ids are stored as strings, so 42 is looked up as "42".
    return realm.where(EventFollowing.class).equalTo("eventId", String.valueOf(eventId)).findFirst();
}

/**
 * Matches the event id exactly.
 */
public boolean isFollowingEvent(String eventId) {
    return realm.where(EventFollowing.class).equalTo("eventId", eventId).findFirst() != null;
}

public void deleteEventFollowing(int eventId) {
    deleteEventFollowing(getEventFollowing(eventId));
}

public void deleteEventFollowing(EventFollowing eventFollowing) {
    if (eventFollowing != null) {
        realm.beginTransaction();
        eventFollowing.deleteFromRealm();
        realm.commitTransaction();
    }
}

public RealmResults<EventFollowing> getAllEventFollowings() {
    return realm.where(EventFollowing.class).findAll();
}

/**
 * Returns true only when following starts; unfollowing and a null argument return false.
 * Subscribing passes a null JWT. Unfollowing parses the id as an int, so "42" works but "42a"
 * throws before unsubscribing.
 */
public boolean toggleEventFollowing(Context context, EventFollowing eventFollowing) {
    if (eventFollowing != null) {
        if (!isFollowingEvent(eventFollowing.getEventId())) {
            saveEventFollowing(eventFollowing);
            ApiManager.subscribeToEvent(context,eventFollowing.getEventId(),null);
            return true;
        } else {
            deleteEventFollowing(Integer.parseInt(eventFollowing.getEventId()));
            ApiManager.unsubscribeFromEvent(context,eventFollowing.getEventId());
        }
    }
    return false;
}

public void clearEventFollowing() {
    realm.beginTransaction();
    // Removes every followed event locally without calling ApiManager.
    realm.delete(EventFollowing.class);
    realm.commitTransaction();
}

public void close() {
    // The next realmManager() builds a new manager with its own getDefaultInstance(); references
    // to the old manager keep its Realm.
    realmManager = null;
}
}
