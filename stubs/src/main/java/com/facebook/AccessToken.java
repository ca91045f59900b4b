/*
 * Stand-in for com.facebook.AccessToken of the Facebook Android SDK (sign-in service not
 * available here): holds the token string a login answered with.
 */
package com.facebook;

public class AccessToken {

    private final String mToken;

    public AccessToken(String token) {
        mToken = token;
    }

    public String getToken() {
        return mToken;
    }
}
