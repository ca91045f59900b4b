package com.calteto.radiofx_kernel.ui.views;

import retrofit2.Response;

/**
 * Loader and error hooks shared by the screen interfaces that extend it.
 */
public interface BaseView {

    void showLoader();

    void hideLoader();

    void showError(Response<?> response);

    void showNoNetworkError(Throwable e);
}
