/*
 * Drives AuthActivity under Robolectric through sign-up by phone, sign-in with a temporary code
 * and Facebook login. Each flow checks the fragment on screen, field errors and dialogs, then what
 * ApiServer recorded and what RealmManager stored. Each test opens the activity with one boolean
 * extra that picks the first screen and acts through the AuthScreens helpers. It polls with
 * waitFor because server replies come from other threads and run only once the main looper is
 * idled. Intents the activity starts are read back from the application's shadow, which hands them
 * out in the order they were started.
 */
package com.calteto.radiofx_kernel.ui.auth;

import static com.calteto.radiofx_kernel.ui.auth.AuthScreens.activeAccount;
import static com.calteto.radiofx_kernel.ui.auth.AuthScreens.click;
import static com.calteto.radiofx_kernel.ui.auth.AuthScreens.enterCode;
import static com.calteto.radiofx_kernel.ui.auth.AuthScreens.errorShown;
import static com.calteto.radiofx_kernel.ui.auth.AuthScreens.find;
import static com.calteto.radiofx_kernel.ui.auth.AuthScreens.pickDate;
import static com.calteto.radiofx_kernel.ui.auth.AuthScreens.settle;
import static com.calteto.radiofx_kernel.ui.auth.AuthScreens.text;
import static com.calteto.radiofx_kernel.ui.auth.AuthScreens.type;
import static com.calteto.radiofx_kernel.ui.auth.AuthScreens.waitFor;
import static com.calteto.radiofx_kernel.ui.auth.AuthScreens.wrong;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.managers.PreferencesManager;
import com.calteto.radiofx_kernel.managers.RealmManager;
import com.calteto.radiofx_kernel.ui.activities.AuthActivity;
import com.calteto.radiofx_kernel.ui.activities.MainActivity;
import com.calteto.radiofx_kernel.ui.fragments.auth.BirthdayFragment;
import com.calteto.radiofx_kernel.ui.fragments.auth.GenderFragment;
import com.calteto.radiofx_kernel.ui.fragments.auth.NameFragment;
import com.calteto.radiofx_kernel.ui.fragments.auth.PhoneNumberFragment;
import com.calteto.radiofx_kernel.ui.fragments.auth.PhoneVerifyFragment;
import com.calteto.radiofx_kernel.ui.fragments.auth.RequestTempPasswordFragment;
import com.calteto.radiofx_kernel.ui.fragments.auth.SignUpFragment;
import com.calteto.radiofx_kernel.ui.fragments.auth.UserTempPasswordFragment;
import com.facebook.FacebookActivity;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.lamudi.phonefield.PhoneInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.ApiServer;

/** Sign-up, sign-in with a texted code and Facebook login (AuthActivity and its fragments). */
@RunWith(RobolectricTestRunner.class)
public class AuthFlowsTest {

    /**
     * Application the activities are built against; its shadow collects the intents they start.
     */
    private Application mApp;
    /**
     * Handle on the API server, started before each test. It is used to read the codes the server
     * generated and the account state it keeps per phone number.
     */
    private ApiServer mServer;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        mServer = ApiServer.start();
    }

    /**
     * Builds the activity and runs it to resumed with one boolean extra, GET_STARTED, SIGN_UP or
     * LOG_IN, whose name picks the first screen. The controller is returned so later lifecycle
     * steps can be driven on it.
     */
    private ActivityController<AuthActivity> open(String entry) {
        return Robolectric.buildActivity(AuthActivity.class, new Intent(mApp, AuthActivity.class).putExtra(entry, true)).setup();
    }

    /**
     * Whichever fragment the fragment manager holds in the auth container; tests use it to tell
     * which step is on screen.
     */
    private static Fragment shown(AuthActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * The phone input at phone_number_c is a layout, so the first EditText found inside it is the
     * field that takes the digits.
     */
    private static EditText phoneField(Activity activity) {
        return find(activity.findViewById(R.id.phone_number_c), EditText.class);
    }

    /** Name, birthday and gender steps of the sign-up, ending on the phone step. */
    private void fillProfile(AuthActivity activity) {
        click(activity, R.id.signup_radiofx);
        type(activity, R.id.first_name, "Ada");
        type(activity, R.id.last_name, "Lovelace");
        click(activity, R.id.next_button);
        assertTrue(shown(activity) instanceof BirthdayFragment);
        // A second next with no date chosen must stay on the birthday step and mark the date field
        // as empty.
        click(activity, R.id.next_button);
        assertTrue(shown(activity) instanceof BirthdayFragment);
        assertEquals(mApp.getString(R.string.field_cant_be_empty),
                ((TextInputLayout) activity.findViewById(R.id.date_picker_c)).getError().toString());
        click(activity, R.id.date_picker);
        // The date dialog takes a zero-based month, so month 2 is March and the field reads
        // 1990-03-07.
        pickDate(1990, 2, 7);
        assertEquals("1990-03-07", text(activity, R.id.date_picker));
        click(activity, R.id.next_button);
        assertTrue(shown(activity) instanceof GenderFragment);
        click(activity, R.id.radio_female);
        click(activity, R.id.next_button);
        assertTrue(shown(activity) instanceof PhoneNumberFragment);
    }

    @Test
    public void getStarted_offersSignUpSignInAndSkip() {
        AuthActivity activity = open("GET_STARTED").get();
        assertEquals("Sign up with RadioFX", text(activity, R.id.signup_radiofx));

        // Sign in does not switch fragments here; it starts a new AuthActivity carrying the LOG_IN
        // extra.
        click(activity, R.id.sign_in);
        Intent signIn = shadowOf(mApp).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), signIn.getComponent().getClassName());
        assertTrue(signIn.hasExtra("LOG_IN"));

        click(activity, R.id.signup_radiofx);
        assertTrue(shown(activity) instanceof NameFragment);
        // Back pops the name step, and idling runs the pop so the get-started buttons are
        // reachable again.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        click(activity, R.id.skip_for_now);
        Intent home = shadowOf(mApp).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The clear-task flag is tested by mask, since other flags may be set on the same intent.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void phoneSignUp_checksEachStep_activatesWithTheTextedCode() {
        AuthActivity activity = open("SIGN_UP").get();
        assertTrue(shown(activity) instanceof SignUpFragment);
        click(activity, R.id.signup_radiofx);
        type(activity, R.id.first_name, "Ada");
        // With only the first name typed, next must keep the name step and put the empty-field
        // error on the last-name layout.
        click(activity, R.id.next_button);
        assertEquals(mApp.getString(R.string.field_cant_be_empty),
                ((TextInputLayout) activity.findViewById(R.id.last_name_l)).getError().toString());
        assertTrue(shown(activity) instanceof NameFragment);
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        fillProfile(activity);
        // Three digits are refused before any request is made. The server holds no account under
        // that number with the leading 1 that valid numbers are stored with below.
        phoneField(activity).setText("123");
        click(activity, R.id.next_button);
        assertEquals(mApp.getString(R.string.invalid_phone_number),
                find(activity.findViewById(R.id.phone_number_c), TextInputLayout.class).getError().toString());
        assertNull(mServer.userState("1123"));

        phoneField(activity).setText("6065550101");
        click(activity, R.id.next_button);
        // A loading dialog with a progress bar is shown while the request runs, and it must be
        // gone once the code step appears.
        Dialog loader = ShadowDialog.getLatestDialog();
        assertNotNull(find(loader.getWindow().getDecorView(), ProgressBar.class));
        waitFor("the code step", () -> shown(activity) instanceof PhoneVerifyFragment);
        assertFalse(loader.isShowing());
        // The code the server generated for this number is read from the server rather than from a
        // text message.
        String code = mServer.lastCodeFor("16065550101");
        assertNotNull(code);

        // wrong changes only the first digit, so the code keeps its length but must still be
        // refused with an error dialog.
        enterCode(activity, wrong(code));
        click(activity, R.id.next_button);
        assertTrue(errorShown("the wrong-code error").startsWith("This is not the code"));

        enterCode(activity, code);
        click(activity, R.id.next_button);
        // peek leaves the intent queued so the next line can take it.
        waitFor("the home screen", () -> shadowOf(mApp).peekNextStartedActivity() != null);
        Intent home = shadowOf(mApp).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // The server's account must be active and carry the gender and birthday chosen in the
        // profile steps. The device must hold the typed first name and a JWT.
        JsonObject account = mServer.userState("16065550101");
        assertTrue(account.get("active").getAsBoolean());
        JsonObject attributes = account.getAsJsonObject("attributes");
        assertEquals("female", attributes.get("gender").getAsString());
        assertEquals("1990-03-07", attributes.get("birthday").getAsString());
        assertEquals("Ada", RealmManager.realmManager().getUser().getAttributes().getFirstName());
        assertNotNull(RealmManager.realmManager().getUserMeta().getJwt());
    }

    @Test
    public void signUpWithRegisteredPhone_signsInWithATemporaryCode() {
        // An active account already exists for this number, so the sign-up leads to the
        // temporary-code step rather than the plain code step.
        activeAccount(mApp, "16065550102", "Grace");
        AuthActivity activity = open("SIGN_UP").get();
        fillProfile(activity);
        phoneField(activity).setText("6065550102");
        click(activity, R.id.next_button);

        waitFor("the temporary-code step", () -> shown(activity) instanceof UserTempPasswordFragment);
        String first = mServer.lastCodeFor("16065550102");
        // back to the number, which is not sent again by itself
        activity.onBackPressed();
        // Nothing on screen marks that no request went out, so settle gives any reply time to land
        // before the code is compared with the first one.
        settle();
        assertTrue(shown(activity) instanceof RequestTempPasswordFragment);
        assertEquals(first, mServer.lastCodeFor("16065550102"));
        phoneField(activity).setText("6065550102");
        click(activity, R.id.next_button);
        waitFor("the temporary-code step again", () -> shown(activity) instanceof UserTempPasswordFragment);
        // The code step shows the full number with its plus sign and leading 1.
        assertTrue(text(activity, R.id.verify_phone_number).contains("+16065550102"));
        enterCode(activity, mServer.lastCodeFor("16065550102"));
        // Once all six digits are in, the submit button is visible; this step submits with it
        // instead of with next.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.submit_button).getVisibility());
        click(activity, R.id.submit_button);

        // Signing in this way finishes the activity with RESULT_OK rather than starting home. It
        // stores the existing account's profile and marks the tutorial done.
        waitFor("the sign-in", activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Grace", RealmManager.realmManager().getUser().getAttributes().getFirstName());
        assertTrue(PreferencesManager.isTutorialCompleted(mApp));
    }

    @Test
    public void signInWithTemporaryCode_resendsAfterCountdown_refusesWrongCode() {
        activeAccount(mApp, "16065550103", "Alan");
        AuthActivity activity = open("LOG_IN").get();
        click(activity, R.id.signin_radiofx);
        assertTrue(shown(activity) instanceof RequestTempPasswordFragment);
        phoneField(activity).setText("6065550103");
        click(activity, R.id.next_button);
        waitFor("the temporary-code step", () -> shown(activity) instanceof UserTempPasswordFragment);

        View resend = activity.findViewById(R.id.send_code_again_button);
        // The resend button starts disabled during a countdown. Moving the main looper's clock 61
        // seconds ahead ends the countdown without real waiting.
        assertFalse(resend.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(resend.isEnabled());
        assertEquals("Send code again", text(activity, R.id.send_code_again_button));
        click(activity, R.id.send_code_again_button);
        // A disabled button after the click shows that a new countdown began; the code read next
        // is the latest one the server holds.
        waitFor("a new code", () -> !resend.isEnabled());
        String code = mServer.lastCodeFor("16065550103");
        assertNotNull(code);

        enterCode(activity, wrong(code));
        click(activity, R.id.submit_button);
        assertTrue(errorShown("the wrong-code error").startsWith("This is not the code"));
        // A refused code leaves the activity open for another try.
        assertFalse(activity.isFinishing());

        enterCode(activity, code);
        click(activity, R.id.submit_button);
        waitFor("the sign-in", activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Alan", RealmManager.realmManager().getUser().getAttributes().getFirstName());
    }

    /** Runs the Facebook login screen and hands its answer back, as Android does on return. */
    private void facebookAnswers(ActivityController<AuthActivity> controller, Intent answer) {
        // The login button must have started the Facebook activity for a result; its intent is
        // taken off the queue here.
        ShadowActivity.IntentForResult login = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), login.intent.getComponent().getClassName());
        // Running that activity produces the result code and data that are passed back.
        Activity facebook = Robolectric.buildActivity(FacebookActivity.class, login.intent).setup().get();
        controller.pause();
        // The result is delivered between pause and resume. A non-null answer replaces Facebook's
        // result data but keeps its result code.
        shadowOf(controller.get()).receiveResult(login.intent, shadowOf(facebook).getResultCode(),
                answer != null ? answer : shadowOf(facebook).getResultIntent());
        controller.resume();
    }

    @Test
    public void facebook_signsUpFromGetStarted_thenSignsInAgain_failedExchangeSaysSo() {
        // Facebook sign-up from get-started creates an account whose username begins fb-,
        // completes the tutorial and starts home over a cleared task.
        ActivityController<AuthActivity> getStarted = open("GET_STARTED");
        click(getStarted.get(), R.id.signup_facebook_button);
        facebookAnswers(getStarted, null);
        waitFor("the Facebook sign-up", () -> getStarted.get().isFinishing());
        assertTrue(PreferencesManager.isTutorialCompleted(mApp));
        Intent home = shadowOf(mApp).getNextStartedActivity();
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // The stored id is kept to show that the later sign-in lands on the same account.
        String userId = RealmManager.realmManager().getUserMeta().getId();
        assertTrue(RealmManager.realmManager().getUser().getAttributes().getUsername().startsWith("fb-"));

        ActivityController<AuthActivity> signIn = open("LOG_IN");
        click(signIn.get(), R.id.signin_facebook);
        facebookAnswers(signIn, null);
        waitFor("the Facebook sign-in", () -> signIn.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(signIn.get()).getResultCode());
        assertEquals(userId, RealmManager.realmManager().getUserMeta().getId());

        ActivityController<AuthActivity> refused = open("SIGN_UP");
        click(refused.get(), R.id.signup_facebook);
        // Here the returned data is replaced with a token extra set by the test. The exchange must
        // fail with a toast, and the activity stays open.
        facebookAnswers(refused, new Intent().putExtra(FacebookActivity.EXTRA_TOKEN, ""));
        waitFor("the failure", () -> "Failed to login through Facebook".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(refused.get().isFinishing());
    }
}
