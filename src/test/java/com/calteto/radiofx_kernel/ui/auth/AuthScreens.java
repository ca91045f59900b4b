/*
 * Helpers that drive Robolectric screens from the test thread. Each view action is followed by
 * idling the main looper so posted work runs, and waits poll a condition between short real sleeps
 * because server replies arrive from other threads. The dialog helpers read ShadowDialog's latest
 * dialog, so they see whichever dialog was shown last. The account helpers go straight through
 * ApiManager: they register a number and activate it with the code the server keeps, and signedIn
 * also stores that account in RealmManager.
 */
package com.calteto.radiofx_kernel.ui.auth;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.managers.RealmManager;
import com.calteto.radiofx_kernel.model.apiResponseActivate.ApiResponseActivate;
import com.calteto.radiofx_kernel.rest.ApiManager;
import com.calteto.radiofx_kernel.rest.requests.RequestActivate;
import com.calteto.radiofx_kernel.rest.requests.RequestAttributes;
import com.calteto.radiofx_kernel.rest.requests.RequestData;
import com.calteto.radiofx_kernel.rest.requests.RequestUserRegistration;

import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import retrofit2.Response;
import standin.ApiServer;

/** Steps shared by the sign-in and settings tests: waits, clicks, typing and a ready account. */
final class AuthScreens {

    private AuthScreens() {
    }

    /**
     * Idles the looper and checks the condition up to 200 times, 50 ms apart, so it fails after
     * about ten seconds. The what argument names the wait in the failure message.
     */
    static void waitFor(String what, BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Lets a second of replies and posted work arrive when nothing visible marks their end. */
    static void settle() {
        // Twenty rounds of an idle plus a 50 ms park, about one second in all.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            LockSupport.parkNanos(50_000_000L);
        }
    }

    static void click(Activity activity, int id) {
        // Idling after the click runs fragment transactions and any other work the click posted.
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets the text without idling the looper; callers idle themselves when they need posted work
     * to run, as enterCode does.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The first view of this type inside root, e.g. the number field of the phone input. */
    static <T extends View> T find(View root, Class<T> type) {
        // Depth-first search: first the root itself, then each child's subtree in order. Returns
        // null when nothing matches.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Each of the six digit fields gets one character, so the code needs at least six characters
     * or substring throws.
     */
    static void enterCode(Activity activity, String code) {
        int[] ids = {R.id.digit_1, R.id.digit_2, R.id.digit_3, R.id.digit_4, R.id.digit_5, R.id.digit_6};
        for (int i = 0; i < 6; i++) {
            type(activity, ids[i], code.substring(i, i + 1));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Adds one to the first digit modulo 10 and keeps the rest: 482913 becomes 582913, and 982913
     * becomes 082913. The result therefore differs from any all-digit code.
     */
    static String wrong(String code) {
        return (char) ('0' + (code.charAt(0) - '0' + 1) % 10) + code.substring(1);
    }

    /**
     * Expects the date dialog to be the latest dialog shown; the month is zero-based, as in the
     * platform date picker.
     */
    static void pickDate(int year, int month, int day) {
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns empty when there is no dialog, when it is not showing, or when it has no message
     * view; this is how a loader without a message is passed over.
     */
    private static String message(Dialog dialog) {
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    /** The message of the error dialog now showing (not the loader's), which is then closed. */
    static String errorShown(String what) {
        waitFor(what, () -> !message(ShadowDialog.getLatestDialog()).isEmpty());
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = message(dialog);
        // Dismissing the dialog means a later call waits for a new one, since a hidden dialog
        // reads as empty.
        dialog.dismiss();
        return message;
    }

    /** Signs a phone number up and activates it on the server, as another device would. */
    static ApiResponseActivate activeAccount(Application app, String phone, String firstName) {
        RequestAttributes attributes = new RequestAttributes();
        attributes.setFirstName(firstName);
        attributes.setLastName("Tester");
        attributes.setBirthday("1990-03-07");
        RequestData data = new RequestData();
        data.setType("user");
        data.setPhone(phone);
        data.setAttributes(attributes);
        RequestUserRegistration registration = new RequestUserRegistration();
        registration.setData(data);
        // Both calls block on the first emission, so the account is registered and active before
        // the helper returns.
        ApiManager.registerUser(app, registration).blockingFirst();
        Response<ApiResponseActivate> activated = ApiManager.activateUser(app,
                new RequestActivate(phone, ApiServer.start().lastCodeFor(phone))).blockingFirst();
        return activated.body();
    }

    /** Stores the account as signed in on this device. */
    static ApiResponseActivate signedIn(Application app, String phone, String firstName) {
        ApiResponseActivate account = activeAccount(app, phone, firstName);
        RealmManager.realmManager().saveUser(app, account.getData(), account.getMeta(), null, null);
        // The stored user is polled for before returning, so callers can read it at once.
        waitFor("the stored user", () -> RealmManager.realmManager().getUserMeta() != null);
        return account;
    }
}
