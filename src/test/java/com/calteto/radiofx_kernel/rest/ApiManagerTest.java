/*
 * Tests ApiManager against a local ApiServer under Robolectric: the country filter on the station
 * directory query, and how the follows stored in RealmManager relate to the server's list at
 * sign-in and when that list's request fails. Each test starts the server in setUp. Where work
 * completes asynchronously, the test polls with waitFor while draining the main looper so that
 * posted callbacks run. The third test frees the server's port for a bare HttpServer and restores
 * the default uncaught exception handler afterwards.
 */
package com.calteto.radiofx_kernel.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.calteto.radiofx_kernel.managers.RealmManager;
import com.calteto.radiofx_kernel.model.apiResponseActivate.ApiResponseActivate;
import com.calteto.radiofx_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.radiofx_kernel.ui.fragments.event.EventFollowing;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import com.sun.net.httpserver.HttpServer;

import io.realm.RealmList;
import standin.ApiServer;

/** ApiManager's own rules: the station directory's country filter and the follows resync at sign-in. */
@RunWith(RobolectricTestRunner.class)
public class ApiManagerTest {

    private ApiServer mServer;
    private Context mContext;

    @Before
    public void setUp() {
        mServer = ApiServer.start();
        mContext = RuntimeEnvironment.getApplication();
    }

    /**
     * Polls up to 100 times, idling the main looper and sleeping 50 ms between checks, so the wait
     * lasts about five seconds at most. The final assertion fails the test if the condition never
     * became true.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private RealmList<UsersMetadata> stations(String country, boolean ignoreGeo) {
        // Fetches one page of up to 100 stations synchronously with blockingGet. The unfiltered
        // counts below are 4, so this page holds the whole directory for each filter.
        return ApiManager.getUsers(mContext, 0, 100, country, ignoreGeo).blockingGet().body().getData();
    }

    @Test
    public void stationDirectoryIsFilteredByCountryUnlessUnitedStatesOrIgnoringGeo() {
        // The capitalised argument "Canada" still matches the two stations whose stored country is
        // the lowercase "canada".
        RealmList<UsersMetadata> canadian = stations("Canada", false);
        assertEquals(2, canadian.size());
        for (UsersMetadata station : canadian) {
            assertEquals("canada", station.getAttributes().getStationCountry());
        }
        // "united states", a blank country and ignore_geo add no country filter: every station of the app's group.
        for (List<UsersMetadata> all : List.of(stations("United States", false), stations("", false), stations("canada", true))) {
            assertEquals(4, all.size());
        }
    }

    @Test
    public void followsAreStoredAndResyncedAfterSignIn() throws Exception {
        // The account name includes System.nanoTime(), so reruns against the same server don't
        // reuse an account, and its follows start empty.
        ApiResponseActivate account = ApiManager.registerWithFacebook(mContext, "follows-" + System.nanoTime()).blockingGet().body();
        String jwt = account.getMeta().getJwt(), username = account.getData().getAttributes().getUsername();
        RealmManager store = RealmManager.realmManager();
        // Clears the local follows, then stores event 99, which the server has never seen, so the
        // resync below must remove it.
        store.clearEventFollowing();
        EventFollowing stale = new EventFollowing();
        stale.setEventId("99");
        store.saveEventFollowing(stale);

        // Follows event 1 on the server; the wait reads this username's server-side state until
        // its follows array is exactly [1].
        ApiManager.subscribeToEvent(mContext, "1", jwt);
        waitFor(() -> mServer.userState(username).getAsJsonArray("follows").toString().equals("[1]"));
        // Storing the session replaces the local follows by the server's.
        store.saveUser(mContext, account.getData(), account.getMeta(), null, null);
        // Both halves must hold: event 1 has arrived from the server and the stale event 99 is
        // gone.
        waitFor(() -> RealmManager.realmManager().isFollowingEvent("1") && !RealmManager.realmManager().isFollowingEvent("99"));
    }

    @Test
    public void aFollowsResyncCutOffByTheNetworkKeepsTheStoredFollows() throws Exception {
        // Stops the shared server so its port is free for the HttpServer bound to the same address
        // below.
        ApiServer.stop();
        // the token refresh goes through, then the connection drops on the follows list
        AtomicBoolean listAsked = new AtomicBoolean();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", ApiServer.PORT), 0);
        server.createContext("/", exchange -> {
            // The devices path gets a two-byte body, matching the length given to
            // sendResponseHeaders. Any other path, the follows list included, is closed without
            // headers, so the client sees the connection drop.
            if (exchange.getRequestURI().getPath().endsWith("/devices")) {
                exchange.sendResponseHeaders(200, 2);
                exchange.getResponseBody().write("ok".getBytes());
            } else {
                listAsked.set(true);
            }
            exchange.close();
        });
        server.start();
        // Collects exceptions from any thread, so a failure in a background callback is recorded
        // and asserted on rather than lost.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            RealmManager store = RealmManager.realmManager();
            store.clearEventFollowing();
            EventFollowing kept = new EventFollowing();
            kept.setEventId("5");
            store.saveEventFollowing(kept);

            // Starts the refresh with fixed strings. listAsked turns true once the client, after
            // the devices call, has asked for the follows list.
            ApiManager.refreshToken(mContext, "JWT token", "fcm", "user");
            waitFor(listAsked::get);
            // Keeps draining for about a second after the dropped request, so an error callback
            // has time to run before the checks.
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            assertEquals(List.of(), crashes);
            assertTrue(store.isFollowingEvent("5"));
        } finally {
            // Restores the handler and frees the port even when an assertion fails.
            Thread.setDefaultUncaughtExceptionHandler(handler);
            server.stop(0);
        }
    }
}
