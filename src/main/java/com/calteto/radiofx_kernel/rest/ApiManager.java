/*
 * Static entry points that build request bodies and call the Retrofit API service obtained from
 * RadioFXService.getApiService(context). Nearly every method first checks that the service exists
 * and, if not, returns a fallback instead of calling it. The fallbacks differ by method: an empty
 * Observable, an erroring or never-ending Single, a completed Completable, or null. Authenticated
 * calls take a raw JWT and prefix it with "JWT ". Event follow and unfollow calls run on their own
 * thread and only log the result. Token refresh is followed by an UpdateEventsTask that rewrites
 * the locally stored followed events from the server's list.
 */
package com.calteto.radiofx_kernel.rest;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.calteto.radiofx_kernel.LibCore;
import com.calteto.radiofx_kernel.managers.RealmManager;
import com.calteto.radiofx_kernel.model.APIResponseContest.APIResponseContestSubscribe;
import com.calteto.radiofx_kernel.model.APIResponsePollInfo.APIResponsePollInfo;
import com.calteto.radiofx_kernel.model.APIResponseQuestMyAnswer.APIResponseGetMyAnswer;
import com.calteto.radiofx_kernel.model.APIResponseSocialMediaFacebook.APIResponseSocialMediaFacebook;
import com.calteto.radiofx_kernel.model.APIResponseSocialMediaInstagram.APIResponseSocialMediaInstagram;
import com.calteto.radiofx_kernel.model.APIResponseSocialMediaTwitter.APIResponseSocialMediaTwitter;
import com.calteto.radiofx_kernel.model.APIResponseTags;
import com.calteto.radiofx_kernel.model.apiResponseActivate.ApiResponseActivate;
import com.calteto.radiofx_kernel.model.apiResponseActivate.ApiResponseActivateMeta;
import com.calteto.radiofx_kernel.model.apiResponseEvent.ApiResponseEvent;
import com.calteto.radiofx_kernel.model.apiResponseEventsList.ApiResponseEventsList;
import com.calteto.radiofx_kernel.model.apiResponseEventsList.Event;
import com.calteto.radiofx_kernel.model.apiResponseMessage.ApiResponseLastPin;
import com.calteto.radiofx_kernel.model.apiResponseMessage.ApiResponseMessages;
import com.calteto.radiofx_kernel.model.apiResponseMessage.RequestLastPin;
import com.calteto.radiofx_kernel.model.apiResponseRegister.ApiResponseRegister;
import com.calteto.radiofx_kernel.model.apiResponseUsers.ApiResponseUsers;
import com.calteto.radiofx_kernel.rest.requests.APIRequestVoteOnPoll;
import com.calteto.radiofx_kernel.rest.requests.ApiEventRequest;
import com.calteto.radiofx_kernel.rest.requests.ApiFCMRequest;
import com.calteto.radiofx_kernel.rest.requests.RequestActivate;
import com.calteto.radiofx_kernel.rest.requests.RequestEventsList;
import com.calteto.radiofx_kernel.rest.requests.RequestFacebookFiler;
import com.calteto.radiofx_kernel.rest.requests.RequestFacebookRegisterAttributes;
import com.calteto.radiofx_kernel.rest.requests.RequestFacebookRegisterData;
import com.calteto.radiofx_kernel.rest.requests.RequestFacebookRegisterParameters;
import com.calteto.radiofx_kernel.rest.requests.RequestFacebookSocialMedia;
import com.calteto.radiofx_kernel.rest.requests.RequestInstagramSocialMedia;
import com.calteto.radiofx_kernel.rest.requests.RequestLogin;
import com.calteto.radiofx_kernel.rest.requests.RequestMessageHistory;
import com.calteto.radiofx_kernel.rest.requests.RequestSocialMediaFilter;
import com.calteto.radiofx_kernel.rest.requests.RequestSocialPage;
import com.calteto.radiofx_kernel.rest.requests.RequestTempPassword;
import com.calteto.radiofx_kernel.rest.requests.RequestTwitterFiler;
import com.calteto.radiofx_kernel.rest.requests.RequestTwitterSocialMedia;
import com.calteto.radiofx_kernel.rest.requests.RequestUpdateUserInfo;
import com.calteto.radiofx_kernel.rest.requests.RequestUserRegistration;
import com.calteto.radiofx_kernel.rest.requests.upload_avatar.access_response.AccessResponse;
import com.calteto.radiofx_kernel.rest.requests.upload_avatar.avatar_link_response.AvatarLinkResponse;
import com.calteto.radiofx_kernel.rest.requests.upload_avatar.request_access.RequestAccessForUploading;
import com.calteto.radiofx_kernel.rest.requests.upload_avatar.request_avatar.RequestAvatarLink;
import com.calteto.radiofx_kernel.ui.fragments.event.EventFollowing;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Response;

public class ApiManager {

    /**
     * Passed as the last argument to the logged-out poll and contest queries.
     */
    private static final int HOW_MANY_POLLS_TO_RETURN = 1;
    /**
     * Passed as the middle argument to the logged-out poll and contest queries.
     */
    private static final int STARTED_POLL = 1;

    /**
     * Builds a JSON filter from country and station group and requests one page sorted "DESC". The
     * country is added only when ignore_geo is false and the name is non-null, non-empty and not
     * "united states" in any case. For example, "Canada" with an empty station group gives
     * {"stationCountry":"Canada"}, while "United States" gives {}. A missing service yields
     * Single.error, so subscribers get onError rather than silence.
     */
    public static Single<Response<ApiResponseUsers>> getUsers(Context context, int page, int pageSize, String countryName, boolean ignore_geo) {
        Map<String, Object> filterObject = new HashMap<>();
        if (!ignore_geo) {
            if (countryName != null && !countryName.isEmpty() && !countryName.equalsIgnoreCase("united states")) {
                filterObject.put("stationCountry", countryName);
            }
        }
        if (!LibCore.getCore().getStationGroup().isEmpty()) {
            filterObject.put("stationGroup", LibCore.getCore().getStationGroup());
        }
        if (RadioFXService.getApiService(context) == null)
            return Single.error(new Exception());
        return RadioFXService.getApiService(context).getUsers(page, pageSize, "DESC", new Gson().toJson(filterObject));
    }

    /**
     * An empty Observable completes without emitting, so with no service a subscriber sees neither
     * a response nor an error. The same applies to every other method that returns
     * Observable.empty().
     */
    public static Observable<Response<ApiResponseRegister>> registerUser(Context context, RequestUserRegistration body) {
        if (RadioFXService.getApiService(context) == null)
            return Observable.empty();
        return RadioFXService.getApiService(context).requestRegisterUser(body);
    }

    public static Observable<Response<ApiResponseActivate>> activateUser(Context context, RequestActivate body) {
        if (RadioFXService.getApiService(context) == null)
            return Observable.empty();
        return RadioFXService.getApiService(context).requestActivateUser(body);
    }

    public static Observable<Response<String>> requestTempPassword(Context context, RequestTempPassword body) {
        if (RadioFXService.getApiService(context) == null)
            return Observable.empty();
        return RadioFXService.getApiService(context).requestTempPassword(body);
    }

    public static Observable<Response<ApiResponseActivate>> login(Context context, RequestLogin body) {
        if (RadioFXService.getApiService(context) == null)
            return Observable.empty();
        return RadioFXService.getApiService(context).login(body);
    }

    /**
     * The header argument is the bare token. For example, "abc" is sent as "JWT abc".
     */
    public static Observable<Response<AccessResponse>> requestAccessForAvatarUploading(Context context, RequestAccessForUploading body, String header) {
        if (RadioFXService.getApiService(context) == null)
            return Observable.empty();
        return RadioFXService.getApiService(context).requestAccessForAvatarUploading("JWT " + header, body);
    }

    public static Observable<Response<AvatarLinkResponse>> requestAvatarLinks(Context context, RequestAvatarLink body, String header) {
        if (RadioFXService.getApiService(context) == null)
            return Observable.empty();
        return RadioFXService.getApiService(context).getLinksForAvatar("JWT " + header, body);
    }

    /**
     * Uses only the first file entry of the access response, so an empty files list throws
     * IndexOutOfBoundsException. The multipart body takes that entry's content type, and its
     * length and MD5 are passed alongside. A "public-read" ACL and a cache lifetime of 31536000
     * seconds (365 days) are also sent. With no service it returns an already-completed
     * Completable, which callers cannot tell apart from a successful upload.
     */
    public static Completable uploadAvatarToCDN(Context context, String id, AccessResponse accessResponse, byte[] image) {
        if (RadioFXService.getApiService(context) == null)
            return Completable.complete();
        AccessResponse.AccessResponseData.AccessResponseAttributes.File details = accessResponse.getData().getAttributes().getFiles().get(0);
        RequestBody file = RequestBody.create(MediaType.parse(details.getContentType()), image);
        return RadioFXService.getApiService(context).uploadAvatarToCDN(id, details.getContentType(), details.getContentLength(), details.getMd5Hash(), file, "public-read", "public,max-age=31536000");
    }

    public static Observable<Response<ApiResponseActivate>> logout(Context context, String header) {
        if (RadioFXService.getApiService(context) == null)
            return Observable.empty();
        return RadioFXService.getApiService(context).logout("JWT " + header);
    }

    /**
     * Both values are wrapped in the request body rather than sent as headers.
     */
    public static Observable<Response<ApiResponseMessages>> getMessageHistory(Context mContext, String userId, String creationTime) {
        if (RadioFXService.getApiService(mContext) == null)
            return Observable.empty();
        return RadioFXService.getApiService(mContext).getChatHistory(new RequestMessageHistory(userId, creationTime));
    }

    public static Observable<Response<ApiResponseLastPin>> getLastPin(Context mContext, String userId) {
        if (RadioFXService.getApiService(mContext) == null)
            return Observable.empty();
        return RadioFXService.getApiService(mContext).getLastPin(new RequestLastPin(userId));
    }

    public static Observable<Response<ApiResponseActivate>> fetchUserInfo(Context context, String header) {
        if (RadioFXService.getApiService(context) == null)
            return Observable.empty();
        return RadioFXService.getApiService(context).fetchUserInfo("JWT " + header);
    }

    public static Observable<Response<Void>> updateUserInfo(Context context, String header, RequestUpdateUserInfo body) {
        if (RadioFXService.getApiService(context) == null)
            return Observable.empty();
        return RadioFXService.getApiService(context).updateUserInfo("JWT " + header, body);
    }

    /**
     * An empty filter map is always sent; only time, timezone and the search field and text narrow
     * the result.
     */
    public static Observable<Response<ApiResponseEventsList>> getEventsList(Context context, String time, String timezone, String searchField, String searchText) {
        if (RadioFXService.getApiService(context) == null)
            return Observable.empty();
        Map<String, Object> filter = new HashMap<>();
        return RadioFXService.getApiService(context).getEventsList(new RequestEventsList(filter, time, timezone, searchField, searchText));
    }

    /**
     * Requires a stored user with a JWT. That JWT is placed unprefixed inside the request body.
     * Without one, the method returns an Observable that, on each subscribe, emits onError with a
     * generic Exception.
     */
    public static Observable<Response<ApiResponseEvent>> getEventInfo(Context context, Integer id) {
        if (RadioFXService.getApiService(context) == null)
            return Observable.empty();
        ApiResponseActivateMeta currentUser = RealmManager.realmManager().getUserMeta();
        if (currentUser != null) {
            String jwt = currentUser.getJwt();
            if (jwt != null) {
                return RadioFXService.getApiService(context).getSingleEvent(new ApiEventRequest(jwt, id));
            }
        }
        return new Observable<Response<ApiResponseEvent>>() {
            @Override
            protected void subscribeActual(Observer<? super Response<ApiResponseEvent>> observer) {
                // onSubscribe must come before onError to keep the Rx observer contract.
                observer.onSubscribe(Disposables.empty());
                observer.onError(new Exception());
            }
        };
    }

    /**
     * The account id goes into the filter and the paging cursor into a separate page object.
     */
    public static Observable<Response<APIResponseSocialMediaInstagram>> getInstagramSocialFeed(Context mContext, String accountId, String cursorId) {
        if (RadioFXService.getApiService(mContext) == null)
            return Observable.empty();
        RequestSocialMediaFilter filterBody = new RequestSocialMediaFilter();
        filterBody.setAccountId(accountId);
        RequestInstagramSocialMedia dataBody = new RequestInstagramSocialMedia();
        dataBody.setFilter(filterBody);
        RequestSocialPage pageBody = new RequestSocialPage();
        pageBody.setCursor(cursorId);
        dataBody.setPage(pageBody);
        return RadioFXService.getApiService(mContext).getInstagramSocialMediaFeed(dataBody);
    }

    /**
     * Same shape as the Instagram request, with a page id as the filter.
     */
    public static Observable<Response<APIResponseSocialMediaFacebook>> getFacebookSocialFeed(Context mContext, String pageId, String cursorId) {
        if (RadioFXService.getApiService(mContext) == null)
            return Observable.empty();
        RequestFacebookSocialMedia dataBody = new RequestFacebookSocialMedia();
        RequestFacebookFiler filterBody = new RequestFacebookFiler();
        filterBody.setPageId(pageId);
        RequestSocialPage pageBody = new RequestSocialPage();
        pageBody.setCursor(cursorId);
        dataBody.setPage(pageBody);
        dataBody.setFilter(filterBody);
        return RadioFXService.getApiService(mContext).getFacebookSocialMediaFeed(dataBody);
    }

    /**
     * Unlike the other feeds, the Twitter cursor is set on the filter, and no page object is sent.
     */
    public static Observable<Response<APIResponseSocialMediaTwitter>> getTwitterSocial(Context context, String account, String cursorId) {
        if (RadioFXService.getApiService(context) == null)
            return Observable.empty();
        RequestTwitterSocialMedia bodyTwitter = new RequestTwitterSocialMedia();
        RequestTwitterFiler filterBody = new RequestTwitterFiler();
        filterBody.setAccount(account);
        filterBody.setCursor(cursorId);
        bodyTwitter.setFilter(filterBody);
        return RadioFXService.getApiService(context).getTwitterSocialMediaFeed(bodyTwitter);
    }

    public static Observable<Response<APIResponsePollInfo>> getPollInfoLoggedOut(Context context, String activeAreaId) {
        if (RadioFXService.getApiService(context) == null)
            return Observable.empty();
        return RadioFXService.getApiService(context).getPollsDataLoggedOut(activeAreaId, STARTED_POLL, HOW_MANY_POLLS_TO_RETURN);
    }

    public static Observable<Response<APIResponsePollInfo>> getContestInfoLoggedOut(Context context, String activeAreaId) {
        if (RadioFXService.getApiService(context) == null)
            return Observable.empty();
        return RadioFXService.getApiService(context).getContestDataLoggedOut(activeAreaId, STARTED_POLL, HOW_MANY_POLLS_TO_RETURN);
    }

    /**
     * The pollId selects the poll; the response carries this user's answer.
     */
    public static Observable<Response<APIResponseGetMyAnswer>> getPollInfoLoggedIn(Context context, String jwt, String pollId) {
        if (RadioFXService.getApiService(context) == null)
            return Observable.empty();
        return RadioFXService.getApiService(context).getPollsDataLoggedIn("JWT " + jwt, pollId);
    }

    /**
     * Calls the same endpoint as getPollInfoLoggedIn, so a contest is looked up by its id as a
     * poll.
     */
    public static Observable<Response<APIResponseGetMyAnswer>> getContestInfoLoggedIn(Context context, String jwt, String pollId) {
        if (RadioFXService.getApiService(context) == null)
            return Observable.empty();
        return RadioFXService.getApiService(context).getPollsDataLoggedIn("JWT " + jwt, pollId);
    }

    /**
     * Sends the question id with a one-element answer list. For example, answerId 7 and questionId
     * 3 give id 3 and answers [7].
     */
    public static Observable<Response<APIResponseGetMyAnswer>> voteOnPoll(Context context, String jwt, int answerId, int questionId) {
        if (RadioFXService.getApiService(context) == null)
            return Observable.empty();
        APIRequestVoteOnPoll voteOnPoll = new APIRequestVoteOnPoll();
        voteOnPoll.setId(questionId);
        List<Integer> answerIds = new ArrayList<>();
        answerIds.add(answerId);
        voteOnPoll.setAnswersIds(answerIds);
        return RadioFXService.getApiService(context).voteOnPoll("JWT " + jwt, voteOnPoll);
    }

    /**
     * Reuses the poll vote request with only the id set; no answers are sent.
     */
    public static Observable<Response<APIResponseContestSubscribe>> enterContest(Context context, String jwt, int contestId) {
        if (RadioFXService.getApiService(context) == null)
            return Observable.empty();
        APIRequestVoteOnPoll voteOnPoll = new APIRequestVoteOnPoll();
        voteOnPoll.setId(contestId);
        return RadioFXService.getApiService(context).subscribeToContest("JWT " + jwt, voteOnPoll);
    }

    /**
     * With no service it returns Single.never(), which neither succeeds nor fails. A caller
     * waiting on it stays pending unless it adds its own timeout.
     */
    public static Single<Response<ApiResponseActivate>> registerWithFacebook(Context context, String token) {
        if (RadioFXService.getApiService(context) == null)
            return Single.never();

        RequestFacebookRegisterAttributes attributes = new RequestFacebookRegisterAttributes(token);
        RequestFacebookRegisterData data = new RequestFacebookRegisterData();
        data.setAttributes(attributes);
        // Marks the credential as a Facebook token; login below builds the identical body for a
        // different endpoint.
        data.setType("facebook");
        RequestFacebookRegisterParameters request = new RequestFacebookRegisterParameters();
        request.setData(data);


        return RadioFXService.getApiService(context).registerWithFacebook(request);
    }

    public static Single<Response<ApiResponseActivate>> loginWithFacebook(Context context, String token) {
        if (RadioFXService.getApiService(context) == null)
            return Single.never();

        RequestFacebookRegisterAttributes attributes = new RequestFacebookRegisterAttributes(token);
        RequestFacebookRegisterData data = new RequestFacebookRegisterData();
        data.setAttributes(attributes);
        data.setType("facebook");
        RequestFacebookRegisterParameters request = new RequestFacebookRegisterParameters();
        request.setData(data);

        return RadioFXService.getApiService(context).loginWithFacebook(request);
    }

    public static Single<Response<APIResponseTags>> getTags(Context context) {
        if (RadioFXService.getApiService(context) == null)
            return Single.never();

        // The tags request always carries an empty filter.
        Map<String, Object> filter = new HashMap<>();

        return RadioFXService.getApiService(context).getTags(filter);
    }

    /**
     * The token argument takes precedence over the stored JWT; if it is null, the stored user's
     * JWT is used. The request is sent only when the Firebase registration token, a JWT and the
     * service are all available. Otherwise the method returns without doing anything.
     */
    public static void subscribeToEvent(Context context, String eventId, String token) {

        String regId = FirebaseInstanceId.getInstance().getToken();

        ApiResponseActivateMeta meta = RealmManager.realmManager().getUserMeta();
        // close() only drops the manager's singleton, so meta stays readable; only its JWT is used.
        RealmManager.realmManager().close();

        String jwt;
        if (token != null) {
            jwt = token;
        } else if (meta != null) {
            jwt = meta.getJwt();
        } else {
            jwt = null;
        }
        if (regId != null && jwt != null && RadioFXService.getApiService(context) != null) {
            // Follow the event for this user
            String finalToken = jwt;
            // A plain thread builds the request and subscribes; the outcome is delivered on the
            // main thread and only logged, so callers learn nothing about success or failure.
            new Thread() {
                @Override
                public void run() {
                    // The eventId must be a numeric string; otherwise Integer.valueOf throws on the
                    // background thread.
                    ApiFCMRequest request = new ApiFCMRequest(Integer.valueOf(eventId), finalToken, regId);
                    RadioFXService.getApiService(context)
                            .followEvent(request)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new SingleObserver<Response<String>>() {
                                @Override
                                public void onSubscribe(Disposable d) {
                                    Log.d("TAG", "onSubscribe");
                                }

                                @Override
                                public void onSuccess(Response<String> value) {
                                    Log.d("TAG", "onSuccess:" + value.body());
                                }

                                @Override
                                public void onError(Throwable e) {
                                    Log.d("TAG", "onError: " + e.getLocalizedMessage());
                                    e.printStackTrace();
                                }
                            });
                }
            }.start();
        }
    }

    /**
     * Same flow as subscribeToEvent, but only the stored user's JWT is used.
     */
    public static void unsubscribeFromEvent(Context context, String eventId) {
        String regId = FirebaseInstanceId.getInstance().getToken();
        ApiResponseActivateMeta meta = RealmManager.realmManager().getUserMeta();
        RealmManager.realmManager().close();
        String jwt;
        if (meta != null) {
            jwt = meta.getJwt();
        } else {
            jwt = null;
        }
        if (regId != null && jwt != null && RadioFXService.getApiService(context) != null) {
            // Unfollow the event for this user
            String finalToken = jwt;
            new Thread() {
                @Override
                public void run() {
                    // A non-numeric eventId makes Integer.valueOf throw on this background thread.
                    ApiFCMRequest request = new ApiFCMRequest(Integer.valueOf(eventId), finalToken, regId);
                    RadioFXService.getApiService(context)
                            .unfollowEvent(request)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new SingleObserver<Response<String>>() {
                                @Override
                                public void onSubscribe(Disposable d) {
                                    Log.d("TAG", "onSubscribe");
                                }

                                @Override
                                public void onSuccess(Response<String> value) {
                                    Log.d("TAG", "onSuccess:" + value.body());
                                }

                                @Override
                                public void onError(Throwable e) {
                                    Log.d("TAG", "onError: " + e.getLocalizedMessage());
                                    e.printStackTrace();
                                }
                            });
                }
            }.start();
        }
    }

    /**
     * Runs the refresh synchronously with blockingGet on a new thread. token is expected to carry
     * the "JWT " prefix, which is stripped before the events task gets it. For example, "JWT abc"
     * becomes "abc". Any exception is caught and printed, including one from a missing service or
     * a null token.
     */
    public static void refreshToken(Context context, final String token, String newToken, final String username) {
        new Thread() {
            @Override
            public void run() {
                try {
                    Response<String> response = RadioFXService.getApiService(context).refreshToken(token, newToken).blockingGet();
                    Log.d("ApiManager","refreshToken Body: "+response.body());
                    new UpdateEventsTask(context, token.replace("JWT ", ""), username).execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Blocks the calling thread until the request finishes, so it must not run on the main thread.
     * It returns null when the service is missing or the token is null. Retrofit's body() is also
     * null for a non-2xx response.
     */
    public static ApiResponseEventsList retrieveFollowedEvents(Context context, String token, String userId) {
        if(RadioFXService.getApiService(context) == null)
            return null;
        return token != null ? RadioFXService.getApiService(context).listFollowedEvents(new ApiFCMRequest(token, userId)).blockingGet().body() : null;
    }

    /**
     * Fetches the user's followed events in the background and then rebuilds the local following
     * records on the main thread. eventsList carries the result from doInBackground to
     * onPostExecute.
     */
    private static class UpdateEventsTask extends AsyncTask<Void, Void, Void> {

        ApiResponseEventsList eventsList = null;
        String token, username;
        Context mContext;

        public UpdateEventsTask(Context mContext, String token, String username) {
            this.token = token;
            this.username = username;
            this.mContext = mContext;
        }

        /**
         * Waits for the request, so onPostExecute sees the server's list. A failed request leaves
         * eventsList null: blockingGet of the Completable returns the error instead of throwing it.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            RadioFXService.getApiService(mContext).listFollowedEvents(new ApiFCMRequest(token, username))
                    .doOnSuccess(apiResponseEventsListResponse -> {
                        // An unsuccessful HTTP response leaves eventsList null, which makes
                        // onPostExecute skip the local update.
                        if (apiResponseEventsListResponse.isSuccessful()) {
                            eventsList = apiResponseEventsListResponse.body();
                        }
                    }).ignoreElement().blockingGet();
            return null;
        }

        /**
         * Replaces the local set outright by clearing it and then saving one record per server
         * event. The numeric id is stored as a string, and the owner is stored as the station id.
         * When eventsList is null, existing local records are kept unchanged.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            if (eventsList == null)
                return;
            RealmManager realmManager = RealmManager.realmManager();
            realmManager.clearEventFollowing();
            for (Event event : eventsList.getEvents()) {
                EventFollowing eventFollowing = new EventFollowing();
                eventFollowing.setEventId(String.valueOf(event.getId()));
                eventFollowing.setEventName(event.getAttributes().getTitle());
                eventFollowing.setStationId(event.getAttributes().getOwner());
                realmManager.saveEventFollowing(eventFollowing);
            }
        }
    }

}
