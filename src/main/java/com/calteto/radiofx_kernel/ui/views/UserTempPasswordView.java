package com.calteto.radiofx_kernel.ui.views;

/**
 * Temporary-code screen: go home after sign-in, or confirm that a new code was sent.
 */
public interface UserTempPasswordView extends BaseView {

    void sendToHomeScreen(String phoneNumber);

    void onNewCodeSent();
}
