package com.calteto.radiofx_kernel.ui.views;

import com.calteto.radiofx_kernel.model.APIResponsePollInfo.APIResponsePollInfo;
import com.calteto.radiofx_kernel.model.APIResponsePollInfo.Datum;
import com.calteto.radiofx_kernel.model.APIResponsePollInfo.Datum_;
import com.calteto.radiofx_kernel.model.APIResponseQuestMyAnswer.APIResponseGetMyAnswer;
import com.calteto.radiofx_kernel.model.apiResponseMessage.ApiResponseLastPinMessage;

/**
 * A screen showing a station's poll and contest cards and its pinned post. The poll socket calls
 * onPoll* from its own thread; the presenter calls the rest on the main thread.
 */
public interface NowPlayingView {

    void setUpLoggedInUser(APIResponseGetMyAnswer myAnswer, APIResponsePollInfo pollInfo);

    void setUpContestLoggedInUser(APIResponseGetMyAnswer myAnswer, APIResponsePollInfo contestInfo, int contestId);

    void setUpPollInfoLoggedOut(APIResponsePollInfo pollInfo);

    void setUpContestInfoLoggedOut(APIResponsePollInfo contestInfo);

    void onPollAnswered(APIResponseGetMyAnswer myAnswer);

    void onPollAnswerCreated(Datum_ answer);

    void onPollAnswerUpdated(Datum_ answer);

    void onPollAnswerDeleted(Datum_ answer);

    void onPollStarted(Datum poll);

    void onPollStopped(Datum poll);

    void onPollUpdated(Datum poll);

    void noActivePolls();

    void onDJPostLoaded(ApiResponseLastPinMessage message);
}
