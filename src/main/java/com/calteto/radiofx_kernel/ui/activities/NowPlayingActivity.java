/*
 * Runs the now-playing screen for one station. The station is looked up in the local store by the
 * id passed in the launch intent, and its colour themes the toolbar, the player area and the
 * status bar. The screen drives play and pause, a progress ring that turns around the logo, a
 * volume bar tied to the music stream, rotating banners and a wheel of station actions. The base
 * activity calls back into onBindRadioService, onSongInfoUpdated and the playback hooks. The
 * presenter and the polls socket feed the contest card, the poll card and the pinned DJ message
 * through the NowPlayingView methods; socket poll events are posted to mHandler before they touch
 * mContestInfo, mPollInfo or views. Several steps must run in a fixed order across the lifecycle:
 * onCreate resolves the station before super, onStart connects and registers what onStop releases,
 * and onResume restarts the banner timer.
 */
package com.calteto.radiofx_kernel.ui.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.calteto.radiofx_kernel.DaggerCore;
import com.calteto.radiofx_kernel.LibCore;
import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.managers.NavigationManager;
import com.calteto.radiofx_kernel.managers.PopupUtils;
import com.calteto.radiofx_kernel.managers.PreferencesManager;
import com.calteto.radiofx_kernel.managers.RealmManager;
import com.calteto.radiofx_kernel.model.APIResponsePollInfo.APIResponsePollInfo;
import com.calteto.radiofx_kernel.model.APIResponsePollInfo.Datum;
import com.calteto.radiofx_kernel.model.APIResponsePollInfo.Datum_;
import com.calteto.radiofx_kernel.model.APIResponsePollInfo.Meta;
import com.calteto.radiofx_kernel.model.APIResponseQuestMyAnswer.APIResponseGetMyAnswer;
import com.calteto.radiofx_kernel.model.Attributes;
import com.calteto.radiofx_kernel.model.apiResponseMessage.ApiResponseLastPinMessage;
import com.calteto.radiofx_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.radiofx_kernel.toggles.GlobalAppToggle;
import com.calteto.radiofx_kernel.ui.adapters.BannersViewPagerAdapter;
import com.calteto.radiofx_kernel.ui.customviews.CircleMenuLayout;
import com.calteto.radiofx_kernel.ui.customviews.LogoView;
import com.calteto.radiofx_kernel.ui.presenters.NowPlayingPresenter;
import com.calteto.radiofx_kernel.ui.views.NowPlayingView;
import com.calteto.radiofx_kernel.utils.AnalyticsHelper;
import com.calteto.radiofx_kernel.utils.IcyMetadataParser;
import com.calteto.radiofx_kernel.utils.PollsSocketHelper;
import com.calteto.radiofx_kernel.utils.Utils;
import com.squareup.picasso.Picasso;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import javax.inject.Inject;

/**
 * Screen for a single station. It acts as the listener for the wheel's item taps and as the view
 * its presenter reports poll, contest and message data to.
 */
public class NowPlayingActivity extends RadioInteractorActivity<NowPlayingPresenter> implements CircleMenuLayout.OnMenuItemClickListener, NowPlayingView {
    private static final String TAG = "NowPlayingActivity";
    /**
     * Intent extra that holds the station id; handleArgs resolves it to mStation.
     */
    private static final String ARG_STATION = "com.calteto.radiofx_kernel.ARG_STATION";
    /**
     * Intent extra that onBindRadioService reads to decide whether to start playback or only
     * refresh the player state.
     */
    private static final String IS_PLAYING = "is_playing";
    private static final String WEATHER_LINK = "https://weather.com";
    private static final String RADIO_CHART_LINK = "https://www.top-songs.example/";
    private static final String PODCASTS_LINK = "https://www.apple.com/ca/itunes/podcasts/";

    /**
     * Wheel item tags. setUpCircularMenu pairs each one with an icon, and onItemClick switches on
     * the same values, so a tag added in one place needs a case in the other.
     */
    private static final String TAG_PHONE = "PHONE";
    private static final String TAG_INFO = "INFO";
    private static final String TAG_FACEBOOK = "FACEBOOK";
    private static final String TAG_TWITTER = "TWITTER";
    private static final String TAG_INSTAGRAM = "INSTAGRAM";
    private static final String TAG_CHAT = "CHAT";
    private static final String TAG_CALENDAR = "CALENDAR";
    private static final String TAG_WINE_CALENDAR = "WINE_CALENDAR";
    private static final String TAG_PODCAST = "PODCAST";
    private static final String TAG_RADIO_CHART = "RADIO_CHART";
    private static final String TAG_NEWS = "NEWS";
    private static final String TAG_WEATHER = "WEATHER";

    /**
     * Request code for the CALL_PHONE permission; onRequestPermissionsResult uses it to tell this
     * request from others it passes to super.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 2;

    /**
     * Feature switches. They are injected in onCreate after super, and setUpToolbar and
     * setUpCircularMenu read them, so both must run after injection.
     */
    @Inject
    GlobalAppToggle mGlobalAppToggle;

    @BindView(R.id.logoView)
    LogoView mLogoView;
    @BindView(R.id.stationLogo)
    ImageView mStationLogoImageView;
    @BindView(R.id.playPauseButton)
    ImageView mPlayPauseButton;
    @BindView(R.id.playerControlView)
    View mPlayerControlView;
    @BindView(R.id.positionView)
    View mPositionView;
    @BindView(R.id.playerView)
    View mPlayerView;
    @BindView(R.id.trackName)
    TextView mTrackName;
    @BindView(R.id.circleMenuCenter)
    ImageView mCircleMenuCenter;
    @BindView(R.id.circleMenu)
    CircleMenuLayout mCircleMenu;
    @BindView(R.id.seekBar)
    SeekBar mSeekBar;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.enter_to_win_textview)
    TextView mEnterToWinTextView;
    @BindView(R.id.banners_pager)
    ViewPager mBannersPager;
    @BindView(R.id.stationLogoContainer)
    View mStationLogoContainer;
    @BindView(R.id.schoolName)
    TextView mSchoolNameTextView;
    @BindView(R.id.shareButton)
    ImageView mShareButton;
    @BindView(R.id.fixedItemLayout)
    View mFixedItemLayout;
    @BindView(R.id.fixedChatImageView)
    ImageView mFixedChatImageView;
    @BindView(R.id.fixedChatNameTextView)
    TextView mFixedChatNameTextView;
    @BindView(R.id.fixedChatMessageTextView)
    TextView mFixedChatMessageTextView;
    @BindView(R.id.container)
    View mContainerView;

    /**
     * Created on the first playback start and then only paused and resumed, so the ring keeps its
     * angle across pause and play.
     */
    private ObjectAnimator mProgressAnimation;
    /**
     * Stays null when the intent has no station extra. onResume, the wheel handlers and the
     * toolbar read it directly, so the screen expects a valid station id.
     */
    private UsersMetadata mStation;
    /**
     * Changed only when a wheel animation ends, so it still reports the old state while an
     * animation runs.
     */
    private boolean mMenuExpanded;
    /**
     * Set by the animator's start listener; onPlaybackStarted uses it to choose between creating
     * the animation and resuming it.
     */
    private boolean mIsProgressAnimStarted;
    /**
     * Kept in step by the pause listener so pause and resume are each called only from the
     * opposite state.
     */
    private boolean mIsProgressAnimPaused;

    @BindView(R.id.contest_view)
    View mContestView;
    @BindView(R.id.contest_question)
    TextView mContestQuestion;
    @BindView(R.id.contest_prize)
    TextView mContestPrize;

    @BindView(R.id.poll_question)
    TextView mPollQuestion;
    @BindView(R.id.poll_view)
    View mPollView;

    /**
     * Created in onCreate only when a station was found; onStart connects it and onStop
     * disconnects it.
     */
    private PollsSocketHelper mChatSocketHelper;
    /**
     * Banner rotation timer; onResume replaces it and onStop cancels it.
     */
    private Timer mTimer;
    /**
     * Created on the thread that runs onCreate; the socket poll callbacks post through it so their
     * view and field changes run on that thread.
     */
    private Handler mHandler;
    /**
     * Shown contest; index 0 of its data is the one entry that stops, updates and clicks refer to.
     */
    private APIResponsePollInfo mContestInfo;
    /**
     * Poll data; index 0 is the shown poll. onPollStarted inserts new polls at index 0, and
     * onPollStopped sets it to null when that poll ends.
     */
    private APIResponsePollInfo mPollInfo;
    /**
     * Obtained in setUpVolumeBar; the volume observer does nothing while it is still null.
     */
    private AudioManager mAudioManager;

    /**
     * Builds the launch intent. Pass isPlaying as true when the station is already playing, so
     * binding only refreshes the player state and does not issue a play/pause call.
     */
    public static Intent getCallingIntent(Context context, String stationId, boolean isPlaying) {
        Intent intent = new Intent(context, NowPlayingActivity.class);

        intent.putExtra(ARG_STATION, stationId);
        intent.putExtra(IS_PLAYING, isPlaying);

        return intent;
    }

    protected void onCreate(Bundle savedInstanceState) {
        // handleArgs only reads the intent, so it can run before super.onCreate and leave mStation
        // and setStation in place before the base class sets up.
        handleArgs();
        super.onCreate(savedInstanceState);
        // mGlobalAppToggle is null until this injection.
        DaggerCore.getComponent().inject(this);

        Intent intent = getIntent();
        // A launch with a data URI carries its target in the "func" query parameter, which
        // handleDeeplink maps to a screen.
        if (intent.getData() != null) {
            String deeplink = intent.getData().getQueryParameter("func");
            // A link without a "func" value opens only this screen.
            if (deeplink != null) {
                handleDeeplink(deeplink);
            }
        }

        // Bound to the looper of the thread running onCreate, which the poll callbacks post back
        // to.
        mHandler = new Handler();
        if (mStation != null) {
            mChatSocketHelper = new PollsSocketHelper(mStation.getAttributes().getStationChatId());
        }

        // The setup steps run after binding and injection because they write views and read the
        // feature switches.
        setUpToolbar();
        setUpLogoView();
        setUpData();
        setUpCircularMenu();
    }

    @Override
    protected NowPlayingPresenter createPresenter() {
        return new NowPlayingPresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_now_playing;
    }

    @Override
    protected void onSongInfoUpdated(String songInfo) {
        mTrackName.setText(songInfo);
    }

    public void onStart() {
        // The volume bar is set up on every start so it reads the current volume and re-registers
        // the observer that onStop removes.
        super.onStart();
        setUpVolumeBar();
        if (mChatSocketHelper!= null) {
            try {
                // A URISyntaxException from connect is logged, and the screen then runs without
                // live poll events.
                mChatSocketHelper.connect(this);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStop() {
        // Each step here undoes one from onStart or onResume: the banner timer stops and the
        // volume observer and the socket are released.
        super.onStop();
        if (mTimer!= null) {
            mTimer.cancel();
        }

        getApplicationContext().getContentResolver().unregisterContentObserver(volumeObserver);
        if (mChatSocketHelper != null) {
            mChatSocketHelper.disconnect();
        }
    }

    protected void onResume() {
        // Contest and messages are fetched again on each resume, and their results come back
        // through the NowPlayingView callbacks.
        super.onResume();

        // The contest card is hidden until fresh contest data shows it again.
        mContestView.setVisibility(View.GONE);
        getPresenter().getContestData(this, mStation, null);
        getPresenter().getMessages(this, mStation.getAttributes().getStationChatId());

        // Rotation is set up only when the station has at least one banner; otherwise the pager
        // keeps no adapter.
        if (mStation.getAttributes().getAds() != null && mStation.getAttributes().getAds().getBanners().size() > 0) {
            // The banners are copied into a new list for the adapter.
            ArrayList bannerList = new ArrayList<>(mStation.getAttributes().getAds().getBanners());
            BannersViewPagerAdapter bannersAdapter = new BannersViewPagerAdapter(getSupportFragmentManager(), bannerList);
            mBannersPager.setAdapter(bannersAdapter);
            // Banners can't be swiped by hand
            mBannersPager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true consumes every touch, so the pager never sees a swipe.
                    return true;
                }

            });

            // Advance to the next banner every 10 seconds, wrapping around at the end
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    // The TimerTask runs on the timer's own thread, while ViewPager may only be
                    // changed on the UI thread.
                    NowPlayingActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mBannersPager != null) {
                                int currentPosition = mBannersPager.getCurrentItem();
                                // Wrap example with 3 banners: positions go 0, 1, 2, then back to
                                // 0. With a single banner, count - 1 is 0, so each tick sets item
                                // 0 again.
                                if (currentPosition == mBannersPager.getAdapter().getCount() - 1) {
                                    mBannersPager.setCurrentItem(0);
                                } else {
                                    mBannersPager.setCurrentItem(currentPosition + 1);
                                }
                            }
                        }
                    });
                }
            };

            // A fresh Timer is made on each resume, after the one of an earlier resume is
            // cancelled; onStop cancels it too, so at most one rotation timer runs.
            if (mTimer != null) {
                mTimer.cancel();
            }
            mTimer = new Timer();
            // A delay of 0 makes the first tick run at once, so with two or more banners the pager
            // moves to item 1 as soon as the screen resumes.
            mTimer.schedule(timerTask, 0, 10000);
        }
    }

    @Override
    protected void onBindRadioService() {
        boolean isPlaying = getIntent().getBooleanExtra(IS_PLAYING, false);

        if (isPlaying) {
            // Already playing, so only the controls are synced with the service.
            updateState();
        } else {
            // The same call the play/pause button makes.
            playOrPauseRadio(mStation);
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onItemClick(View view, String tag) {
        // Link strings are looked up in the resources of the core app id. Only the WINE_CALENDAR
        // and NEWS branches read coreResources, and it stays null when that package is not found.
        Resources coreResources = null;
        try {
            coreResources = getPackageManager().getResourcesForApplication(LibCore.getCore().getAppId());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String actionName = null;
        String actionNameForToast = null;

        switch (tag) {
            case TAG_PHONE:
                AnalyticsHelper.trackWheelPhone(mStation.getId());
                {
                    actionNameForToast = "Phone";
                    // Without CALL_PHONE the call popup is not shown here; if the user grants the
                    // permission, onRequestPermissionsResult shows it.
                    if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        // Below Lollipop no request is made, and the code falls through to the
                        // toast.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.CALL_PHONE)) {
                                PopupUtils.showPermissionRationaleDialog(this, getString(R.string.need_access_message), (dialogInterface, i) -> {
                                    ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CALL_PHONE},
                                            REQUEST_CODE_ASK_PERMISSIONS);
                                });
                                // Returns at once; the rationale dialog's button makes the
                                // request.
                                return;
                            } else {
                                // After the request the flow still reaches the toast and return
                                // below, and the permission result handler takes over.
                                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CALL_PHONE},
                                        REQUEST_CODE_ASK_PERMISSIONS);
                            }
                        }

                        Toast.makeText(this, R.string.must_grant_call_permission, Toast.LENGTH_LONG).show();
                        return;
                    }

                    // A "+" is prefixed to the stored number, here and on the permission-result
                    // path.
                    PopupUtils.showCallPopup(this, mStation, (dialog, which) -> Utils.callPhone(this, "+" + mStation.getAttributes().getStationPhone()));
                }
                // Only the path with the permission granted reaches this break, so only it shows
                // the "Phone" toast.
                break;
            case TAG_INFO:
                AnalyticsHelper.trackWheelInfo(mStation.getId());
                actionName = "com.calteto.radiofx_kernel.ACTION_SHOW_INFO";
                break;
            case TAG_FACEBOOK:
                AnalyticsHelper.trackWheelFacebook(mStation.getId());
                actionName = "com.calteto.radiofx_kernel.ACTION_FACEBOOK";
                actionNameForToast = "Facebook";
                break;
            case TAG_TWITTER:
                AnalyticsHelper.trackWheelTwitter(mStation.getId());
                actionName = "com.calteto.radiofx_kernel.ACTION_TWITTER";
                actionNameForToast = "Twitter";
                break;
            case TAG_INSTAGRAM:
                AnalyticsHelper.trackWheelInstagram(mStation.getId());
                actionName = "com.calteto.radiofx_kernel.ACTION_INSTAGRAM";
                actionNameForToast = "Instagram";
                break;
            case TAG_CHAT:
                AnalyticsHelper.trackWheelChat(mStation.getId());
                {
                    actionName = "com.calteto.radiofx_kernel.ACTION_CHAT";
                    // When a poll is known, the chat screen opens with the id of the poll at index
                    // 0.
                    if (mPollInfo != null) {
                        NavigationManager.getInstance().sendToCalendarScreenWithPoll(this, actionName, mStation, mPollInfo.getData().get(0).getId() + "");
                    } else {
                        NavigationManager.getInstance().sendToCalendarScreen(this, actionName, mStation);
                    }
                }
                // Chat navigation is done here, so the check after the switch excludes the chat
                // action to avoid a second launch.
                break;
            case TAG_CALENDAR:
                AnalyticsHelper.trackWheelSchedule(mStation.getId());
                actionName = "com.calteto.radiofx_kernel.ACTION_SHOW_CALENDAR";
                break;
            case TAG_WINE_CALENDAR:
                // The link is read from the "wine_calendar_link" string resource of the core
                // package. The variable link declared here is shared by the later NEWS case,
                // because all cases of a switch share one scope.
                int webLinkId = coreResources.getIdentifier("wine_calendar_link", "string", LibCore.getCore().getAppId());
                String link = coreResources.getString(webLinkId);
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                break;
            case TAG_PODCAST:
                AnalyticsHelper.trackWheelPodcast(mStation.getId());
                // actionName stays null for the web items, so only the browser intent runs and
                // nothing is sent after the switch.
                actionName = null;
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(PODCASTS_LINK)));
                break;
            case TAG_WEATHER:
                AnalyticsHelper.trackWheelWeather(mStation.getId());
                actionName = null;
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(WEATHER_LINK)));
                break;
            case TAG_RADIO_CHART:
                AnalyticsHelper.trackWheelRadioChart(mStation.getId());
                actionName = null;
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(RADIO_CHART_LINK)));
                break;
            case TAG_NEWS:
                // Two fixed station ids get their own links; any other station uses the core
                // package's "news_link" string.
                int newsLinkId = coreResources.getIdentifier("news_link", "string", LibCore.getCore().getAppId());
                String station = mStation.getId();
                switch (station) {
                    case "kxta hd3":
                        link = "http://station-one.example/";
                        break;
                    case "kxta":
                        link = "http://station-two.example/";
                        break;
                    default:
                        link =  coreResources.getString(newsLinkId);
                }
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                break;
        }

        // Sends the actions set above for info, calendar, Facebook, Twitter and Instagram.
        if (actionName != null && !actionName.equalsIgnoreCase("com.calteto.radiofx_kernel.ACTION_CHAT")) {
            NavigationManager.getInstance().sendToCalendarScreen(this, actionName, mStation);
        }

        if (actionNameForToast != null)
            Toast.makeText(this, actionNameForToast, Toast.LENGTH_SHORT).show();
    }

    /**
     * The play icon becomes pause. The ring animation is created on the first start; later starts
     * resume it only if it was paused.
     */
    protected void onPlaybackStarted() {
        enablePlayPauseButton();
        mPlayPauseButton.setImageResource(R.drawable.pause);

        if (mIsProgressAnimStarted) {
            if (mIsProgressAnimPaused) {
                mProgressAnimation.resume();
            }
        } else {
            startProgressAnimation();
        }
    }

    /**
     * Stops metadata polling and puts a paused label in place of the song text. The ring pauses
     * only if it has started and is not already paused.
     */
    protected void onPlaybackPaused() {
        enablePlayPauseButton();
        mPlayPauseButton.setImageResource(R.drawable.play);
        IcyMetadataParser.stopRetrieving();
        mTrackName.setText(mStation.getAttributes().getStationSchool() + " : Station Paused...");

        if (mIsProgressAnimStarted && !mIsProgressAnimPaused) {
            mProgressAnimation.pause();
        }
    }

    /**
     * The button stays disabled and dimmed until a later started or paused callback enables it
     * again.
     */
    protected void onPlaybackError() {
        disablePlayPauseButton();
        IcyMetadataParser.stopRetrieving();
        mPlayPauseButton.setImageResource(R.drawable.pause);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                // Only the first result is read, since this request code is used for the single
                // CALL_PHONE permission. An interrupted request delivers empty results.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    PopupUtils.showCallPopup(this, mStation, (dialog, which) -> Utils.callPhone(this, "+" + mStation.getAttributes().getStationPhone()));
                } else {
                    Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void setUpLoggedInUser(APIResponseGetMyAnswer body, APIResponsePollInfo pollInfo) {}

    @Override
    public void setUpContestLoggedInUser(APIResponseGetMyAnswer body, APIResponsePollInfo contestInfo, int contestId) {}

    @Override
    public void setUpPollInfoLoggedOut(APIResponsePollInfo response) {
        Set<String> closePolls = PreferencesManager.getSharedPreferences(this).getStringSet("com.radiofx.CLOSE_POLLS", new HashSet<>());
        Datum currentData = null;
        // Picks the first entry with no contest id, i.e. a plain poll rather than a contest's
        // question. If all entries belong to contests, or that poll is closed, no poll card shows.
        for (int i = 0; i < response.getData().size(); i++) {
            if (response.getData().get(i).getAttributes().getContestId() == null) {
                currentData = response.getData().get(i);
                break;
            }
        }
        // When nothing is shown, mPollInfo keeps whatever value it had before this response.
        if (currentData == null || closePolls.contains(currentData.getId() + "")) {
            mPollView.setVisibility(View.GONE);
        } else {
            // An open contest has priority, so the poll card is made visible only when the contest
            // card is not.
            if (mContestView.getVisibility() != View.VISIBLE) {
                mPollView.setVisibility(View.VISIBLE);
            }

            mPollInfo = response;
            // The shown poll goes to index 0, which socket stops and updates compare with.
            mPollInfo.getData().remove(currentData);
            mPollInfo.getData().add(0, currentData);
            mPollQuestion.setText(currentData.getAttributes().getTitle());

            // The loop variable is not effectively final, so the lambda captures this copy.
            Datum data = currentData;
            mPollView.setOnClickListener(view -> {
                NavigationManager.getInstance().sendToCalendarScreenWithPoll(this, "com.calteto.radiofx_kernel.ACTION_CHAT", mStation, data.getId() + "");
            });

        }
    }

    @Override
    public void setUpContestInfoLoggedOut(APIResponsePollInfo pollInfo) {
        Set<String> closeContests = PreferencesManager.getSharedPreferences(this).getStringSet("com.radiofx.CLOSED_CONTESTS", new HashSet<String>());
        if (closeContests.contains(pollInfo.getData().get(0).getId() + "")) {
            mContestView.setVisibility(View.GONE);
            // With the contest closed, the poll card comes back only if poll data is present.
            if (mPollInfo != null && mPollInfo.getData() != null && mPollInfo.getData().size() > 0) {
                mPollView.setVisibility(View.VISIBLE);
            }
        } else {
            mContestInfo = pollInfo;
            mContestView.setVisibility(View.VISIBLE);
            mPollView.setVisibility(View.GONE);

            // The title is read through several nested relations. Any exception is logged, and the
            // card stays visible with the text set before the failure.
            try {
                mContestQuestion.setText(pollInfo.getData().get(0).getRelations().getPoll().getData().getAttributes().getTitle());
                mContestPrize.setText(pollInfo.getData().get(0).getAttributes().getPrize());
                // "vote to win" is set when the contest has questions. No other branch sets the
                // label, so it otherwise keeps its earlier text.
                if (pollInfo.getData().get(0).getAttributes().hasQuestions()) {
                    mEnterToWinTextView.setText(R.string.vote_to_win);
                }
                mContestView.setOnClickListener(view ->
                        NavigationManager.getInstance().sendToCalendarScreenWithPoll(this, "com.calteto.radiofx_kernel.ACTION_CHAT", mStation, pollInfo.getData().get(0).getId() + ""));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onPollAnswered(APIResponseGetMyAnswer response) {}

    @Override
    public void onPollAnswerCreated(Datum_ answer) {}

    @Override
    public void onPollAnswerUpdated(Datum_ answer) {}

    @Override
    public void onPollAnswerDeleted(Datum_ answer) {}

    @Override
    public void onPollStarted(Datum datum) {
        mHandler.post(() -> {
            if (datum.getType().equals("contest")) {
                Set<String> closeContests = PreferencesManager.getSharedPreferences(this).getStringSet("com.radiofx.CLOSED_CONTESTS", new HashSet<String>());
                if (!closeContests.contains(datum.getId() + "")) {
                    // With no contest yet, a response is built with an empty meta answers list, so
                    // it has the same shape as fetched data.
                    if (mContestInfo == null) {
                        mContestInfo = new APIResponsePollInfo();
                        mContestInfo.setData(new ArrayList<>());
                        mContestInfo.setMeta(new Meta());
                        mContestInfo.getMeta().setAnswers(new ArrayList<>());
                        mContestInfo.getData().add(datum);
                    } else {
                        // A new contest replaces the one at index 0, which all contest handlers
                        // read.
                        mContestInfo.getData().set(0, datum);
                    }

                    mContestView.setVisibility(View.VISIBLE);
                    mPollView.setVisibility(View.GONE);

                    mContestQuestion.setText(datum.getRelations().getPoll().getData().getAttributes().getTitle());
                    mContestPrize.setText(datum.getAttributes().getPrize());
                    // The listener reads index 0 at click time, so a later start or update changes
                    // where a click goes without setting a new listener.
                    mContestView.setOnClickListener(view -> {
                        NavigationManager.getInstance().sendToCalendarScreenWithPoll(this, "com.calteto.radiofx_kernel.ACTION_CHAT", mStation, mContestInfo.getData().get(0).getId() + "");
                    });
                }
            } else if (datum.getAttributes().getContestId() == null) {
                Set<String> closePolls = PreferencesManager.getSharedPreferences(this).getStringSet("com.radiofx.CLOSE_POLLS", new HashSet<String>());
                if (!closePolls.contains(datum.getId() + "")) {
                    if (mPollInfo == null) {
                        mPollInfo = new APIResponsePollInfo();
                        mPollInfo.setData(new ArrayList<>());
                        mPollInfo.setMeta(new Meta());
                        mPollInfo.getMeta().setAnswers(new ArrayList<>());
                        mPollInfo.getData().add(datum);
                    } else {
                        // The new poll is inserted before older ones, so it becomes the shown poll
                        // and older ones move back one place.
                        mPollInfo.getData().add(0, datum);
                    }

                    if (mContestView.getVisibility() != View.VISIBLE) {
                        mPollView.setVisibility(View.VISIBLE);
                    }

                    mPollQuestion.setText(mPollInfo.getData().get(0).getAttributes().getTitle());
                    mPollView.setOnClickListener(view -> {
                        NavigationManager.getInstance().sendToCalendarScreenWithPoll(this, "com.calteto.radiofx_kernel.ACTION_CHAT", mStation, mPollInfo.getData().get(0).getId() + "");
                    });
                }
            }
        });
    }

    @Override
    public void onPollStopped(Datum datum) {
        mHandler.post(() -> {
           if (mContestInfo != null && datum.getType().equals("contest") && mContestInfo.getData().get(0).getId() == datum.getId()) {
               mContestView.setVisibility(View.GONE);
               // When the contest ends, the poll card returns if poll data remains.
               if (mPollInfo != null && mPollInfo.getData().size() > 0) {
                   mPollView.setVisibility(View.VISIBLE);
               }
           }  else if (mPollInfo != null && mPollInfo.getData().get(0).getId() == datum.getId()) {
               mPollView.setVisibility(View.GONE);
               // Dropped, so the end of a contest does not bring the stopped poll back.
               mPollInfo = null;
           }
        });
    }

    @Override
    public void onPollUpdated(Datum datum) {
        mHandler.post(() -> {
            if (mContestInfo != null && mContestInfo.getData().get(0).getId() == datum.getId()) {
                mContestInfo.getData().set(0, datum);
                mContestQuestion.setText(mContestInfo.getData().get(0).getRelations().getPoll().getData().getAttributes().getTitle());
                mContestPrize.setText(mContestInfo.getData().get(0).getAttributes().getPrize());
            } else if (mPollInfo != null && mPollInfo.getData().get(0).getId() == datum.getId()) {
                mPollInfo.getData().set(0, datum);
                mPollQuestion.setText(mPollInfo.getData().get(0).getAttributes().getTitle());
            }
        });
    }

    @Override
    public void noActivePolls() {
        mPollView.setVisibility(View.GONE);
    }

    @Override
    public void onDJPostLoaded(ApiResponseLastPinMessage response) {
        if (response != null) {
            String initialsText = Utils.getInitialsText(response.getUser().getName().toUpperCase());
            // The image is loaded only when initials can be made from the sender's name, and it is
            // the logo of the stored user metadata, not a user avatar.
            if (initialsText != null) {
                String stationLogo = RealmManager.realmManager().getUserMetaData().getAttributes().getStationLogo();
                Picasso.get().load(stationLogo).into(mFixedChatImageView);
            }

            mFixedChatNameTextView.setText(response.getUser().getName());
            // The profanity setting chooses between the sanitized text and the raw text.
            mFixedChatMessageTextView.setText(PreferencesManager.isProfanityFilterSet(this) ? response.getSanitizedText() : response.getText());
            mFixedItemLayout.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.close)
    public void closeClick() {
        mFixedItemLayout.setVisibility(View.GONE);
    }

    @OnClick(R.id.fixedItemLayout)
    public void djPostClicked() {
        startActivity(CircleMenuActionActivity.getCallingIntentWithIconClick(this, "com.calteto.radiofx_kernel.ACTION_CHAT", mStation.getId()));
    }

    @OnClick(R.id.circleMenuCenter)
    public void onMenuCenterClicked() {
        mCircleMenuCenter.setEnabled(false);
        if (mMenuExpanded) {
            collapseMenu();
            mCircleMenuCenter.setImageResource(R.drawable.go);
            AnalyticsHelper.trackStationHideWheel(mStation.getId());
            // Play and share are hidden while the wheel is open and shown again when it closes.
            mPlayPauseButton.setVisibility(View.VISIBLE);
            mShareButton.setVisibility(View.VISIBLE);
        } else {
            expandMenu();
            mCircleMenuCenter.setImageResource(R.drawable.close);
            AnalyticsHelper.trackStationShowWheel(mStation.getId());
            mPlayPauseButton.setVisibility(View.GONE);
            mShareButton.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.shareButton)
    public void onShareButtonClicked() {
        String shareLink = LibCore.getCore().getShareLink();

        AnalyticsHelper.trackStationShowShare(mStation.getId());
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        String shareBody = "Hey! I'm listening to " + mStation.getAttributes().getStationName() + " " + getString(R.string.app_name) + ". Join me " + shareLink;
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(shareIntent, "Share"));
    }

    @OnClick(R.id.playPauseButton)
    public void onPlayPauseButtonClicked() {
        playOrPauseRadio(mStation);
    }

    private void handleArgs() {
        // Without the station extra, mStation stays null and setStation is not called.
        Intent intent = getIntent();

        if (intent.hasExtra(ARG_STATION)) {
            mStation = RealmManager.realmManager().getStationById(intent.getStringExtra(ARG_STATION));
            setStation(mStation);
        }
    }

    private void setUpToolbar() {
        // The navigation icon acts as the back button.
        mToolbar.setNavigationOnClickListener(view -> {
            onBackPressed();
        });

        // The favourite item exists only when the aggregator switch is on. getItem(0) expects the
        // favourite to be the menu's first item.
        if (mGlobalAppToggle.isAgregator()) {
            mToolbar.inflateMenu(R.menu.menu_now_playing);
            MenuItem favoriteItem = mToolbar.getMenu().getItem(0);
            setStarIcon(favoriteItem, mStation);
        }

        mToolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.favorite) {
                // Toggles the stored favourite flag. The flag is read again after setFavorite, so
                // the icon and the analytics event follow the value the store left on mStation.
                boolean isFavorite = !mStation.getAttributes().isFavorite();
                RealmManager.realmManager().setFavorite(this, mStation, isFavorite);
                setStarIcon(item, mStation);

                if (mStation.getAttributes().isFavorite()) {
                    AnalyticsHelper.trackStationAddToFavorites(mStation.getId());
                    AnalyticsHelper.formEventWithId("Station Favorite", mStation.getId());
                    AnalyticsHelper.formEventTotalActvity("Total Activity", "Station favorited");
                } else {
                    AnalyticsHelper.trackStationRemoveFromFavorites(mStation.getId());
                }

                return true;
            }
            return false;
        });
    }

    private void setStarIcon(MenuItem starItem, UsersMetadata station) {
        // Besides the icon, each call on a favourite station logs an engaged-listener event,
        // including the first call from setUpToolbar.
        if (station.getAttributes().isFavorite()) {
            starItem.setIcon(ContextCompat.getDrawable(this, R.drawable.fx_star_filled));
            AnalyticsHelper.formEventEngUserSubEvent("Engaged Listeners", "Station favorited", station.getAttributes().getStationName());
        } else {
            starItem.setIcon(ContextCompat.getDrawable(this, R.drawable.fx_star_outline_white));
        }
    }

    private void setUpLogoView() {
        // Waits for the first layout, when the logo view's width is known, to size and centre the
        // station logo inside it.
        mLogoView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                float logoViewSize = mLogoView.getWidth();
                // Example: if logoSize works out to 200 for a 600 px wide view, the margin is 300
                // - 100 = 200 on the top and left, which centres the logo.
                float logoSize = logoViewSize * LogoView.LOGO_SIZE_PERCENTAGE * 0.63f;

                // Set new sizes
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mStationLogoImageView.getLayoutParams();

                lp.width = lp.height = (int)logoSize;
                int margin = (int)(logoViewSize * 0.5f - logoSize / 2);
                lp.setMargins(margin, margin, 0, 0);

                mStationLogoImageView.setLayoutParams(lp);

                if (mStation != null) {
                    Glide.with(NowPlayingActivity.this).load(mStation.getAttributes().getStationLogo()).into(mStationLogoImageView);
                }

                // The listener is removed after its first run, so later layouts neither resize nor
                // reload the logo.
                mLogoView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    private void setUpCircularMenu() {
        // Fills the wheel with the enabled items and then, on first layout, places the wheel and
        // its centre button over the player controls.
        mCircleMenuCenter.setImageResource(R.drawable.go);

        // ViewGroups skip their own drawing by default; this turns it on for the wheel.
        mCircleMenu.setWillNotDraw(false);
        // A LinkedHashMap keeps insertion order, so the wheel shows items in the order of the
        // checks below. The keys are drawable ids, which are all different, so no item replaces
        // another.
        HashMap<Integer, String> iconMap = new LinkedHashMap<>(7);

        if (mGlobalAppToggle.isChatEnabled()) {
            iconMap.put(R.drawable.chat, TAG_CHAT);
        }
        if (mGlobalAppToggle.isCalendarEnabled()) {
            iconMap.put(R.drawable.calendar, TAG_CALENDAR);
        }
        if (mGlobalAppToggle.isWineCalendarEnabled()) {
            iconMap.put(R.drawable.calendar_wave, TAG_WINE_CALENDAR);
        }
        if (mGlobalAppToggle.isPhoneEnabled()) {
            iconMap.put(R.drawable.phone, TAG_PHONE);
        }
        if (mGlobalAppToggle.isInfoEnabled()) {
            iconMap.put(R.drawable.info, TAG_INFO);
        }
        if (mGlobalAppToggle.isFacebookEnabled()) {
            iconMap.put(R.drawable.facebook, TAG_FACEBOOK);
        }
        if (mGlobalAppToggle.isTwitterEnabled()) {
            iconMap.put(R.drawable.twitter, TAG_TWITTER);
        }
        if (mGlobalAppToggle.isInstagramEnabled()) {
            iconMap.put(R.drawable.instagram, TAG_INSTAGRAM);
        }
        if (mGlobalAppToggle.isPodcastsEnabled()) {
            iconMap.put(R.drawable.ic_podcast_vector_24dp, TAG_PODCAST);
        }
        if (mGlobalAppToggle.isWeatherEnabled()) {
            iconMap.put(R.drawable.ic_weather_vector_24dp, TAG_WEATHER);
        }
        if (mGlobalAppToggle.isRadioEnabled()) {
            iconMap.put(R.drawable.ic_radio_vector_24dp, TAG_RADIO_CHART);
        }
        if (mGlobalAppToggle.isNewsEnabled()) {
            iconMap.put(R.drawable.web_link_ic, TAG_NEWS);
        }

        mCircleMenu.setMenuItemsImages(iconMap);
        mCircleMenu.setMenuItemClickListener(this);

        // Position menu with accurate center
        mPlayerControlView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int[] coordinates = new int[2];
                        mPlayerControlView.getLocationOnScreen(coordinates);
                        int y = coordinates[1] + mPlayerControlView.getHeight() / 2;

                        mToolbar.getLocationOnScreen(coordinates);
                        // The offset is made relative to the toolbar's bottom edge, the origin of
                        // the container the wheel sits in. E.g. controls center 900, diameter 400,
                        // toolbar bottom 200 gives a top margin of 900 - 200 - 200 = 500.
                        y -= mCircleMenu.getDiameter() / 2;
                        y -= coordinates[1] + mToolbar.getHeight();

                        // Set new sizes
                        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mCircleMenu.getLayoutParams();
                        lp.setMargins(0, y, 0, 0);
                        mCircleMenu.setLayoutParams(lp);

                        mPlayerControlView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });

        // Places the centre button at the top of the position view, relative to the toolbar
        // bottom, and makes it as large as that view's height. Example: position view top 700,
        // toolbar bottom 200, height 120 gives a top margin of 500 and a 120 x 120 button.
        mPlayerView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int[] coordinates = new int[2];
                        mToolbar.getLocationOnScreen(coordinates);

                        int[] center = new int[2];
                        mPositionView.getLocationOnScreen(center);
                        int size = mPositionView.getHeight();
                        int y = center[1] - (coordinates[1] + mToolbar.getHeight());

                        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mCircleMenuCenter.getLayoutParams();
                        lp.setMargins(0, y, 0, 0);

                        lp.width = size;
                        lp.height = size;
                        mCircleMenuCenter.setLayoutParams(lp);

                        mPlayerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
    }

    private void setUpData() {
        // Does nothing when the station or its attributes are missing, which leaves the default
        // look.
        if (mStation != null) {
            Attributes attributes = mStation.getAttributes();

            if (attributes != null) {
                // stationTheme is a color string Color.parseColor accepts, such as "#RRGGBB";
                // otherwise the app's own colour is used.
                int colorPrimary = ContextCompat.getColor(this, R.color.colorPrimaryDark);
                try {
                    colorPrimary = Color.parseColor(attributes.getStationTheme());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mToolbar.setBackgroundColor(colorPrimary);
                mPlayerView.setBackgroundColor(colorPrimary);

                mSchoolNameTextView.setText(attributes.getStationSchool());
                mToolbar.setTitle(attributes.getStationSchool());

                // Selecting the TextView lets its marquee scroll long track names.
                mTrackName.setSelected(true);
                mTrackName.setText(mStation.getAttributes().getStationSchool() + " : " + mStation.getAttributes().getStationName());

                mLogoView.setProgressColor(colorPrimary);

                // The status bar takes a darker variant of the same theme colour.
                changeStatusBarColor(getDarkVariant(colorPrimary));
            }
        }
    }

    private void startProgressAnimation() {
        // Animates LogoView's progressAngle property from 0 to 360. ObjectAnimator finds the
        // property through its setter by name, so renaming that setter stops the ring.
        mProgressAnimation = ObjectAnimator.ofInt(mLogoView, "progressAngle", 0, 360);

        // Linear and repeating forever, the ring makes one full turn every 30 seconds and restarts
        // at 0.
        mProgressAnimation.setDuration(30000);
        mProgressAnimation.setInterpolator(new LinearInterpolator());
        mProgressAnimation.setRepeatMode(ValueAnimator.RESTART);
        mProgressAnimation.setRepeatCount(ValueAnimator.INFINITE);
        mProgressAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mIsProgressAnimStarted = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        // Keeps mIsProgressAnimPaused in step so playback callbacks call pause and resume only
        // from the opposite state.
        mProgressAnimation.addPauseListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationPause(Animator animation) {
                super.onAnimationPause(animation);
                mIsProgressAnimPaused = true;
            }

            @Override
            public void onAnimationResume(Animator animation) {
                super.onAnimationResume(animation);
                mIsProgressAnimPaused = false;
            }
        });
        mProgressAnimation.start();
    }

    private void collapseMenu() {
        // Shrinks the wheel to its centre over 200 ms. It becomes invisible, and mMenuExpanded
        // false, only when the animation ends.
        ScaleAnimation hideProfileWheel = new ScaleAnimation(
                1f, 0, 1f, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        hideProfileWheel.setInterpolator(new DecelerateInterpolator());
        hideProfileWheel.setDuration(200);
        hideProfileWheel.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mCircleMenu.setVisibility(View.INVISIBLE);
                mCircleMenuCenter.setEnabled(true);

                mMenuExpanded = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        mCircleMenu.startAnimation(hideProfileWheel);
    }

    private void expandMenu() {
        // Grows the wheel from its centre over 200 ms and then runs a short turn. mMenuExpanded
        // becomes true only after both have finished.
        ScaleAnimation showProfileWheel = new ScaleAnimation(
                0, 1f, 0, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        showProfileWheel.setInterpolator(new AccelerateInterpolator());
        showProfileWheel.setDuration(200);
        showProfileWheel.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // After growing, the wheel turns from -angleStep back to 0. setFillAfter keeps
                // its final angle. Only then is the menu marked expanded and the button
                // re-enabled.
                RotateAnimation rotateWheel = new RotateAnimation(
                        -mCircleMenu.getAngleStep(), 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotateWheel.setInterpolator(new DecelerateInterpolator());
                rotateWheel.setDuration(300);
                rotateWheel.setFillAfter(true);
                rotateWheel.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mCircleMenuCenter.setEnabled(true);
                        mMenuExpanded = true;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

                mCircleMenu.startAnimation(rotateWheel);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // The wheel is made visible before the scale starts so the growth can be seen.
        mCircleMenu.setVisibility(View.VISIBLE);
        mCircleMenu.startAnimation(showProfileWheel);
    }

    private void enablePlayPauseButton() {
        // Full opacity marks the button as active again.
        mPlayPauseButton.setEnabled(true);
        mPlayPauseButton.setAlpha(1f);
    }

    private void disablePlayPauseButton() {
        // The dimmed alpha shows the button is disabled after an error.
        mPlayPauseButton.setEnabled(false);
        mPlayPauseButton.setAlpha(0.6f);
    }

    private void setUpVolumeBar() {
        // Binds the seek bar to the music stream's volume. The content observer keeps it current
        // when the volume changes elsewhere, and onStop unregisters it.
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Registered on the application context with descendants included, so changes under the
        // system settings URI reach volumeObserver.
        getApplicationContext().getContentResolver().registerContentObserver(android.provider.Settings.System.CONTENT_URI, true, volumeObserver);

        int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        // The bar's range is the stream's own steps, so progress values are volume indexes that
        // can be passed to setStreamVolume unchanged.
        mSeekBar.setMax(maxVolume);
        mSeekBar.setProgress(currentVolume);

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags write the volume, so setProgress calls from volumeObserver do
                // not write the value back.
                if (fromUser) {
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private void handleDeeplink(String deeplink) {
        // Maps a "func" value to an action. Unknown values leave actionName null, so nothing
        // opens. Chat is sent inside the switch, and the check after it sends the other five.
        String actionName = null;
        switch (deeplink) {
            case "chat":
                actionName = "com.calteto.radiofx_kernel.ACTION_CHAT";
                NavigationManager.getInstance().sendToCalendarScreen(this, actionName, mStation);
                break;
            case "calendar":
                actionName = "com.calteto.radiofx_kernel.ACTION_SHOW_CALENDAR";
                break;
            case "info":
                actionName = "com.calteto.radiofx_kernel.ACTION_SHOW_INFO";
                break;
            case "facebook":
                actionName = "com.calteto.radiofx_kernel.ACTION_FACEBOOK";
                break;
            case "twitter":
                actionName = "com.calteto.radiofx_kernel.ACTION_TWITTER";
                break;
            case "instagram":
                actionName = "com.calteto.radiofx_kernel.ACTION_INSTAGRAM";
                break;
        }

        if (actionName != null && !actionName.equalsIgnoreCase("com.calteto.radiofx_kernel.ACTION_CHAT")) {
            NavigationManager.getInstance().sendToCalendarScreen(this, actionName, mStation);
        }
    }

    /**
     * The Handler is created when the activity is constructed, so onChange runs on the main thread
     * and can update the seek bar.
     */
    private ContentObserver volumeObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (mAudioManager != null) {
                int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

                if (mSeekBar != null) {
                    mSeekBar.setProgress(currentVolume);
                }
            }
        }
    };
}
