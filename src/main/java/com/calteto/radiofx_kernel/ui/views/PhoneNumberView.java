package com.calteto.radiofx_kernel.ui.views;

public interface PhoneNumberView extends BaseView {

    void sendToVerify();

    /**
     * The number is already registered: sign in with a temporary code instead.
     */
    void sendToLogin();
}
