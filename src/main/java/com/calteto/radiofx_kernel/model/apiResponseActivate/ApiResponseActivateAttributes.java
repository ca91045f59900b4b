/*
 * Profile of the signed-in user, stored in Realm together with the user record. Names and birthday
 * can be edited through setters; on a stored object these calls must run inside a Realm write
 * transaction. gender, username and avatar can only be read here.
 */
package com.calteto.radiofx_kernel.model.apiResponseActivate;

import io.realm.RealmObject;

/**
 * The user's profile. username is the phone number; birthday is yyyy-MM-dd.
 */
public class ApiResponseActivateAttributes extends RealmObject {

    private String firstName;
    private String lastName;
    private String birthday;
    private String gender;
    private String username;
    private String avatar;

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

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getGender() {
        return gender;
    }

    public String getUsername() {
        return username;
    }

    public String getAvatar() {
        return avatar;
    }
}
