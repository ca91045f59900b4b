/*
 * Tests start the activity the manifest names as launcher and follow where it routes. On a first
 * run it opens the tutorial. Once the tutorial is done it opens the directory home. A
 * single-station host loads stations from ApiServer and opens the single home, or shows an error
 * dialog when the server is stopped. Preferences are cleared before each test because
 * PreferencesManager keeps one SharedPreferences instance. awaitRoute pumps the main looper until
 * a screen starts or a dialog shows, and awaitFinishing waits for the timer thread to finish the
 * loading screen.
 */
package com.calteto.radiofx_kernel.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;


import com.calteto.radiofx_kernel.LibCore;
import com.calteto.radiofx_kernel.managers.PreferencesManager;
import com.calteto.radiofx_kernel.managers.RealmManager;
import com.calteto.radiofx_kernel.toggles.GlobalAppToggle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.ApiServer;

/** The start job, from the manifest's launcher intent. */
@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

    /** Another host app: one station, not a directory. */
    public static class SingleStationHost extends LibCore {
        @Override
        public GlobalAppToggle getGlobalAppToggle() {
            return new GlobalAppToggle(this) {
                @Override
                public boolean isSingleStation() {
                    return true;
                }

                @Override
                public boolean isAgregator() {
                    return false;
                }
            };
        }
    }

    private final Application mApp = RuntimeEnvironment.getApplication();

    @Before
    public void clearPreferences() {
        // PreferencesManager keeps the first SharedPreferences it was given, across tests.
        PreferencesManager.getSharedPreferences(mApp).edit().clear().commit();
    }

    private Activity launch() throws Exception {
        // Resolve the launcher through the package manager, so the test also checks that the
        // manifest's launcher entry is LoadingActivity.
        Intent launcher = mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName());
        Class<? extends Activity> cls = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        assertEquals(LoadingActivity.class, cls);
        return Robolectric.buildActivity(cls, launcher).setup().get();
    }

    /** Runs the main looper (and its clock) until the app starts a screen or a dialog shows. */
    private Intent awaitRoute() throws InterruptedException {
        // The bound is 10 s of wall-clock time. A timeout also returns null, just like a shown
        // dialog, so callers tell the two apart by asserting on the dialog or using assertNotNull.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // idleFor advances the looper clock by 100 ms each round, so delayed posts such as the
            // logo timer come due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Started activities are read from the application's shadow, so a start made through
            // any context is seen.
            Intent next = shadowOf(mApp).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                return null;
            }
            // A real sleep gives the background threads (network, timer) time to work, since
            // idling the looper does not run them.
            Thread.sleep(50);
        }
        return null;
    }

    /** The timer's own thread finishes the screen just after it opens the next one. */
    private static void awaitFinishing(Activity activity) throws InterruptedException {
        // Wait at most 200 × 10 ms, about 2 s, for the timer thread to finish the screen.
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstRun_showsLogoThenTutorial() throws Exception {
        Activity loading = launch();
        assertNotNull(((android.widget.ImageView) loading.findViewById(com.calteto.radiofx_kernel.R.id.logo)).getDrawable());

        Intent next = awaitRoute();

        assertEquals(TutorialActivity.class.getName(), next.getComponent().getClassName());
        awaitFinishing(loading);
    }

    @Test
    public void tutorialCompleted_opensDirectoryHomeFromLoadingScreen() throws Exception {
        PreferencesManager.setCompletedTutorial(mApp);
        Activity loading = launch();

        Intent next = awaitRoute();

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The home screen must be told that it was opened from the loading screen.
        assertTrue(next.getBooleanExtra(MainActivity.FROM_LOADING_SCREEN, false));
        awaitFinishing(loading);
    }

    @Test
    @Config(application = SingleStationHost.class)
    public void singleStation_loadsStationsThenOpensSingleHome() throws Exception {
        // Start the server so the station load succeeds.
        ApiServer.start();
        PreferencesManager.setCompletedTutorial(mApp);
        Activity loading = launch();

        Intent next = awaitRoute();

        assertNotNull("no screen opened", next);
        assertEquals(SingleMainActivity.class.getName(), next.getComponent().getClassName());
        // Station "101" from the server's response must now be stored in Realm.
        assertNotNull(RealmManager.realmManager().getStationById("101"));
        // A successful single-station load turns on the auto_play preference.
        assertTrue(PreferencesManager.getSharedPreferences(mApp).getBoolean("auto_play", false));
        assertTrue(loading.isFinishing());
    }

    @Test
    @Config(application = SingleStationHost.class)
    public void singleStation_serverDown_showsErrorDialog() throws Exception {
        // With the server stopped, the station load fails and the error dialog is shown instead of
        // a route.
        ApiServer.stop();
        Activity loading = launch();

        Intent next = awaitRoute();

        assertNull(next);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(mApp.getString(com.calteto.radiofx_kernel.R.string.something_went_wrong), message.getText().toString());
        assertFalse(loading.isFinishing());
        // A failed load must leave auto_play off.
        assertFalse(PreferencesManager.getSharedPreferences(mApp).getBoolean("auto_play", false));
        Button ok = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, ok.getVisibility());
        assertEquals("OK", ok.getText().toString());
        // Tapping OK on the error dialog finishes the loading screen.
        ok.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(loading.isFinishing());
    }
}
