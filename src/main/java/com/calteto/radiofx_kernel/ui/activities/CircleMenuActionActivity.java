/*
 * Hosts one station action, chosen by the intent, under a player header. In chat mode,
 * NowPlayingPresenter callbacks fill a poll card, a contest card and the DJ's pinned post; every
 * other action puts a single fragment in the content area. The chat's PollsSocketHelper connects
 * in onStart and disconnects in onStop, and onResume asks the presenter again for poll, contest
 * and message data. Socket events are posted through mHandler before they touch mPoll,
 * mPollAnswers or mContestInfo. Cards the user closes are remembered by id in shared preferences,
 * so they stay hidden on later loads.
 */
package com.calteto.radiofx_kernel.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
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
import com.calteto.radiofx_kernel.model.apiResponseEventsList.Event;
import com.calteto.radiofx_kernel.model.apiResponseMessage.ApiResponseLastPinMessage;
import com.calteto.radiofx_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.radiofx_kernel.ui.adapters.events.EventWrapper;
import com.calteto.radiofx_kernel.ui.fragments.SocialMediaFragment;
import com.calteto.radiofx_kernel.ui.fragments.StationInfoFragment;
import com.calteto.radiofx_kernel.ui.fragments.WeekFragment;
import com.calteto.radiofx_kernel.ui.fragments.event.EventDetailFragment;
import com.calteto.radiofx_kernel.ui.fragments.event.EventReminder;
import com.calteto.radiofx_kernel.ui.fragments.event.EventsFragment;
import com.calteto.radiofx_kernel.ui.presenters.NowPlayingPresenter;
import com.calteto.radiofx_kernel.ui.views.NowPlayingView;
import com.calteto.radiofx_kernel.utils.AlarmHelper;
import com.calteto.radiofx_kernel.utils.PollsSocketHelper;

import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * A station action under a collapsing player header: the chat (live poll, contest and the DJ's
 * pinned post), the schedule, the station info or a social feed, chosen by the intent's action.
 */
public class CircleMenuActionActivity extends RadioInteractorActivity<NowPlayingPresenter> implements
        NowPlayingView,
        EventsFragment.EventsFragmentInteractionListener,
        WeekFragment.OnFragmentInteractionListener,
        EventDetailFragment.OnFragmentInteractionListener {

    /**
     * The action string is the mode switch: onCreate tests for ACTION_CHAT, and createContent and
     * titleOf map the rest. An unknown action gets the chat title but the social-feed fragment.
     */
    public static final String ACTION_CHAT = "com.calteto.radiofx_kernel.ACTION_CHAT";
    public static final String ACTION_SHOW_CALENDAR = "com.calteto.radiofx_kernel.ACTION_SHOW_CALENDAR";
    public static final String ACTION_SHOW_INFO = "com.calteto.radiofx_kernel.ACTION_SHOW_INFO";
    public static final String ACTION_FACEBOOK = "com.calteto.radiofx_kernel.ACTION_FACEBOOK";
    public static final String ACTION_TWITTER = "com.calteto.radiofx_kernel.ACTION_TWITTER";
    public static final String ACTION_INSTAGRAM = "com.calteto.radiofx_kernel.ACTION_INSTAGRAM";

    /**
     * Extra keys: the station id, reloaded from the local store in onCreate, and an optional poll
     * id that chooses which poll to show.
     */
    private static final String ARG_STATION = "com.calteto.radiofx_kernel.ARG_STATION";
    private static final String ARG_POLL_ID = "com.calteto.radiofx_kernel.ARG_POLL_ID";
    /**
     * Preference keys for the string sets of poll and contest ids the user has dismissed.
     */
    private static final String CLOSE_POLLS = "com.radiofx.CLOSE_POLLS";
    private static final String CLOSED_CONTESTS = "com.radiofx.CLOSED_CONTESTS";

    /**
     * Header and chat-card views, used without null checks, so they must be set by the time
     * setUpHeader runs in onCreate.
     */
    ImageView playPauseButton;
    TextView stationSchoolName;
    Toolbar toolbar;
    TextView stationSong;
    AppBarLayout appBarLayout;
    View expandedImageViewC;
    View pollView;
    TextView pollQuestion;
    LinearLayout pollItemsPreVote;
    LinearLayout answersContainer;
    LinearLayout pollItemsAfterVote;
    ImageView pollExpand;
    View contestView;
    ImageView rulesButton;
    TextView contestPrize;
    TextView contestQuestion;
    LinearLayout contestItemsPreVote;
    LinearLayout contestAnswersContainer;
    LinearLayout contestItemsAfterVote;
    ImageView contestExpand;
    Button enterContestButton;
    TextView enterToWinTextView;
    TextView goodLuck;
    TextView contestContact;
    View fixedItemLayout;
    ImageView fixedChatImageView;
    TextView fixedChatNameTextView;
    TextView fixedChatMessageTextView;

    private String mAction;
    private UsersMetadata mStation;
    private String mPollId;
    private Handler mHandler;
    private PollsSocketHelper mChatSocketHelper;

    /**
     * Chat state: the shown poll and its answers, the user's own answer id (null until voted), the
     * contest response, its answers, the picked answer and whether the user has entered.
     */
    private Datum mPoll;
    private List<Datum_> mPollAnswers = new ArrayList<>();
    private Integer mMyAnswerId;
    private APIResponsePollInfo mContestInfo;
    private List<Datum_> mContestAnswers = new ArrayList<>();
    private Integer mSelectedContestAnswerId;
    private boolean mContestEntered;

    /**
     * Only the station id travels in the intent; onCreate reloads the station and dereferences it
     * at once, so the id must exist in the local store.
     */
    public static Intent getCallingIntentWithIconClick(Context context, String action, String stationId) {
        Intent intent = new Intent(context, CircleMenuActionActivity.class);
        intent.setAction(action);
        intent.putExtra(ARG_STATION, stationId);
        return intent;
    }

    /** The chat opened on one poll or contest (the cards' target). */
    public static Intent getCallingIntentWithPoll(Context context, String action, String stationId, String pollId) {
        return getCallingIntentWithIconClick(context, action, stationId).putExtra(ARG_POLL_ID, pollId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAction = getIntent().getAction();
        mPollId = getIntent().getStringExtra(ARG_POLL_ID);
        mStation = RealmManager.realmManager().getStationById(getIntent().getStringExtra(ARG_STATION));
        // A Handler created here is tied to the main thread, so the socket callbacks' posts run
        // where views may be touched.
        mHandler = new Handler();
        setStation(mStation);
        setUpHeader();

        // Chat and fragment content share the screen, and exactly one of the two containers is
        // visible.
        View chat = findViewById(R.id.action_chat);
        View content = findViewById(R.id.action_content);
        boolean isChat = ACTION_CHAT.equals(mAction);
        chat.setVisibility(isChat ? View.VISIBLE : View.GONE);
        content.setVisibility(isChat ? View.GONE : View.VISIBLE);
        if (isChat) {
            // The socket exists only in chat mode; onStart, onResume and onStop check it for null,
            // so other actions skip socket and chat work.
            mChatSocketHelper = new PollsSocketHelper(mStation.getAttributes().getStationChatId());
            // Expanding a card shows results once the user has voted or entered, and otherwise
            // shows the answer choices.
            pollExpand.setOnClickListener(v -> toggle(pollExpand, pollItemsPreVote, pollItemsAfterVote, mMyAnswerId != null));
            contestExpand.setOnClickListener(v -> toggle(contestExpand, contestItemsPreVote, contestItemsAfterVote, mContestEntered));
            enterContestButton.setOnClickListener(v -> enterContest());
        } else if (savedInstanceState == null) {
            mFragmentManager.beginTransaction().add(R.id.action_content, createContent()).commit();
        }
    }

    /**
     * Maps the action to its fragment; anything other than calendar or info falls through to the
     * social feed, which is given the action to choose its network.
     */
    private Fragment createContent() {
        String stationId = mStation.getId();
        if (ACTION_SHOW_CALENDAR.equals(mAction)) {
            return EventsFragment.newInstance(stationId);
        } else if (ACTION_SHOW_INFO.equals(mAction)) {
            return StationInfoFragment.newInstance(stationId);
        }
        return SocialMediaFragment.newInstance(mAction, stationId);
    }

    private void setUpHeader() {
        // A missing or malformed station theme gives the app's own colour.
        int color = ContextCompat.getColor(this, R.color.colorPrimaryDark);
        try {
            color = Color.parseColor(mStation.getAttributes().getStationTheme());
        } catch (Exception e) {
            e.printStackTrace();
        }
        appBarLayout.setBackgroundColor(color);
        toolbar.setBackgroundColor(color);
        changeStatusBarColor(getDarkVariant(color));
        toolbar.setTitle(titleOf(mAction));
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        stationSchoolName.setText(mStation.getAttributes().getStationSchool());
        // The subtitle starts as "school : station name" until onSongInfoUpdated replaces it;
        // selecting the view lets it scroll if it is laid out as a marquee.
        stationSong.setText(mStation.getAttributes().getStationSchool() + " : " + mStation.getAttributes().getStationName());
        stationSong.setSelected(true);
    }

    private int titleOf(String action) {
        if (ACTION_SHOW_CALENDAR.equals(action)) return R.string.actions_title_calendar;
        if (ACTION_SHOW_INFO.equals(action)) return R.string.actions_title_info;
        if (ACTION_FACEBOOK.equals(action)) return R.string.actions_title_facebook;
        if (ACTION_TWITTER.equals(action)) return R.string.actions_title_twitter;
        if (ACTION_INSTAGRAM.equals(action)) return R.string.actions_title_instagram;
        return R.string.actions_title_chat;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_circle_menu_action;
    }

    @Override
    protected NowPlayingPresenter createPresenter() {
        return new NowPlayingPresenter();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mChatSocketHelper != null) {
            try {
                // Registers this activity as the listener for live poll events; a malformed socket
                // URI is only logged, leaving the chat without live updates.
                mChatSocketHelper.connect(this);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mChatSocketHelper != null) {
            // Refreshing on each resume picks up polls and contests that changed while the screen
            // was hidden.
            refreshChat();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mChatSocketHelper != null) {
            // Pairs with the connect in onStart, so the socket stays open only while the screen is
            // visible.
            mChatSocketHelper.disconnect();
        }
    }

    private void refreshChat() {
        // Requests contest and poll data for the station, passing mPollId, and then the chat
        // messages.
        getPresenter().getContestData(this, mStation, mPollId);
        getPresenter().getMessages(this, mStation.getAttributes().getStationChatId());
    }

    // Player header

    @Override
    protected void onBindRadioService() {
        updateState();
    }

    void playPauseClick() {
        // Toggles playback of this screen's station.
        playOrPauseRadio(mStation);
    }

    @Override
    protected void onPlaybackStarted() {
        playPauseButton.setImageResource(R.drawable.pause);
    }

    @Override
    protected void onPlaybackPaused() {
        playPauseButton.setImageResource(R.drawable.play);
    }

    @Override
    protected void onPlaybackError() {
        // An error restores the play icon so the user can try again.
        playPauseButton.setImageResource(R.drawable.play);
    }

    @Override
    protected void onSongInfoUpdated(String info) {
        stationSong.setText(info);
    }

    // Poll

    @Override
    public void setUpPollInfoLoggedOut(APIResponsePollInfo pollInfo) {
        // Chooses the poll to show, skipping contests and entries tied to a contest. The first
        // plain poll is taken, and a later one replaces it only if its id equals mPollId. For
        // example, polls 4 and 7 give 7 when mPollId is "7", and 4 when mPollId is null.
        Datum poll = null;
        for (Datum datum : pollInfo.getData()) {
            if (datum.getAttributes().getContestId() == null && !"contest".equals(datum.getType())
                    && (poll == null || String.valueOf(datum.getId()).equals(mPollId))) {
                poll = datum;
            }
        }
        // A dismissed poll stays hidden even while it is still running.
        if (poll == null || isClosed(CLOSE_POLLS, poll.getId())) {
            pollView.setVisibility(View.GONE);
            return;
        }
        // Switching to a different poll forgets the earlier vote, so the new poll shows its
        // choices.
        if (mPoll == null || mPoll.getId() != poll.getId()) {
            mMyAnswerId = null;
        }
        mPoll = poll;
        // Answers come from the response's meta, filtered to this poll's id.
        mPollAnswers = answersOf(pollInfo.getMeta(), poll.getId());
        pollQuestion.setText(poll.getAttributes().getTitle());
        pollView.setVisibility(View.VISIBLE);
        showPollAnswers();
    }

    @Override
    public void setUpLoggedInUser(APIResponseGetMyAnswer myAnswer, APIResponsePollInfo pollInfo) {
        // A signed-in user's existing answer is handled like a fresh vote, which switches the card
        // to results.
        onPollAnswered(myAnswer);
    }

    @Override
    public void onPollAnswered(APIResponseGetMyAnswer myAnswer) {
        // Answers can only be shown against a poll already set by setUpPollInfoLoggedOut; without
        // one, the response is dropped.
        if (mPoll == null) {
            return;
        }
        // New vote counts replace the list only when the response carries answers; otherwise the
        // earlier list stays.
        if (myAnswer.getMeta() != null && myAnswer.getMeta().getAnswers() != null) {
            mPollAnswers = answersOf(myAnswer.getMeta(), mPoll.getId());
        }
        if (myAnswer.getData() != null && !myAnswer.getData().isEmpty()) {
            // The first returned answer is taken as the user's choice, and a non-null id means
            // voted.
            mMyAnswerId = myAnswer.getData().get(0).getId();
        }
        showPollAnswers();
    }

    /**
     * Rebuilds the poll card from mPollAnswers and mMyAnswerId. Before voting each answer is a
     * tappable row; after voting each row shows its share and count, with the user's answer
     * highlighted. Both containers are cleared first, so repeated calls don't duplicate rows.
     */
    private void showPollAnswers() {
        boolean voted = mMyAnswerId != null;
        pollItemsPreVote.setVisibility(voted ? View.GONE : View.VISIBLE);
        pollItemsAfterVote.setVisibility(voted ? View.VISIBLE : View.GONE);
        // Both sections were just reset, so the arrow returns to its open position.
        pollExpand.setRotation(0);
        answersContainer.removeAllViews();
        pollItemsAfterVote.removeAllViews();
        // Shares use integer division on the summed votes: with 1, 1 and 1 votes each shows 33,
        // which need not total 100. A total of zero shows 0 instead of dividing by zero.
        int total = 0;
        for (Datum_ answer : mPollAnswers) {
            total += answer.getAttributes().getVotes();
        }
        for (Datum_ answer : mPollAnswers) {
            if (voted) {
                int votes = answer.getAttributes().getVotes();
                String text = getString(R.string.actions_poll_result, answer.getAttributes().getTitle(),
                        total == 0 ? 0 : votes * 100 / total, votes);
                addRow(pollItemsAfterVote, text, answer.getId() == mMyAnswerId, null);
            } else {
                addRow(answersContainer, answer.getAttributes().getTitle(), false, v -> vote(answer));
            }
        }
    }

    private void vote(Datum_ answer) {
        // A signed-out user gets the sign-in dialog instead of a vote.
        if (askToSignIn()) {
            return;
        }
        getPresenter().voteOnPoll(this, answer.getId(), mPoll.getId());
    }

    /**
     * Stores the dismissal by poll id; with no poll set, the card is only hidden for now.
     */
    void closeClick() {
        if (mPoll != null) {
            addClosed(CLOSE_POLLS, mPoll.getId());
        }
        pollView.setVisibility(View.GONE);
    }

    // Contest

    @Override
    public void setUpContestInfoLoggedOut(APIResponsePollInfo contestInfo) {
        // Expects at least one entry and treats the first as the contest; a contest the user
        // dismissed stays hidden.
        Datum contest = contestInfo.getData().get(0);
        if (isClosed(CLOSED_CONTESTS, contest.getId())) {
            contestView.setVisibility(View.GONE);
            return;
        }
        // A different contest id clears the entered flag and the answer picked for the previous
        // contest.
        if (mContestInfo == null || mContestInfo.getData().get(0).getId() != contest.getId()) {
            mContestEntered = false;
            mSelectedContestAnswerId = null;
        }
        mContestInfo = contestInfo;
        Datum question = questionOf(contest);
        // Choices appear only when the contest has a linked question and says it has questions;
        // otherwise the list is empty and entering needs no pick.
        mContestAnswers = question == null || !contest.getAttributes().hasQuestions()
                ? new ArrayList<>() : answersOf(contestInfo.getMeta(), question.getId());
        contestPrize.setText(contest.getAttributes().getPrize());
        contestQuestion.setText(question != null ? question.getAttributes().getTitle() : contest.getAttributes().getTitle());
        enterToWinTextView.setText(contest.getAttributes().hasQuestions() ? R.string.vote_to_win : R.string.actions_enter_to_win);
        contestView.setVisibility(View.VISIBLE);
        showContest();
    }

    @Override
    public void setUpContestLoggedInUser(APIResponseGetMyAnswer myAnswer, APIResponsePollInfo contestInfo, int contestId) {
        // An entry is credited only when it is for the contest on screen and the response holds at
        // least one answer; replies for other contest ids are ignored.
        if (mContestInfo != null && mContestInfo.getData().get(0).getId() == contestId
                && myAnswer.getData() != null && !myAnswer.getData().isEmpty()) {
            mContestEntered = true;
            showContest();
        }
    }

    /**
     * Rebuilds the contest rows; tapping a row records its id and redraws, so only that row is
     * highlighted.
     */
    private void showContest() {
        contestItemsPreVote.setVisibility(mContestEntered ? View.GONE : View.VISIBLE);
        contestItemsAfterVote.setVisibility(mContestEntered ? View.VISIBLE : View.GONE);
        contestExpand.setRotation(0);
        contestAnswersContainer.removeAllViews();
        for (Datum_ answer : mContestAnswers) {
            boolean selected = mSelectedContestAnswerId != null && mSelectedContestAnswerId == answer.getId();
            addRow(contestAnswersContainer, answer.getAttributes().getTitle(), selected, v -> {
                mSelectedContestAnswerId = answer.getId();
                showContest();
            });
        }
    }

    private void enterContest() {
        // Entering needs loaded contest info and a signed-in user. When answers exist one must be
        // picked, otherwise a null answer id is sent.
        if (mContestInfo == null || askToSignIn()) {
            return;
        }
        if (!mContestAnswers.isEmpty() && mSelectedContestAnswerId == null) {
            Toast.makeText(this, R.string.actions_pick_answer, Toast.LENGTH_SHORT).show();
            return;
        }
        getPresenter().enterContest(this, mContestInfo, mSelectedContestAnswerId);
    }

    void rulesButtonClick() {
        if (mContestInfo == null) {
            return;
        }
        // Shows the rules with the contest's prize put into the text.
        new AlertDialog.Builder(this)
                .setTitle(R.string.actions_rules_title)
                .setMessage(getString(R.string.actions_rules, mContestInfo.getData().get(0).getAttributes().getPrize()))
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    void cancelClick() {
        if (mContestInfo != null) {
            // Stores the dismissal so the contest stays hidden on later loads.
            addClosed(CLOSED_CONTESTS, mContestInfo.getData().get(0).getId());
        }
        contestView.setVisibility(View.GONE);
    }

    // Live events (socket thread)

    @Override
    public void onPollStarted(Datum poll) {
        // The post moves the work onto the main thread, where views and chat fields are touched.
        mHandler.post(() -> {
            // A new plain poll becomes the one to show; for a contest, mPollId is kept. Data is
            // reloaded either way.
            if (poll.getAttributes().getContestId() == null && !"contest".equals(poll.getType())) {
                mPollId = String.valueOf(poll.getId());
            }
            getPresenter().getContestData(this, mStation, mPollId);
        });
    }

    @Override
    public void onPollStopped(Datum poll) {
        mHandler.post(() -> {
            // A stopped contest clears the contest card and any other stop clears the poll card,
            // each only when the id matches what is shown.
            if ("contest".equals(poll.getType())) {
                if (mContestInfo != null && mContestInfo.getData().get(0).getId() == poll.getId()) {
                    contestView.setVisibility(View.GONE);
                    mContestInfo = null;
                }
            } else if (mPoll != null && mPoll.getId() == poll.getId()) {
                pollView.setVisibility(View.GONE);
                mPoll = null;
            }
        });
    }

    @Override
    public void onPollUpdated(Datum poll) {
        // Live edits change only the prize or question text in place, without a reload.
        mHandler.post(() -> {
            if ("contest".equals(poll.getType())) {
                if (mContestInfo != null && mContestInfo.getData().get(0).getId() == poll.getId()) {
                    contestPrize.setText(poll.getAttributes().getPrize());
                }
            } else if (mPoll != null && mPoll.getId() == poll.getId()) {
                pollQuestion.setText(poll.getAttributes().getTitle());
            }
        });
    }

    @Override
    public void onPollAnswerCreated(Datum_ answer) {
        // A new answer takes the same path as an edit, since removeAnswer does nothing when the id
        // is absent.
        onPollAnswerUpdated(answer);
    }

    @Override
    public void onPollAnswerUpdated(Datum_ answer) {
        mHandler.post(() -> {
            // Only answers of the shown poll apply; the old copy is replaced and the list is
            // re-sorted by id so rows keep a stable order, e.g. ids 5, 2, 9 show as 2, 5, 9.
            if (mPoll != null && answer.getAttributes().getPollId() != null
                    && answer.getAttributes().getPollId() == mPoll.getId()) {
                removeAnswer(answer.getId());
                mPollAnswers.add(answer);
                Collections.sort(mPollAnswers, (a, b) -> a.getId() - b.getId());
                showPollAnswers();
            }
        });
    }

    @Override
    public void onPollAnswerDeleted(Datum_ answer) {
        mHandler.post(() -> {
            // Redraws only when the answer was in the list.
            if (removeAnswer(answer.getId())) {
                showPollAnswers();
            }
        });
    }

    /**
     * Removes the first answer with this id and reports whether one was found.
     */
    private boolean removeAnswer(int answerId) {
        for (int i = 0; i < mPollAnswers.size(); i++) {
            if (mPollAnswers.get(i).getId() == answerId) {
                mPollAnswers.remove(i);
                return true;
            }
        }
        return false;
    }

    @Override
    public void noActivePolls() {
        pollView.setVisibility(View.GONE);
        mPoll = null;
    }

    @Override
    public void onDJPostLoaded(ApiResponseLastPinMessage message) {
        fixedChatNameTextView.setText(message.getUser().getName());
        // The profanity preference picks the sanitized text over the raw message.
        fixedChatMessageTextView.setText(PreferencesManager.isProfanityFilterSet(this)
                ? message.getSanitizedText() : message.getText());
        // The pinned post shows the station logo, not a picture of the poster.
        Glide.with(this).load(mStation.getAttributes().getStationLogo()).into(fixedChatImageView);
        fixedItemLayout.setVisibility(View.VISIBLE);
    }

    // Helpers

    private boolean askToSignIn() {
        // Returns true when the caller must stop because the user is signed out, after showing the
        // sign-up or sign-in choice.
        if (RealmManager.realmManager().isUserLoggedIn()) {
            return false;
        }
        PopupUtils.showChatAuthDialog(this, new PopupUtils.ChatAuthDialogActionListener() {
            @Override
            public void onSignUpClicked() {
                NavigationManager.getInstance().sendToSignUp(CircleMenuActionActivity.this);
            }

            @Override
            public void onSignInClicked() {
                NavigationManager.getInstance().sendToSignIn(CircleMenuActionActivity.this, "null");
            }
        });
        return true;
    }

    /**
     * The contest's linked question poll, or null when the relations or the poll are missing.
     */
    private static Datum questionOf(Datum contest) {
        return contest.getRelations() != null && contest.getRelations().getPoll() != null
                ? contest.getRelations().getPoll().getData() : null;
    }

    /**
     * Keeps answers whose poll id matches and skips those with none; a null meta or answer list
     * gives an empty list, never null.
     */
    private static List<Datum_> answersOf(Meta meta, int pollId) {
        List<Datum_> answers = new ArrayList<>();
        if (meta != null && meta.getAnswers() != null) {
            for (Datum_ answer : meta.getAnswers()) {
                if (answer.getAttributes().getPollId() != null && answer.getAttributes().getPollId() == pollId) {
                    answers.add(answer);
                }
            }
        }
        return answers;
    }

    /**
     * Plain text rows with padding in raw pixels; highlighted rows use the accent colour and the
     * rest dark grey.
     */
    private void addRow(LinearLayout parent, String text, boolean highlighted, View.OnClickListener listener) {
        TextView row = new TextView(this);
        row.setText(text);
        row.setPadding(0, 12, 0, 12);
        row.setTextColor(highlighted ? getResources().getColor(R.color.colorAccent) : Color.DKGRAY);
        row.setOnClickListener(listener);
        parent.addView(row);
    }

    /**
     * Opens or closes a card; done decides which section counts. If that section is showing, both
     * sections hide and the arrow turns 180 degrees; otherwise it opens and the arrow resets. For
     * example, done false with the choices visible collapses them.
     */
    private void toggle(ImageView expand, View preVote, View afterVote, boolean done) {
        boolean collapse = (done ? afterVote : preVote).getVisibility() == View.VISIBLE;
        preVote.setVisibility(!collapse && !done ? View.VISIBLE : View.GONE);
        afterVote.setVisibility(!collapse && done ? View.VISIBLE : View.GONE);
        expand.setRotation(collapse ? 180 : 0);
    }

    /**
     * Ids are kept as strings; a missing key reads as an empty set.
     */
    private boolean isClosed(String key, int id) {
        return PreferencesManager.getSharedPreferences(this).getStringSet(key, new HashSet<>())
                .contains(String.valueOf(id));
    }

    private void addClosed(String key, int id) {
        SharedPreferences preferences = PreferencesManager.getSharedPreferences(this);
        // Copies the stored set before adding, because the set SharedPreferences returns must not
        // be modified and edits to it may not be saved.
        Set<String> closed = new HashSet<>(preferences.getStringSet(key, new HashSet<>()));
        closed.add(String.valueOf(id));
        preferences.edit().putStringSet(key, closed).apply();
    }

    // Schedule hosting

    @Override
    public void onDateSelected(GregorianCalendar date, int position) {
        // Forwards the picked day only while the schedule list is on top; while a detail page is
        // showing, the tap is dropped.
        Fragment fragment = mFragmentManager.findFragmentById(R.id.action_content);
        if (fragment instanceof EventsFragment) {
            ((EventsFragment) fragment).onDateSelected(date, position);
        }
    }

    @Override
    public void showEventDetails(EventWrapper event, UsersMetadata station) {
        // Details always use this screen's station rather than the one passed in.
        mFragmentManager.beginTransaction()
                .replace(R.id.action_content, EventDetailFragment.getInstance(event, mStation))
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void showReminderDialog(EventWrapper event, UsersMetadata station) {
        showReminderDialog(event, station, null);
    }

    @Override
    public void showReminderDialog(EventWrapper eventWrapper, UsersMetadata station, ImageView viewClicked) {
        Event event = eventWrapper.getEvent();
        String date = new SimpleDateFormat("dd.MM HH:mm", Locale.getDefault()).format(eventWrapper.getEventDate().getTime());
        // Advance 0 removes the stored reminder and its alarm by event id. Any other value stores
        // a reminder tagged with this station's name and schedules its alarm, repeating when
        // repeat is non-zero. No bell icon is updated here.
        PopupUtils.showReminderDialog(this, event.getAttributes().getTitle(), date, (advance, repeat) -> {
            String eventId = String.valueOf(event.getId());
            if (advance != 0) {
                EventReminder reminder = new EventReminder.Builder()
                        .atTime(eventWrapper.getEventDate())
                        .inAdvance(advance)
                        .withEvent(event)
                        .shouldRepeat(repeat != 0)
                        .forStation(mStation.getAttributes().getStationName())
                        .build();
                RealmManager.realmManager().saveEventReminder(reminder);
                AlarmHelper.setAlarm(this, reminder);
            } else {
                RealmManager.realmManager().deleteEventReminder(eventId);
                AlarmHelper.deleteAlarm(this, eventId);
            }
        });
    }
}
