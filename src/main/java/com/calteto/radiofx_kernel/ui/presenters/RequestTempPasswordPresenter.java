/*
 * Requests a one-time sign-in code for a phone number and routes the view on the result. A success
 * passes the same number to sendToVerify, and an error status goes to showError. A failed call is
 * reported as no network.
 */
package com.calteto.radiofx_kernel.ui.presenters;

import android.content.Context;

import com.calteto.radiofx_kernel.rest.ApiManager;
import com.calteto.radiofx_kernel.rest.requests.RequestTempPassword;
import com.calteto.radiofx_kernel.ui.views.RequestTempPasswordView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * Asks the server to text a one-time sign-in code to the number.
 */
public class RequestTempPasswordPresenter extends BasePresenter<RequestTempPasswordView> {

    private Disposable mDisposable;

    /**
     * Each call builds a new presenter, so every screen has its own subscription.
     */
    public static RequestTempPasswordPresenter getInstance() {
        return new RequestTempPasswordPresenter();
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

    public void requestTempPassword(Context context, String phoneNumber) {
        getView().showLoader();
        // Only the latest request's subscription is kept, and terminate disposes it.
        mDisposable = ApiManager.requestTempPassword(context, new RequestTempPassword(phoneNumber))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // The answer is dropped when the view has detached.
                    if (!hasView()) {
                        return;
                    }
                    getView().hideLoader();
                    if (response.isSuccessful()) {
                        getView().sendToVerify(phoneNumber);
                    } else {
                        getView().showError(response);
                    }
                }, error -> {
                    if (hasView()) {
                        getView().hideLoader();
                        getView().showNoNetworkError(error);
                    }
                });
    }
}
