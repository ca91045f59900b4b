package com.calteto.radiofx_kernel.ui.presenters;

import retrofit2.Response;

/**
 * Holds the attached view. attachView runs init() once the view is set, detachView runs
 * terminate() while the view is still there.
 */
public abstract class BasePresenter<V> {

    private V mView;

    public void attachView(V view) {
        mView = view;
        init();
    }

    public void detachView() {
        terminate();
        mView = null;
    }

    public V getView() {
        return mView;
    }

    public boolean hasView() {
        return mView != null;
    }

    protected boolean isResponseSuccessful(Response<?> response) {
        return response != null && response.isSuccessful() && response.body() != null;
    }

    abstract void init();

    abstract void terminate();
}
