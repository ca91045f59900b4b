/*
 * Tests the account settings form against the local ApiServer. Each test logs out, signs in a
 * fresh account, opens the screen through open(), edits and saves, then checks the server's stored
 * attributes and the user in Realm. The AuthScreens helpers drive the views and wait for
 * asynchronous results. The avatar test plays out the runtime storage-permission flow by answering
 * the platform's permission-request intent, then feeds an in-memory PNG through the content
 * resolver. Graphics run in native mode, so the bitmap is really drawn and compressed.
 */
package com.calteto.radiofx_kernel.ui.auth;

import static com.calteto.radiofx_kernel.ui.auth.AuthScreens.click;
import static com.calteto.radiofx_kernel.ui.auth.AuthScreens.pickDate;
import static com.calteto.radiofx_kernel.ui.auth.AuthScreens.settle;
import static com.calteto.radiofx_kernel.ui.auth.AuthScreens.signedIn;
import static com.calteto.radiofx_kernel.ui.auth.AuthScreens.text;
import static com.calteto.radiofx_kernel.ui.auth.AuthScreens.type;
import static com.calteto.radiofx_kernel.ui.auth.AuthScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.managers.PreferencesManager;
import com.calteto.radiofx_kernel.managers.RealmManager;
import com.calteto.radiofx_kernel.model.apiResponseActivate.ApiResponseActivate;
import com.calteto.radiofx_kernel.model.apiResponseActivate.ApiResponseActivateData;
import com.calteto.radiofx_kernel.rest.ApiManager;
import com.calteto.radiofx_kernel.ui.activities.AccountSettingsActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import io.realm.Realm;

import standin.ApiServer;

/** Account settings: the profile form and the avatar upload. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountSettingsTest {

    /**
     * The permission the avatar picker asks for, used both when answering the request and when
     * granting it on the shadow.
     */
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private Application mApp;
    private ApiServer mServer;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // Each test gets a started server and no signed-in account from a previous test.
        mServer = ApiServer.start();
        // one signed-in account a test
        RealmManager.realmManager().logout();
    }

    /**
     * Kept so a test can pause and resume the same screen.
     */
    private ActivityController<AccountSettingsActivity> mScreen;

    private AccountSettingsActivity open(String firstName) {
        mScreen = Robolectric.buildActivity(AccountSettingsActivity.class).setup();
        AccountSettingsActivity activity = mScreen.get();
        // The profile arrives asynchronously, so open() waits until the first-name field shows the
        // expected name.
        waitFor("the profile", () -> firstName.equals(text(activity, R.id.first_name)));
        return activity;
    }

    private JsonObject onServer(String phone) {
        // The server's record for the account; the test checks only its "attributes" object.
        return mServer.userState(phone).getAsJsonObject("attributes");
    }

    /** The user's answer to the system's permission screen, handed back as Android does. */
    private static void answerPermission(Activity activity, int grant) {
        // The runtime permission request shows up as an activity started for result with the
        // REQUEST_PERMISSIONS action.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.intent.getAction());
        // Deliver the answer the way the platform does: RESULT_OK with the permission names and
        // matching results as parallel arrays.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{STORAGE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{grant}));
    }

    @Test
    public void profile_sendsOnlyChanges_refusesEmptyName() {
        signedIn(mApp, "16065550201", "Mary");
        AccountSettingsActivity unchanged = open("Mary");
        assertEquals("March 7 1990", text(unchanged, R.id.birthday));
        assertFalse(text(unchanged, R.id.phone).isEmpty());
        // Saving an unchanged form closes the screen at once, without waiting on a request.
        click(unchanged, R.id.save);
        assertTrue(unchanged.isFinishing());

        AccountSettingsActivity activity = open("Mary");
        // An empty first name is refused with a toast: the screen stays open and the server keeps
        // the old name.
        type(activity, R.id.first_name, "");
        click(activity, R.id.save);
        assertEquals("First name cannot be empty", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals("Mary", onServer("16065550201").get("firstName").getAsString());

        // Record the filter setting first, because clicking the filter toggles it and the end
        // state is checked as its negation.
        boolean filter = PreferencesManager.isProfanityFilterSet(mApp);
        type(activity, R.id.first_name, "Grace");
        click(activity, R.id.birthday);
        // Months are zero-based, so (1991, 0, 2) is shown as "January 2 1991" and sent as
        // "1991-01-02".
        pickDate(1991, 0, 2);
        // away (e.g. the image picker) and back: the edits stay
        mScreen.pause().resume();
        settle();
        assertEquals("Grace", text(activity, R.id.first_name));
        assertEquals("January 2 1991", text(activity, R.id.birthday));
        click(activity, R.id.filter);
        click(activity, R.id.save);
        waitFor("the saved profile", activity::isFinishing);

        JsonObject attributes = onServer("16065550201");
        assertEquals("Grace", attributes.get("firstName").getAsString());
        // Fields that were not edited keep their stored values on the server.
        assertEquals("Tester", attributes.get("lastName").getAsString());
        assertEquals("1991-01-02", attributes.get("birthday").getAsString());
        assertEquals("Grace", RealmManager.realmManager().getUser().getAttributes().getFirstName());
        assertEquals(!filter, PreferencesManager.isProfanityFilterSet(mApp));
    }

    @Test
    public void profileNotStoredYetWithoutBirthday_savesTheFilterAndNoDate() {
        // A nanoTime suffix gives each run a new, unused account.
        ApiResponseActivate account = ApiManager.registerWithFacebook(mApp, "settings-" + System.nanoTime()).blockingGet().body();
        RealmManager.realmManager().saveUser(mApp, account.getData(), account.getMeta(), null, null);
        // saveUser stores asynchronously, so wait until the user meta is readable.
        waitFor("the stored user", () -> RealmManager.realmManager().getUserMeta() != null);
        // the profile itself is not stored here yet: the form waits for the server's
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.delete(ApiResponseActivateData.class);
        realm.commitTransaction();

        boolean filter = PreferencesManager.isProfanityFilterSet(mApp);
        AccountSettingsActivity activity = open("Facebook");
        // With no stored profile and no birthday from the server, the birthday field stays empty.
        assertEquals("", text(activity, R.id.birthday));
        click(activity, R.id.filter);
        click(activity, R.id.save);
        waitFor("the closed form", activity::isFinishing);
        assertEquals(!filter, PreferencesManager.isProfanityFilterSet(mApp));
        // Saving must not add a birthday key to the server's attributes.
        assertFalse(onServer(account.getData().getAttributes().getUsername()).has("birthday"));
    }

    @Test
    public void avatar_askedPermission_uploadsPickedImage_refusalSaysSo() throws Exception {
        signedIn(mApp, "16065550202", "Lin");
        AccountSettingsActivity activity = open("Lin");
        click(activity, R.id.user_image);
        // The first tap asks for the permission, and a denial shows a toast and opens no picker.
        answerPermission(activity, PackageManager.PERMISSION_DENIED);
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // With the rationale flag set, the next tap shows an explanation dialog before asking
        // again.
        shadowOf(mApp.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        click(activity, R.id.user_image);
        Dialog rationale = ShadowDialog.getLatestDialog();
        assertEquals("You need to allow access to Storage",
                ((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
        // button1 is the dialog's positive button, and pressing it leads to a new permission
        // request.
        rationale.findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Grant the permission on the app's shadow as well, so later permission checks see it
        // granted.
        shadowOf(mApp).grantPermissions(STORAGE);
        answerPermission(activity, PackageManager.PERMISSION_GRANTED);
        // Once the permission is granted, a chooser for picking an image is started for result.
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());

        // Build a 40×40 red PNG in memory and serve it from a content URI, then return that URI as
        // the picker's result.
        Bitmap picture = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(mApp.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // The picked image is decoded into the avatar view.
        assertTrue(((ImageView) activity.findViewById(R.id.user_image)).getDrawable() instanceof BitmapDrawable);

        click(activity, R.id.save);
        waitFor("the uploaded avatar", activity::isFinishing);
        String link = onServer("16065550202").get("avatar").getAsString();
        // The server returns an avatar link under BASE_URL + "avatars/", and the same link is
        // saved on the stored user.
        assertTrue(link.startsWith(ApiServer.BASE_URL + "avatars/"));
        assertEquals(link, RealmManager.realmManager().getUser().getAttributes().getAvatar());
    }
}
