/*
 * Activates the number the user registered with. submitVerifyNumber reads that number from the
 * stored registration request and sends it with the entered code to the activation endpoint.
 * onAnswer then either shows the error or saves the returned user to Realm. Once the user is
 * saved, the tutorial is marked done and the view goes home with the user id from the response
 * meta. One request reference is kept, and terminate disposes it.
 */
package com.calteto.radiofx_kernel.ui.presenters;

import android.content.Context;

import com.calteto.radiofx_kernel.managers.PreferencesManager;
import com.calteto.radiofx_kernel.managers.RealmManager;
import com.calteto.radiofx_kernel.model.apiResponseActivate.ApiResponseActivate;
import com.calteto.radiofx_kernel.rest.ApiManager;
import com.calteto.radiofx_kernel.rest.requests.RequestActivate;
import com.calteto.radiofx_kernel.ui.views.VerifyPhoneView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import retrofit2.Response;

/**
 * Activates the registered number with the texted code and stores the signed-in user.
 */
public class VerifyPhonePresenter extends BasePresenter<VerifyPhoneView> {

    /**
     * Holds only the most recent activation request. It stays null until the first submit, hence
     * the null check in terminate.
     */
    private Disposable mDisposable;

    public static VerifyPhonePresenter getInstance() {
        return new VerifyPhonePresenter();
    }

    @Override
    void init() {
    }

    @Override
    void terminate() {
        if (mDisposable != null) {
            mDisposable.dispose();
        }
    }

    public void submitVerifyNumber(Context context, String code) {
        // Requires a registration request already stored in Realm. The phone number comes from
        // there, not from the caller.
        String phone = RealmManager.realmManager().getRequestUserRegistration().getData().getPhone();
        getView().showLoader();
        // HTTP errors arrive as a Response in onAnswer, while thrown errors go to onNetworkError.
        mDisposable = ApiManager.activateUser(context, new RequestActivate(phone, code))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> onAnswer(context, response), this::onNetworkError);
    }

    private void onAnswer(Context context, Response<ApiResponseActivate> response) {
        if (!hasView()) {
            return;
        }
        if (!isResponseSuccessful(response)) {
            getView().hideLoader();
            getView().showError(response);
            return;
        }
        // The id is read before saving and captured by the callback, so the home screen gets the
        // server's user id, where UserTempPasswordPresenter passes the phone number instead.
        String userId = response.body().getMeta().getId();
        RealmManager.realmManager().saveUser(context, response.body().getData(), response.body().getMeta(), () -> {
            PreferencesManager.setCompletedTutorial(context);
            if (hasView()) {
                getView().hideLoader();
                getView().sendToHomeScreen(userId);
            }
        }, this::onNetworkError);
    }

    private void onNetworkError(Throwable e) {
        if (hasView()) {
            getView().hideLoader();
            getView().showNoNetworkError(e);
        }
    }
}
