/*
 * Sends the pending registration held in the local store and routes the view on the answer:
 * success goes to verification, status 409 goes to sign-in, and any other status goes to
 * showError. A failed call is reported as no network. The loader is hidden on the answer, on an
 * error and on completion, so hideLoader can run twice for one request.
 */
package com.calteto.radiofx_kernel.ui.presenters;

import android.content.Context;

import com.calteto.radiofx_kernel.managers.RealmManager;
import com.calteto.radiofx_kernel.model.apiResponseRegister.ApiResponseRegister;
import com.calteto.radiofx_kernel.rest.ApiManager;
import com.calteto.radiofx_kernel.ui.views.PhoneNumberView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import retrofit2.Response;

/**
 * Sends the pending registration kept in the local store; the server then texts a code to the
 * number. A number that already has an account goes to the temporary-code sign-in.
 */
public class PhoneNumberPresenter extends BasePresenter<PhoneNumberView> {

    /**
     * HTTP 409 Conflict, which the server returns for a number that already has an account.
     */
    private static final int ALREADY_REGISTERED = 409;
    private Disposable mDisposable;

    public static PhoneNumberPresenter newInstance() {
        return new PhoneNumberPresenter();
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

    /**
     * The request body is read from the store at call time, so the registration must be saved
     * before this is called.
     */
    public void requestUserRegistration(Context context) {
        getView().showLoader();
        // Only the latest call is kept; terminate disposes that one.
        mDisposable = ApiManager.registerUser(context, RealmManager.realmManager().getRawRequestUserRegistration())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onAnswer, this::onNetworkError, this::onDone);
    }

    private void onAnswer(Response<ApiResponseRegister> response) {
        if (!hasView()) {
            return;
        }
        getView().hideLoader();
        if (response.isSuccessful()) {
            getView().sendToVerify();
        } else if (response.code() == ALREADY_REGISTERED) {
            getView().sendToLogin();
        } else {
            getView().showError(response);
        }
    }

    private void onNetworkError(Throwable e) {
        if (hasView()) {
            getView().hideLoader();
            getView().showNoNetworkError(e);
        }
    }

    /**
     * Completion can follow an answer that already hid the loader, so the view's hideLoader runs
     * again.
     */
    private void onDone() {
        if (hasView()) {
            getView().hideLoader();
        }
    }
}
