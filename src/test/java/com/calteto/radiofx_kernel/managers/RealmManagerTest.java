package com.calteto.radiofx_kernel.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;


import com.calteto.radiofx_kernel.model.apiResponseActivate.ApiResponseActivate;
import com.calteto.radiofx_kernel.model.apiResponseEventsList.Event;
import com.calteto.radiofx_kernel.model.apiResponseUsers.ApiResponseUsers;
import com.calteto.radiofx_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.radiofx_kernel.rest.requests.RequestUpdateUserInfo;
import com.calteto.radiofx_kernel.ui.fragments.event.EventFollowing;
import com.calteto.radiofx_kernel.ui.fragments.event.EventReminder;
import com.calteto.radiofx_kernel.rest.ApiManager;
import com.calteto.radiofx_kernel.rest.requests.RequestActivate;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import io.realm.RealmChangeListener;
import io.realm.RealmList;
import io.realm.RealmResults;
import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class RealmManagerTest {

    private static final Gson GSON = new Gson();
    private Context context;
    private RealmManager store;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        store = RealmManager.realmManager();
        PreferencesManager.getSharedPreferences(context).edit().clear().commit();
    }

    private static RealmList<UsersMetadata> stations() {
        return GSON.fromJson("{data:["
                + "{id:'1',type:'station',attributes:{stationName:'Rock FM',stationSchool:'North High',username:'rock@fm.test',stationTheme:'#112233'}},"
                + "{id:'2',type:'station',attributes:{stationName:'Jazz Hour',stationSchool:'Rockville College',username:'jazz@fm.test'}},"
                + "{id:'3',type:'station',attributes:{stationName:'News 24',stationSchool:'South High',username:'news@fm.test'}}]}",
                ApiResponseUsers.class).getData();
    }

    private static Event event(int id) {
        return GSON.fromJson("{id:" + id + ",attributes:{title:'Show " + id + "',owner:'1'}}", Event.class);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private void saveStations() throws InterruptedException {
        RealmResults<UsersMetadata> all = store.getAllStations();
        store.saveUsers(stations());
        waitFor(() -> all.size() == 3);
    }

    private void saveSession(ApiResponseActivate body) throws InterruptedException {
        List<Object> outcome = new ArrayList<>();
        store.saveUser(context, body.getData(), body.getMeta(), () -> outcome.add("ok"), outcome::add);
        waitFor(() -> !outcome.isEmpty());
        assertEquals("ok", outcome.get(0));
    }

    @Test
    public void savedStationsAreListedAndLookedUp() throws Exception {
        saveStations();

        assertEquals(3, store.getAllUsers().blockingFirst().size());
        assertEquals("Jazz Hour", store.getStationById("2").getAttributes().getStationName());
        assertNull(store.getStationById("4"));
        assertEquals("3", store.getStationByEmail("news@fm.test").getId());
        assertEquals("1", store.getUserMetaData().getId());

        List<UsersMetadata> copies = store.getUnmanagedStationList();
        copies.get(0).getAttributes().setCountry("Chile");
        assertNull(store.getStationById("1").getAttributes().getCountry());
    }

    @Test
    public void searchMatchesSchoolOrNameIgnoringCase() throws Exception {
        saveStations();

        List<String> ids = new ArrayList<>();
        for (UsersMetadata station : store.getAllUsersMatching("ROCK").blockingFirst()) {
            ids.add(station.getId());
        }
        assertEquals(List.of("1", "2"), ids);
        assertEquals(1, store.getAllUsersMatching("south").blockingFirst().size());
    }

    @Test
    public void favouritesAreToldToListenersAndKeptAcrossRefresh() throws Exception {
        saveStations();
        RealmResults<UsersMetadata> favourites = store.getFavoriteUsers().blockingFirst();
        List<Integer> told = new ArrayList<>();
        favourites.addChangeListener(results -> told.add(results.size()));

        store.setFavorite(context, store.getStationById("2"), true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(1), told);

        RealmResults<UsersMetadata> all = store.getAllStations();
        RealmList<UsersMetadata> refreshed = stations();
        refreshed.add(GSON.fromJson("{id:'4',attributes:{stationName:'Pop Now'}}", UsersMetadata.class));
        store.saveUsers(refreshed);
        waitFor(() -> all.size() == 4);
        assertTrue(store.getStationById("2").getAttributes().isFavorite());
        assertEquals(1, store.getFavoriteUsersInstant().size());
        assertEquals(List.of(1), told);
    }

    @Test
    public void primaryStationCannotBeUnfavourited() throws Exception {
        saveStations();
        store.setFavorite(context, store.getStationById("1"), true);
        PreferencesManager.getSharedPreferences(context).edit().putString("primary_station", "1").commit();

        store.setFavorite(context, store.getStationById("1"), false);
        store.setFavorite(context, store.getStationById("3"), true);

        assertTrue(store.getStationById("1").getAttributes().isFavorite());
        assertTrue(store.getStationById("3").getAttributes().isFavorite());
    }

    private ApiResponseActivate signUpAtServer(ApiServer server, String phone) {
        store.saveRequestNames("Ann", "Lee");
        store.saveRequestNames("Anna", "Lee");
        store.saveRequestBirthday("2000-01-02");
        store.saveRequestGender("female");
        store.saveRequestPhoneNumber(phone);
        assertEquals(phone, store.getRequestUserRegistration().getData().getPhone());

        assertEquals(201, ApiManager.registerUser(context, store.getRawRequestUserRegistration()).blockingFirst().code());
        return ApiManager.activateUser(context, new RequestActivate(phone, server.lastCodeFor(phone))).blockingFirst().body();
    }

    @Test
    public void signUpDraftIsSentAsTheRegistration() {
        ApiServer server = ApiServer.start();
        String phone = "1555" + (System.nanoTime() % 10000000);
        ApiResponseActivate body = signUpAtServer(server, phone);

        assertEquals("Anna", body.getData().getAttributes().getFirstName());
        JsonObject account = server.userState(phone).getAsJsonObject("attributes");
        assertEquals("Lee", account.get("lastName").getAsString());
        assertEquals("2000-01-02", account.get("birthday").getAsString());
        assertEquals("female", account.get("gender").getAsString());
    }

    @Test
    public void signingInResubscribesFollowsAndRegistersThePushToken() throws Exception {
        ApiServer server = ApiServer.start();
        String phone = "1556" + (System.nanoTime() % 10000000);
        ApiResponseActivate body = signUpAtServer(server, phone);
        EventFollowing offline = new EventFollowing();
        offline.setEventId("12");
        store.saveEventFollowing(offline);

        saveSession(body);
        assertEquals(body.getMeta().getJwt(), store.getUserMeta().getJwt());

        String pushToken = FirebaseInstanceId.getInstance().getToken();
        waitFor(() -> server.userState(phone).get("follows").toString().equals("[12]")
                && server.userState(phone).get("fcmToken").toString().equals('"' + pushToken + '"'));
    }

    @Test
    public void sessionIsSavedEditedAndClearedByLogout() throws Exception {
        saveStations();
        assertFalse(store.isUserLoggedIn());
        saveSession(GSON.fromJson("{data:{id:'u1',attributes:{firstName:'Ann',lastName:'Lee',birthday:'2000-01-02',"
                + "gender:'female',username:'15551234567'}},meta:{id:'u1',jwt:'token-1'}}", ApiResponseActivate.class));

        assertTrue(store.isUserLoggedIn());
        assertEquals("token-1", store.getUserMeta().getJwt());
        assertEquals("u1", store.getUserMeta().getId());
        assertEquals("Ann", store.getUser().getAttributes().getFirstName());

        RequestUpdateUserInfo request = new RequestUpdateUserInfo();
        RequestUpdateUserInfo.Attributes attributes = request.new Attributes();
        attributes.setLastname("Stone");
        RequestUpdateUserInfo.Data data = request.new Data();
        data.setAttributes(attributes);
        request.setData(data);
        store.updateUser(request);
        assertEquals("Ann", store.getAccountSettingsData().getAttributes().getFirstName());
        assertEquals("Stone", store.getAccountSettingsData().getAttributes().getLastName());

        store.saveAccountSettingsData(GSON.fromJson("{id:'u1',attributes:{firstName:'Bea',username:'15551234567'}}",
                com.calteto.radiofx_kernel.model.apiResponseActivate.ApiResponseActivateData.class));
        assertEquals("Bea", store.getUser().getAttributes().getFirstName());

        store.logout();
        assertFalse(store.isUserLoggedIn());
        assertNull(store.getUserMeta());
        assertEquals(3, store.getAllStations().size());
    }

    @Test
    public void remindersAreStoredByExactEventId() throws Exception {
        RealmResults<EventReminder> reminders = store.getAllEventReminders();
        List<Integer> told = new ArrayList<>();
        RealmChangeListener<RealmResults<EventReminder>> listener = results -> told.add(results.size());

        // EventsFragment.onStart: a reminder without an event, saved and deleted around the listener
        EventReminder probe = new EventReminder.Builder().forStation("Rock FM").atTime(new GregorianCalendar())
                .inAdvance(1).shouldRepeat(false).build();
        store.saveEventReminder(probe);
        reminders.addChangeListener(listener);
        store.deleteEventReminder(probe.getEventId());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(0), told);

        GregorianCalendar start = new GregorianCalendar(2030, 0, 7, 18, 0);
        store.saveEventReminder(new EventReminder.Builder().atTime(start).inAdvance(15).withEvent(event(12))
                .shouldRepeat(true).forStation("Rock FM").build());
        EventReminder saved = store.getEventReminder("12");
        assertEquals(start.getTimeInMillis() - 15 * 60000L, saved.getTime());
        assertEquals(start.getTimeInMillis(), saved.getActualTime());
        assertTrue(saved.isRepeating());
        assertNull(store.getEventReminder("1"));

        store.updateReminderTime(saved, 42L);
        assertEquals(42L, store.getEventReminder("12").getTime());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(0, 1), told);

        reminders.removeChangeListener(listener);
        store.deleteEventReminder("1");
        assertEquals(1, store.getAllEventReminders().size());
        store.deleteEventReminder("12");
        assertEquals(0, reminders.size());
    }

    @Test
    public void followsToggleByExactEventId() throws Exception {
        assertTrue(store.toggleEventFollowing(context, new EventFollowing.Builder().withEvent(event(12))
                .forStation(stations().get(0)).build()));
        assertFalse(store.isFollowingEvent("1"));
        assertTrue(RealmManager.realmManager().toggleEventFollowing(context,
                new EventFollowing.Builder().withEvent(event(1)).forStation(stations().get(0)).build()));

        assertFalse(RealmManager.realmManager().toggleEventFollowing(context,
                new EventFollowing.Builder().withEvent(event(1)).forStation(stations().get(0)).build()));
        store = RealmManager.realmManager();
        assertNull(store.getEventFollowing(1));
        assertEquals("12", store.getEventFollowing(12).getEventId());

        EventFollowing again = new EventFollowing();
        again.setEventId("12");
        store.saveEventFollowing(again);
        assertEquals(1, store.getAllEventFollowings().size());

        store.clearEventFollowing();
        assertFalse(store.isFollowingEvent("12"));
    }
}
