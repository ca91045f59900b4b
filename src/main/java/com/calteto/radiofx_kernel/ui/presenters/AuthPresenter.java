package com.calteto.radiofx_kernel.ui.presenters;

import android.content.Context;

import com.calteto.radiofx_kernel.managers.RealmManager;
import com.calteto.radiofx_kernel.model.apiResponseActivate.ApiResponseActivate;
import com.calteto.radiofx_kernel.rest.ApiManager;
import com.calteto.radiofx_kernel.ui.views.AuthView;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import retrofit2.Response;

/**
 * Exchanges a Facebook token for the app's user and JWT. One instance serves every AuthActivity;
 * the activity making the call becomes its view, so a second AuthActivity closing above it does
 * not leave it without answers.
 */
public class AuthPresenter extends BasePresenter<AuthView> {

    private static final int ALREADY_REGISTERED = 409;
    private static AuthPresenter sInstance;
    private Disposable mDisposable;

    public static AuthPresenter getInstance() {
        if (sInstance == null) {
            sInstance = new AuthPresenter();
        }
        return sInstance;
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
     * Signs up with the Facebook identity; when it already has an account, signs in with it.
     */
    public void registerWithFacebook(Context context, String fbToken) {
        if (context instanceof AuthView && getView() != context) {
            attachView((AuthView) context);
        }
        getView().showLoader();
        mDisposable = ApiManager.registerWithFacebook(context, fbToken)
                .flatMap(response -> response.code() == ALREADY_REGISTERED
                        ? ApiManager.loginWithFacebook(context, fbToken) : Single.just(response))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> onAnswer(context, response), error -> onFailed());
    }

    private void onAnswer(Context context, Response<ApiResponseActivate> response) {
        if (!isResponseSuccessful(response)) {
            onFailed();
            return;
        }
        RealmManager.realmManager().saveUser(context, response.body().getData(), response.body().getMeta(), () -> {
            if (hasView()) {
                getView().hideLoader();
                getView().onFacebookLoginSuccessful();
            }
        }, error -> onFailed());
    }

    private void onFailed() {
        if (hasView()) {
            getView().hideLoader();
            getView().onFacebookLoginFailed();
        }
    }
}
