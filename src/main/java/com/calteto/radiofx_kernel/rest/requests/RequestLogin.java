package com.calteto.radiofx_kernel.rest.requests;

/** Sign-in with the one-time SMS code sent to the phone number. */
public class RequestLogin {

    private String phone;
    private String code;

    public RequestLogin(String phone, String code) {
        this.phone = phone;
        this.code = code;
    }
}
