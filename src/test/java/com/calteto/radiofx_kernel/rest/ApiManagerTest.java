package com.calteto.radiofx_kernel.rest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.calteto.radiofx_kernel.managers.RealmManager;
import com.calteto.radiofx_kernel.model.APIResponsePollInfo.APIResponsePollInfo;
import com.calteto.radiofx_kernel.model.APIResponsePollInfo.Datum;
import com.calteto.radiofx_kernel.model.APIResponseQuestMyAnswer.APIResponseGetMyAnswer;
import com.calteto.radiofx_kernel.model.APIResponseSocialMediaInstagram.APIResponseSocialMediaInstagram;
import com.calteto.radiofx_kernel.model.APIResponseSocialMediaTwitter.APIResponseSocialMediaTwitter;
import com.calteto.radiofx_kernel.model.APIResponseTags;
import com.calteto.radiofx_kernel.model.apiResponseActivate.ApiResponseActivate;
import com.calteto.radiofx_kernel.model.apiResponseError.APIError;
import com.calteto.radiofx_kernel.model.apiResponseEventsList.Event;
import com.calteto.radiofx_kernel.model.apiResponseMessage.ApiResponseLastPinMessage;
import com.calteto.radiofx_kernel.model.apiResponseMessage.ApiResponseMessages;
import com.calteto.radiofx_kernel.model.apiResponseUsers.ApiResponseUsers;
import com.calteto.radiofx_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.radiofx_kernel.rest.requests.RequestActivate;
import com.calteto.radiofx_kernel.rest.requests.RequestLogin;
import com.calteto.radiofx_kernel.rest.requests.RequestTempPassword;
import com.calteto.radiofx_kernel.rest.requests.RequestUpdateUserInfo;
import com.calteto.radiofx_kernel.rest.requests.upload_avatar.access_response.AccessResponse;
import com.calteto.radiofx_kernel.rest.requests.upload_avatar.request_access.RequestAccessForUploading;
import com.calteto.radiofx_kernel.rest.requests.upload_avatar.request_avatar.RequestAvatarLink;
import com.calteto.radiofx_kernel.ui.fragments.event.EventFollowing;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import retrofit2.Response;
import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ApiManagerTest {

    private static final Random RANDOM = new Random();
    private ApiServer mServer;
    private Context mContext;

    @Before
    public void setUp() {
        mServer = ApiServer.start();
        mContext = RuntimeEnvironment.getApplication();
    }

    private static String newPhone() {
        return "1555" + (1000000 + RANDOM.nextInt(8999999));
    }

    /** The sign-up wizard's draft, sent, then confirmed with the SMS code the server made. */
    private ApiResponseActivate signUp(String phone) {
        RealmManager store = RealmManager.realmManager();
        store.saveRequestNames("Ana", "Ruiz");
        store.saveRequestBirthday("1999-04-02");
        store.saveRequestGender("female");
        store.saveRequestPhoneNumber(phone);
        assertEquals(201, ApiManager.registerUser(mContext, store.getRawRequestUserRegistration()).blockingFirst().code());
        Response<ApiResponseActivate> activated = ApiManager.activateUser(mContext, new RequestActivate(phone, mServer.lastCodeFor(phone))).blockingFirst();
        assertEquals(200, activated.code());
        return activated.body();
    }

    private static APIError error(Context context, Response<?> response) {
        return ErrorUtils.parseError(context, response).getErrors().get(0);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The hex MD5 the account screen puts in the upload request. */
    private static String md5Hex(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    private static String iso(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    @Test
    public void stationDirectoryIsFilteredByGroupAndCountryAndPagedByCursor() throws Exception {
        ApiResponseUsers first = ApiManager.getUsers(mContext, 0, 1, "Canada", false).blockingGet().body();
        assertEquals(1, first.getData().size());
        assertEquals(1, first.getMeta().getPage());
        assertEquals(2, first.getMeta().getPages());
        ApiResponseUsers second = ApiManager.getUsers(mContext, first.getMeta().getCursor(), 1, "Canada", false).blockingGet().body();
        assertEquals(2, second.getMeta().getPage());
        List<String> ids = new ArrayList<>();
        for (ApiResponseUsers page : new ApiResponseUsers[]{first, second}) {
            UsersMetadata station = page.getData().get(0);
            assertEquals("canada", station.getAttributes().getStationCountry());
            assertTrue(station.getAttributes().getStream().startsWith("http://127.0.0.1:8766/"));
            assertTrue(station.getAttributes().getStationTheme().matches("#[0-9A-F]{6}"));
            ids.add(station.getId());
        }
        assertEquals(List.of("104", "103"), ids);

        // "united states" and ignore_geo add no country filter: every station of the app's group.
        ApiResponseUsers group = ApiManager.getUsers(mContext, 0, 100, "united states", false).blockingGet().body();
        assertEquals(4, group.getData().size());
        assertEquals(4, ApiManager.getUsers(mContext, 0, 100, "canada", true).blockingGet().body().getData().size());
        RealmManager.realmManager().saveUsers(group.getData());
        waitFor(() -> RealmManager.realmManager().getStationById("101") != null);
        assertEquals("KCLG 88.1", RealmManager.realmManager().getStationById("101").getAttributes().getStationName());

        ApiResponseUsers beyond = ApiManager.getUsers(mContext, 9, 100, "", false).blockingGet().body();
        assertEquals(0, beyond.getData().size());
        assertFalse(beyond.getMeta().getPage() < beyond.getMeta().getPages());
    }

    @Test
    public void phoneSignUpSignInAndLogoutWithTheirErrors() {
        String phone = newPhone();
        ApiResponseActivate account = signUp(phone);
        String jwt = account.getMeta().getJwt();
        assertEquals(phone, account.getData().getAttributes().getUsername());
        assertEquals("1999-04-02", account.getData().getAttributes().getBirthday());
        JsonObject held = mServer.userState(phone);
        assertTrue(held.get("active").getAsBoolean());
        assertEquals("female", held.getAsJsonObject("attributes").get("gender").getAsString());

        // The same number again: 409 with no text, which the dialog turns into "already registered".
        RealmManager.realmManager().saveRequestPhoneNumber("+" + phone);
        Response<?> again = ApiManager.registerUser(mContext, RealmManager.realmManager().getRawRequestUserRegistration()).blockingFirst();
        assertEquals(409, again.code());
        APIError conflict = error(mContext, again);
        assertEquals(409, conflict.getStatus());
        assertTrue(conflict.getTitle().isEmpty() && conflict.getDetail().isEmpty());

        assertEquals("sent", ApiManager.requestTempPassword(mContext, new RequestTempPassword(phone)).blockingFirst().body());
        String code = mServer.lastCodeFor(phone);
        String wrong = code.equals("000000") ? "111111" : "000000";
        Response<ApiResponseActivate> refused = ApiManager.login(mContext, new RequestLogin(phone, wrong)).blockingFirst();
        assertEquals(401, refused.code());
        assertEquals("Wrong code", error(mContext, refused).getTitle());
        Response<ApiResponseActivate> in = ApiManager.login(mContext, new RequestLogin(phone, code)).blockingFirst();
        assertEquals(account.getData().getId(), in.body().getMeta().getId());
        assertEquals(2, mServer.userState(phone).get("sessions").getAsInt());

        assertEquals(204, ApiManager.logout(mContext, jwt).blockingFirst().code());
        assertEquals(1, mServer.userState(phone).get("sessions").getAsInt());
        Response<ApiResponseActivate> ended = ApiManager.fetchUserInfo(mContext, jwt).blockingFirst();
        assertEquals(401, ended.code());
        assertEquals("Session ended", error(mContext, ended).getTitle());
        assertEquals(401, ApiManager.fetchUserInfo(mContext, jwt + "x").blockingFirst().code());
        assertEquals(404, ApiManager.requestTempPassword(mContext, new RequestTempPassword(newPhone())).blockingFirst().code());
    }

    @Test
    public void facebookSignUpThenSignIn() {
        String token = "fb-token-" + RANDOM.nextLong();
        Response<ApiResponseActivate> created = ApiManager.registerWithFacebook(mContext, token).blockingGet();
        assertEquals(201, created.code());
        String username = created.body().getData().getAttributes().getUsername();
        assertTrue(mServer.userState(username).get("active").getAsBoolean());
        assertEquals(409, ApiManager.registerWithFacebook(mContext, token).blockingGet().code());
        Response<ApiResponseActivate> in = ApiManager.loginWithFacebook(mContext, token).blockingGet();
        assertEquals(created.body().getData().getId(), in.body().getMeta().getId());
        assertEquals(404, ApiManager.loginWithFacebook(mContext, token + "x").blockingGet().code());
    }

    @Test
    public void profileEditAndAvatarUpload() throws Exception {
        String phone = newPhone();
        ApiResponseActivate account = signUp(phone);
        String jwt = account.getMeta().getJwt(), id = account.getMeta().getId();
        assertEquals("Ana", ApiManager.fetchUserInfo(mContext, jwt).blockingFirst().body().getData().getAttributes().getFirstName());

        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3, 4, 5};
        RequestAccessForUploading request = new RequestAccessForUploading.Builder().setName("avatar").setUserName(id)
                .createNewFile("original", "image/jpeg", "40000", md5Hex(png)).build();
        AccessResponse access = ApiManager.requestAccessForAvatarUploading(mContext, request, jwt).blockingFirst().body();
        ApiManager.uploadAvatarToCDN(mContext, id, access, png).blockingAwait();
        String link = ApiManager.requestAvatarLinks(mContext, new RequestAvatarLink(id), jwt).blockingFirst()
                .body().getData().getAttributes().getAvatarLinks().get(0);
        try (InputStream in = new URL(link).openStream()) {
            assertArrayEquals(png, in.readAllBytes());
        }

        RequestUpdateUserInfo update = new RequestUpdateUserInfo();
        RequestUpdateUserInfo.Attributes attributes = update.new Attributes();
        attributes.setLastname("Moreno");
        attributes.setBirthday("1998-12-31");
        attributes.setAvatar(link);
        RequestUpdateUserInfo.Data data = update.new Data();
        data.setId(id);
        data.setType("user");
        data.setAttributes(attributes);
        update.setData(data);
        assertEquals(204, ApiManager.updateUserInfo(mContext, jwt, update).blockingFirst().code());
        JsonObject held = mServer.userState(phone).getAsJsonObject("attributes");
        assertEquals("Ana", held.get("firstName").getAsString());
        assertEquals("Moreno", held.get("lastName").getAsString());
        assertEquals("1998-12-31", held.get("birthday").getAsString());
        assertEquals(link, ApiManager.fetchUserInfo(mContext, jwt).blockingFirst().body().getData().getAttributes().getAvatar());

        attributes.setBirthday("31/12/1998");
        assertEquals(422, ApiManager.updateUserInfo(mContext, jwt, update).blockingFirst().code());
        assertEquals(401, ApiManager.updateUserInfo(mContext, "not-a-token", update).blockingFirst().code());
        // A second upload needs a new access grant.
        try {
            ApiManager.uploadAvatarToCDN(mContext, id, access, png).blockingAwait();
            throw new AssertionError("upload without access went through");
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage().contains("403"));
        }
    }

    @Test
    public void scheduleByStationByGenreAndWindow() throws Exception {
        long now = System.currentTimeMillis(), day = 24 * 3600 * 1000L;
        String start = iso(now - day), end = iso(now + 7 * day);
        List<Event> station = ApiManager.getEventsList(mContext, "101", null, start, end).blockingFirst().body().getEvents();
        SimpleDateFormat startFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZ");
        TreeSet<Integer> ids = new TreeSet<>();
        for (Event event : station) {
            ids.add(event.getId());
            assertEquals("101", event.getAttributes().getOwner());
            assertEquals("kclg@lakeside.example", event.getOwner());
            for (String time : event.getAttributes().getStartTimes()) {
                long at = startFormat.parse(time).getTime();
                assertTrue(at >= now - day - 1000 && at <= now + 7 * day);
            }
        }
        assertEquals(new TreeSet<>(List.of(1, 2)), ids);

        ids.clear();
        for (Event event : ApiManager.getEventsList(mContext, null, "news", start, end).blockingFirst().body().getEvents()) {
            ids.add(event.getId());
            assertTrue(List.of(event.getAttributes().getTags()).contains("news"));
        }
        assertEquals(new TreeSet<>(List.of(2, 12)), ids);
        assertTrue(ApiManager.getEventsList(mContext, "101", null, iso(now + 300 * day), iso(now + 306 * day))
                .blockingFirst().body().getEvents().isEmpty());
        assertEquals(422, ApiManager.getEventsList(mContext, "101", null, "yesterday", end).blockingFirst().code());
    }

    @Test
    public void followsAreStoredAndResyncedAfterSignIn() throws Exception {
        String phone = newPhone();
        ApiResponseActivate account = signUp(phone);
        String jwt = account.getMeta().getJwt();
        RealmManager store = RealmManager.realmManager();
        store.clearEventFollowing();
        EventFollowing stale = new EventFollowing();
        stale.setEventId("99");
        store.saveEventFollowing(stale);

        ApiManager.subscribeToEvent(mContext, "1", jwt);
        waitFor(() -> mServer.userState(phone).getAsJsonArray("follows").toString().equals("[1]"));
        // Storing the session refreshes the push token and replaces local follows by the server's.
        RealmManager.realmManager().saveUser(mContext, account.getData(), account.getMeta(), null, null);
        String fcm = FirebaseInstanceId.getInstance().getToken();
        waitFor(() -> fcm.equals(mServer.userState(phone).get("fcmToken").getAsString()));
        waitFor(() -> RealmManager.realmManager().isFollowingEvent("1") && !RealmManager.realmManager().isFollowingEvent("99"));

        assertEquals(200, ApiManager.getEventInfo(mContext, 2).blockingFirst().code());
        assertEquals(404, ApiManager.getEventInfo(mContext, 77).blockingFirst().code());
        assertEquals(1, ApiManager.retrieveFollowedEvents(mContext, jwt, phone).getEvents().size());
        ApiManager.unsubscribeFromEvent(mContext, "1");
        waitFor(() -> mServer.userState(phone).getAsJsonArray("follows").size() == 0);
        assertTrue(ApiManager.retrieveFollowedEvents(mContext, jwt, phone).getEvents().isEmpty());
        assertNull(ApiManager.retrieveFollowedEvents(mContext, jwt, "someone-else"));
    }

    @Test
    public void pollsContestsVotesEntriesAndTheStationChat() throws Exception {
        String phone = newPhone();
        String jwt = signUp(phone).getMeta().getJwt();
        List<String> told = new CopyOnWriteArrayList<>();
        ApiServer.PollListener listener = (chat, event, payload) -> told.add(chat + " " + event);
        mServer.addPollListener(listener);
        try {
            APIResponsePollInfo polls = ApiManager.getPollInfoLoggedOut(mContext, "chat-101").blockingFirst().body();
            Datum poll = polls.getData().get(0);
            assertEquals(12, poll.getId());
            assertNull(poll.getAttributes().getContestId());
            assertEquals(3, polls.getMeta().getAnswers().size());
            Datum contest = ApiManager.getContestInfoLoggedOut(mContext, "chat-101").blockingFirst().body().getData().get(0);
            assertEquals("contest", contest.getType());
            assertEquals("Two concert tickets", contest.getAttributes().getPrize());
            assertTrue(contest.getAttributes().hasQuestions());
            assertEquals("Who sang our station jingle?", contest.getRelations().getPoll().getData().getAttributes().getTitle());

            assertTrue(ApiManager.getPollInfoLoggedIn(mContext, jwt, "12").blockingFirst().body().getData().isEmpty());
            APIResponseGetMyAnswer voted = ApiManager.voteOnPoll(mContext, jwt, 122, 12).blockingFirst().body();
            assertEquals(122, voted.getData().get(0).getId());
            assertEquals("[122]", mServer.userState(phone).getAsJsonObject("votes").get("12").toString());
            assertEquals(122, ApiManager.getContestInfoLoggedIn(mContext, jwt, "12").blockingFirst().body().getData().get(0).getId());
            assertEquals(422, ApiManager.voteOnPoll(mContext, jwt, 111, 12).blockingFirst().code());

            assertEquals(201, ApiManager.enterContest(mContext, jwt, 51).blockingFirst().code());
            assertEquals("[51]", mServer.userState(phone).getAsJsonArray("entries").toString());
            assertEquals(409, ApiManager.enterContest(mContext, jwt, 51).blockingFirst().code());

            mServer.setPollActive(12, false);
            assertTrue(ApiManager.getPollInfoLoggedOut(mContext, "chat-101").blockingFirst().body().getData().get(0).getAttributes().getContestId() != null);
            assertEquals(409, ApiManager.voteOnPoll(mContext, jwt, 121, 12).blockingFirst().code());
            assertTrue(told.contains("chat-101 answerUpdated") && told.contains("chat-101 pollStopped"));
        } finally {
            mServer.setPollActive(12, true);
            mServer.removePollListener(listener);
        }
        assertTrue(ApiManager.getPollInfoLoggedOut(mContext, "chat-104").blockingFirst().body().getData().isEmpty());

        ApiResponseLastPinMessage pin = ApiManager.getLastPin(mContext, "chat-101").blockingFirst().body().getData();
        assertEquals("DJ Ana", pin.getUser().getName());
        assertEquals("**** yes, request your songs now!", pin.getSanitizedText());
        assertEquals(404, ApiManager.getLastPin(mContext, "chat-104").blockingFirst().code());
        ApiResponseMessages history = ApiManager.getMessageHistory(mContext, "chat-101", null).blockingFirst().body();
        assertEquals("Welcome everyone", history.getData().get(0).getText());
        assertEquals("****, missed the start", history.getData().get(1).getSanitizedText());
        assertEquals(0, ApiManager.getMessageHistory(mContext, "chat-101", iso(0)).blockingFirst().body().getData().size());
    }

    @Test
    public void genresAndSocialFeedsPagedByCursor() {
        Response<APIResponseTags> tags = ApiManager.getTags(mContext).blockingGet();
        assertEquals(200, tags.code());
        assertEquals(0, tags.body().getData().size() % 2);
        assertEquals("rock", tags.body().getData().get(0).getId());
        assertEquals("Rock", tags.body().getData().get(0).getAttributes().getEng());

        List<String> cursors = new ArrayList<>();
        int total = 0;
        String cursor = null;
        while (true) {
            APIResponseSocialMediaInstagram page = ApiManager.getInstagramSocialFeed(mContext, "kclg.radio", cursor).blockingFirst().body();
            if (page.getMeta().getCount() == 0) break;
            total += page.getData().size();
            cursor = page.getMeta().getCursor();
            cursors.add(cursor);
        }
        assertEquals(7, total);
        assertEquals(List.of("5", "7"), cursors);
        assertEquals(2, ApiManager.getFacebookSocialFeed(mContext, "kclg", null).blockingFirst().body().getMeta().getCount());
        APIResponseSocialMediaTwitter tweets = ApiManager.getTwitterSocial(mContext, "kclg881", "2").blockingFirst().body();
        assertEquals("Thanks for listening", tweets.getData().get(0).getText());
        assertEquals(0, ApiManager.getTwitterSocial(mContext, "nobody", null).blockingFirst().body().getMeta().getCount());
    }
}
