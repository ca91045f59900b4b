/*
 * Tests RealmManager under Robolectric with station lists and events parsed from JSON by Gson.
 * waitFor sleeps and drains the main looper until a condition holds, so asynchronous writes and
 * live-result updates can land. One test checks that a favourite survives a refresh of the station
 * list. Another signs in against ApiServer and polls the state the server records for follows and
 * the push token. A third checks that follows and reminders are matched by the whole event id.
 * setUp clears the shared preferences before each test.
 */
package com.calteto.radiofx_kernel.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.calteto.radiofx_kernel.model.apiResponseActivate.ApiResponseActivate;
import com.calteto.radiofx_kernel.model.apiResponseEventsList.Event;
import com.calteto.radiofx_kernel.model.apiResponseUsers.ApiResponseUsers;
import com.calteto.radiofx_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.radiofx_kernel.rest.ApiManager;
import com.calteto.radiofx_kernel.ui.fragments.event.EventFollowing;
import com.calteto.radiofx_kernel.ui.fragments.event.EventReminder;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.GregorianCalendar;
import java.util.function.BooleanSupplier;

import io.realm.RealmList;
import io.realm.RealmResults;
import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class RealmManagerTest {

    /**
     * Gson.fromJson reads leniently, which is why the JSON below can use unquoted names and single
     * quotes.
     */
    private static final Gson GSON = new Gson();
    private Context context;
    private RealmManager store;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        store = RealmManager.realmManager();
        // commit() writes synchronously, so the cleared preferences are in place before the test
        // body runs.
        PreferencesManager.getSharedPreferences(context).edit().clear().commit();
    }

    /**
     * Each call parses new objects with ids 1, 2 and 3, which are not yet held by Realm; only
     * station 1 has a theme.
     */
    private static RealmList<UsersMetadata> stations() {
        return GSON.fromJson("{data:["
                + "{id:'1',type:'station',attributes:{stationName:'Rock FM',stationSchool:'North High',username:'rock@fm.test',stationTheme:'#112233'}},"
                + "{id:'2',type:'station',attributes:{stationName:'Jazz Hour',stationSchool:'Rockville College',username:'jazz@fm.test'}},"
                + "{id:'3',type:'station',attributes:{stationName:'News 24',stationSchool:'South High',username:'news@fm.test'}}]}",
                ApiResponseUsers.class).getData();
    }

    private static Event event(int id) {
        // For example, event(12) parses {id:12,attributes:{title:'Show 12',owner:'1'}}.
        return GSON.fromJson("{id:" + id + ",attributes:{title:'Show " + id + "',owner:'1'}}", Event.class);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // This runs up to 500 rounds of a 10 ms sleep and a looper drain, about five seconds, and
        // stops as soon as done holds; the assert fails the test if it never did.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void favouritesAreKeptAcrossAStationListRefresh() throws Exception {
        // The results are taken before the save, so their size works as the signal that the
        // asynchronous write has committed.
        RealmResults<UsersMetadata> all = store.getAllStations();
        store.saveUsers(stations());
        waitFor(() -> all.size() == 3);
        store.setFavorite(context, store.getStationById("2"), true);

        // The new objects for ids 1 to 3 carry no favourite flag, so station 2 stays a favourite
        // only if saveUsers keeps the stored flag.
        RealmList<UsersMetadata> refreshed = stations();
        refreshed.add(GSON.fromJson("{id:'4',attributes:{stationName:'Pop Now'}}", UsersMetadata.class));
        store.saveUsers(refreshed);
        waitFor(() -> all.size() == 4);
        assertTrue(store.getStationById("2").getAttributes().isFavorite());
        // Exactly one favourite must remain, station 2; the new station 4 must not be one.
        assertEquals(1, store.getFavoriteUsersInstant().size());
    }

    @Test
    public void signingInResubscribesFollowsAndRegistersThePushToken() throws Exception {
        ApiServer server = ApiServer.start();
        // nanoTime makes the user name unique on each run, so the server has no earlier state for
        // this user.
        ApiResponseActivate body = ApiManager.registerWithFacebook(context, "resubscribe-" + System.nanoTime()).blockingGet().body();
        String username = body.getData().getAttributes().getUsername();
        // This follow is saved locally before sign-in, so saveUser must send it to the server.
        EventFollowing offline = new EventFollowing();
        offline.setEventId("12");
        store.saveEventFollowing(offline);

        store.saveUser(context, body.getData(), body.getMeta(), null, null);
        String pushToken = FirebaseInstanceId.getInstance().getToken();
        // The server state is compared as JSON text, so follows must be the array [12] and
        // fcmToken the token in quotes.
        waitFor(() -> server.userState(username).get("follows").toString().equals("[12]")
                && server.userState(username).get("fcmToken").toString().equals('"' + pushToken + '"'));
    }

    @Test
    public void followsToggleByExactEventId() throws Exception {
        // "1" is the first character of "12", so a prefix or substring match would wrongly report
        // event 1 as followed.
        assertTrue(store.toggleEventFollowing(context, new EventFollowing.Builder().withEvent(event(12))
                .forStation(stations().get(0)).build()));
        assertFalse(store.isFollowingEvent("1"));
        // This goes through another realmManager() instance; true means the follow was added.
        assertTrue(RealmManager.realmManager().toggleEventFollowing(context,
                new EventFollowing.Builder().withEvent(event(1)).forStation(stations().get(0)).build()));

        // Toggling the same event again removes the follow and returns false, and event 12 must
        // stay.
        assertFalse(RealmManager.realmManager().toggleEventFollowing(context,
                new EventFollowing.Builder().withEvent(event(1)).forStation(stations().get(0)).build()));
        store = RealmManager.realmManager();
        assertNull(store.getEventFollowing(1));
        assertEquals("12", store.getEventFollowing(12).getEventId());

        // This duplicates the stored follow for 12; a count of 1 afterwards shows that a save with
        // the same id replaces the row.
        EventFollowing again = new EventFollowing();
        again.setEventId("12");
        store.saveEventFollowing(again);
        assertEquals(1, store.getAllEventFollowings().size());

        store.clearEventFollowing();
        assertFalse(store.isFollowingEvent("12"));

        // reminders too: "1" is not "12"
        for (int id : new int[]{12, 1}) {
            // Reminder 12 is saved before reminder 1, so a lookup of "1" that matched by prefix or
            // took the first row would return 12.
            store.saveEventReminder(new EventReminder.Builder().withEvent(event(id)).atTime(new GregorianCalendar()).build());
        }
        assertEquals("1", store.getEventReminder("1").getEventId());
        // Deleting "1" must leave reminder "12" in place.
        store.deleteEventReminder("1");
        assertNull(store.getEventReminder("1"));
        assertEquals("12", store.getEventReminder("12").getEventId());
    }
}
