/*
 * Declares the app's REST endpoints for Retrofit and lazily builds one shared Retrofit and
 * service. Each method maps to one relative path. Because results are wrapped in Response, a
 * non-2xx status still arrives as a value whose code and error body callers read, and only network
 * failures reach onError. Completable carries no body and errors on any non-2xx status.
 * getApiService and getRetrofit both go through Holder.create, which builds the pair once under a
 * lock.
 */
package com.calteto.radiofx_kernel.rest;

import android.content.Context;

import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.model.APIResponseContest.APIResponseContestSubscribe;
import com.calteto.radiofx_kernel.model.APIResponsePollInfo.APIResponsePollInfo;
import com.calteto.radiofx_kernel.model.APIResponseQuestMyAnswer.APIResponseGetMyAnswer;
import com.calteto.radiofx_kernel.model.APIResponseSocialMediaFacebook.APIResponseSocialMediaFacebook;
import com.calteto.radiofx_kernel.model.APIResponseSocialMediaInstagram.APIResponseSocialMediaInstagram;
import com.calteto.radiofx_kernel.model.APIResponseSocialMediaTwitter.APIResponseSocialMediaTwitter;
import com.calteto.radiofx_kernel.model.APIResponseTags;
import com.calteto.radiofx_kernel.model.apiResponseActivate.ApiResponseActivate;
import com.calteto.radiofx_kernel.model.apiResponseEvent.ApiResponseEvent;
import com.calteto.radiofx_kernel.model.apiResponseEventsList.ApiResponseEventsList;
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
import com.calteto.radiofx_kernel.rest.requests.RequestFacebookRegisterParameters;
import com.calteto.radiofx_kernel.rest.requests.RequestFacebookSocialMedia;
import com.calteto.radiofx_kernel.rest.requests.RequestInstagramSocialMedia;
import com.calteto.radiofx_kernel.rest.requests.RequestLogin;
import com.calteto.radiofx_kernel.rest.requests.RequestMessageHistory;
import com.calteto.radiofx_kernel.rest.requests.RequestTempPassword;
import com.calteto.radiofx_kernel.rest.requests.RequestTwitterSocialMedia;
import com.calteto.radiofx_kernel.rest.requests.RequestUpdateUserInfo;
import com.calteto.radiofx_kernel.rest.requests.RequestUserRegistration;
import com.calteto.radiofx_kernel.rest.requests.upload_avatar.access_response.AccessResponse;
import com.calteto.radiofx_kernel.rest.requests.upload_avatar.avatar_link_response.AvatarLinkResponse;
import com.calteto.radiofx_kernel.rest.requests.upload_avatar.request_access.RequestAccessForUploading;
import com.calteto.radiofx_kernel.rest.requests.upload_avatar.request_avatar.RequestAvatarLink;

import java.util.Map;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import okhttp3.RequestBody;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * The app's REST API (base URL: string resource api_base_url). Authorised calls carry
 * "JWT &lt;token&gt;" in the Authorization header, or the token in the body. Calls are made
 * asynchronously on OkHttp's threads, so subscribing on the main thread doesn't block it.
 */
public interface RadioFXService {

    /**
     * page and pageSize are always sent; Retrofit leaves a null sort or filter out of the query
     * string.
     */
    @GET("users")
    Single<Response<ApiResponseUsers>> getUsers(@Query("page") int page, @Query("pageSize") int pageSize,
                                                @Query("sort") String sort, @Query("filter") String filter);

    @POST("users")
    Observable<Response<ApiResponseRegister>> requestRegisterUser(@Body RequestUserRegistration body);

    @POST("users/activate")
    Observable<Response<ApiResponseActivate>> requestActivateUser(@Body RequestActivate body);

    /**
     * Response<String>: the scalars converter, registered before Gson, hands back the body as raw
     * text.
     */
    @POST("auth/codes")
    Observable<Response<String>> requestTempPassword(@Body RequestTempPassword body);

    @POST("auth/login")
    Observable<Response<ApiResponseActivate>> login(@Body RequestLogin body);

    /**
     * Sends no body, only the Authorization header.
     */
    @POST("auth/logout")
    Observable<Response<ApiResponseActivate>> logout(@Header("Authorization") String auth);

    @POST("auth/facebook/register")
    Single<Response<ApiResponseActivate>> registerWithFacebook(@Body RequestFacebookRegisterParameters body);

    @POST("auth/facebook/login")
    Single<Response<ApiResponseActivate>> loginWithFacebook(@Body RequestFacebookRegisterParameters body);

    @GET("users/me")
    Observable<Response<ApiResponseActivate>> fetchUserInfo(@Header("Authorization") String auth);

    /**
     * Void discards the reply body, so success is read from the status code alone.
     */
    @PATCH("users/me")
    Observable<Response<Void>> updateUserInfo(@Header("Authorization") String auth, @Body RequestUpdateUserInfo body);

    @POST("avatars/access")
    Observable<Response<AccessResponse>> requestAccessForAvatarUploading(@Header("Authorization") String auth, @Body RequestAccessForUploading body);

    @POST("avatars/links")
    Observable<Response<AvatarLinkResponse>> getLinksForAvatar(@Header("Authorization") String auth, @Body RequestAvatarLink body);

    /**
     * The three content headers must be the values avatars/access returned for this file: its
     * contentType, contentLength and md5Hash. x-amz-acl and Cache-Control pass through as given,
     * and a null header value is left out. The Completable completes on 2xx and errors with an
     * HttpException otherwise.
     */
    @PUT("avatars/{id}")
    Completable uploadAvatarToCDN(@Path("id") String id, @Header("Content-Type") String contentType,
                                  @Header("Content-Length") String contentLength, @Header("Content-MD5") String md5,
                                  @Body RequestBody file, @Header("x-amz-acl") String acl, @Header("Cache-Control") String cacheControl);

    /**
     * Reads that take a filter use POST with a JSON body rather than query parameters.
     */
    @POST("chat/history")
    Observable<Response<ApiResponseMessages>> getChatHistory(@Body RequestMessageHistory body);

    @POST("chat/pin")
    Observable<Response<ApiResponseLastPin>> getLastPin(@Body RequestLastPin body);

    @POST("events/search")
    Observable<Response<ApiResponseEventsList>> getEventsList(@Body RequestEventsList body);

    @POST("events/single")
    Observable<Response<ApiResponseEvent>> getSingleEvent(@Body ApiEventRequest body);

    /**
     * Follow and unfollow send the three-argument ApiFCMRequest (eventId, jwt, regId); listing
     * followed events uses the (token, userId) form.
     */
    @POST("events/follow")
    Single<Response<String>> followEvent(@Body ApiFCMRequest body);

    @POST("events/unfollow")
    Single<Response<String>> unfollowEvent(@Body ApiFCMRequest body);

    @POST("events/following")
    Single<Response<ApiResponseEventsList>> listFollowedEvents(@Body ApiFCMRequest body);

    /**
     * The new FCM token travels in the query string while the POST body stays empty.
     */
    @POST("devices")
    Single<Response<String>> refreshToken(@Header("Authorization") String token, @Query("fcmToken") String newFcmToken);

    /**
     * Each map entry becomes one query parameter, with the value taken by toString(); Retrofit
     * throws IllegalArgumentException for a null key or value.
     */
    @GET("tags")
    Single<Response<APIResponseTags>> getTags(@QueryMap Map<String, Object> filter);

    @POST("social/instagram")
    Observable<Response<APIResponseSocialMediaInstagram>> getInstagramSocialMediaFeed(@Body RequestInstagramSocialMedia body);

    @POST("social/facebook")
    Observable<Response<APIResponseSocialMediaFacebook>> getFacebookSocialMediaFeed(@Body RequestFacebookSocialMedia body);

    @POST("social/twitter")
    Observable<Response<APIResponseSocialMediaTwitter>> getTwitterSocialMediaFeed(@Body RequestTwitterSocialMedia body);

    /**
     * For example ("12", 1, 5) requests polls?activeAreaId=12&status=1&limit=5; the contests call
     * below builds the same query and reuses APIResponsePollInfo.
     */
    @GET("polls")
    Observable<Response<APIResponsePollInfo>> getPollsDataLoggedOut(@Query("activeAreaId") String activeAreaId,
                                                                    @Query("status") int status, @Query("limit") int limit);

    @GET("contests")
    Observable<Response<APIResponsePollInfo>> getContestDataLoggedOut(@Query("activeAreaId") String activeAreaId,
                                                                      @Query("status") int status, @Query("limit") int limit);

    /**
     * pollId is URL-encoded into the path, so an id containing a slash can't leave its segment.
     */
    @GET("polls/{id}/answers/mine")
    Observable<Response<APIResponseGetMyAnswer>> getPollsDataLoggedIn(@Header("Authorization") String auth, @Path("id") String pollId);

    @POST("polls/votes")
    Observable<Response<APIResponseGetMyAnswer>> voteOnPoll(@Header("Authorization") String auth, @Body APIRequestVoteOnPoll body);

    /**
     * Reuses the vote body; per its type, a contest entry sends no answers.
     */
    @POST("contests/entries")
    Observable<Response<APIResponseContestSubscribe>> subscribeToContest(@Header("Authorization") String auth, @Body APIRequestVoteOnPoll body);

    /**
     * The unsynchronized null check is only a shortcut: create is synchronized and checks again,
     * so two threads arriving together still share one instance.
     */
    static RadioFXService getApiService(Context context) {
        return Holder.sService != null ? Holder.sService : Holder.create(context);
    }

    /**
     * Builds through create when needed and returns the Retrofit the service came from, with the
     * same base URL and converters.
     */
    static Retrofit getRetrofit(Context context) {
        if (Holder.sRetrofit == null) {
            Holder.create(context);
        }
        return Holder.sRetrofit;
    }

    /**
     * A class nested in an interface is implicitly public and static; its fields are shared by the
     * whole process.
     */
    final class Holder {
        private static Retrofit sRetrofit;
        private static RadioFXService sService;

        /**
         * The context is read only on the first build, and later calls ignore it. sRetrofit is
         * assigned in the same locked block, so both fields are set together.
         */
        private static synchronized RadioFXService create(Context context) {
            if (sService == null) {
                // Retrofit rejects a base URL that doesn't end in "/"; relative paths such as
                // "users" resolve beneath it.
                sRetrofit = new Retrofit.Builder()
                        .baseUrl(context.getString(R.string.api_base_url))
                        .addConverterFactory(ScalarsConverterFactory.create())
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync())
                        .build();
                sService = sRetrofit.create(RadioFXService.class);
            }
            return sService;
        }
    }
}
