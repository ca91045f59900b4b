package com.google.firebase.iid;

import java.util.UUID;

/**
 * Stands in for Firebase's instance-id service. The real token needs Google Play services and
 * Firebase's servers, which this host doesn't have, so this one makes a random registration
 * token once and gives it for as long as the app runs.
 */
public class FirebaseInstanceId {

    private static FirebaseInstanceId sInstance;

    private final String mToken = UUID.randomUUID().toString().replace("-", "");

    public static synchronized FirebaseInstanceId getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseInstanceId();
        }
        return sInstance;
    }

    public String getToken() {
        return mToken;
    }
}
