package com.calteto.radiofx_kernel.rest.requests;

/** The SMS code that confirms a registered phone number. */
public class RequestActivate {

    private String phone;
    private String code;

    public RequestActivate(String phone, String code) {
        this.phone = phone;
        this.code = code;
    }
}
