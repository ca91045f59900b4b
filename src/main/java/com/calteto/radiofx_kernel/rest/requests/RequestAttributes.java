/*
 * Holds the profile half of the phone sign-up, persisted by Realm inside RequestData and written
 * out by Gson within the registration body.
 */
package com.calteto.radiofx_kernel.rest.requests;

import io.realm.RealmObject;

/**
 * Sign-up profile: birthday is yyyy-MM-dd, gender "male" or "female".
 */
public class RequestAttributes extends RealmObject {

    /**
     * Once the object is managed by Realm, every setter must run inside a write transaction.
     */
    private String firstName;
    private String lastName;
    private String birthday;
    private String gender;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }
}
