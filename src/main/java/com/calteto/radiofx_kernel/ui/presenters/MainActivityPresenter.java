/*
 * Sends a logout request for a device and tracks only whether it is still running; the response is
 * ignored and the view is never called back. mLoading keeps a second request from starting while
 * one is pending, and every terminal callback clears it.
 */
package com.calteto.radiofx_kernel.ui.presenters;

import android.content.Context;

import com.calteto.radiofx_kernel.rest.ApiManager;
import com.calteto.radiofx_kernel.ui.views.MainActivityView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;

import retrofit2.Response;

public class MainActivityPresenter extends BasePresenter<MainActivityView> {

    public static final String PRIMARY_STATION = "primary_station";
    private boolean mLoading;
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    private Disposable mLogoutDisposable;

    /**
     * Returns a new presenter on every call rather than a shared one.
     */
    public static MainActivityPresenter getInstance() {
        return new MainActivityPresenter();
    }

    @Override
    void init() {

    }

    /**
     * Disposes the latest logout subscription so its callbacks stop once the presenter is torn
     * down.
     */
    @Override
    void terminate() {
        if (mLogoutDisposable != null) {
            mLogoutDisposable.dispose();
        }
    }

    public void logout(Context context, String deviceId) {

        // Without a view, or with a request pending, no request is sent.
        if (mLoading || !hasView()) {
            return;
        }

        mLoading = true;
        mLogoutDisposable = ApiManager.logout(context, deviceId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Response>() {
                    @Override
                    public void onNext(Response logoutResponse) {
                        mLoading = false;
                    }

                    @Override
                    public void onError(Throwable error) {
                        mLoading = false;
                    }

                    @Override
                    public void onComplete() {
                        mLoading = false;
                    }
                });
        // Also collected in the composite, which holds every logout subscription this presenter
        // has made.
        mCompositeDisposable.add(mLogoutDisposable);
    }

}
