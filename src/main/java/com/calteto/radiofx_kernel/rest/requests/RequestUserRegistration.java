package com.calteto.radiofx_kernel.rest.requests;

import io.realm.RealmObject;

/**
 * The pending phone sign-up, filled screen by screen and sent as the registration body.
 */
public class RequestUserRegistration extends RealmObject {

    private RequestData data;

    public RequestData getData() {
        return data;
    }

    public void setData(RequestData data) {
        this.data = data;
    }
}
