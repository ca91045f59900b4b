/*
 * Gives the station-action tests shared setup and polling. setUp starts ApiServer, clears
 * preferences, records every message sent to the radio service binding into sRadioCommands,
 * installs a Picasso singleton, and stores the chosen stations in Realm from the server's list.
 * waitFor and settle drive the Robolectric main looper with real sleeps. open and openAction
 * launch the activity that a NavigationManager call started, and signIn registers, activates and
 * stores an account. sRadioCommands is static and cleared only in setUp.
 */
package com.calteto.radiofx_kernel.ui.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.calteto.radiofx_kernel.managers.NavigationManager;
import com.calteto.radiofx_kernel.managers.PreferencesManager;
import com.calteto.radiofx_kernel.managers.RealmManager;
import com.calteto.radiofx_kernel.model.apiResponseActivate.ApiResponseActivate;
import com.calteto.radiofx_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.radiofx_kernel.radio_service.RadioService;
import com.calteto.radiofx_kernel.rest.ApiManager;
import com.calteto.radiofx_kernel.rest.requests.RequestActivate;

import com.squareup.picasso.Picasso;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import io.realm.RealmList;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import standin.ApiServer;

/** Shared steps of the station-action tests: the stand-in servers, stored stations, a recording radio service. */
final class ActionScreens {

    /**
     * Intent action that the chat screen is started with; tests compare started intents against
     * it.
     */
    static final String CHAT = "com.calteto.radiofx_kernel.ACTION_CHAT";
    /**
     * Copies of each Message the recording handler received, in arrival order. Message.obtain(msg)
     * copies because the looper recycles the original once handleMessage returns.
     */
    static final List<Message> sRadioCommands = new ArrayList<>();

    private ActionScreens() {
    }

    /** Starts the servers and stores the listed stations (the first is the single-station app's). */
    static Application setUp(String... stationIds) {
        Application app = RuntimeEnvironment.getApplication();
        ApiServer.start();
        PreferencesManager.getSharedPreferences(app).edit().clear().commit();
        sRadioCommands.clear();
        // The handler runs on the main looper, so commands are recorded only while a test idles
        // that looper.
        Messenger radio = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                sRadioCommands.add(Message.obtain(msg));
            }
        });
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(app).build());
        } catch (IllegalStateException alreadySet) {
            // Picasso's own provider sets it up on a device; Robolectric doesn't start library providers.
        }
        // Routes bindService calls for RadioService to this Messenger's binder, so the app's
        // player sends its commands to the recorder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RadioService.class), radio.getBinder());
        // Fetches every station with geography ignored, then keeps those whose ids were passed, in
        // stationIds order. An unknown id adds nothing, so the count wait below then times out.
        RealmList<UsersMetadata> all = ApiManager.getUsers(app, 0, 100, "", true).blockingGet().body().getData();
        RealmList<UsersMetadata> stored = new RealmList<>();
        for (String id : stationIds) {
            for (UsersMetadata station : all) {
                if (station.getId().equals(id)) {
                    stored.add(station);
                }
            }
        }
        RealmManager.realmManager().saveUsers(stored);
        // Saving may finish asynchronously, so this waits until the stored count matches the ids
        // asked for.
        waitFor("stored stations", () -> RealmManager.realmManager().getAllStations().size() == stationIds.length);
        return app;
    }

    /**
     * Runs up to 200 rounds: advance the main looper's clock 20 ms, check, then sleep 25 ms. That
     * gives about five seconds of wall time before fail names what was awaited.
     */
    static void waitFor(String what, BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                // Turns an interrupt into an AssertionError, so callers need no throws clause.
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Lets server replies and posted work arrive when nothing visible marks their end. */
    static void settle() {
        // Runs a fixed 12 rounds, about 300 ms of sleeping and 240 ms of looper time, with no
        // condition to end early.
        for (int i = 0; i < 12; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static UsersMetadata station(String id) {
        return RealmManager.realmManager().getStationById(id);
    }

    /** Opens the action screen the way the wheel and the cards do, through NavigationManager. */
    static <T extends Activity> T open(Application app, Class<T> expected, Runnable navigation) {
        navigation.run();
        // Takes the next queued activity start; if navigation started nothing, the intent is null
        // and getComponent throws.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Runs the activity through create, start and resume with the captured intent, so it gets
        // the extras the app sent.
        T activity = Robolectric.buildActivity(expected, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static <T extends Activity> T openAction(Application app, Class<T> cls, String action, String stationId) {
        // The station is read from Realm, so stationId must be one of those setUp stored.
        return open(app, cls, () -> NavigationManager.getInstance().sendToCalendarScreen(app, action, station(stationId)));
    }

    /** Signs a new account up on the server and stores it as signed in here. */
    static String signIn(Application app) {
        // nextInt(8999999) plus 1000000 gives a suffix from 1000000 to 9999998, an eleven-digit
        // number unlikely to repeat an earlier account.
        String phone = "1555" + (1000000 + new Random().nextInt(8999999));
        RealmManager store = RealmManager.realmManager();
        store.saveRequestNames("Poll", "Tester");
        store.saveRequestBirthday("1990-03-07");
        store.saveRequestGender("female");
        store.saveRequestPhoneNumber(phone);
        // Registration sends the request fields stored above; activation then sends the code the
        // server recorded for this phone.
        ApiManager.registerUser(app, store.getRawRequestUserRegistration()).blockingFirst();
        ApiResponseActivate account = ApiManager.activateUser(app,
                new RequestActivate(phone, ApiServer.start().lastCodeFor(phone))).blockingFirst().body();
        // Storing the account with its meta marks the user signed in; the wait covers the store
        // finishing asynchronously.
        store.saveUser(app, account.getData(), account.getMeta(), null, null);
        waitFor("the stored user", () -> RealmManager.realmManager().isUserLoggedIn());
        return phone;
    }
}
