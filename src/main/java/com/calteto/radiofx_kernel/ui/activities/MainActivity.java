/*
 * Hosts the main screen: a drawer and toolbar around one fragment container that shows either a
 * tabbed station browser or a search list, plus event details and reminder dialogs. onCreate reads
 * the intent to choose between normal mode (drawer, tabs) and primary-station picker mode (search
 * list, back arrow, no drawer), and also queues an auto-play that onBindRadioService carries out
 * once the inherited radio service is bound. mTabsFragment and mSearchFragment record which
 * content is showing, and the drawer tab clicks use them to decide whether to create the tabs,
 * leave search, or just switch tab. Deeplinks wait until the view model reports the tabs are
 * added, and sign-in state is re-read into the drawer on every resume.
 */
package com.calteto.radiofx_kernel.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;
import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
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
import com.calteto.radiofx_kernel.ui.activities.vm.MainActivityViewModel;
import com.calteto.radiofx_kernel.ui.adapters.events.EventWrapper;
import com.calteto.radiofx_kernel.ui.fragments.PrimaryStationConfirmationFragment;
import com.calteto.radiofx_kernel.ui.fragments.PrimaryStationShortcutDialogActivity;
import com.calteto.radiofx_kernel.ui.fragments.UserListFragment;
import com.calteto.radiofx_kernel.ui.fragments.event.EventDetailFragment;
import com.calteto.radiofx_kernel.ui.fragments.event.EventReminder;
import com.calteto.radiofx_kernel.ui.fragments.event.ShowsFollowingFragment;
import com.calteto.radiofx_kernel.ui.fragments.tabs.TabsFragment;
import com.calteto.radiofx_kernel.ui.presenters.MainActivityPresenter;
import com.calteto.radiofx_kernel.utils.AlarmHelper;
import com.calteto.radiofx_kernel.utils.AnalyticsHelper;
import com.calteto.radiofx_kernel.utils.Utils;
import com.calteto.radiofx_kernel.utils.smarttones.SmartTonesHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.inject.Inject;

/**
 * Acts as the listener for the user list, followed-shows and event detail fragments, and as the
 * Play services connection callback for the location client built in onCreate.
 */
public class MainActivity extends RadioInteractorActivity<MainActivityPresenter>
        implements UserListFragment.FragmentInteractionListener,
        ShowsFollowingFragment.FollowingEventsFragmentInteractionListener,
        EventDetailFragment.OnFragmentInteractionListener, GoogleApiClient.ConnectionCallbacks {
    /**
     * Intent extra that lets autoPlay start the primary station; autoPlay removes it after
     * reading, so later reads of this Intent see false.
     */
    public static final String FROM_LOADING_SCREEN = "from_loading_screen";
    private static final String PROMOTION_BANNER_URL = "http://www.radio-promo.example";
    public static String userCountry = "";
    public static String userProvince = "";
    /**
     * Request code given to the Play services error dialog; onActivityResult has no branch for it.
     */
    private static final int PLAY_SERVICES_REQUEST = 1000;
    /**
     * Static, so it outlives any single instance: when true, the next onResume of this activity
     * shows the shortcut dialog and resets it to false.
     */
    private static boolean SHOULD_SHOW = false;
    /**
     * Injected at the start of onCreate, before setupMenuDrawer and onActivityResult read it to
     * hide drawer items and to skip navigation in single-station builds.
     */
    @Inject
    GlobalAppToggle mGlobalAppToggle;
    @BindView(R.id.drawer_layout)
    DrawerLayout mDrawer;
    @BindView(R.id.navigation_view)
    NavigationView mNavigationView;
    @BindView(R.id.logout_layout)
    View mLogoutMenuItem;
    @BindView(R.id.smartTones_layout)
    View smartTonesMenuItem;
    @BindView(R.id.sing_in_sign_up_layout)
    View mSignInSignUpMenuItem;
    @BindView(R.id.settings_layout)
    View mSettingsMenuItem;
    @BindView(R.id.auto_play_layout)
    RelativeLayout mAutoPlayMenuItem;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.search_bar)
    RelativeLayout mSearchBar;
    @BindView(R.id.delete_search_text)
    View mClearSearch;
    @BindView(R.id.search_text)
    EditText mSearchText;
    @BindView(R.id.user_image)
    CircularImageView mUserImage;
    @BindView(R.id.user_name)
    TextView mUserName;
    @BindView(R.id.auto_play_cb)
    CheckBox mAutoPlayCb;
    @BindView(R.id.cancel_search)
    View mCancelSearch;
    @BindView(R.id.now_playing_button_anim_view)
    LottieAnimationView mNowPlayingIcon;
    /**
     * Read from the "choosePrimaryStation" extra (default false). When true, the search list
     * replaces the tabs at once, play() opens a confirmation fragment instead of the now-playing
     * screen, and home acts as back.
     */
    boolean mIsChoosePrimaryStation;
    boolean mIsFromLoadingScreen = false;
    /**
     * Null means the tabs are not known to be in the container (picker mode, or after
     * followClick); drawer tab clicks then create a new tabs fragment instead of calling
     * selectTab.
     */
    private TabsFragment mTabsFragment;
    /**
     * Non-null while the search list occupies the container; both cancelSearch variants set it
     * back to null after restoring the tabs.
     */
    private UserListFragment mSearchFragment;
    /**
     * Filled by autoPlay only when auto-play applies, and played once from onBindRadioService.
     */
    private UsersMetadata mPrimaryStation;
    /**
     * Set by autoPlay and cleared in onBindRadioService before playing, so the primary station
     * plays at most once per auto-play.
     */
    private boolean mIsNeedPlayStation;
    private GoogleApiClient mGoogleApiClient;
    private MainActivityViewModel mViewModel;
    private SmartTonesHelper mSmartTonesHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: injection must come before checkPrimaryStation (its setupMenuDrawer
        // reads the toggles), the view model before the deeplink observer uses it, and
        // setSupportActionBar before getSupportActionBar is read. mToolbar is used right after
        // super.onCreate, so that call must already have bound the views.
        super.onCreate(savedInstanceState);
        DaggerCore.getComponent().inject(this);
        mViewModel = new ViewModelProvider(this).get(MainActivityViewModel.class);
        if(RealmManager.realmManager().isUserLoggedIn()) {
            AnalyticsHelper.trackUserActivate();
        }
        mIsChoosePrimaryStation = getIntent().getBooleanExtra("choosePrimaryStation", false);
        setSupportActionBar(mToolbar);
        autoPlay();
        checkPrimaryStation();
        handleSearch();
        // While choosing a primary station checkPrimaryStation has set the back arrow, and home
        // acts as back; otherwise home opens the drawer.
        if (!mIsChoosePrimaryStation) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu_white);
        }
        // The location client is built only when Play services reports success; otherwise
        // mGoogleApiClient stays null, which is why onDestroy checks it before disconnecting.
        if(checkPlayServices()) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addApi(LocationServices.API)
                    .build();
            mGoogleApiClient.connect();
        }
        // The checkbox mirrors the "auto_play" preference, the same key that autoPlay reads and
        // autoPlayClick writes, with a default of false.
        mAutoPlayCb.setChecked(PreferencesManager.getSharedPreferences(this).getBoolean("auto_play", false));
        mSmartTonesHelper = SmartTonesHelper.getInstance(this);
    }

    @Override
    protected MainActivityPresenter createPresenter() {
        return MainActivityPresenter.getInstance();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void onResume() {
        super.onResume();
        handleUser();
        if(getIntent().hasExtra("primary_station_set") || SHOULD_SHOW) {
            getIntent().removeExtra("primary_station_set");
            SHOULD_SHOW = false;
            showIconDialog();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SmartTonesHelper.clearActivity();
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {
        // Asks the client to connect again whenever the connection is suspended.
        mGoogleApiClient.connect();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request codes of the sign-in and sign-up screens that return here. On success,
        // single-station builds stay where they are.
        if(requestCode == NavigationManager.REQUEST_SIGN_IN_EVENTS && resultCode == Activity.RESULT_OK) {
            if(!mGlobalAppToggle.isSingleStation()) {
                NavigationManager.getInstance().sendToShowsFollowing(this);
            }
        }

        if(requestCode == NavigationManager.REQUEST_SIGN_UP && resultCode == Activity.RESULT_OK) {
            if(!mGlobalAppToggle.isSingleStation()) {
                // After a successful sign-up, multi-station builds open the tabs at index 2.
                NavigationManager.getInstance().showTabsFragment(mFragmentManager, 2);
            }
        }
    }

    @Override
    protected void onBindRadioService() {
        if(mIsNeedPlayStation) {
            mIsNeedPlayStation = false;
            playStation(mPrimaryStation);
        }
        updateState();
    }

    @Override
    protected void onPlaybackStarted() {
        // The icon can be GONE in picker mode, so starting playback makes it visible before
        // animating; pause and error only stop the animation and leave it visible.
        mNowPlayingIcon.setVisibility(View.VISIBLE);
        mNowPlayingIcon.playAnimation();
    }

    @Override
    protected void onPlaybackPaused() {
        mNowPlayingIcon.pauseAnimation();
    }

    @Override
    protected void onPlaybackError() {
        mNowPlayingIcon.pauseAnimation();
    }

    @Override
    protected void onSongInfoUpdated(String songTitle) {

    }

    @Override
    public void play(UsersMetadata stationMetadata) {
        // The station is set first in both branches. In picker mode the container is replaced with
        // a confirmation for this station's id; commitAllowingStateLoss keeps the commit from
        // throwing if state was already saved.
        setStation(stationMetadata);
        if(mIsChoosePrimaryStation) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container,
                            PrimaryStationConfirmationFragment.newInstance(stationMetadata.getId()))
                    .commitAllowingStateLoss();
        }
        else {
            Intent callingIntent = NowPlayingActivity.getCallingIntent(this, stationMetadata.getId(), false);
            // Passes this activity's deeplink URI, if any, on to the now-playing screen.
            callingIntent.setData(getIntent().getData());
            startActivity(callingIntent);
        }
    }

    @Override
    public void onListItemIconClicked(UsersMetadata stationMetadata) {
        // Starts playback and then launches two screens in one call; startActivities puts the last
        // intent on top, so chat shows over now playing and back from chat lands on now playing.
        playStation(stationMetadata);
        Intent startChat = CircleMenuActionActivity.getCallingIntentWithIconClick(this, "com.calteto.radiofx_kernel.ACTION_CHAT", stationMetadata.getId());
        Intent startNowPlaying = NowPlayingActivity.getCallingIntent(this, stationMetadata.getId(), false);

        Intent[] intents = {startNowPlaying, startChat};
        startActivities(intents);
    }

    @Override
    public void sendToPromotionUrl() {
        Utils.sendToBrowser(this, PROMOTION_BANNER_URL);
    }

    @Override
    public void showEventDetails(EventWrapper eventWrapper, UsersMetadata station) {
        // Added to the back stack so back returns to the fragment that was showing before the
        // details.
        mFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, EventDetailFragment.getInstance(eventWrapper, station))
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void showReminderDialog(EventWrapper eventWrapper, UsersMetadata station) {
        Event event = eventWrapper.getEvent();
        String eventTitle = event.getAttributes().getTitle();
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM hh:mm aa");
        sdf.setTimeZone(Calendar.getInstance().getTimeZone());
        String date = sdf.format(eventWrapper.getEventDate().getTime());
        PopupUtils.showReminderDialog(MainActivity.this, eventTitle, date, (advance, repeat) -> {
            // With no station passed in, the station is looked up by the event owner's id, and if
            // that lookup finds nothing the name "No" is used.
            UsersMetadata reminderStation = station;
            if(advance != 0) {
                if (reminderStation == null) {
                    reminderStation = RealmManager.realmManager().getStationById(event.getAttributes().getOwner());
                }
                String stationName = reminderStation != null ? reminderStation.getAttributes().getStationName() : "No";
                GregorianCalendar eventDate = eventWrapper.getEventDate();
                // The event calendar is set to the device zone before it is passed to atTime, the
                // same zone used for the dialog text.
                eventDate.setTimeZone(Calendar.getInstance().getTimeZone());

                EventReminder eventReminder = new EventReminder.Builder()
                        .atTime(eventDate)
                        .inAdvance(advance)
                        .withEvent(event)
                        .shouldRepeat(repeat != 0)
                        .forStation(stationName)
                        .build();

                // The reminder is saved before its alarm is set; on cancel both are removed under
                // the event id as a string.
                RealmManager.realmManager().saveEventReminder(eventReminder);
                AlarmHelper.setAlarm(MainActivity.this, eventReminder);
            } else {
                String eventId = String.valueOf(event.getId());
                RealmManager.realmManager().deleteEventReminder(eventId);
                AlarmHelper.deleteAlarm(MainActivity.this, eventId);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(mIsChoosePrimaryStation) {
            if(item.getItemId() == android.R.id.home) {
                onBackPressed();
            }
            return true;
        }
        return false;
    }

    @OnClick(R.id.international_layout)
    public void internationalClick() {
        if(mTabsFragment == null) {
            mTabsFragment = NavigationManager.getInstance().showTabsFragment(mFragmentManager, 3);
            mDrawer.closeDrawer(GravityCompat.START);
            return;
        }else if(mSearchFragment != null) {
            cancelSearch(3);
        }else if(mTabsFragment.isAdded()) {
            mTabsFragment.selectTab(3);
        }
        mDrawer.closeDrawer(GravityCompat.START);
    }

    @OnClick(R.id.my_follow_layout)
    public void followClick() {
        // Clearing mTabsFragment makes the next drawer tab click build a fresh tabs fragment
        // instead of selecting on the previous one.
        mTabsFragment = null;
        NavigationManager.getInstance().sendToShowsFollowing(this);
        mDrawer.closeDrawer(GravityCompat.START);
    }

    @OnClick(R.id.auto_play_layout)
    public void autoPlayClick() {
        // Flips the checkbox and then stores its new state under "auto_play"; apply writes it
        // asynchronously.
        mAutoPlayCb.setChecked(!mAutoPlayCb.isChecked());
        PreferencesManager.getSharedPreferences(this).edit().putBoolean("auto_play", mAutoPlayCb.isChecked()).apply();
    }

    @OnClick(R.id.favorites_layout)
    public void favoritesClick() {
        if(mTabsFragment == null) {
            mTabsFragment = NavigationManager.getInstance().showTabsFragment(mFragmentManager, 1);
            mDrawer.closeDrawer(GravityCompat.START);
            return;
        }else if(mSearchFragment != null) {
            cancelSearch(1);
        }else if(mTabsFragment.isAdded()) {
            mTabsFragment.selectTab(1);
        }
        mDrawer.closeDrawer(GravityCompat.START);
    }

    @OnClick(R.id.settings_layout)
    public void settingsClick() {
        NavigationManager.getInstance().sendToSettings(this);
    }

    @OnClick(R.id.smartTones_layout)
    public void walletClick() {
        if(mTabsFragment == null) {
            mTabsFragment = NavigationManager.getInstance().showTabsFragment(mFragmentManager, 4);
            mDrawer.closeDrawer(GravityCompat.START);
            return;
        }else if(mSearchFragment != null) {
            cancelSearch(4);
        }else if(mTabsFragment.isAdded()) {
            mTabsFragment.selectTab(4);
        }
        mDrawer.closeDrawer(GravityCompat.START);
    }

    @OnClick(R.id.logout_layout)
    public void logoutClick() {
        // On confirmation, the JWT is read before the local logout so it can still be passed to
        // the presenter's logout, and the drawer is then refreshed to the signed-out layout.
        PopupUtils.showLogoutOption(this, getString(R.string.logout_message), (dialog, which) -> {
            String token = RealmManager.realmManager().getUserMeta().getJwt();
            RealmManager.realmManager().logout();
            AnalyticsHelper.trackUserLogOut();

            getPresenter().logout(MainActivity.this, token);
            handleUser();
        });
    }

    @OnClick(R.id.sign_up_layout)
    public void signUpClick() {
        NavigationManager.getInstance().sendToSignUp(this);
    }

    @OnClick(R.id.now_playing_button_anim_view)
    public void nowPlayingAnimOnClick() {
        startPlayingActivity();
    }

    @OnClick(R.id.help_layout)
    public void helpClick() {
        NavigationManager.getInstance().sendToHelp(this);
    }

    @OnClick(R.id.get_social_layout)
    public void getSocialClick() {
        NavigationManager.getInstance().sendToGetSocial(this);
    }

    @OnClick(R.id.delete_search_text)
    public void clearSearch() {
        mSearchText.setText("");
    }

    @OnClick(R.id.sign_in_layout)
    public void signInClick() {
        NavigationManager.getInstance().sendToSignIn(this, "null");
    }

    @OnClick(R.id.cancel_search)
    public void cancelSearch() {
        if(mIsChoosePrimaryStation) {
            finish();
        }
        mCancelSearch.setVisibility(View.GONE);
        mSearchText.setText("");
        mSearchText.clearFocus();
        Utils.hideKeyboard(mSearchText);
        mTabsFragment = NavigationManager.getInstance().showTabsFragment(mFragmentManager, 0);
        mSearchFragment = null;
    }

    /**
     * Hides the search bar when isFollowing is true and shows it otherwise.
     */
    public void hideSearchBar(boolean isFollowing) {
        mSearchBar.setVisibility(isFollowing ? View.GONE : View.VISIBLE);
    }

    private void checkPrimaryStation() {
        // Picker mode shows the search list right away with the cancel button and a back arrow,
        // and hides the now-playing icon. Normal mode builds the drawer and shows the tabs at
        // index 0.
        if(mIsChoosePrimaryStation) {
            mNowPlayingIcon.setVisibility(View.GONE);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeAsUpIndicator(R.drawable.fx_back_arrow_bar);
            }
            mSearchFragment = (UserListFragment) NavigationManager.getInstance().showSearchFragment(mFragmentManager, mIsChoosePrimaryStation);
            mCancelSearch.setVisibility(View.VISIBLE);
        }else {
            setupMenuDrawer();
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            mTabsFragment = NavigationManager.getInstance().showTabsFragment(mFragmentManager, 0);
        }

        //START Deeplink
        Intent intent = getIntent();
        Uri data = intent.getData();
        // A deeplink's "func" parameter is handled only once the view model reports the tabs as
        // added. Setting the value back to false after handling keeps a later true from this
        // observer's own reset from repeating it, and the observer is tied to this activity's
        // lifecycle.
        if(data != null) {
            String func = data.getQueryParameter("func");
            mViewModel.getIsTabsAddedLiveData().observe(this, isAdded -> {
                if(isAdded) {
                    handleDeeplink(func);
                    mViewModel.getIsTabsAddedLiveData().setValue(false);
                }
            });
        }
        //END
    }

    private void autoPlay() {
        // Auto-play needs all four: the loading-screen extra, "auto_play" set to true, a stored
        // "primary_station" id, and a station with that id in Realm. Only then is the station set
        // and the play queued for onBindRadioService.
        mIsFromLoadingScreen = getIntent().getBooleanExtra(FROM_LOADING_SCREEN, false);
        if(mIsFromLoadingScreen) {
            String primaryStationId = PreferencesManager
                    .getSharedPreferences(this)
                    .getString("primary_station", null);
            boolean autoPlay = PreferencesManager.getSharedPreferences(this).getBoolean("auto_play", false);
            if(autoPlay && primaryStationId != null) {
                mPrimaryStation = RealmManager.realmManager().getStationById(primaryStationId);
                if(mPrimaryStation != null) {
                    setStation(mPrimaryStation);
                    mIsNeedPlayStation = true;
                }
            }

        }
        // Removed whether or not auto-play applied.
        getIntent().removeExtra(FROM_LOADING_SCREEN);
    }

    private void handleSearch() {
        // The focus listener is added only in normal mode, since picker mode already shows the
        // search list. The text watcher is added in both modes.
        if(!mIsChoosePrimaryStation) {
            mSearchText.setOnFocusChangeListener( (v, hasFocus) -> {
                if(hasFocus) {
                    mSearchFragment = (UserListFragment) NavigationManager.getInstance().showSearchFragment(mFragmentManager, mIsChoosePrimaryStation);
                    mCancelSearch.setVisibility(View.VISIBLE);
                }
            });
        }
        mSearchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is visible exactly when the text is non-empty; each change is
                // searched only while the search fragment is attached.
                if(s.toString().isEmpty()) {
                    mClearSearch.setVisibility(View.GONE);
                } else {
                    mClearSearch.setVisibility(View.VISIBLE);
                }
                if(mSearchFragment != null && mSearchFragment.isAdded()) {
                    mSearchFragment.executeSearch(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void handleUser() {
        // Signed in: settings, name, avatar and logout are shown and sign-in/sign-up is hidden,
        // with the user_photo drawable used if the avatar fails to load. Signed out reverses
        // these, and the avatar image is left as it was.
        if(RealmManager.realmManager().isUserLoggedIn()) {
            mSettingsMenuItem.setVisibility(View.VISIBLE);
            ApiResponseActivateData user = RealmManager.realmManager().getUser();
            String userName = Utils.capitalizeFirstLetter(user.getAttributes().getFirstName())
                    + " " + Utils.capitalizeFirstLetter(user.getAttributes().getLastName());
            mUserName.setText(userName);
            mUserName.setVisibility(View.VISIBLE);
            mLogoutMenuItem.setVisibility(View.VISIBLE);
            mSignInSignUpMenuItem.setVisibility(View.GONE);
            Glide.with(this)
                    .load(user.getAttributes().getAvatar())
                    .into(mUserImage)
                    .onLoadFailed(ContextCompat.getDrawable(this, R.drawable.user_photo));
        }else {
            mSettingsMenuItem.setVisibility(View.GONE);
            mLogoutMenuItem.setVisibility(View.GONE);
            mUserName.setVisibility(View.GONE);
            mSignInSignUpMenuItem.setVisibility(View.VISIBLE);
        }
    }

    private void cancelSearch(int tabId) {
        // Resets the search like the public cancelSearch, but never finishes and opens the tabs at
        // the given index.
        mCancelSearch.setVisibility(View.GONE);
        mSearchText.setText("");
        mSearchText.clearFocus();
        Utils.hideKeyboard(mSearchText);
        mTabsFragment = NavigationManager.getInstance().showTabsFragment(mFragmentManager, tabId);
        mSearchFragment = null;
    }

    private void showIconDialog() {
        // Any fragment already tagged "dialog" is removed in the same transaction so two dialogs
        // never stack; the back stack entry lets back dismiss it, and show commits the
        // transaction.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        DialogFragment newFragment = new PrimaryStationShortcutDialogActivity();
        newFragment.show(ft, "dialog");
    }

    private void setupMenuDrawer() {
        // Each drawer item is hidden when its toggle is off, before the drawer toggle is attached.
        if(!mGlobalAppToggle.isFavTabEnabled()) {
            findViewById(R.id.favorites_menu_item).setVisibility(View.GONE);
        }
        if(!mGlobalAppToggle.isInternationallyTabEnabled()) {
            findViewById(R.id.international_menu_item).setVisibility(View.GONE);
        }
        if(!mGlobalAppToggle.isSocialMenuItemEnabled()) {
            findViewById(R.id.get_social_menu_item).setVisibility(View.GONE);
        }
        if(!mGlobalAppToggle.isAutoPlayMenuItemEnabled()) {
            findViewById(R.id.auto_play_menu_item).setVisibility(View.GONE);
        }
        if(!mGlobalAppToggle.isFollowMenuItemEnabled()) {
            findViewById(R.id.follow_menu_item).setVisibility(View.GONE);
        }

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, mDrawer, mToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                Utils.hideKeyboard(drawerView);
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // Hides the keyboard only while the drawer is between 50% and 60% open, so it runs
                // once near halfway through a slide instead of on every slide event.
                if(slideOffset > 0.5 && slideOffset < 0.6) {
                    Utils.hideKeyboard(drawerView);
                }
            }
        };

        if (mDrawer != null) {
            mDrawer.setDrawerListener(toggle);

            // Selecting an item unchecks it and closes the drawer; returning false leaves the item
            // unhighlighted.
            mNavigationView.setNavigationItemSelectedListener(
                    menuItem -> {
                        menuItem.setChecked(false);
                        mDrawer.closeDrawer(GravityCompat.START);
                        return false;
                    });

            // Syncs the toolbar's drawer icon with the drawer's current open or closed state.
            toggle.syncState();
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    private void playStation(UsersMetadata stationMetadata) {
        // Delegates to the inherited playOrPauseRadio.
        playOrPauseRadio(stationMetadata);
    }

    private boolean checkPlayServices() {
        // Returns true only on SUCCESS. A user-resolvable error shows the Play services dialog;
        // any other error shows a toast and finishes the activity. Both failure paths return
        // false.
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            if(googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result, PLAY_SERVICES_REQUEST).show();
            }
            else {
                Toast.makeText(getApplicationContext(),
                        getString(R.string.device_is_not_supported_message), Toast.LENGTH_LONG)
                        .show();
                finish();
            }
            return false;
        }
        return true;
    }

    private void handleDeeplink(String func) {
        // A null func is ignored. Only "browse" is handled, selecting tab 1, and any other value
        // is ignored.
        if (func == null) {
            return;
        }
        switch (func) {
            case "browse":
                mTabsFragment.selectTab(1);
                break;

            default:
                return;
        }
    }
}
