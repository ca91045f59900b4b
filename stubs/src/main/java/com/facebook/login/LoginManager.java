/*
 * Stand-in for com.facebook.login.LoginManager of the Facebook Android SDK (sign-in service not
 * available here). A login starts the stand-in FacebookActivity for a result; its answer reaches
 * the registered callback through CallbackManager.onActivityResult, as with the real SDK.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

public class LoginManager {

    public static final int LOGIN_REQUEST_CODE = 64206;
    private static LoginManager sInstance;
    private AccessToken mCurrentToken;

    public static LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManager.Impl) callbackManager).register(LOGIN_REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else if (data == null || data.getStringExtra(FacebookActivity.EXTRA_TOKEN) == null) {
                callback.onError(new FacebookException("Login returned no access token"));
            } else {
                mCurrentToken = new AccessToken(data.getStringExtra(FacebookActivity.EXTRA_TOKEN));
                callback.onSuccess(new LoginResult(mCurrentToken));
            }
        });
    }

    public void logOut() {
        mCurrentToken = null;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent(activity, FacebookActivity.class), LOGIN_REQUEST_CODE);
    }
}
