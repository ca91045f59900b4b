/*
 * Drives the sign-in screen that uses a texted temporary code. useCode sends the phone number and
 * code to the login endpoint, and onLogin either shows the error or saves the returned user data
 * and meta to Realm. After the save, the tutorial is marked done and the view goes home with the
 * phone number. requestTempPassword asks the server to text a fresh code and tells the view
 * whether that worked. Both requests share one CompositeDisposable that terminate clears, and each
 * result callback checks hasView before using the view.
 */
package com.calteto.radiofx_kernel.ui.presenters;

import android.content.Context;

import com.calteto.radiofx_kernel.managers.PreferencesManager;
import com.calteto.radiofx_kernel.managers.RealmManager;
import com.calteto.radiofx_kernel.model.apiResponseActivate.ApiResponseActivate;
import com.calteto.radiofx_kernel.rest.ApiManager;
import com.calteto.radiofx_kernel.rest.requests.RequestLogin;
import com.calteto.radiofx_kernel.rest.requests.RequestTempPassword;
import com.calteto.radiofx_kernel.ui.views.UserTempPasswordView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import retrofit2.Response;

/**
 * Signs in with the texted one-time code and stores the user; can also have a new code sent.
 */
public class UserTempPasswordPresenter extends BasePresenter<UserTempPasswordView> {

    /**
     * Holds both kinds of request. clear in terminate disposes them but, unlike dispose, leaves
     * the container usable, so the presenter can still accept new requests afterwards.
     */
    private final CompositeDisposable mDisposables = new CompositeDisposable();

    /**
     * Returns a new presenter on every call, so each screen gets its own disposables.
     */
    public static UserTempPasswordPresenter getInstance() {
        return new UserTempPasswordPresenter();
    }

    @Override
    void init() {
    }

    @Override
    void terminate() {
        mDisposables.clear();
    }

    public void useCode(Context context, String phoneNumber, String code) {
        // showLoader is reached through getView with no hasView check, so useCode must only be
        // called while a view is attached. The same applies to requestTempPassword.
        getView().showLoader();
        // Results are observed on the main thread. An HTTP error still arrives as a Response and
        // reaches onLogin, while a thrown error goes to onNetworkError.
        mDisposables.add(ApiManager.login(context, new RequestLogin(phoneNumber, code))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> onLogin(context, phoneNumber, response), this::onNetworkError));
    }

    public void requestTempPassword(Context context, String phoneNumber) {
        getView().showLoader();
        mDisposables.add(ApiManager.requestTempPassword(context, new RequestTempPassword(phoneNumber))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (!hasView()) {
                        return;
                    }
                    getView().hideLoader();
                    if (response.isSuccessful()) {
                        getView().onNewCodeSent();
                    } else {
                        getView().showError(response);
                    }
                }, this::onNetworkError));
    }

    private void onLogin(Context context, String phoneNumber, Response<ApiResponseActivate> response) {
        if (!hasView()) {
            return;
        }
        // On failure the loader is hidden, the raw response goes to showError, and nothing is
        // saved.
        if (!isResponseSuccessful(response)) {
            getView().hideLoader();
            getView().showError(response);
            return;
        }
        // The tutorial flag is set and the view sent home only in saveUser's success callback,
        // once the user is stored. A save failure goes to onNetworkError and shows the no-network
        // message.
        RealmManager.realmManager().saveUser(context, response.body().getData(), response.body().getMeta(), () -> {
            PreferencesManager.setCompletedTutorial(context);
            // The view is checked again because this callback may run after the check above.
            if (hasView()) {
                getView().hideLoader();
                getView().sendToHomeScreen(phoneNumber);
            }
        }, this::onNetworkError);
    }

    /**
     * Shared by both requests and the Realm save. It hides the loader and shows the no-network
     * error, but only if a view is attached.
     */
    private void onNetworkError(Throwable e) {
        if (hasView()) {
            getView().hideLoader();
            getView().showNoNetworkError(e);
        }
    }
}
