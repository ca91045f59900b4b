/*
 * Loads a station chat's contest, poll and pinned post, and sends votes and contest entries.
 * getContestData always goes on to getPollData, whatever the contest call returns, so the poll
 * loads after the contest. The public info goes to the view first; then, if getJwt finds a
 * signed-in user, a second call fetches that user's own answers. Entering a contest may first vote
 * on its question and, once entered, refreshes the user's contest answer. Every subscription goes
 * into mDisposables, which terminate clears.
 */
package com.calteto.radiofx_kernel.ui.presenters;

import android.content.Context;

import com.calteto.radiofx_kernel.managers.RealmManager;
import com.calteto.radiofx_kernel.model.APIResponsePollInfo.APIResponsePollInfo;
import com.calteto.radiofx_kernel.model.APIResponsePollInfo.Datum;
import com.calteto.radiofx_kernel.model.apiResponseActivate.ApiResponseActivateMeta;
import com.calteto.radiofx_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.radiofx_kernel.rest.ApiManager;
import com.calteto.radiofx_kernel.ui.views.NowPlayingView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import retrofit2.Response;

/**
 * Poll and contest cards, votes, contest entries and the pinned post of a station chat. The
 * public poll and contest info goes to the *LoggedOut callbacks for everyone; a signed-in user
 * then also gets the logged-in pair with their own answers.
 */
public class NowPlayingPresenter extends BasePresenter<NowPlayingView> {

    /**
     * Cleared, not disposed, by terminate, so the presenter accepts new calls after another
     * attachView.
     */
    private final CompositeDisposable mDisposables = new CompositeDisposable();
    /**
     * True while a logout call is running; repeat logout calls are dropped until it ends.
     */
    private boolean mLoggingOut;

    @Override
    void init() {
    }

    @Override
    void terminate() {
        mDisposables.clear();
    }

    /**
     * The contest first, then the poll. pollId, when given, is the poll whose answers a signed-in
     * user gets; otherwise the first plain poll's.
     */
    public void getContestData(Context context, UsersMetadata station, String pollId) {
        String chatId = station.getAttributes().getStationChatId();
        // The station's chat id keys both the contest and the poll requests.
        mDisposables.add(ApiManager.getContestInfoLoggedOut(context, chatId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // The contest card is shown only for a successful response with at least one
                    // item, and only then is the user's own entry fetched.
                    if (hasView() && isResponseSuccessful(response) && !response.body().getData().isEmpty()) {
                        getView().setUpContestInfoLoggedOut(response.body());
                        fetchMyContestAnswer(context, response.body());
                    }
                    // Runs in both the success and the error branch, so a failed or empty contest
                    // never blocks the poll.
                    getPollData(context, chatId, pollId);
                }, error -> getPollData(context, chatId, pollId)));
    }

    private void getPollData(Context context, String chatId, String pollId) {
        mDisposables.add(ApiManager.getPollInfoLoggedOut(context, chatId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (!hasView() || !isResponseSuccessful(response)) {
                        return;
                    }
                    APIResponsePollInfo pollInfo = response.body();
                    // A successful answer with null or empty data is reported as having no active
                    // polls.
                    if (pollInfo.getData() == null || pollInfo.getData().isEmpty()) {
                        getView().noActivePolls();
                        return;
                    }
                    getView().setUpPollInfoLoggedOut(pollInfo);
                    String jwt = getJwt();
                    String id = plainPollId(pollInfo, pollId);
                    // The user's answers are fetched only when signed in and a plain poll is
                    // found; otherwise only the public card is shown.
                    if (jwt != null && id != null) {
                        mDisposables.add(ApiManager.getPollInfoLoggedIn(context, jwt, id)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(answer -> {
                                    if (hasView() && isResponseSuccessful(answer)) {
                                        getView().setUpLoggedInUser(answer.body(), pollInfo);
                                    }
                                }, Throwable::printStackTrace));
                    }
                }, Throwable::printStackTrace));
    }

    private void fetchMyContestAnswer(Context context, APIResponsePollInfo contestInfo) {
        String jwt = getJwt();
        if (jwt == null) {
            return;
        }
        // Uses the first contest of the list, the same one getContestData showed.
        int contestId = contestInfo.getData().get(0).getId();
        mDisposables.add(ApiManager.getContestInfoLoggedIn(context, jwt, String.valueOf(contestId))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(answer -> {
                    if (hasView() && isResponseSuccessful(answer)) {
                        getView().setUpContestLoggedInUser(answer.body(), contestInfo, contestId);
                    }
                }, Throwable::printStackTrace));
    }

    /**
     * Does nothing when no user is signed in; a failed vote only prints its stack trace.
     */
    public void voteOnPoll(Context context, int answerId, int pollId) {
        String jwt = getJwt();
        if (jwt == null) {
            return;
        }
        mDisposables.add(ApiManager.voteOnPoll(context, jwt, answerId, pollId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (!hasView()) {
                        return;
                    }
                    if (isResponseSuccessful(response)) {
                        getView().onPollAnswered(response.body());
                    }
                }, Throwable::printStackTrace));
    }

    /**
     * Answers the contest's question (answerId, when it has one), enters the contest, then
     * reports the user's entry through setUpContestLoggedInUser.
     */
    public void enterContest(Context context, APIResponsePollInfo contestInfo, Integer answerId) {
        String jwt = getJwt();
        if (jwt == null) {
            return;
        }
        Datum contest = contestInfo.getData().get(0);
        // With an answer, this votes on the contest's question first, then calls itself with null
        // to do the entry step.
        if (answerId != null) {
            int questionId = contest.getRelations().getPoll().getData().getId();
            mDisposables.add(ApiManager.voteOnPoll(context, jwt, answerId, questionId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> {
                        // Checks the status only, since the vote's body is not read.
                        if (hasView() && response.isSuccessful()) {
                            enterContest(context, contestInfo, null);
                        }
                    }, Throwable::printStackTrace));
            return;
        }
        mDisposables.add(ApiManager.enterContest(context, jwt, contest.getId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (hasView() && response.isSuccessful()) {
                        // After entering, the user's contest answer is fetched again, so the view
                        // shows the new entry.
                        fetchMyContestAnswer(context, contestInfo);
                    }
                }, Throwable::printStackTrace));
    }

    /** The station chat's pinned post (chatId is the station's chat id). */
    public void getMessages(Context context, String chatId) {
        mDisposables.add(ApiManager.getLastPin(context, chatId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (hasView() && isResponseSuccessful(response) && response.body().getData() != null) {
                        getView().onDJPostLoaded(response.body().getData());
                    }
                }, Throwable::printStackTrace));
    }

    /** Ends the session on the server; the result is not shown (the caller has signed out locally). */
    public void logout(Context context, String jwt) {
        if (mLoggingOut) {
            return;
        }
        mLoggingOut = true;
        // The flag is reset on whichever callback ends the call: success, error or completion.
        mDisposables.add(ApiManager.logout(context, jwt)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> mLoggingOut = false, error -> mLoggingOut = false,
                        () -> mLoggingOut = false));
    }

    /** pollId when it names a plain poll of the list, else the first plain poll's id. */
    private String plainPollId(APIResponsePollInfo pollInfo, String pollId) {
        String first = null;
        for (Datum datum : pollInfo.getData()) {
            // A plain poll has no contest id and a type other than "contest"; for example, with
            // plain polls 7 and 9 and pollId "9", it returns "9", and with pollId null it returns
            // "7".
            if (datum.getAttributes().getContestId() == null && !"contest".equals(datum.getType())) {
                if (String.valueOf(datum.getId()).equals(pollId)) {
                    return pollId;
                }
                if (first == null) {
                    first = String.valueOf(datum.getId());
                }
            }
        }
        return first;
    }

    private String getJwt() {
        ApiResponseActivateMeta meta = RealmManager.realmManager().getUserMeta();
        // Null unless the store reports a signed-in user and holds its meta.
        return RealmManager.realmManager().isUserLoggedIn() && meta != null ? meta.getJwt() : null;
    }
}
