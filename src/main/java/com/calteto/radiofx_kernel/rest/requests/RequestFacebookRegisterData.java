/*
 * Typed envelope, a type string plus the token attributes, nested in
 * RequestFacebookRegisterParameters for both Facebook calls.
 */
package com.calteto.radiofx_kernel.rest.requests;

public class RequestFacebookRegisterData {

    private String type;
    private RequestFacebookRegisterAttributes attributes;

    public void setType(String type) {
        this.type = type;
    }

    public void setAttributes(RequestFacebookRegisterAttributes attributes) {
        this.attributes = attributes;
    }
}
