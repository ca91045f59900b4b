/*
 * Carries the token sent to the Facebook register and login endpoints.
 */
package com.calteto.radiofx_kernel.rest.requests;

public class RequestFacebookRegisterAttributes {

    private String token;

    public RequestFacebookRegisterAttributes(String token) {
        this.token = token;
    }
}
