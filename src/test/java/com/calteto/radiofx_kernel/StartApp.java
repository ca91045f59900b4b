/*
 * Launches the app under Robolectric the way a device launch would, and records each screen it
 * reaches. start() first starts the local poll-socket and stream servers and can mark the tutorial
 * as completed. It then registers a RadioService binder and follows intents from the package's
 * launch intent for at most five activities. Each activity is set up and given looper time, then
 * show() prints its visible texts and writes a PNG of its decor view into mDir. awaitNextScreen()
 * polls for the next started activity or a showing dialog; the walk ends on a dialog, on no new
 * intent, or after five screens.
 */
package com.calteto.radiofx_kernel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.calteto.radiofx_kernel.managers.PreferencesManager;
import com.calteto.radiofx_kernel.radio_service.RadioService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (not a test: run it with {@code mvn test -Dtest=StartApp}). Starts the
 * stand-in servers, then the app as Android does: the application, then the manifest's launcher
 * activity. It follows the screens the app opens by itself, printing each one's texts and saving
 * a picture of it in target/screens/. {@code -Dstart.returning=true} starts as a returning user
 * (tutorial already completed).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /**
     * The Robolectric application, used as the context, for preferences and the package manager,
     * and through its shadow for the activities started and the binders handed out.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * The path is relative to the working directory, so running from the project root puts the
     * pictures under target.
     */
    private final File mDir = new File("target/screens");

    @Test
    public void start() throws Exception {
        // The servers run before any app code, so the first screens can reach them as soon as they
        // load.
        standin.PollSocketServer.start();
        standin.StreamServer.start();
        mDir.mkdirs();
        // Boolean.getBoolean reads a JVM system property and is true only when it equals "true",
        // ignoring case.
        if (Boolean.getBoolean("start.returning")) {
            PreferencesManager.setCompletedTutorial(mApp);
        }
        // This has to come before the first activity is built, or a screen that binds RadioService
        // during setup would get no binder.
        bindServicesAsAndroidDoes();
        // This is null when the manifest has no launcher activity, and then the loop never runs.
        Intent next = mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName());
        // n numbers the pictures, e.g. "1-MainActivity.png"; the limit of 5 stops screens that
        // keep opening one another.
        for (int n = 1; next != null && n <= 5; n++) {
            // asSubclass throws ClassCastException if the intent names a class that is not an
            // Activity.
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() runs the lifecycle up to resumed and visible, so the view is laid out before
            // it is drawn.
            Activity activity = Robolectric.buildActivity(cls, next).setup().get();
            // This gives the new screen 300 ms of looper time to run its posted work before the
            // picture is taken.
            idle(300);
            show(n + "-" + cls.getSimpleName(), activity.getWindow().getDecorView());
            next = awaitNextScreen(n);
        }
    }

    /** The platform creates the bound service and hands its binder to the screens that bind it. */
    private void bindServicesAsAndroidDoes() {
        Intent intent = new Intent(mApp, RadioService.class);
        // The service is only created, not started; its binder comes from calling onBind directly.
        RadioService service = Robolectric.buildService(RadioService.class, intent).create().get();
        // From here on, every bindService call for this component connects to this binder.
        shadowOf(mApp).setComponentNameAndServiceForBindService(
                new ComponentName(mApp, RadioService.class), service.onBind(intent));
    }

    private Intent awaitNextScreen(int n) throws Exception {
        // The five-second limit is in real time; each pass also moves looper time forward by 100
        // ms.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            idle(100);
            Intent next = shadowOf(mApp).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            // getLatestDialog returns the last dialog created, so isShowing filters out one that
            // was already dismissed.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                show(n + "-dialog", dialog.getWindow().getDecorView());
                // Returning null ends the walk, because a dialog is treated as a screen that waits
                // on the user.
                return null;
            }
            Thread.sleep(50);
        }
        System.out.println("(the screen waits for the user)");
        return null;
    }

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void show(String name, View root) throws Exception {
        System.out.println("== " + name);
        printTexts(root);
        // Math.max keeps both sides at least 1 pixel, since createBitmap throws for a zero width
        // or height, e.g. for a view that was never laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(mDir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   picture: " + png.getPath());
    }

    private void printTexts(View view) {
        // A hidden or gone view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // getGlobalVisibleRect is false when the view lies wholly outside the visible area, so
        // clipped texts are not printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.getGlobalVisibleRect(new Rect())) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
