/*
 * Runs the app's main screen: a toolbar tinted with the stored station's theme colour, a
 * navigation drawer, and a tabs fragment in the content area. onCreate reads station metadata from
 * RealmManager, handles any deep link and sends launch analytics. It then configures the action
 * bar and drawer, shows the tabs at index 0, and sets the drawer for the login state. That state
 * is refreshed on every resume and after logout. Drawer clicks navigate through NavigationManager
 * or switch tabs on the fragment held in mTabsFragment. As a fragment listener, the activity shows
 * event details and sets or clears event reminders through RealmManager and AlarmHelper.
 */
package com.calteto.radiofx_kernel.ui.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.navigation.NavigationView;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.calteto.radiofx_kernel.DaggerCore;
import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.managers.NavigationManager;
import com.calteto.radiofx_kernel.managers.PopupUtils;
import com.calteto.radiofx_kernel.managers.PreferencesManager;
import com.calteto.radiofx_kernel.managers.RealmManager;
import com.calteto.radiofx_kernel.model.apiResponseActivate.ApiResponseActivateData;
import com.calteto.radiofx_kernel.model.apiResponseEventsList.Event;
import com.calteto.radiofx_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.radiofx_kernel.toggles.GlobalAppToggle;
import com.calteto.radiofx_kernel.ui.adapters.events.EventWrapper;
import com.calteto.radiofx_kernel.ui.fragments.event.EventDetailFragment;
import com.calteto.radiofx_kernel.ui.fragments.event.EventReminder;
import com.calteto.radiofx_kernel.ui.fragments.event.ShowsFollowingFragment;
import com.calteto.radiofx_kernel.ui.fragments.tabs.TabsFragment;
import com.calteto.radiofx_kernel.ui.presenters.NowPlayingPresenter;
import com.calteto.radiofx_kernel.ui.views.MainActivityView;
import com.calteto.radiofx_kernel.utils.AlarmHelper;
import com.calteto.radiofx_kernel.utils.AnalyticsHelper;
import com.calteto.radiofx_kernel.utils.Utils;
import com.calteto.radiofx_kernel.utils.smarttones.SmartTonesHelper;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.inject.Inject;

public class SingleMainActivity extends BaseActivity<NowPlayingPresenter> implements MainActivityView,
        ShowsFollowingFragment.FollowingEventsFragmentInteractionListener,
        EventDetailFragment.OnFragmentInteractionListener {

    @BindView(R.id.drawer_layout)
    DrawerLayout mDrawer;
    @BindView(R.id.nav_view)
    NavigationView mNavigationView;
    @BindView(R.id.search_bar)
    RelativeLayout mSearchBar;
    @BindView(R.id.search_text)
    EditText mSearchText;
    @BindView(R.id.accessibility_toggle_layout)
    RelativeLayout mAccessibilityToggleLayout;
    @BindView(R.id.logout_menu_item)
    View mLogoutMenuItem;
    @BindView(R.id.smart_tones_menu_item)
    View smartTonesMenuItem;
    @BindView(R.id.settings_menu_item)
    View mSettingsMenuItem;
    @BindView(R.id.sing_in_sign_up_menu_item)
    View mSignInSignUpMenuItem;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.profile_image)
    CircularImageView mUserImage;
    @BindView(R.id.switch_accessibility)
    Switch mAccessibilityToggle;
    @BindView(R.id.auto_play_menu_item)
    RelativeLayout mAutoPlayMenuItem;
    @BindView(R.id.profile_name)
    TextView mUserName;
    @BindView(R.id.section_title)
    TextView mTextTitle;
    @BindView(R.id.now_playing_icon)
    LottieAnimationView mNowPlayingIcon;
    @Inject
    GlobalAppToggle mGlobalAppToggle;
    /**
     * Tabs fragment last shown. It becomes null after followClick leaves for the followed shows,
     * which makes walletClick show a new one.
     */
    private TabsFragment mTabsFragment;
    private SmartTonesHelper mSmartTonesHelper;
    /**
     * Station metadata read in onCreate, possibly null. It supplies the toolbar colour and is
     * passed to every screen opened by a deep link.
     */
    private UsersMetadata mUsersMetadata;
    private Target mAvatarTarget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setupMenuDrawer below, which reads the injected mGlobalAppToggle.
        DaggerCore.getComponent().inject(this);
        mUsersMetadata = RealmManager.realmManager().getUserMetaData();
        if (mUsersMetadata != null && mUsersMetadata.getAttributes() != null) {
            // A null or malformed theme string keeps the layout's toolbar colour.
            try {
                mToolbar.setBackgroundColor(Color.parseColor(mUsersMetadata.getAttributes().getStationTheme()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Intent intent = getIntent();
        // Deep links arrive as a URI whose "func" query parameter picks the screen; a URI without
        // it opens only the home.
        if (intent.getData() != null) {
            String func = intent.getData().getQueryParameter("func");
            if (func != null) {
                handleDeeplink(func);
            }
        }
        sendAnalytics();
        // configureViews installs mToolbar as the support action bar, so the getSupportActionBar()
        // calls below configure that toolbar.
        configureViews();
        setupMenuDrawer();
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu_white);
        // Keeps the returned fragment so later drawer clicks can select a tab on it directly.
        mTabsFragment = NavigationManager.getInstance().showTabsFragment(mFragmentManager, 0);
        mSmartTonesHelper = SmartTonesHelper.getInstance(this);
        // handleUser runs again in onResume, so the drawer is refreshed on returning from another
        // screen, such as the sign-in screen opened by signInClick.
        handleUser();
    }

    @Override
    protected NowPlayingPresenter createPresenter() {
        return new NowPlayingPresenter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        handleUser();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the SmartTonesHelper.getInstance(this) call made in onCreate.
        SmartTonesHelper.clearActivity();
    }

    @Override
    public void handleSuccessfulLogout() {
        handleUser();
    }

    @Override
    public void showEventDetails(EventWrapper eventWrapper, UsersMetadata usersMetadata) {
        mFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, EventDetailFragment.getInstance(eventWrapper, usersMetadata))
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void showReminderDialog(EventWrapper eventWrapper, UsersMetadata usersMetadata) {
        Event event = eventWrapper.getEvent();
        String title = event.getAttributes().getTitle();
        SimpleDateFormat formatter = new SimpleDateFormat("dd.MM hh:mm aa");
        formatter.setTimeZone(Calendar.getInstance().getTimeZone());
        String date = formatter.format(eventWrapper.getEventDate().getTime());
        PopupUtils.showReminderDialog(this, title, date, (advance, shouldRepeat) -> {
            // Reminders are tagged with the station name, or "NONE" when no station metadata was
            // passed.
            String station = usersMetadata != null ? usersMetadata.getAttributes().getStationName() : "NONE";
            // An advance of 0 means no reminder. Any saved reminder and alarm for this event are
            // removed, both keyed by the event id as a string. Otherwise a reminder is built and
            // saved, and then its alarm is set.
            if (advance != 0) {
                GregorianCalendar cal = eventWrapper.getEventDate();
                cal.setTimeZone(Calendar.getInstance().getTimeZone());
                // The dialog reports repeat as an int; any nonzero value turns repetition on.
                EventReminder reminder = new EventReminder.Builder()
                        .atTime(cal)
                        .inAdvance(advance)
                        .withEvent(event)
                        .shouldRepeat(shouldRepeat != 0)
                        .forStation(station)
                        .build();
                RealmManager.realmManager().saveEventReminder(reminder);
                AlarmHelper.setAlarm(this, reminder);
            } else {
                String id = String.valueOf(event.getId());
                RealmManager.realmManager().deleteEventReminder(id);
                AlarmHelper.deleteAlarm(this, id);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and only leaves the screen when the drawer is already
        // closed.
        if (mDrawer.isDrawerOpen(GravityCompat.START)) {
            mDrawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @OnClick(R.id.sign_in_text)
    public void signInClick() {
        NavigationManager.getInstance().sendToSignIn(this, "null");
    }

    @OnClick(R.id.search_clear)
    public void clearSearch() {
        mSearchText.setText("");
    }

    @OnClick(R.id.logout_menu_item)
    public void logoutClick() {
        // The token is read before RealmManager.logout() runs, and that captured value goes to the
        // presenter's logout. handleSuccessfulLogout then re-runs handleUser, so the drawer
        // reflects the local logout.
        PopupUtils.showLogoutOption(this, getString(R.string.logout_message), (dialog, which) -> {
            String jwt = RealmManager.realmManager().getUserMeta().getJwt();
            RealmManager.realmManager().logout();
            AnalyticsHelper.trackUserLogOut();
            getPresenter().logout(this, jwt);
            handleSuccessfulLogout();
        });
    }

    @OnClick(R.id.accessibility_toggle_layout)
    public void accessibilityToggleClicked() {
        mAccessibilityToggle.toggle();
        PreferencesManager.getSharedPreferences(this).edit().putBoolean("accessibility preference", mAccessibilityToggle.isChecked()).apply();
        mTabsFragment = NavigationManager.getInstance().showTabsFragment(mFragmentManager, 0);
    }

    @OnClick(R.id.sign_up_text)
    public void signUpClick() {
        NavigationManager.getInstance().sendToSignUp(this);
    }

    @OnClick(R.id.now_playing_icon)
    public void nowPlayingAnimOnClick() {
        NavigationManager.getInstance().showTabsFragment(mFragmentManager, 0);
        mDrawer.closeDrawer(GravityCompat.START);
    }

    @OnClick(R.id.help_menu_item)
    public void helpClick() {
        NavigationManager.getInstance().sendToHelp(this);
    }

    @OnClick(R.id.settings_menu_item)
    public void settingsClick() {
        NavigationManager.getInstance().sendToSettings(this);
    }

    @OnClick(R.id.smart_tones_menu_item)
    public void walletClick() {
        if (mTabsFragment == null) {
            mTabsFragment = NavigationManager.getInstance().showTabsFragment(mFragmentManager, 2);
        } else {
            mTabsFragment.selectTab(2);
        }
        mDrawer.closeDrawer(GravityCompat.START);
    }

    @OnClick(R.id.follow_menu_item)
    public void followClick() {
        // Clearing the reference makes the next walletClick show a new tabs fragment instead of
        // selecting a tab on this one.
        mTabsFragment = null;
        NavigationManager.getInstance().sendToShowsFollowing(this);
        mDrawer.closeDrawer(GravityCompat.START);
    }

    private Integer getAge(Calendar dateOfBirth) {
        Calendar today = Calendar.getInstance();

        // Subtracts years, then takes one off if this year's birthday (month and day) is not
        // reached yet; e.g. born 2000-07-18, on 2024-05-29 gives 24 - 1 = 23.
        int age = today.get(Calendar.YEAR) - dateOfBirth.get(Calendar.YEAR);

        // When the month matches, the day is compared with a strict less-than, so a birthday
        // falling today already counts as reached and no year is taken off.
        if (today.get(Calendar.MONTH) < dateOfBirth.get(Calendar.MONTH)
                || (today.get(Calendar.MONTH) == dateOfBirth.get(Calendar.MONTH)
                && today.get(Calendar.DAY_OF_MONTH) < dateOfBirth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }

        return age;
    }

    private void configureViews() {
        // The action bar's own title is turned off in onCreate; the visible title comes from
        // mTextTitle instead.
        setSupportActionBar(mToolbar);
        mTextTitle.setVisibility(View.VISIBLE);
        // The auto-play item is hidden here unconditionally, and setupMenuDrawer only ever hides
        // it, so its toggle can never bring it back.
        mAutoPlayMenuItem.setVisibility(View.GONE);
        findViewById(R.id.search_bar_container).setVisibility(View.GONE);
    }

    private void sendAnalytics() {
        // Holds the birthday as a yyyyMMdd string; it is passed as-is to trackMainOpenStation.
        String birthday = null; // yyyyMMdd
        String gender = null;
        if (RealmManager.realmManager().isUserLoggedIn()) {
            birthday = RealmManager.realmManager().getUser().getAttributes().getBirthday();
            gender = RealmManager.realmManager().getUser().getAttributes().getGender();

            AnalyticsHelper.trackUserActivate();

            AnalyticsHelper.formEventWithId("Logged Listeners", "");

            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            Calendar calendar = Calendar.getInstance();
            // By this point the activation and "Logged Listeners" events have already been sent; a
            // parse failure skips only the age event.
            try {
                // Without a birthday that parses, no age is reported.
                calendar.setTime(sdf.parse(birthday));
                AnalyticsHelper.formEventWithAge("Age Breakdown Listeners", getAge(calendar));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Sent for every launch, logged in or not; gender and birthday stay null for guests.
        AnalyticsHelper.formEventWithId("Total Listeners", "");
        AnalyticsHelper.trackMainOpenStation("", gender, birthday);
    }

    private void setupMenuDrawer() {
        // The accessibility row is always shown, and its switch starts from the stored preference,
        // false when it was never set.
        mAccessibilityToggleLayout.setVisibility(View.VISIBLE);
        mAccessibilityToggle.setChecked(PreferencesManager.getSharedPreferences(this).getBoolean("accessibility preference", false));
        // Each menu item whose feature toggle is off is hidden; enabled items keep the visibility
        // from the layout.
        if (!mGlobalAppToggle.isFavTabEnabled()) {
            findViewById(R.id.favorites_menu_item).setVisibility(View.GONE);
        }
        if (!mGlobalAppToggle.isInternationallyTabEnabled()) {
            findViewById(R.id.international_menu_item).setVisibility(View.GONE);
        }
        if (!mGlobalAppToggle.isSocialMenuItemEnabled()) {
            findViewById(R.id.get_social_menu_item).setVisibility(View.GONE);
        }
        if (!mGlobalAppToggle.isAutoPlayMenuItemEnabled()) {
            findViewById(R.id.auto_play_menu_item).setVisibility(View.GONE);
        }
        if (!mGlobalAppToggle.isFollowMenuItemEnabled()) {
            findViewById(R.id.follow_menu_item).setVisibility(View.GONE);
        }

        ActionBarDrawerToggle toggle =
                new ActionBarDrawerToggle(this, mDrawer, mToolbar, R.string.navigation_drawer_open,
                        R.string.navigation_drawer_close) {
                    @Override
                    public void onDrawerOpened(View drawerView) {
                        super.onDrawerOpened(drawerView);
                        Utils.hideKeyboard(drawerView);
                    }

                    @Override
                    public void onDrawerSlide(View drawerView, float slideOffset) {
                        super.onDrawerSlide(drawerView, slideOffset);
                        // Hides the keyboard around the midpoint of a slide, while the drawer is
                        // still moving, and not only once it is fully open. Several slide events
                        // can fall in this window, and each one calls hideKeyboard.
                        if (slideOffset > .5 && slideOffset < .6) {
                            Utils.hideKeyboard(drawerView);
                        }
                    }
                };
        mDrawer.setDrawerListener(toggle);

        mNavigationView.setNavigationItemSelectedListener(
                menuItem -> {
                    menuItem.setChecked(false);
                    mDrawer.closeDrawer(GravityCompat.START);
                    return false;
                });

        // Runs after the listener is attached, so the toolbar's drawer indicator matches the
        // drawer's current open or closed state.
        toggle.syncState();
    }

    /**
     * Logged in, the drawer shows settings, logout and the user's name and avatar. Otherwise it
     * shows only the sign-in/sign-up entry.
     */
    private void handleUser() {
        if (RealmManager.realmManager().isUserLoggedIn()) {
            mSettingsMenuItem.setVisibility(View.VISIBLE);
            mUserName.setVisibility(View.VISIBLE);
            mLogoutMenuItem.setVisibility(View.VISIBLE);
            mSignInSignUpMenuItem.setVisibility(View.GONE);
            ApiResponseActivateData user = RealmManager.realmManager().getUser();
            // Picasso holds its Target only weakly, so the field keeps it until the image is set.
            Picasso.get()
                    .load(user.getAttributes().getAvatar())
                    .into(mAvatarTarget = new Target() {
                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                        }

                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            mUserImage.setImageBitmap(bitmap);
                        }

                        @Override
                        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                        }
                    });
            // Builds the full name from the first and last names, each passed through
            // capitalizeFirstLetter and joined by one space.
            String fullName = Utils.capitalizeFirstLetter(user.getAttributes().getFirstName()) + " " + Utils.capitalizeFirstLetter(user.getAttributes().getLastName());
            mUserName.setText(fullName);
        } else {
            mSettingsMenuItem.setVisibility(View.GONE);
            mLogoutMenuItem.setVisibility(View.GONE);
            mUserName.setVisibility(View.GONE);
            mSignInSignUpMenuItem.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Turns the deep-link func into an action and opens it through sendToCalendarScreen with
     * mUsersMetadata; for example, "twitter" opens ACTION_TWITTER. "chat" is sent inside the
     * switch, and the check below keeps it from being sent twice.
     */
    private void handleDeeplink(String func) {
        String action = null;
        // onCreate passes only a non-null func; unknown values leave action null and nothing is
        // opened.
        switch (func) {
            case "chat":
                action = "com.calteto.radiofx_kernel.ACTION_CHAT";
                NavigationManager.getInstance().sendToCalendarScreen(this, "com.calteto.radiofx_kernel.ACTION_CHAT", mUsersMetadata);
                break;
            case "calendar":
                action = "com.calteto.radiofx_kernel.ACTION_SHOW_CALENDAR";
                break;
            case "info":
                action = "com.calteto.radiofx_kernel.ACTION_SHOW_INFO";
                break;
            case "facebook":
                action = "com.calteto.radiofx_kernel.ACTION_FACEBOOK";
                break;
            case "twitter":
                action = "com.calteto.radiofx_kernel.ACTION_TWITTER";
                break;
            case "instagram":
                action = "com.calteto.radiofx_kernel.ACTION_INSTAGRAM";
                break;
        }

        // Chat was already opened above.
        if (action != null && !action.equalsIgnoreCase("com.calteto.radiofx_kernel.ACTION_CHAT")) {
            NavigationManager.getInstance().sendToCalendarScreen(this, action, mUsersMetadata);
        }
    }
}
