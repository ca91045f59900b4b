/*
 * Drives the now-playing home screen for the current station. It shows a player area with the
 * station logo, a progress ring that keeps turning, the track name and a volume bar tied to the
 * music stream, plus a radial feature menu built from app toggles, banners that rotate on a timer,
 * and poll and contest cards. onCreate loads the station from Realm and builds the poll socket
 * helper from it, onStart connects that socket and onStop disconnects it, and onResume asks the
 * presenter for contest data. Socket callbacks are posted to mHandler and share mPollInfo and
 * mContestInfo, whose element 0 is the item on screen; a visible contest card keeps the poll card
 * hidden.
 */
package com.calteto.radiofx_kernel.ui.fragments.tabs;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.tabs.TabLayout;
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
import com.calteto.radiofx_kernel.ui.activities.BaseActivity;
import com.calteto.radiofx_kernel.ui.adapters.BannersViewPagerAdapter;
import com.calteto.radiofx_kernel.ui.customviews.CircleMenuLayout;
import com.calteto.radiofx_kernel.ui.customviews.LogoView;
import com.calteto.radiofx_kernel.ui.presenters.NowPlayingPresenter;
import com.calteto.radiofx_kernel.ui.views.NowPlayingView;
import com.calteto.radiofx_kernel.utils.AnalyticsHelper;
import com.calteto.radiofx_kernel.utils.IcyMetadataParser;
import com.calteto.radiofx_kernel.utils.PollsSocketHelper;
import com.calteto.radiofx_kernel.utils.Utils;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import javax.inject.Inject;

@SuppressWarnings("ALL")
public class HomeFragment extends RadioInteractorFragment<NowPlayingPresenter> implements
        CircleMenuLayout.OnMenuItemClickListener,
        NowPlayingView {

    private static final String TAG = "NowPlayingActivity";

    /**
     * Menu tags: setUpCircularMenu maps each enabled wheel icon to one of these, and onItemClick
     * switches on the tag that comes back.
     */
    private static final String TAG_CHAT = "CHAT";
    private static final String TAG_CALENDAR = "CALENDAR";
    private static final String TAG_WINE_CALENDAR = "WINE_CALENDAR";
    private static final String TAG_PHONE = "PHONE";
    private static final String TAG_INFO = "INFO";
    private static final String TAG_FACEBOOK = "FACEBOOK";
    private static final String TAG_TWITTER = "TWITTER";
    private static final String TAG_INSTAGRAM = "INSTAGRAM";
    private static final String TAG_PODCAST = "PODCAST";
    private static final String TAG_WEATHER = "WEATHER";
    private static final String TAG_RADIO_CHART = "RADIO_CHART";
    private static final String TAG_FEEDBACK = "FEEDBACK";
    private static final String TAG_SOUNDCLOUD = "SOUNDCLOUD";
    private static final String TAG_NEWS = "NEWS";
    private static final String TAG_GLOBE = "GLOBE";
    private static final String TAG_SHOP = "SHOP";
    private static final String TAG_WOMAN = "WOMAN";

    /**
     * Matched in onRequestPermissionsResult to pick out the CALL_PHONE request made from the phone
     * menu item; other request codes are passed to super.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 2;

    private static final String ARG_STATION = "com.calteto.radiofx_kernel.ARG_STATION";

    /**
     * ButterKnife fills these views in onCreateView, so they are null until then and none of the
     * setup methods may run earlier.
     */
    @BindView(R.id.playerControlView)
    View mPlayerControlView;
    @BindView(R.id.logoView)
    LogoView mLogoView;
    @BindView(R.id.position)
    View mPositionView;
    @BindView(R.id.playerView)
    View mPlayerView;
    @BindView(R.id.circleMenu)
    CircleMenuLayout mCircleMenu;
    @BindView(R.id.circleMenuCenter)
    ImageView mCircleMenuCenter;
    @BindView(R.id.pollView)
    View mPollView;
    @BindView(R.id.pollQuestion)
    TextView mPollQuestion;
    @BindView(R.id.contestView)
    View mContestView;
    @BindView(R.id.contestQuestion)
    TextView mContestQuestion;
    @BindView(R.id.contest_prize)
    TextView mContestPrize;
    @BindView(R.id.stationLogoContainer)
    View mStationLogoContainer;
    @BindView(R.id.stationLogo)
    ImageView mStationLogoImageView;
    @BindView(R.id.trackName)
    TextView mTrackName;
    @BindView(R.id.playPauseButton)
    ImageView mPlayPauseButton;
    @BindView(R.id.shareButton)
    ImageView mShareButton;
    @BindView(R.id.contestParent)
    View mContainerView;
    @BindView(R.id.enterToWinTextView)
    TextView mEnterToWinTextView;
    @BindView(R.id.bannersPager)
    ViewPager mBannersPager;
    @BindView(R.id.seekBar)
    SeekBar mSeekBar;

    /**
     * Dagger sets this in onCreate, which runs before onCreateView, where setUpCircularMenu reads
     * the toggles.
     */
    @Inject
    GlobalAppToggle mGlobalAppToggle;

    /**
     * Set in setUpVolumeBar on every onStart. volumeObserver checks it for null because it can
     * fire before the first assignment.
     */
    private AudioManager mAudioManager;
    /**
     * Created in onCreate on the main thread, so every socket callback below posts its view
     * changes onto the main looper through it.
     */
    private Handler mHandler;
    private String mStationId;
    private UsersMetadata mStation;
    /**
     * Changes only in the end listeners of collapseMenu and expandMenu. The centre button stays
     * disabled while an animation runs, so a second tap can't toggle it midway.
     */
    private boolean mMenuExpanded;
    private ObjectAnimator mProgressAnimation;
    /**
     * Both flags are set only by animator callbacks, so "started" becomes true once the animator
     * reports its start, and "paused" follows pause and resume.
     */
    private boolean mIsProgressAnimStarted;
    private boolean mIsProgressAnimPaused;
    /**
     * Drives banner rotation and is cancelled in onDestroy and when the fragment has lost its
     * activity.
     */
    private Timer mTimer;
    private PollsSocketHelper mChatSocketHelper;
    /**
     * Holds the chat poll list with the poll on screen at element 0. It is null when no poll is
     * tracked, and onPollStopped sets it back to null.
     */
    private APIResponsePollInfo mPollInfo;
    /**
     * Element 0 is the contest on screen. onPollStopped and onPollUpdated compare incoming ids
     * only against that element.
     */
    private APIResponsePollInfo mContestInfo;

    /**
     * Registered for all of Settings.System (descendants included) in setUpVolumeBar and
     * unregistered in onStop. Any change re-reads the music stream volume and moves the seek bar,
     * so hardware volume keys show on screen.
     */
    private ContentObserver volumeObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (mAudioManager != null) {
                int progress = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                mSeekBar.setProgress(progress);
            }
        }
    };

    @Override
    @SuppressWarnings("WeakerAccess")
    public void onCreate(Bundle savedInstanceState) {
        // handleArgs must run first because the socket helper below reads mStation; a station
        // missing from Realm would throw here.
        super.onCreate(savedInstanceState);
        handleArgs();
        DaggerCore.getComponent().inject(this);
        mHandler = new Handler();
        // The helper is built from the station's chat id; it is connected later in onStart, not
        // here.
        mChatSocketHelper = new PollsSocketHelper(mStation.getAttributes().getStationChatId());
    }

    @Nullable
    @Override
    @SuppressWarnings("WeakerAccess")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The bind must come before the three setup calls, which all touch bound views;
        // setUpCircularMenu also needs the injected toggle.
        View view = inflater.inflate(R.layout.home_fragment, container, false);
        ButterKnife.bind(this, view);
        setUpLogoView();
        setUpData();
        setUpCircularMenu();
        return view;
    }

    @Override
    @SuppressWarnings("ConstantConditions")
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Banners are set up only when the station has an ads block with at least one banner;
        // otherwise the pager gets no adapter and no timer starts.
        if (mStation.getAttributes().getAds() != null && mStation.getAttributes().getAds().getBanners().size() > 0) {
            ArrayList banners = new ArrayList<>(mStation.getAttributes().getAds().getBanners());
            BannersViewPagerAdapter adapter = new BannersViewPagerAdapter(getActivity().getSupportFragmentManager() ,banners);
            mBannersPager.setAdapter(adapter);
            mBannersPager.setOnTouchListener((v, event) -> {
                // disable user swipe
                return true;
            });
            // A timer of an earlier view of this fragment is cancelled before the new one starts.
            if (mTimer != null) {
                mTimer.cancel();
            }
            // Period is 10 000 ms and the first tick runs at once. With three banners the pager
            // moves 0→1 straight away, then 1→2, then wraps 2→0.
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the timer thread, so pager changes are sent to the UI
                    // thread. With no activity (fragment detached) the timer cancels itself
                    // instead.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The last index wraps back to 0, so the pager loops without end.
                                if (mBannersPager.getCurrentItem() == mBannersPager.getAdapter().getCount() - 1) {
                                    mBannersPager.setCurrentItem(0);
                                } else {
                                    mBannersPager.setCurrentItem(mBannersPager.getCurrentItem() + 1);
                                }
                            }
                        });
                    } else {
                        mTimer.cancel();
                    }
                }
            }, 0, 10000);
        }
    }

    @Override
    protected NowPlayingPresenter createPresenter() {
        // A new presenter is built each time the base class asks for one.
        return new NowPlayingPresenter();
    }

    @Override
    @SuppressWarnings("WeakerAccess")
    public void onStart() {
        super.onStart();
        // Re-reads max and current volume each start and registers the observer, which onStop
        // unregisters.
        setUpVolumeBar();
        if (mChatSocketHelper != null) {
            try {
                // The fragment itself is the listener for poll start, stop and update events. A
                // malformed socket URI is only logged, and then no live poll events arrive.
                mChatSocketHelper.connect(this);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    @SuppressWarnings("WeakerAccess")
    public void onStop() {
        super.onStop();
        // Paired with the registration in setUpVolumeBar, so volume changes stop moving the seek
        // bar while the fragment is stopped.
        getActivity().getContentResolver().unregisterContentObserver(volumeObserver);
        if (mChatSocketHelper != null) {
            mChatSocketHelper.disconnect();
        }
    }

    @Override
    @SuppressWarnings("WeakerAccess")
    public void onDestroy() {
        super.onDestroy();
        // Stops the banner timer thread.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    @Override
    @SuppressWarnings("WeakerAccess")
    public void onResume() {
        super.onResume();
        // The contest card is hidden before each contest data request, and
        // setUpContestInfoLoggedOut or onPollStarted can show it again.
        mContestView.setVisibility(View.GONE);
        getPresenter().getContestData(getContext(), mStation, null);
        // Same rules as onPlaybackStarted: an animator that is already running is left alone, a
        // paused one is resumed, and one is created only if none has started.
        if (mIsProgressAnimStarted) {
            if (mIsProgressAnimPaused) {
                mProgressAnimation.resume();
            }
        } else {
            startProgressAnimation();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_now_playing;
    }

    /**
     * Maps a wheel tag to an action. Link items read a string resource named after the item from
     * the package given by LibCore's app id and open it with ACTION_VIEW. Screen items set an
     * action that is sent to NavigationManager after the switch, and social items also set a short
     * toast.
     */
    @Override
    @SuppressWarnings("WeakerAccess")
    public void onItemClick(View view, String tag) {
        String toastMessage = null;
        String action = null;
        Resources resources = null;

        try {
            // resources stays null if that package is not found; the link cases dereference it.
            resources = getContext().getPackageManager().getResourcesForApplication(LibCore.getCore().getAppId());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // A tag with no case leaves action and toastMessage null, so nothing happens.
        switch(tag) {
            case TAG_CHAT:
                AnalyticsHelper.trackWheelChat(mStation.getId());
                action = "com.calteto.radiofx_kernel.ACTION_CHAT";
                // When a poll is tracked, the chat screen opens with the id of the poll shown at
                // element 0.
                if (mPollInfo != null) {
                    NavigationManager
                            .getInstance()
                            .sendToCalendarScreenWithPoll(getContext().getApplicationContext(), action, mStation,
                                    mPollInfo.getData().get(0).getId() + "");
                } else {
                    NavigationManager
                            .getInstance()
                            .sendToCalendarScreen(getContext().getApplicationContext(), action, mStation);
                }
                break;

            case TAG_CALENDAR:
                // For this one package name the calendar item opens the calendar_link web address
                // instead of the calendar screen; the early break also skips analytics and the
                // action.
                if(getContext().getPackageName().equals("com.wgrt.radio")) {
                    int resId = resources.getIdentifier("calendar_link", "string", LibCore.getCore().getAppId());
                    startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse(resources.getString(resId)))
                    );
                    break;
                }
                AnalyticsHelper.trackWheelSchedule(mStation.getId());
                action = "com.calteto.radiofx_kernel.ACTION_SHOW_CALENDAR";
                break;

            case TAG_WINE_CALENDAR:
                int resId = resources.getIdentifier("wine_calendar_link", "string", LibCore.getCore().getAppId());
                startActivity(
                        new Intent(Intent.ACTION_VIEW, Uri.parse(resources.getString(resId)))
                );
                break;

            case TAG_PHONE:
                AnalyticsHelper.trackWheelPhone(mStation.getId());
                // Without CALL_PHONE: if a rationale should be shown, a dialog asks again and the
                // method returns with no toast. Otherwise permission is requested and a long toast
                // says it must be granted. With the permission, the call popup opens.
                if(ActivityCompat.checkSelfPermission(getContext().getApplicationContext(),
                        Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    // Below Lollipop no request is made; only the toast shows.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if(ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CALL_PHONE)) {
                            PopupUtils.showPermissionRationaleDialog(getActivity(),
                                    getString(R.string.need_access_message),
                                    (dialog, id) -> {
                                        ActivityCompat.requestPermissions(getActivity(),
                                                new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CODE_ASK_PERMISSIONS);
                                    });
                            return;
                        }
                        else {
                            ActivityCompat.requestPermissions(getActivity(),
                                    new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CODE_ASK_PERMISSIONS);
                        }
                    }
                    Toast.makeText(getContext().getApplicationContext(), R.string.must_grant_call_permission,
                            Toast.LENGTH_LONG).show();
                    break;
                }
                // The popup's confirm button dials the station number with "+" in front.
                PopupUtils.showCallPopup(getContext(), mStation, (dialog, arg) ->
                        Utils.callPhone(getActivity(), "+" + mStation.getAttributes().getStationPhone()));
                toastMessage = "Phone";
                break;
            case TAG_INFO:
                AnalyticsHelper.trackWheelInfo(mStation.getId());
                action = "com.calteto.radiofx_kernel.ACTION_SHOW_INFO";
                break;

            case TAG_FACEBOOK:
                AnalyticsHelper.trackWheelFacebook(mStation.getId());
                action = "com.calteto.radiofx_kernel.ACTION_FACEBOOK";
                toastMessage = "Facebook";
                break;

            case TAG_TWITTER:
                AnalyticsHelper.trackWheelTwitter(mStation.getId());
                action = "com.calteto.radiofx_kernel.ACTION_TWITTER";
                toastMessage = "Twitter";
                break;

            case TAG_INSTAGRAM:
                AnalyticsHelper.trackWheelInstagram(mStation.getId());
                action = "com.calteto.radiofx_kernel.ACTION_INSTAGRAM";
                toastMessage = "Instagram";
                break;

            case TAG_WEATHER:
                int weatherId = resources.getIdentifier("weather_service_link", "string", LibCore.getCore().getAppId());
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(resources.getString(weatherId))));
                break;
            // Nothing is done for this item; it only appears on the wheel.
            case TAG_RADIO_CHART:
                break;

            case TAG_WOMAN:
                int womanId = resources.getIdentifier("woman_link", "string", LibCore.getCore().getAppId());
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(resources.getString(womanId))));
                break;

            case TAG_SHOP:
                int shopId = resources.getIdentifier("shop_link", "string", LibCore.getCore().getAppId());
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(resources.getString(shopId))));
                break;

            case TAG_PODCAST:
                int podcastId = resources.getIdentifier("podcast_link", "string", LibCore.getCore().getAppId());
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(resources.getString(podcastId))));
                break;
            case TAG_NEWS:
                int newsId = resources.getIdentifier("news_link", "string", LibCore.getCore().getAppId());
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(resources.getString(newsId))));
                break;
            case TAG_GLOBE:
                int globeId = resources.getIdentifier("news_link", "string", LibCore.getCore().getAppId());
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(resources.getString(globeId))));
                break;

            case TAG_SOUNDCLOUD:
                int cloudId = resources.getIdentifier("soundcloud_link", "string", LibCore.getCore().getAppId());
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(resources.getString(cloudId))));
                break;

            case TAG_FEEDBACK:
                int feedbackId = resources.getIdentifier("feedback_link", "string", LibCore.getCore().getAppId());
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(resources.getString(feedbackId))));
                break;
        }

        // Chat is left out because its case already navigated, with or without a poll id.
        if (action != null && !action.equalsIgnoreCase("com.calteto.radiofx_kernel.ACTION_CHAT")) {
            NavigationManager.getInstance().sendToCalendarScreen(getContext().getApplicationContext(), action,
                    mStation);
        }
        if (toastMessage != null) {
            Toast.makeText(getContext().getApplicationContext(), toastMessage, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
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

    @Override
    protected void onPlaybackPaused() {
        enablePlayPauseButton();
        mPlayPauseButton.setImageResource(R.drawable.play);
        IcyMetadataParser.stopRetrieving();
        mTrackName.setText(mStation.getAttributes().getStationSchool() + " : Station Paused...");
        if (mIsProgressAnimStarted && !mIsProgressAnimPaused) {
            mProgressAnimation.pause();
        }
    }

    @Override
    protected void onPlaybackError() {
        IcyMetadataParser.stopRetrieving();
        mPlayPauseButton.setImageResource(R.drawable.play);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CODE_ASK_PERMISSIONS) {
            // Only the first result is checked because the request asks for just CALL_PHONE.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // After the grant the same call popup opens, dialling the number as stored.
                PopupUtils.showCallPopup(getContext(), mStation, (dialog, arg) ->
                        Utils.callPhone(getActivity(), mStation.getAttributes().getStationPhone()));
            } else {
                Toast.makeText(getContext().getApplicationContext(), "Permission denied",
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    @Override
    public int getTitle() {
        // 0 means this tab supplies no title string resource.
        return 0;
    }

    @Override
    public void setUpLoggedInUser(APIResponseGetMyAnswer pollAnswerId, APIResponsePollInfo pollInfo) {

    }

    @Override
    public void setUpContestLoggedInUser(APIResponseGetMyAnswer contestAnswerId, APIResponsePollInfo contestInfo,
                                         int contestId) {

    }

    @Override
    @SuppressWarnings("Duplicates")
    public void setUpPollInfoLoggedOut(APIResponsePollInfo pollInfo) {
        // Poll ids closed by the user are stored as strings under "com.radiofx.CLOSE_POLLS". A
        // closed chat poll stays hidden.
        SharedPreferences sharedPreferences = PreferencesManager.getSharedPreferences(getContext());
        Set<String> closedPolls = sharedPreferences.getStringSet("com.radiofx.CLOSE_POLLS",
                new HashSet<>());
        Datum chatPollData = null;
        // Only the first datum with no contest id is shown as the chat poll. Data that all belong
        // to contests show no poll card.
        for (int i = 0; i < pollInfo.getData().size(); i++) {
            if (pollInfo.getData().get(i).getAttributes().getContestId() == null) {
                chatPollData = pollInfo.getData().get(i);
                break;
            }
        }
        if (chatPollData != null && !closedPolls.contains(String.valueOf(chatPollData.getId()))) {
            // A visible contest card has priority: the poll data is still stored, but its card
            // stays hidden until the contest card goes.
            if (mContestView.getVisibility() != View.VISIBLE) {
                mPollView.setVisibility(View.VISIBLE);
            }
            // The caller's object is kept and its list reordered in place. For example, [contestA
            // (contest id 5), pollB, pollC] becomes [pollB, contestA, pollC].
            mPollInfo = pollInfo;
            // The shown poll goes to index 0, which socket stops and updates compare with.
            mPollInfo.getData().remove(chatPollData);
            mPollInfo.getData().add(0, chatPollData);
            mPollQuestion.setText(chatPollData.getAttributes().getTitle());
            // Lambdas need an effectively final copy; the click then opens the chat screen for
            // that poll id.
            final Datum finalChatPollData = chatPollData;
            mPollView.setOnClickListener(v -> NavigationManager
                    .getInstance()
                    .sendToCalendarScreenWithPoll(getContext().getApplicationContext(), "com.calteto.radiofx_kernel.ACTION_CHAT",
                            mStation, finalChatPollData.getId() + ""));
        } else {
            mPollView.setVisibility(View.GONE);
        }
    }

    @Override
    @SuppressWarnings("Duplicates")
    public void setUpContestInfoLoggedOut(APIResponsePollInfo contestInfo) {
        SharedPreferences sharedPreferences = PreferencesManager.getSharedPreferences(getContext());
        Set<String> closedContests = sharedPreferences.getStringSet("com.radiofx.CLOSED_CONTESTS",
                new HashSet<>());
        // Only element 0 is looked at, so the response must hold at least one datum. Closed
        // contest ids are stored as strings under "com.radiofx.CLOSED_CONTESTS".
        if (!closedContests.contains(String.valueOf(contestInfo.getData().get(0).getId()))) {
            mContestInfo = contestInfo;
            mContestView.setVisibility(View.VISIBLE);
            mPollView.setVisibility(View.GONE);
            // A null anywhere in the relations chain is caught and logged. The card then stays
            // visible with whatever text was set before the failure.
            try {
                mContestQuestion.setText(contestInfo.getData().get(0).getRelations().getPoll().getData().getAttributes().getTitle());
                mContestPrize.setText(contestInfo.getData().get(0).getAttributes().getPrize());
                // With questions the label becomes vote_to_win; otherwise the layout's text stays.
                if (contestInfo.getData().get(0).getAttributes().hasQuestions()) {
                    mEnterToWinTextView.setText(R.string.vote_to_win);
                }
                mContestView.setOnClickListener(v -> NavigationManager
                        .getInstance()
                        .sendToCalendarScreenWithPoll(getContext().getApplicationContext(),
                                "com.calteto.radiofx_kernel.ACTION_CHAT",
                                mStation,
                                contestInfo.getData().get(0).getId() + ""));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // A contest the user closed hides its card and brings the poll card back when poll
            // data is held.
            mContestView.setVisibility(View.GONE);
            if (mPollInfo != null) {
                if (mPollInfo.getData() != null && mPollInfo.getData().size() > 0) {
                    mPollView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    @SuppressWarnings("Duplicates")
    public void onPollStarted(Datum startedPollData) {
        // Runs on the main looper because socket events come from another thread.
        mHandler.post(() -> {
            // Events of type "contest" fill the contest card, unless that id is in the closed set.
            // The first contest creates a new wrapper with empty meta answers; later ones replace
            // element 0.
            if (startedPollData.getType().equals("contest")) {
                SharedPreferences sharedPreferences = PreferencesManager.getSharedPreferences(getContext());
                Set<String> closedContests = sharedPreferences.getStringSet("com.radiofx.CLOSED_CONTESTS",
                        new HashSet<>());
                if (!closedContests.contains(String.valueOf(startedPollData.getId()))) {
                    if (mContestInfo == null) {
                        mContestInfo = new APIResponsePollInfo();
                        mContestInfo.setData(new ArrayList<>());
                        mContestInfo.setMeta(new Meta());
                        mContestInfo.getMeta().setAnswers(new ArrayList<>());
                        mContestInfo.getData().add(startedPollData);
                    } else {
                        mContestInfo.getData().set(0, startedPollData);
                    }
                    mContestView.setVisibility(View.VISIBLE);
                    mPollView.setVisibility(View.GONE);
                    mContestQuestion.setText(startedPollData.getRelations().getPoll().getData().getAttributes().getTitle());
                    mContestPrize.setText(startedPollData.getAttributes().getPrize());
                    // The click reads mContestInfo when tapped, so it opens whichever contest is
                    // at element 0 then.
                    mContestView.setOnClickListener(v -> NavigationManager
                            .getInstance()
                            .sendToCalendarScreenWithPoll(getContext().getApplicationContext(),
                                    "com.calteto.radiofx_kernel.ACTION_CHAT",
                                    mStation,
                                    mContestInfo.getData().get(0).getId() + ""));
                }
            } else {
                // Other events count only when they carry no contest id; those that belong to a
                // contest are ignored.
                if (startedPollData.getAttributes().getContestId() == null) {
                    SharedPreferences sharedPreferences = PreferencesManager.getSharedPreferences(getContext());
                    Set<String> closedPolls = sharedPreferences.getStringSet("com.radiofx.CLOSE_POLLS",
                            new HashSet<>());
                    if (!closedPolls.contains(String.valueOf(startedPollData.getId()))) {
                        if (mPollInfo == null) {
                            mPollInfo = new APIResponsePollInfo();
                            mPollInfo.setData(new ArrayList<>());
                            mPollInfo.setMeta(new Meta());
                            mPollInfo.getMeta().setAnswers(new ArrayList<>());
                            mPollInfo.getData().add(startedPollData);
                        } else {
                            // New polls go to the front, so element 0 is always the latest started
                            // poll and the older ones stay behind it.
                            mPollInfo.getData().add(0, startedPollData);
                        }
                        if (mContestView.getVisibility() != View.VISIBLE) {
                            mPollView.setVisibility(View.VISIBLE);
                        }
                        mPollQuestion.setText(mPollInfo.getData().get(0).getAttributes().getTitle());
                        mPollView.setOnClickListener(v -> NavigationManager
                                .getInstance()
                                .sendToCalendarScreenWithPoll(getContext().getApplicationContext(),
                                        "com.calteto.radiofx_kernel.ACTION_CHAT",
                                        mStation,
                                        mPollInfo.getData().get(0).getId() + ""));
                    }
                }
            }
        });
    }

    @Override
    public void onPollStopped(Datum stoppedPollData) {
        mHandler.post(() -> {
            // A contest stop re-shows the poll card when any poll data exists.
            if (mContestInfo != null && stoppedPollData.getType().equals("contest")
                    && mContestInfo.getData().get(0).getId() == stoppedPollData.getId()) {
                mContestView.setVisibility(View.GONE);
                if (mPollInfo != null && mPollInfo.getData().size() > 0) {
                    mPollView.setVisibility(View.VISIBLE);
                }
            } else if (mPollInfo != null && mPollInfo.getData().get(0).getId() == stoppedPollData.getId()) {
                mPollView.setVisibility(View.GONE);
                // Dropped, so the end of a contest does not bring the stopped poll back.
                mPollInfo = null;
            }
        });
    }

    @Override
    public void onPollUpdated(Datum updatedPollData) {
        mHandler.post(() -> {
            // The contest is checked first; a poll with the same id as the shown contest only
            // updates the contest card.
            if (mContestInfo != null && mContestInfo.getData().get(0).getId() == updatedPollData.getId()) {
                mContestInfo.getData().set(0, updatedPollData);
                mContestQuestion.setText(mContestInfo.getData().get(0).getRelations().getPoll().getData().getAttributes().getTitle());
                mContestPrize.setText(mContestInfo.getData().get(0).getAttributes().getPrize());
            } else if (mPollInfo != null && mPollInfo.getData().get(0).getId() == updatedPollData.getId()) {
                // Only the poll at element 0 is replaced and retitled; older polls in the list are
                // not changed.
                mPollInfo.getData().set(0, updatedPollData);
                mPollQuestion.setText(mPollInfo.getData().get(0).getAttributes().getTitle());
            }
        });
    }

    @Override
    public void onPollAnswered(APIResponseGetMyAnswer pollAnswerId) {

    }

    @Override
    public void onPollAnswerCreated(Datum_ pollAnswerData) {

    }

    @Override
    public void onPollAnswerUpdated(Datum_ pollAnswerData) {

    }

    @Override
    public void onPollAnswerDeleted(Datum_ pollAnswerData) {

    }

    @Override
    public void onDJPostLoaded(ApiResponseLastPinMessage apiResponseLastPinMessage) {

    }

    @Override
    public void noActivePolls() {
        // Hides only the poll card; the contest card and mPollInfo are left as they are.
        mPollView.setVisibility(View.GONE);
    }

    @Override
    protected void onSongInfoUpdated(String songName) {
        // Metadata from the stream replaces the "school : station" or paused text.
        mTrackName.setText(songName);
    }

    @OnClick(R.id.playPauseButton)
    @SuppressWarnings("WeakerAccess")
    public void onPlayPauseButtonClicked() {
        // The base class decides play or pause; the icon then follows from onPlaybackStarted or
        // onPlaybackPaused.
        playOrPauseRadio();
    }

    @OnClick(R.id.circleMenuCenter)
    @SuppressWarnings("WeakerAccess")
    public void onMenuCenterClicked() {
        // Disabled until the running animation's end listener re-enables it, so taps during the
        // 200–500 ms animation are ignored.
        mCircleMenuCenter.setEnabled(false);
        // Play and share are hidden while the wheel is open and shown again when it closes;
        // analytics record each show and hide.
        if (mMenuExpanded) {
            collapseMenu();
            mCircleMenuCenter.setImageResource(R.drawable.go);
            AnalyticsHelper.trackStationHideWheel(mStation.getId());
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
    @SuppressWarnings("WeakerAccess")
    public void onShareButtonClicked() {
        // The chooser lets the user pick any app that takes plain text; the message joins the app
        // name and the share link.
        String link = LibCore.getCore().getShareLink();
        AnalyticsHelper.trackStationShowShare(mStation.getId());
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT,
                "Hey! I'm listening to " + getString(R.string.app_name) + ". Join me" + " " + link);
        startActivity(Intent.createChooser(sendIntent, "Share"));
    }

    private void handleArgs() {
        // The station comes from Realm through the stored user metadata id, not from fragment
        // arguments, and is handed to the base class with setStation.
        mStationId = RealmManager.realmManager().getUserMetaData().getId();
        mStation = RealmManager.realmManager().getStationById(mStationId);

        setStation(mStation);
    }

    private void setUpLogoView() {
        // Runs once, after the first layout pass when the logo view has a width, then removes
        // itself.
        mLogoView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        float viewWidth = mLogoView.getWidth();
                        // The logo is a square centred in the view. For a 1000 px view where
                        // logoWidth comes to 400, margin = 500 − 200 = 300 on the top and left.
                        float logoWidth = LogoView.LOGO_SIZE_PERCENTAGE * viewWidth * 0.63f;

                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)
                                mStationLogoImageView.getLayoutParams();
                        layoutParams.width = (int) logoWidth;
                        layoutParams.height = (int) logoWidth;
                        int margin = (int) ((0.5f * viewWidth) - (logoWidth / 2));
                        layoutParams.setMargins(margin, margin, 0, 0);
                        mStationLogoImageView.setLayoutParams(layoutParams);

                        // Glide loads the station logo URL into the sized image view, scaled to
                        // fit inside it.
                        if (mStation != null) {
                            Glide.with(getContext())
                                    .load(mStation.getAttributes().getStationLogo())
                                    .apply(RequestOptions.centerInsideTransform())
                                    .into(mStationLogoImageView);
                        }

                        mLogoView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
    }

    @SuppressWarnings("Duplicates")
    private void setUpCircularMenu() {
        mCircleMenuCenter.setImageResource(R.drawable.go);
        mCircleMenu.setWillNotDraw(false);
        // LinkedHashMap keeps insertion order, so the wheel shows items in the order of these
        // checks. Keys are drawable ids, so adding the same drawable twice keeps one entry under
        // the later tag.
        HashMap<Integer, String> imgIds = new LinkedHashMap<>(7);
        Resources resources = null;

        try {
            resources = getContext().getPackageManager().getResourcesForApplication(LibCore.getCore().getAppId());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if(mGlobalAppToggle.isChatEnabled()) imgIds.put(R.drawable.chat,TAG_CHAT);
        if(mGlobalAppToggle.isCalendarEnabled()) imgIds.put(R.drawable.calendar,TAG_CALENDAR);
        if(mGlobalAppToggle.isWineCalendarEnabled()) imgIds.put(R.drawable.calendar_wave,TAG_WINE_CALENDAR);
        if(mGlobalAppToggle.isPhoneEnabled()) imgIds.put(R.drawable.phone,TAG_PHONE);
        if(mGlobalAppToggle.isInfoEnabled()) imgIds.put(R.drawable.info,TAG_INFO);
        if(mGlobalAppToggle.isFacebookEnabled()) imgIds.put(R.drawable.facebook,TAG_FACEBOOK);
        if(mGlobalAppToggle.isTwitterEnabled()) imgIds.put(R.drawable.twitter,TAG_TWITTER);
        if(mGlobalAppToggle.isInstagramEnabled()) imgIds.put(R.drawable.instagram,TAG_INSTAGRAM);

        if(mGlobalAppToggle.isPodcastsEnabled()) {
            // Prefer the app's own podcast icon, fall back to the bundled one
            int id = resources.getIdentifier("ic_podcasts", "drawable", LibCore.getCore().getAppId());
            if (id != 0) {
                imgIds.put(id, TAG_PODCAST);
            } else {
                imgIds.put(R.drawable.ic_podcast_vector_24dp,TAG_PODCAST);
            }
        }

        if(mGlobalAppToggle.isWeatherEnabled()) imgIds.put(R.drawable.ic_weather_vector_24dp,TAG_WEATHER);
        if(mGlobalAppToggle.isRadioEnabled()) imgIds.put(R.drawable.ic_radio_vector_24dp,TAG_RADIO_CHART);
        if(mGlobalAppToggle.isSoundCloudEnabled()) imgIds.put(R.drawable.ic_cloud_feedback,TAG_SOUNDCLOUD);
        if(mGlobalAppToggle.isFeedbackEnabled()) imgIds.put(R.drawable.ic_mic,TAG_FEEDBACK);
        if(mGlobalAppToggle.isNewsEnabled()) {
            // Same fallback as for podcasts: the app's ic_news drawable if present, otherwise the
            // bundled news icon.
            int id = resources.getIdentifier("ic_news", "drawable", LibCore.getCore().getAppId());
            if (id != 0) {
                imgIds.put(id, TAG_NEWS);
            } else {
                imgIds.put(R.drawable.news, TAG_NEWS);
            }
        }
        if(mGlobalAppToggle.isGlobeEnabled()) imgIds.put(R.drawable.web_link_ic,TAG_NEWS);
        if(mGlobalAppToggle.isShopEnabled()) imgIds.put(R.drawable.ic_shop_card,TAG_SHOP);
        if(mGlobalAppToggle.isWomanEnabled()) imgIds.put(R.drawable.ic_woman,TAG_WOMAN);

        // The wheel receives icons and tags and reports taps back through onItemClick on this
        // fragment.
        mCircleMenu.setMenuItemsImages(imgIds);
        mCircleMenu.setMenuItemClickListener(this);

        // Runs once after the player control view is laid out, because screen positions and
        // heights are only known then.
        mPlayerControlView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int[] playerControlLocation = new int[2];
                mPlayerControlView.getLocationOnScreen(playerControlLocation);
                int playerControlCenterY = playerControlLocation[1] + (mPlayerControlView.getHeight() / 2);

                int[] tabsLocation = new int[2];
                TabLayout tabLayout = getActivity().findViewById(R.id.tabLayout);
                tabLayout.getLocationOnScreen(tabsLocation);

                int[] toolbarLocation = new int[2];
                Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
                toolbar.getLocationOnScreen(toolbarLocation);

                // The wheel's top is placed a radius above the player centre. Toolbar top
                // plus toolbar and tab heights are subtracted to turn screen Y into
                // fragment-relative Y. For example, centre 900, diameter 400, toolbar at 0 with
                // height 150, tabs 100 → margin 900 - 200 - 250 = 450.
                int menuTopY = (playerControlCenterY - (mCircleMenu.getDiameter() / 2)) - (toolbarLocation[1] + toolbar.getHeight() + tabLayout.getHeight());
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mCircleMenu.getLayoutParams();
                layoutParams.setMargins(0, menuTopY, 0, 0);
                mCircleMenu.setLayoutParams(layoutParams);

                mPlayerControlView.getViewTreeObserver()
                        .removeOnGlobalLayoutListener(this);
            }
        });

        // Places and sizes the centre button over the position view. For example, position top at
        // 700, toolbar at 0 with height 150, and tabs 100 give a top margin of 450; width and
        // height match the position view.
        mPlayerView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int[] toolbarLocation = new int[2];
                        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
                        toolbar.getLocationOnScreen(toolbarLocation);

                        int[] tabsLocation = new int[2];
                        TabLayout tabLayout = getActivity().findViewById(R.id.tabLayout);
                        tabLayout.getLocationOnScreen(tabsLocation);

                        int[] positionLocation = new int[2];
                        mPositionView.getLocationOnScreen(positionLocation);
                        int positionTopY = positionLocation[1];
                        int size = mPositionView.getHeight();

                        int menuCenterTopY = positionTopY - (toolbarLocation[1] + toolbar.getHeight() + tabLayout.getHeight());

                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mCircleMenuCenter.getLayoutParams();
                        layoutParams.setMargins(0, menuCenterTopY, 0, 0);
                        layoutParams.width = size;
                        layoutParams.height = size;
                        mCircleMenuCenter.setLayoutParams(layoutParams);

                        // Removed so later layouts don't move the button again.
                        mPlayerView.getViewTreeObserver()
                                .removeOnGlobalLayoutListener(this);
                    }
                });

    }

    private void setUpData() {
        if (mStation != null) {
            Attributes attributes = mStation.getAttributes();
            if (attributes != null) {
                // A missing or malformed theme string gives the app's own colour. The darker variant
                // of this colour is also used for the status bar.
                int themeColor = ContextCompat.getColor(getContext(), R.color.colorPrimaryDark);
                try {
                    themeColor = Color.parseColor(attributes.getStationTheme());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The same colour fills the player background and the logo's progress ring.
                mPlayerView.setBackgroundColor(themeColor);
                mTrackName.setSelected(true);
                String schoolName = mStation.getAttributes().getStationSchool();
                String stationName = mStation.getAttributes().getStationName();
                // Starting text until song metadata arrives; onPlaybackPaused sets its own text.
                mTrackName.setText(schoolName + " : " + stationName);
                mLogoView.setProgressColor(themeColor);
                ((BaseActivity) getActivity()).changeStatusBarColor(((BaseActivity) getActivity())
                        .getDarkVariant(themeColor));
            }
        }
    }

    private void startProgressAnimation() {
        // ObjectAnimator calls LogoView's progressAngle setter by name, so renaming that setter
        // breaks the animation. 0→360 over 30 000 ms with a linear curve is 12 degrees a second,
        // repeated forever.
        mProgressAnimation = ObjectAnimator.ofInt(mLogoView, "progressAngle", 0, 360);
        mProgressAnimation.setDuration(30000);
        mProgressAnimation.setInterpolator(new LinearInterpolator());
        mProgressAnimation.setRepeatMode(ValueAnimator.RESTART);
        mProgressAnimation.setRepeatCount(ValueAnimator.INFINITE);
        mProgressAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Set only when the animator reports its start, which is what onResume and
                // onPlaybackStarted test before resuming or starting.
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
        mProgressAnimation.addPauseListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationPause(Animator animation) {
                super.onAnimationPause(animation);
                // Tracked so onPlaybackPaused doesn't pause twice and onResume resumes only a
                // paused animator.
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
        // Shrinks from full size to nothing around the wheel's centre in 200 ms; on end the wheel
        // goes invisible and the centre button works again.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0, 1, 0,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setInterpolator(new DecelerateInterpolator());
        scaleAnimation.setDuration(200);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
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

        mCircleMenu.startAnimation(scaleAnimation);
    }

    private void expandMenu() {
        // The wheel is made visible before scaling so the 200 ms grow shows. Then it turns from
        // minus one angle step back to 0 over 300 ms, and fillAfter keeps the final angle.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0, 1,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setInterpolator(new AccelerateInterpolator());
        scaleAnimation.setDuration(200);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                RotateAnimation rotateAnimation = new RotateAnimation(-mCircleMenu.getAngleStep(), 0,
                        RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                rotateAnimation.setInterpolator(new DecelerateInterpolator());
                rotateAnimation.setDuration(300);
                rotateAnimation.setFillAfter(true);
                rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The centre button is re-enabled only after both the scale and the
                        // rotation finish.
                        mCircleMenuCenter.setEnabled(true);
                        mMenuExpanded = true;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                mCircleMenu.startAnimation(rotateAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mCircleMenu.setVisibility(View.VISIBLE);
        mCircleMenu.startAnimation(scaleAnimation);
    }

    private void enablePlayPauseButton() {
        mPlayPauseButton.setEnabled(true);
        mPlayPauseButton.setAlpha(1.0f);
    }

    @SuppressWarnings("unused")
    private void disablePlayPauseButton() {
        mPlayPauseButton.setEnabled(false);
        // Lower alpha marks the button as disabled.
        mPlayPauseButton.setAlpha(0.6f);
    }

    private void setUpVolumeBar() {
        mAudioManager = (AudioManager) getContext().getApplicationContext()
                .getSystemService(Context.AUDIO_SERVICE);
        getContext().getApplicationContext()
                .getContentResolver()
                .registerContentObserver(Settings.System.CONTENT_URI, true, volumeObserver);
        // The seek bar range matches the stream. With max 15 and current 7, the bar gets max 15
        // and progress 7, so one step is one volume level.
        int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        mSeekBar.setMax(maxVolume);
        mSeekBar.setProgress(currentVolume);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags change the volume. Progress set by volumeObserver or
                // setUpVolumeBar is ignored, so there is no loop between the bar and the observer.
                if (fromUser) {
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                            progress,
                            AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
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
}
