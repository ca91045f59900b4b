/*
 * Runs three server flows for the account screen: fetching the profile, updating it, and uploading
 * an avatar. Each chain passes responses through successful or successfulWithoutBody, which turn
 * an HTTP failure into an HttpException. onFailed can then tell server errors from other failures.
 * Results arrive on the main thread, and every subscription goes into mDisposables, which
 * terminate clears when the view detaches.
 */
package com.calteto.radiofx_kernel.ui.presenters;

import android.content.Context;

import com.calteto.radiofx_kernel.managers.RealmManager;
import com.calteto.radiofx_kernel.rest.ApiManager;
import com.calteto.radiofx_kernel.rest.requests.RequestUpdateUserInfo;
import com.calteto.radiofx_kernel.rest.requests.upload_avatar.request_access.RequestAccessForUploading;
import com.calteto.radiofx_kernel.rest.requests.upload_avatar.request_avatar.RequestAvatarLink;
import com.calteto.radiofx_kernel.ui.views.AccountSettingsView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Loads and saves the signed-in user's profile and uploads a new avatar (leave to upload, the
 * upload itself, then the avatar's link).
 */
public class AccountSettingsPresenter extends BasePresenter<AccountSettingsView> {

    /**
     * clear() disposes the running calls but keeps the container usable, so a later attachView can
     * start new requests.
     */
    private final CompositeDisposable mDisposables = new CompositeDisposable();

    @Override
    void init() {
    }

    @Override
    void terminate() {
        mDisposables.clear();
    }

    public void fetchUserInfo(Context context, String jwt) {
        mDisposables.add(ApiManager.fetchUserInfo(context, jwt)
                .map(this::successful)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // The profile is stored before the view check, so it is saved even when no
                    // view is attached.
                    RealmManager.realmManager().saveAccountSettingsData(response.body().getData());
                    if (hasView()) {
                        getView().onUserInfoFetched(response.body().getData());
                    }
                }, this::onFailed));
    }

    /**
     * After the change the stored user is replaced by the profile the server now holds, so the
     * drawer shows a new avatar too.
     */
    public void updateUserInfo(Context context, String jwt, RequestUpdateUserInfo request) {
        getView().showLoader();
        // Order: update on the server, copy the request's fields into the stored user, fetch the
        // profile again, then store the server's copy; if the second fetch is unsuccessful, the
        // locally updated user stays and the view still hears onUserInfoUpdated.
        mDisposables.add(ApiManager.updateUserInfo(context, jwt, request)
                .map(this::successfulWithoutBody)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(response -> RealmManager.realmManager().updateUser(request))
                .flatMap(response -> ApiManager.fetchUserInfo(context, jwt))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // The second observeOn is needed because the fetch started in flatMap may emit
                    // on another thread.
                    if (isResponseSuccessful(response)) {
                        RealmManager.realmManager().updateUser(response.body().getData());
                    }
                    if (hasView()) {
                        getView().hideLoader();
                        getView().onUserInfoUpdated();
                    }
                }, this::onFailed));
    }

    public void checkAccessForAvatarUploading(Context context, RequestAccessForUploading request, String jwt,
                                              byte[] image, String userId) {
        getView().showLoader();
        // The access answer must succeed and its body is handed to the CDN upload; defer postpones
        // building the link request until the upload completes.
        mDisposables.add(ApiManager.requestAccessForAvatarUploading(context, request, jwt)
                .map(this::successful)
                .flatMapCompletable(access -> ApiManager.uploadAvatarToCDN(context, userId, access.body(), image))
                .andThen(Observable.defer(() -> ApiManager.requestAvatarLinks(context, new RequestAvatarLink(userId), jwt)))
                .map(this::successful)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (hasView()) {
                        getView().hideLoader();
                        getView().setAvatarLink(response.body());
                    }
                }, this::onFailed));
    }

    /**
     * Also requires a non-null body, as isResponseSuccessful does, so callers may read body()
     * without a check.
     */
    private <T> Response<T> successful(Response<T> response) {
        if (!isResponseSuccessful(response)) {
            throw new HttpException(response);
        }
        return response;
    }

    /**
     * Checks only the HTTP status, for the update call whose answer is not read.
     */
    private <T> Response<T> successfulWithoutBody(Response<T> response) {
        if (!response.isSuccessful()) {
            throw new HttpException(response);
        }
        return response;
    }

    /**
     * An HttpException carries the server's response to showError; any other error, such as an I/O
     * failure, is reported as no network.
     */
    private void onFailed(Throwable e) {
        if (!hasView()) {
            return;
        }
        getView().hideLoader();
        if (e instanceof HttpException) {
            getView().showError(((HttpException) e).response());
        } else {
            getView().showNoNetworkError(e);
        }
    }
}
