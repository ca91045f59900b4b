package com.calteto.radiofx_kernel.ui.views;

/**
 * Lets the main screen react once a logout has been handled.
 */
public interface MainActivityView extends BaseView {

    void handleSuccessfulLogout();
}
