/*
 * Turns navigation requests into Intents or fragment transactions. Activity screens go through
 * start, which adds FLAG_ACTIVITY_NEW_TASK when the caller is not an Activity. They can also go
 * through startForResult, which outside an Activity falls back to a plain start, so no result
 * comes back. Fragment screens go through replace, which swaps the container's content and puts
 * only the step-by-step auth screens on the back stack. The single shared instance holds no state,
 * so its methods can be called in any order.
 */
package com.calteto.radiofx_kernel.managers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.radiofx_kernel.ui.activities.AccountSettingsActivity;
import com.calteto.radiofx_kernel.ui.activities.AuthActivity;
import com.calteto.radiofx_kernel.ui.activities.CircleMenuActionActivity;
import com.calteto.radiofx_kernel.ui.activities.GetSocialActivity;
import com.calteto.radiofx_kernel.ui.activities.HelpActivity;
import com.calteto.radiofx_kernel.ui.activities.LoadingActivity;
import com.calteto.radiofx_kernel.ui.activities.MainActivity;
import com.calteto.radiofx_kernel.ui.activities.SingleMainActivity;
import com.calteto.radiofx_kernel.ui.activities.TutorialActivity;
import com.calteto.radiofx_kernel.ui.fragments.UserListFragment;
import com.calteto.radiofx_kernel.ui.fragments.auth.BirthdayFragment;
import com.calteto.radiofx_kernel.ui.fragments.auth.GenderFragment;
import com.calteto.radiofx_kernel.ui.fragments.auth.LetsGetStartedFragment;
import com.calteto.radiofx_kernel.ui.fragments.auth.NameFragment;
import com.calteto.radiofx_kernel.ui.fragments.auth.PhoneNumberFragment;
import com.calteto.radiofx_kernel.ui.fragments.auth.PhoneVerifyFragment;
import com.calteto.radiofx_kernel.ui.fragments.auth.RequestTempPasswordFragment;
import com.calteto.radiofx_kernel.ui.fragments.auth.SignInFragment;
import com.calteto.radiofx_kernel.ui.fragments.auth.SignUpFragment;
import com.calteto.radiofx_kernel.ui.fragments.auth.UserTempPasswordFragment;
import com.calteto.radiofx_kernel.ui.fragments.event.ShowsFollowingFragment;
import com.calteto.radiofx_kernel.ui.fragments.tabs.TabsFragment;

/**
 * Opens every screen of the app. Fragments go into R.id.fragment_container of the activity
 * whose FragmentManager is passed. Sign-in "events" and sign-up return to MainActivity with the
 * request codes it handles (717: show the followed shows, 718: the browse tab).
 */
public class NavigationManager {

    /**
     * Only sendToSignIn with from equal to "events" uses this code, and only when the context is
     * an Activity.
     */
    public static final int REQUEST_SIGN_IN_EVENTS = 717;
    /**
     * sendToSignUp always asks for this result, but a non-Activity context drops the request code.
     */
    public static final int REQUEST_SIGN_UP = 718;

    /**
     * Created eagerly and holds nothing, so every method works only from its arguments.
     */
    private static final NavigationManager INSTANCE = new NavigationManager();

    public static NavigationManager getInstance() {
        return INSTANCE;
    }

    /**
     * Starting an activity from a non-Activity context such as a Service or the Application needs
     * NEW_TASK, or Android throws. From an Activity, the new screen joins the caller's task.
     */
    private void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * startActivityForResult exists only on Activity. From any other context the screen still
     * opens, but no onActivityResult arrives, so the caller gets no result code.
     */
    private void startForResult(Context context, Intent intent, int requestCode) {
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            start(context, intent);
        }
    }

    /**
     * Picks the home screen: SingleMainActivity when isSingleStation is true, MainActivity
     * otherwise.
     */
    private Intent homeIntent(Context context, boolean isSingleStation) {
        return new Intent(context, isSingleStation ? SingleMainActivity.class : MainActivity.class);
    }

    public void sendToHomeScreen(Context context, boolean isSingleStation) {
        Intent intent = homeIntent(context, isSingleStation);
        // The extra is set only when the caller is LoadingActivity, so the home screen can tell a
        // launch from the loading screen apart from any other way home.
        if (context instanceof LoadingActivity) {
            intent.putExtra(MainActivity.FROM_LOADING_SCREEN, true);
        }
        start(context, intent);
    }

    /**
     * userId is not used. This overload always clears the task, unlike the two-argument one, which
     * stacks the home screen on top of the caller.
     */
    public void sendToHomeScreen(Context context, String userId, boolean isSingleStation) {
        sendToClearStackHomeActivity(context, isSingleStation);
    }

    public void sendToClearStackHomeActivity(Context context, boolean isSingleStation) {
        Intent intent = homeIntent(context, isSingleStation);
        // CLEAR_TASK works only together with NEW_TASK. The pair finishes every activity already
        // in the task, so Back from the new home screen leaves the app.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        start(context, intent);
    }

    public void sendToChoosePrimaryStation(Context context, boolean isSingleStation) {
        // No clear flags are set, so a new home activity is stacked over the caller, carrying the
        // boolean extra "choosePrimaryStation".
        start(context, homeIntent(context, isSingleStation).putExtra("choosePrimaryStation", true));
    }

    public void sendToTutorial(Context context) {
        start(context, new Intent(context, TutorialActivity.class));
    }

    public void sendToGetStarted(Context context) {
        // AuthActivity is opened for three flows that differ only in which boolean extra is set:
        // GET_STARTED here, LOG_IN and SIGN_UP below.
        start(context, new Intent(context, AuthActivity.class).putExtra("GET_STARTED", true));
    }

    public void sendToSignIn(Context context, String from) {
        Intent intent = new Intent(context, AuthActivity.class).putExtra("LOG_IN", true);
        // Calling equals on the literal accepts a null from. Any value other than "events" opens
        // sign-in without asking for a result.
        if ("events".equals(from)) {
            startForResult(context, intent, REQUEST_SIGN_IN_EVENTS);
        } else {
            start(context, intent);
        }
    }

    public void sendToSignUp(Context context) {
        startForResult(context, new Intent(context, AuthActivity.class).putExtra("SIGN_UP", true), REQUEST_SIGN_UP);
    }

    public void sendToSettings(Context context) {
        start(context, new Intent(context, AccountSettingsActivity.class));
    }

    public void sendToHelp(Context context) {
        start(context, new Intent(context, HelpActivity.class));
    }

    public void sendToGetSocial(Context context) {
        start(context, new Intent(context, GetSocialActivity.class));
    }

    public void sendToCalendarScreen(Context context, String action, UsersMetadata station) {
        // station must not be null. Only its id is passed on, together with action, to the intent
        // that CircleMenuActionActivity builds.
        start(context, CircleMenuActionActivity.getCallingIntentWithIconClick(context, action, station.getId()));
    }

    public void sendToCalendarScreenWithPoll(Context context, String action, UsersMetadata station, String pollId) {
        start(context, CircleMenuActionActivity.getCallingIntentWithPoll(context, action, station.getId(), pollId));
    }

    public void sendToShowsFollowing(Context context) {
        // The cast throws ClassCastException unless context is a FragmentActivity, and that
        // activity's layout must contain R.id.fragment_container.
        FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
        replace(fragmentManager, new ShowsFollowingFragment(), false);
    }

    /**
     * Returns the new fragment to the caller. The commit runs asynchronously, so the fragment's
     * views may not exist yet when this returns.
     */
    public TabsFragment showTabsFragment(FragmentManager fragmentManager, int tab) {
        TabsFragment fragment = TabsFragment.newInstance(tab);
        replace(fragmentManager, fragment, false);
        return fragment;
    }

    public Fragment showSearchFragment(FragmentManager fragmentManager, boolean choosePrimaryStation) {
        // Search reuses the station list fragment with the SEARCH type; choosePrimaryStation is
        // forwarded to it unchanged.
        Fragment fragment = UserListFragment.getInstanceTabsFragment(TabsFragment.StationType.SEARCH, choosePrimaryStation);
        replace(fragmentManager, fragment, false);
        return fragment;
    }

    public void showLogInFragment(FragmentManager fragmentManager) {
        // Screens replaced without the back stack (sign-in, sign-up, get started, tabs, search,
        // followed shows) are not returned to by Back. Back then leaves the activity, or pops an
        // earlier stack entry.
        replace(fragmentManager, new SignInFragment(), false);
    }

    public void showSignUpFragmentNoBackStack(FragmentManager fragmentManager) {
        replace(fragmentManager, new SignUpFragment(), false);
    }

    public void showGetStartedFragment(FragmentManager fragmentManager) {
        replace(fragmentManager, new LetsGetStartedFragment(), false);
    }

    public void showNameFragmentBackStack(FragmentManager fragmentManager) {
        // This and the following auth steps are added to the back stack under their class name, so
        // Back returns to the step shown before.
        replace(fragmentManager, new NameFragment(), true);
    }

    public void showBirthDayFragment(FragmentManager fragmentManager) {
        replace(fragmentManager, new BirthdayFragment(), true);
    }

    public void showGenderFragment(FragmentManager fragmentManager) {
        replace(fragmentManager, new GenderFragment(), true);
    }

    public void showPhoneNumberFragment(FragmentManager fragmentManager) {
        replace(fragmentManager, new PhoneNumberFragment(), true);
    }

    public void showVerifyPhoneFragment(FragmentManager fragmentManager) {
        replace(fragmentManager, new PhoneVerifyFragment(), true);
    }

    public void showRequestTempPasswordFragment(FragmentManager fragmentManager) {
        replace(fragmentManager, new RequestTempPasswordFragment(), true);
    }

    public void showRequestTempPasswordFragment(FragmentManager fragmentManager, String phoneNumber) {
        // The phone number reaches the fragment through its factory method. The no-argument
        // overload above creates the fragment without one.
        replace(fragmentManager, RequestTempPasswordFragment.newInstance(phoneNumber), true);
    }

    public void showUseTempPasswordFragment(FragmentManager fragmentManager, String phoneNumber) {
        replace(fragmentManager, UserTempPasswordFragment.getInstance(phoneNumber), true);
    }

    /**
     * A single helper handles every fragment screen. It replaces whatever is in
     * R.id.fragment_container, so only one of these screens shows at a time.
     */
    private void replace(FragmentManager fragmentManager, Fragment fragment, boolean addToBackStack) {
        androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction()
                .replace(R.id.fragment_container, fragment);
        if (addToBackStack) {
            // The entry is named by the simple class name. Popping by that name finds the latest
            // entry of that class.
            transaction.addToBackStack(fragment.getClass().getSimpleName());
        }
        // commitAllowingStateLoss lets navigation run after onSaveInstanceState without throwing
        // IllegalStateException. In exchange, the change can be lost if the activity is later
        // restored from saved state.
        transaction.commitAllowingStateLoss();
    }
}
