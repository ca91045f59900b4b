/*
 * Drives MainActivity's home screen through Robolectric, using the shared steps in MainScreens for
 * setup, launches, clicks and polling. Each test starts from cleared preferences and an empty list
 * of recorded radio commands, and a recording binder answers bindings to RadioService. The tests
 * cover tab layout and auto-play of the primary station, drawer items that change with the login
 * state, activity results with request codes 717 and 718, a browse deeplink, and a host
 * application whose toggles remove tabs and drawer items.
 */
package com.calteto.radiofx_kernel.ui.main;

import static com.calteto.radiofx_kernel.ui.main.MainScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

import com.airbnb.lottie.LottieAnimationView;
import com.calteto.radiofx_kernel.LibCore;
import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.managers.RealmManager;
import com.calteto.radiofx_kernel.model.apiResponseActivate.ApiResponseActivate;
import com.calteto.radiofx_kernel.radio_service.RadioCommands;
import com.calteto.radiofx_kernel.radio_service.RadioService;
import com.calteto.radiofx_kernel.toggles.GlobalAppToggle;
import com.calteto.radiofx_kernel.ui.activities.AuthActivity;
import com.calteto.radiofx_kernel.ui.activities.GetSocialActivity;
import com.calteto.radiofx_kernel.ui.activities.HelpActivity;
import com.calteto.radiofx_kernel.ui.activities.MainActivity;
import com.calteto.radiofx_kernel.ui.activities.RadioInteractorActivity;
import com.calteto.radiofx_kernel.ui.fragments.event.ShowsFollowingFragment;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** The directory home: tabs, auto-play, drawer, results and the browse deeplink. */
@RunWith(RobolectricTestRunner.class)
public class MainHomeTest {

    private Application app;

    @Before
    public void setUp() {
        app = MainScreens.setUp();
    }

    /**
     * Scans the recorded radio messages for the first PLAY command and returns null when none was
     * sent; the recorded messages are copies, so their obj is still readable here.
     */
    private Message played() {
        for (Message m : sRadioCommands) {
            if (m.what == RadioCommands.PLAY.ordinal()) {
                return m;
            }
        }
        return null;
    }

    @Test
    public void homeFromSplashShowsTabsAndAutoPlaysPrimaryStation() throws Exception {
        // Stations are stored before launch so that the primary station id "102" can resolve to a
        // station to play.
        storeStations();
        prefs().edit().putBoolean("auto_play", true)
                .putString("primary_station", "102").commit();
        // The FROM_LOADING_SCREEN extra marks a launch from the splash; the relaunch at the end
        // without it must send no PLAY command.
        MainActivity activity = launch(home().putExtra(MainActivity.FROM_LOADING_SCREEN, true));

        TabLayout tabLayout = activity.findViewById(R.id.tabLayout);
        // Five tabs are expected with the default toggles, the first titled "Stations" and
        // selected.
        assertEquals(5, tabLayout.getTabCount());
        assertEquals("Stations", tabLayout.getTabAt(0).getText().toString());
        assertEquals(0, tabs(activity).getSelectedTab());
        assertTrue(((CheckBox) activity.findViewById(R.id.auto_play_menu_item_cb)).isChecked());

        // The play command can arrive after launch, so it is polled for rather than asserted at
        // once.
        waitFor("play command", () -> played() != null);
        // The PLAY message carries a map keyed by RadioService constants; station "102" is named
        // "The Hill 90.3" in the server's data.
        Map<?, ?> station = (Map<?, ?>) played().obj;
        assertEquals("The Hill 90.3", station.get(RadioService.STATION_NAME));
        // The broadcast stands for the service reporting that playback started; idling delivers
        // it, which must make the animated now-playing icon visible.
        app.sendBroadcast(new Intent(RadioInteractorActivity.ACTION_PLAYBACK_STARTED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, shown(activity, R.id.now_playing_anim_icon));
        LottieAnimationView icon = activity.findViewById(R.id.now_playing_anim_icon);
        // The icon's animation composition loads asynchronously, so the test waits until it is
        // set.
        waitFor("the icon's animation", () -> icon.getComposition() != null);

        // Commands are cleared and the home is relaunched without the splash extra, which must not
        // trigger auto-play.
        sRadioCommands.clear();
        launch(home());
        assertEquals(null, played());
    }

    @Test
    public void drawerFollowsTheSessionAndOpensScreens() {
        MainActivity activity = launch(home());
        ShadowActivity shadow = shadowOf(activity);
        // Without a session the sign-in/sign-up item shows and the logout and account settings
        // items are hidden.
        assertEquals(View.VISIBLE, shown(activity, R.id.sign_in_signup_menu_item));
        assertEquals(View.GONE, shown(activity, R.id.logout_menu_item));
        assertEquals(View.GONE, shown(activity, R.id.account_settings_menu_item));

        click(activity.findViewById(R.id.sign_in));
        // Sign in and sign up open the auth screen with LOG_IN or SIGN_UP set; each click's intent
        // is taken in order from the shadow's queue of started activities.
        assertTrue(shadow.getNextStartedActivity().getBooleanExtra("LOG_IN", false));
        click(activity.findViewById(R.id.sign_up));
        Intent signUp = shadow.getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), signUp.getComponent().getClassName());
        assertTrue(signUp.getBooleanExtra("SIGN_UP", false));
        click(activity.findViewById(R.id.help_menu_item));
        assertEquals(HelpActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        click(activity.findViewById(R.id.get_social_menu_item));
        assertEquals(GetSocialActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        // Clicking the menu row, not the checkbox itself, must tick the checkbox and persist
        // "auto_play" as true.
        click(activity.findViewById(R.id.auto_play_menu_item));
        assertTrue(((CheckBox) activity.findViewById(R.id.auto_play_menu_item_cb)).isChecked());
        assertTrue(prefs().getBoolean("auto_play", false));

        click(activity.findViewById(R.id.follow_menu_item));
        assertTrue(shownFragment(activity) instanceof ShowsFollowingFragment);
        // The international item selects tab 3 and the wallet item tab 4.
        click(activity.findViewById(R.id.international_menu_item));
        assertEquals(3, tabs(activity).getSelectedTab());
        click(activity.findViewById(R.id.smarttones_wallet_menu_item));
        assertEquals(4, tabs(activity).getSelectedTab());

        // Gson's lenient parsing accepts the single quotes and unquoted names; the lowercase names
        // "ann" and "lee" must show as "Ann Lee".
        ApiResponseActivate account = new Gson().fromJson("{data:{id:'7',attributes:{firstName:'ann',lastName:'lee'}},"
                + "meta:{id:'7',jwt:'token-7'}}", ApiResponseActivate.class);
        RealmManager.realmManager().saveUser(app, account.getData(), account.getMeta(), null, null);
        // Saving the user is polled for, and the home is relaunched so the drawer is built with
        // the session present.
        waitFor("signed in", () -> RealmManager.realmManager().isUserLoggedIn());
        activity = launch(home());
        assertEquals("Ann Lee", text(activity.findViewById(R.id.drawer_layout), R.id.user_name));
        assertEquals(View.GONE, shown(activity, R.id.sign_in_signup_menu_item));

        click(activity.findViewById(R.id.logout_menu_item));
        // Logout asks for confirmation; pressing the positive button must end the session and
        // restore the signed-out drawer without a relaunch.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertFalse(RealmManager.realmManager().isUserLoggedIn());
        assertEquals(View.VISIBLE, shown(activity, R.id.sign_in_signup_menu_item));
        assertEquals(View.GONE, shown(activity, R.id.logout_menu_item));
    }

    @Test
    public void resultsReturnToFollowedShowsOrTabTwo() {
        MainActivity activity = launch(home());
        // Result code 717 with RESULT_OK must show the followed shows; 718 must select tab 2. No
        // data intent is passed.
        shadowOf(activity).callOnActivityResult(717, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shownFragment(activity) instanceof ShowsFollowingFragment);

        shadowOf(activity).callOnActivityResult(718, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, tabs(activity).getSelectedTab());
    }

    @Test
    public void browseDeeplinkSelectsTabOneOnceTabsAreAdded() {
        // The deeplink asks for the browse tab; the selection is polled for because it can only
        // happen once the tabs exist.
        MainActivity activity = launch(home().setData(Uri.parse("radiofx://home?func=browse")));
        waitFor("tab 1", () -> tabs(activity).getSelectedTab() == 1);
    }

    public static class TrimmedHost extends LibCore {
        @Override
        public GlobalAppToggle getGlobalAppToggle() {
            return new GlobalAppToggle(this) {
                @Override public boolean isFavTabEnabled() { return false; }
                @Override public boolean isInternationallyTabEnabled() { return false; }
                @Override public boolean isSocialMenuItemEnabled() { return false; }
                @Override public boolean isAutoPlayMenuItemEnabled() { return false; }
                @Override public boolean isFollowMenuItemEnabled() { return false; }
            };
        }
    }

    @Test
    @Config(application = TrimmedHost.class)
    public void togglesHideDrawerItemsAndTabs() {
        MainActivity activity = launch(home());
        for (int id : new int[]{R.id.favorites_menu_item, R.id.international_menu_item, R.id.get_social_menu_item,
                R.id.auto_play_menu_item, R.id.follow_menu_item}) {
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        }
        TabLayout tabLayout = activity.findViewById(R.id.tabLayout);
        // With two tabs disabled only three remain; selectTab still takes the full five-tab
        // indices, so index 3 leaves tab 0 selected and index 4 lands on Wallet.
        assertEquals(3, tabLayout.getTabCount());
        tabs(activity).selectTab(3);
        assertEquals(0, tabs(activity).getSelectedTab());
        tabs(activity).selectTab(4);
        assertEquals("Wallet", tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).getText().toString());
    }
}
