package com.calteto.radiofx_kernel.ui.views;

/**
 * Verification screen: goes home with the activated user's id.
 */
public interface VerifyPhoneView extends BaseView {

    void sendToHomeScreen(String userId);
}
