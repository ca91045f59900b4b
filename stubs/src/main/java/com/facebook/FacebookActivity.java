/*
 * Stand-in for com.facebook.FacebookActivity of the Facebook Android SDK. Facebook's sign-in
 * service can't be reached here, so this screen answers every login at once with a token for
 * this install ("fb-" and a random id kept in this app's preferences). The stand-in API server
 * takes such a token as the Facebook identity of this install.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.UUID;

public class FacebookActivity extends Activity {

    public static final String EXTRA_TOKEN = "com.facebook.standin.TOKEN";
    private static final String PREFS = "com.facebook.standin";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences preferences = getSharedPreferences(PREFS, MODE_PRIVATE);
        String installId = preferences.getString("install_id", null);
        if (installId == null) {
            installId = UUID.randomUUID().toString();
            preferences.edit().putString("install_id", installId).apply();
        }
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_TOKEN, "fb-" + installId));
        finish();
    }
}
