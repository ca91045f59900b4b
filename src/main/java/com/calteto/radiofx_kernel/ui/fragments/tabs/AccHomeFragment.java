/*
 * Runs a radio player screen: a play/pause button, volume buttons, shortcut buttons for the
 * station, and cards for the current poll and contest. onCreate loads the station from Realm and
 * builds a socket helper for its chat id. onStart connects that helper and onStop disconnects it.
 * onResume asks the presenter for contest data, and the presenter's callbacks fill mPollInfo and
 * mContestInfo. In both of these, index 0 of the data list is the item on the card, and the socket
 * callbacks compare incoming ids against it. The contest card takes precedence: while it is
 * visible, the poll card stays hidden.
 */
package com.calteto.radiofx_kernel.ui.fragments.tabs;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.R2;
import com.calteto.radiofx_kernel.managers.NavigationManager;
import com.calteto.radiofx_kernel.managers.PopupUtils;
import com.calteto.radiofx_kernel.managers.PreferencesManager;
import com.calteto.radiofx_kernel.managers.RealmManager;
import com.calteto.radiofx_kernel.model.APIResponsePollInfo.APIResponsePollInfo;
import com.calteto.radiofx_kernel.model.APIResponsePollInfo.Attributes;
import com.calteto.radiofx_kernel.model.APIResponsePollInfo.Datum;
import com.calteto.radiofx_kernel.model.APIResponsePollInfo.Datum_;
import com.calteto.radiofx_kernel.model.APIResponsePollInfo.Meta;
import com.calteto.radiofx_kernel.model.APIResponseQuestMyAnswer.APIResponseGetMyAnswer;
import com.calteto.radiofx_kernel.model.apiResponseMessage.ApiResponseLastPinMessage;
import com.calteto.radiofx_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.radiofx_kernel.ui.activities.BaseActivity;
import com.calteto.radiofx_kernel.ui.presenters.NowPlayingPresenter;
import com.calteto.radiofx_kernel.ui.views.NowPlayingView;
import com.calteto.radiofx_kernel.utils.AnalyticsHelper;
import com.calteto.radiofx_kernel.utils.PollsSocketHelper;
import com.calteto.radiofx_kernel.utils.Utils;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AccHomeFragment extends RadioInteractorFragment<NowPlayingPresenter> implements NowPlayingView {
    /**
     * Log tag used by the poll update traces in onPollUpdated.
     */
    private static final String TAG = "NowPlayingActivity";
    private static final String ARG_STATION = "com.calteto.radiofx_kernel.ARG_STATION";
    /**
     * Request code for the CALL_PHONE request made in onItemClick; onRequestPermissionsResult
     * matches on it.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 2;

    /**
     * Keys that onItemClick switches on to choose the analytics event, the navigation action and
     * the toast.
     */
    private static final String TAG_PHONE = "PHONE";
    private static final String TAG_INFO = "INFO";
    private static final String TAG_FACEBOOK = "FACEBOOK";
    private static final String TAG_INSTAGRAM = "INSTAGRAM";
    private static final String TAG_TWITTER = "TWITTER";
    private static final String TAG_CHAT = "CHAT";
    private static final String TAG_CALENDAR = "CALENDAR";

    @BindView(R2.id.play_pause_button)
    ImageView mPlayPauseButton;
    @BindView(R2.id.poll_question)
    TextView mPollQuestion;

    @BindView(R2.id.contest_question)
    TextView mContestQuestion;
    @BindView(R2.id.contest_prize)
    TextView mContestPrize;

    @BindView(R2.id.player_poll)
    View mPollView;
    @BindView(R2.id.contest_view)
    View mContestView;
    @BindView(R2.id.player_view)
    View mPlayerView;

    /**
     * Its text changes to vote_to_win when the shown contest has questions.
     */
    @BindView(R2.id.textView8)
    TextView mEnterToWinTextView;

    /**
     * onPlaybackPaused pauses this animator only when the two flags below show it started and not
     * yet paused.
     */
    private ObjectAnimator mProgressAnimator;
    private boolean mIsProgressAnimStarted;
    private boolean mIsProgressAnimPaused;


    /**
     * These are filled in setUpVolumeBar on every onStart and stay -1 until then.
     */
    private AudioManager mAudioManager = null;
    private int mMaxVolume = -1;
    private int mStreamVolume = -1;
    private int mStepVolume = -1;

    /**
     * Station metadata from Realm; it supplies the analytics ids, the navigation extras, the phone
     * number and the socket chat id.
     */
    private UsersMetadata mStation;

    /**
     * Created once in onCreate, then connected in each onStart and disconnected in each onStop.
     */
    private PollsSocketHelper mChatSocketHelper;


    //handler
    private Handler mHandler;
    /**
     * Poll response whose list keeps the poll on the card at index 0; it is null before any poll
     * arrives and again after that poll stops.
     */
    private APIResponsePollInfo mPollInfo;
    /**
     * Contest response whose item at index 0 is the contest on the card.
     */
    private APIResponsePollInfo mContestInfo;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The stored station must have attributes here, because the chat id is read from them
        // without a null check.
        super.onCreate(savedInstanceState);
        // Created on the thread that runs onCreate, which is the main thread, so the socket
        // callbacks post their view changes to it.
        mHandler = new Handler();
        mStation = RealmManager.realmManager().getUserMetaData();
        setStation(mStation);
        mChatSocketHelper = new PollsSocketHelper(mStation.getAttributes().getStationChatId());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the same layout that getLayoutId reports.
        View view = inflater.inflate(R.layout.activity_now_playing_acc, container, false);
        // Binding has to come before setUpData, because that method colours mPlayerView.
        ButterKnife.bind(this, view);
        setUpData();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Volume values are read again on each start, so changes made while the screen was away
        // are picked up.
        setUpVolumeBar();
        if(mChatSocketHelper != null) {
            try {
                // The fragment itself is handed to the helper. A bad URI is only printed, which
                // leaves live poll updates off.
                mChatSocketHelper.connect(this);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The card is hidden before each fetch, so it reappears only if the fresh contest data
        // shows it.
        mContestView.setVisibility(View.GONE);
           getPresenter().getContestData(getContext(), mStation, null);
    }

    @Override
    public void onStop() {
        super.onStop();
        if(mChatSocketHelper != null)
            mChatSocketHelper.disconnect();
    }
    /**
     * Each shortcut button forwards its key to onItemClick.
     */
    @OnClick(R2.id.call_station)
    public void callStation(){
        onItemClick(TAG_PHONE);
    }
    @OnClick(R2.id.open_calendar)
    public void openCalendar(){
        onItemClick(TAG_CALENDAR);
    }
    @OnClick(R2.id.station_info)
    public void stationInfo(){
        onItemClick(TAG_INFO);
    }
    @OnClick(R2.id.open_chat)
    public void openChat(){onItemClick(TAG_CHAT);}
    @OnClick(R2.id.play_pause_button)
    public void onPlayPauseButtonClicked() {
        playOrPauseRadio();
    }

    /**
     * Raises the music stream by one platform step and plays the feedback sound; the volume fields
     * are not used here.
     */
    @OnClick(R2.id.increase_volume)
    public void increaseVolume(){
        AudioManager audio = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        if (audio != null) {
            audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, 1, AudioManager.FLAG_PLAY_SOUND);
        }
    }

    /**
     * Lowers the music stream by one platform step, the same way increaseVolume raises it.
     */
    @OnClick(R2.id.decrease_volume)
    public void decreaseVolume(){
        AudioManager audio = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        if (audio != null) {
            audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, -1, AudioManager.FLAG_PLAY_SOUND);
        }
    }

    /**
     * Handles the answer to the CALL_PHONE request from onItemClick. On a grant it shows the same
     * call popup as when the permission was already held.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                // Only the first result is read, because this code requests exactly one
                // permission. An interrupted request delivers an empty result array.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission Granted
                    PopupUtils.showCallPopup(getContext(), mStation, (dialogInterface, i) ->
                            Utils.callPhone(getActivity(), mStation.getAttributes().getStationPhone()));

                } else {
                    // Permission Denied
                    Toast.makeText(getContext().getApplicationContext(), "Permission denied", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                // Any other request code goes to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }



    @Override
    protected void onSongInfoUpdated(String songInfo) {
    }


    // NowPlayingView implementation
    @Override
    public void setUpLoggedInUser(APIResponseGetMyAnswer response, APIResponsePollInfo responsePollInfo) {

    }

    @Override
    public void setUpContestLoggedInUser(APIResponseGetMyAnswer response, APIResponsePollInfo responsePollInfo, int contestID) {

    }

    /**
     * Shows the first poll not tied to a contest and hides the card if none exists or it was
     * dismissed. For example, data [id 5 with a contest id, id 8 without] picks 8 and reorders the
     * list to [8, 5].
     */
    @Override
    public void setUpPollInfoLoggedOut(APIResponsePollInfo response) {
        // Ids of dismissed polls are stored as strings, so each poll id is compared through
        // String.valueOf.
        Set<String> closedPolls = PreferencesManager.getSharedPreferences(getContext())
                .getStringSet("com.radiofx.CLOSE_POLLS", new HashSet<>());
        List<Datum> polls = response.getData();
        Datum poll = null;
        // first poll that does not belong to a contest; the card stays hidden without one, or when
        // the user has closed it
        for (int i = 0; i < polls.size(); i++) {
            if(polls.get(i).getAttributes().getContestId() == null) {
                poll = polls.get(i);
                break;
            }
        }
        if(poll == null || closedPolls.contains(String.valueOf(poll.getId()))){
            mPollView.setVisibility(View.GONE);
        }else{
            // An open contest card keeps the poll card hidden, but the poll is still stored and
            // its text set, so it can be shown once the contest ends.
            if(mContestView.getVisibility() != View.VISIBLE){
                mPollView.setVisibility(View.VISIBLE);
            }

            // The response object itself is kept, so the reorder below changes the list that the
            // socket callbacks and the chat shortcut read.
            mPollInfo = response;
            // The shown poll goes to index 0, which socket stops and updates compare with.
            polls.remove(poll);
            polls.add(0, poll);
            mPollQuestion.setText(poll.getAttributes().getTitle());
            // Copy into a final local, because the lambda cannot capture the reassigned loop
            // variable.
            Datum finalPoll = poll;
            mPollView.setOnClickListener(view -> NavigationManager.getInstance()
                    .sendToCalendarScreenWithPoll(getContext().getApplicationContext(),
                            "com.calteto.radiofx_kernel.ACTION_CHAT", mStation,""+ finalPoll.getId()));
        }
    }

    /**
     * Reads only the first item, so the response must hold at least one. A dismissed contest hides
     * the contest card and gives the poll card back if a poll list with items is stored.
     */
    @Override
    public void setUpContestInfoLoggedOut(APIResponsePollInfo responseQuestInfo) {
        Set<String> closedContests = PreferencesManager.getSharedPreferences(getContext())
                .getStringSet("com.radiofx.CLOSED_CONTESTS", new HashSet<>());
        List<Datum> polls = responseQuestInfo.getData();
        if(closedContests.contains(String.valueOf(polls.get(0).getId()))){
            mContestView.setVisibility(View.GONE);
                if(mPollInfo != null && mPollInfo.getData() != null && mPollInfo.getData().size() > 0)
                    mPollView.setVisibility(View.VISIBLE);
        }else{
            // Stored only when shown, so the socket callbacks match ids against a visible contest.
            mContestInfo = responseQuestInfo;
            mContestView.setVisibility(View.VISIBLE);
            mPollView.setVisibility(View.GONE);

                Attributes attributes = polls.get(0).getAttributes();
                // Any failure along the nested relation chain is printed. The card then stays
                // visible with whatever text was set before the failure.
                try {
                    mContestQuestion.setText(polls.get(0).getRelations().getPoll().getData().getAttributes().getTitle());
                    mContestPrize.setText(attributes.getPrize());
                    // Without questions, the label keeps its default text from the layout.
                    if(attributes.hasQuestions()){
                        mEnterToWinTextView.setText(R.string.vote_to_win);
                    }
                    mContestView.setOnClickListener(view -> NavigationManager.getInstance()
                            .sendToCalendarScreenWithPoll(getContext().getApplicationContext(),
                                    "com.calteto.radiofx_kernel.ACTION_CHAT", mStation,""+ responseQuestInfo.getData().get(0).getId()));
                }catch (Exception e){
                    e.printStackTrace();
                }
        }
    }

    /**
     * Affects only the poll card; the contest card is left as it is.
     */
    @Override
    public void noActivePolls() {
        mPollView.setVisibility(View.GONE);
    }

    /**
     * Posted to the handler so views change on the main thread. Dismissed items are ignored. A
     * non-contest item that carries a contest id is ignored as well.
     */
    @Override
    public void onPollStarted(Datum poll) {
        mHandler.post(()->{
            if(poll.getType().equals("contest")){
                Set<String> closedContests = PreferencesManager.getSharedPreferences(getContext())
                        .getStringSet("com.radiofx.CLOSED_CONTESTS", new HashSet<>());
                if(closedContests.contains(String.valueOf(poll.getId()))){
                    return;
                }
                // The first live contest gets a response with empty meta answers, so the structure
                // matches a fetched one.
                if(mContestInfo == null){
                    mContestInfo = new APIResponsePollInfo();
                    mContestInfo.setData(new ArrayList<>());
                    mContestInfo.setMeta(new Meta());
                    mContestInfo.getMeta().setAnswers(new ArrayList<>());
                    mContestInfo.getData().add(poll);
                }else{
                    // A new contest replaces the one at index 0 instead of queuing behind it.
                    mContestInfo.getData().set(0, poll);
                }
                mContestView.setVisibility(View.VISIBLE);
                mPollView.setVisibility(View.GONE);
                mContestQuestion.setText(poll.getRelations().getPoll().getData().getAttributes().getTitle());
                mContestPrize.setText(poll.getAttributes().getPrize());
                mContestView.setOnClickListener(view -> NavigationManager.getInstance()
                        .sendToCalendarScreenWithPoll(getContext().getApplicationContext(), "com.calteto.radiofx_kernel.ACTION_CHAT",
                                mStation, "" +mContestInfo.getData().get(0).getId()));
            }else{
                if(poll.getAttributes().getContestId() == null){
                    Set<String> closedPolls = PreferencesManager.getSharedPreferences(getContext())
                            .getStringSet("com.radiofx.CLOSE_POLLS", new HashSet<>());
                    if(closedPolls.contains(String.valueOf(poll.getId()))){
                        return;
                    }
                    if(mPollInfo == null){
                        mPollInfo = new APIResponsePollInfo();
                        mPollInfo.setData(new ArrayList<>());
                        mPollInfo.setMeta(new Meta());
                        mPollInfo.getMeta().setAnswers(new ArrayList<>());
                        mPollInfo.getData().add(poll);
                    }else{
                        // A new poll is pushed to the front, so [8] becomes [12, 8] and the card
                        // shows 12.
                        mPollInfo.getData().add(0, poll);
                    }
                    if(mContestView.getVisibility() != View.VISIBLE){
                        mPollView.setVisibility(View.VISIBLE);
                    }

                    // Index 0 is the poll just added in either branch.
                    mPollQuestion.setText(mPollInfo.getData().get(0).getAttributes().getTitle());
                    // This listener reads index 0 when tapped, so it follows later updates to the
                    // list.
                    mPollView.setOnClickListener(view -> NavigationManager.getInstance()
                            .sendToCalendarScreenWithPoll(getContext().getApplicationContext(), "com.calteto.radiofx_kernel.ACTION_CHAT",
                                    mStation, "" +mPollInfo.getData().get(0).getId()));
                }
            }
        });

    }

    /**
     * Posted to the handler like the other socket callbacks. The contest branch is checked first.
     */
    @Override
    public void onPollStopped(Datum poll) {
        mHandler.post(()->{
            // A stop only hides the card when it matches the item currently at index 0.
            if(mContestInfo != null && poll.getType().equals("contest") && mContestInfo.getData().get(0).getId() == poll.getId()){
                mContestView.setVisibility(View.GONE);
                // Once the contest ends, the poll card comes back when a poll list with items is
                // stored.
                if(mPollInfo != null && mPollInfo.getData().size() >0) {
                    mPollView.setVisibility(View.VISIBLE);
                }
            }else if(mPollInfo != null && mPollInfo.getData().get(0).getId() == poll.getId()){
                mPollView.setVisibility(View.GONE);
                // Dropped, so the end of a contest does not bring the stopped poll back.
                mPollInfo = null;
            }
        });
    }

    /**
     * Matches on id alone, contest first. The matching item at index 0 is replaced and its texts
     * are refreshed, while other ids are ignored.
     */
    @Override
    public void onPollUpdated(Datum poll) {
        mHandler.post(()->{
            if(mContestInfo != null && mContestInfo.getData().get(0).getId() == poll.getId()){
                // Logs the old title and then the new one.
                Log.d(TAG, "Poll Updated title is " + mContestInfo.getData().get(0).getAttributes().getTitle());
                Log.d(TAG, "Poll Updated title is " + poll.getAttributes().getTitle());
                mContestInfo.getData().set(0, poll);
                mContestQuestion.setText(mContestInfo.getData().get(0).getRelations().getPoll().getData().getAttributes().getTitle());
                mContestPrize.setText(mContestInfo.getData().get(0).getAttributes().getPrize());
            }else if(mPollInfo != null && mPollInfo.getData().get(0).getId() == poll.getId()){
                Log.d(TAG, "Poll Updated title is " + mPollInfo.getData().get(0).getAttributes().getTitle());
                Log.d(TAG, "Poll Updated title is " + poll.getAttributes().getTitle());
                mPollInfo.getData().set(0, poll);
                mPollQuestion.setText(mPollInfo.getData().get(0).getAttributes().getTitle());
            }
        });
    }

    @Override
    public void onPollAnswered(APIResponseGetMyAnswer pollAnswer) {

    }

    @Override
    public void onPollAnswerUpdated(Datum_ answer) {

    }

    @Override
    public void onPollAnswerCreated(Datum_ answer) {

    }

    @Override
    public void onPollAnswerDeleted(Datum_ answer) {

    }

    @Override
    public void onDJPostLoaded(ApiResponseLastPinMessage response) {

    }

    @Override
    public int getTitle() {
        return 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_now_playing_acc;
    }

    /**
     * The content description names the action a tap would now perform.
     */
    @Override
    protected void onPlaybackStarted() {
        enablePlayPauseButton();
        mPlayPauseButton.setImageResource(R.drawable.pause_button_acc);
        mPlayPauseButton.setContentDescription(getString(R.string.pause));
    }

    @Override
    protected void onPlaybackPaused() {
        enablePlayPauseButton();
        mPlayPauseButton.setImageResource(R.drawable.play_button_acc);
        mPlayPauseButton.setContentDescription(getString(R.string.play));
        // Pausing an animator that was never started or is already paused is skipped through the
        // two flags.
        if (mIsProgressAnimStarted && !mIsProgressAnimPaused) {
            mProgressAnimator.pause();
        }
    }


    /**
     * The button is dimmed and disabled until the next started or paused callback enables it
     * again.
     */
    @Override
    protected void onPlaybackError() {
        disablePlayPauseButton();
        mPlayPauseButton.setImageResource(R.drawable.pause_button_acc);
    }

    @Override
    protected NowPlayingPresenter createPresenter() {
        return new NowPlayingPresenter();
    }


    /**
     * Colours the player card with a fixed opaque tint and the status bar with its dark variant.
     * This needs the host activity to be a BaseActivity, because of the cast.
     */
    private void setUpData() {
        UsersMetadata metadata = mStation;
        if (metadata != null && metadata.getAttributes() != null ) {
            int cardsTint = Color.argb(255, 10, 22, 35);

            mPlayerView.setBackgroundColor(cardsTint);
            ((BaseActivity)getActivity()).changeStatusBarColor(((BaseActivity)getActivity()).getDarkVariant(cardsTint));


        }
    }

    /**
     * Uses integer division: a max of 15 and a current volume of 7 give mStepVolume 1 and
     * mStreamVolume 0.
     */
    private void setUpVolumeBar() {
        mAudioManager = (AudioManager) getContext().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        mStreamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / 10;
        mStepVolume = mMaxVolume / 10;
    }

    /**
     * Each key logs an analytics event with the station id and then navigates, shows a toast, or
     * both. An unknown key does nothing.
     */
    private void onItemClick(final String tag) {
        String nextActivityAction = null;
        String toast = null;
        switch (tag) {
            case TAG_PHONE:
                AnalyticsHelper.trackWheelPhone(mStation.getId());

                // The phone entry requires CALL_PHONE. Without it, the code either explains the
                // need first or requests the permission directly. The answer comes back to this
                // fragment's onRequestPermissionsResult with code 2.
                if (ActivityCompat.checkSelfPermission(getContext().getApplicationContext(), Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED) {
                    // When the system asks for a rationale, the dialog's button makes the request.
                    // The return skips the toast below.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && ActivityCompat
                            .shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CALL_PHONE)) {
                        PopupUtils.showPermissionRationaleDialog(getActivity(),
                                getString(R.string.need_access_message), (dialog, which) -> {
                                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE},
                                            REQUEST_CODE_ASK_PERMISSIONS);
                                });
                        return;

                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // On releases older than Lollipop no request is made, and only the toast
                        // follows.
                        requestPermissions(new String[]{Manifest.permission.CALL_PHONE},
                                REQUEST_CODE_ASK_PERMISSIONS);
                    }
                    // Shown whenever the permission is missing and no rationale dialog was opened.
                    Toast.makeText(getContext().getApplicationContext(), R.string.must_grant_call_permission,
                            Toast.LENGTH_LONG).show();
                } else {
                    PopupUtils.showCallPopup(getContext(), mStation, (dialogInterface, i) ->
                            Utils.callPhone(getActivity(), mStation.getAttributes().getStationPhone()));
                    toast = "Phone";
                }
                break;

            case TAG_INFO:
                AnalyticsHelper.trackWheelInfo(mStation.getId());
                nextActivityAction = "com.calteto.radiofx_kernel.ACTION_SHOW_INFO";
                break;

            case TAG_FACEBOOK:
                AnalyticsHelper.trackWheelFacebook(mStation.getId());
                toast = "Facebook";
                nextActivityAction = "com.calteto.radiofx_kernel.ACTION_FACEBOOK";
                break;

            case TAG_INSTAGRAM:
                AnalyticsHelper.trackWheelInstagram(mStation.getId());
                toast = "Instagram";
                nextActivityAction = "com.calteto.radiofx_kernel.ACTION_INSTAGRAM";
                break;

            case TAG_TWITTER:
                AnalyticsHelper.trackWheelTwitter(mStation.getId());
                toast = "Twitter";
                nextActivityAction = "com.calteto.radiofx_kernel.ACTION_TWITTER";
                break;

            case TAG_CHAT:
                AnalyticsHelper.trackWheelChat(mStation.getId());
                nextActivityAction = "com.calteto.radiofx_kernel.ACTION_CHAT";
                // The chat opens on the poll at index 0 when a poll response is held.
                if (mPollInfo != null) {
                    NavigationManager.getInstance().sendToCalendarScreenWithPoll(getContext().getApplicationContext(), nextActivityAction,
                            mStation, "" + mPollInfo.getData().get(0).getId());
                } else {
                    NavigationManager.getInstance().sendToCalendarScreen(getContext().getApplicationContext(), nextActivityAction, mStation);
                }
                break;

            case TAG_CALENDAR:
                AnalyticsHelper.trackWheelSchedule(mStation.getId());
                nextActivityAction = "com.calteto.radiofx_kernel.ACTION_SHOW_CALENDAR";
                break;
        }
        // chat navigation is already handled above
        if (nextActivityAction != null && !nextActivityAction.equalsIgnoreCase("com.calteto.radiofx_kernel.ACTION_CHAT")) {
            NavigationManager.getInstance().sendToCalendarScreen(getContext().getApplicationContext(), nextActivityAction, mStation);
        }
        // Only the phone, Facebook, Instagram and Twitter keys set a toast.
        if (toast != null) {
            Toast.makeText(getContext().getApplicationContext(), toast, Toast.LENGTH_SHORT).show();
        }
    }

    private void enablePlayPauseButton() {
        mPlayPauseButton.setEnabled(true);
        mPlayPauseButton.setAlpha(1f);
    }

    private void disablePlayPauseButton() {
        mPlayPauseButton.setEnabled(false);
        // The lowered alpha shows that the button is disabled.
        mPlayPauseButton.setAlpha(0.6f);
    }
}
