package com.calteto.radiofx_kernel.ui.views;

/**
 * Reports to the sign-in screen whether a Facebook login succeeded.
 */
public interface AuthView extends BaseView {

    void onFacebookLoginSuccessful();

    void onFacebookLoginFailed();
}
