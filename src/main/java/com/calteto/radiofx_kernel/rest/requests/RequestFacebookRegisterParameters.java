/*
 * Top-level body shared by the Facebook register and login calls.
 */
package com.calteto.radiofx_kernel.rest.requests;

public class RequestFacebookRegisterParameters {

    private RequestFacebookRegisterData data;

    public void setData(RequestFacebookRegisterData data) {
        this.data = data;
    }
}
