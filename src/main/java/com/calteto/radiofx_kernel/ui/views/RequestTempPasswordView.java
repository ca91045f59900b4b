package com.calteto.radiofx_kernel.ui.views;

/**
 * Moves on to code verification for the given phone number.
 */
public interface RequestTempPasswordView extends BaseView {

    void sendToVerify(String phoneNumber);
}
