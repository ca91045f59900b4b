/*
 * Holds the data envelope of the phone sign-up: type, phone number and the nested profile
 * attributes, persisted by Realm together with its parent RequestUserRegistration.
 */
package com.calteto.radiofx_kernel.rest.requests;

import io.realm.RealmObject;

public class RequestData extends RealmObject {

    private String type;
    private String phone;
    private RequestAttributes attributes;

    public void setType(String type) {
        this.type = type;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public RequestAttributes getAttributes() {
        return attributes;
    }

    public void setAttributes(RequestAttributes attributes) {
        this.attributes = attributes;
    }
}
