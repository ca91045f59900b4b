package com.calteto.radiofx_kernel.rest.requests;

/** Asks for a one-time sign-in code by SMS. */
public class RequestTempPassword {

    private String phone;

    public RequestTempPassword(String phone) {
        this.phone = phone;
    }
}
