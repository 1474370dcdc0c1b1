/*
 * Stand-in for the Facebook SDK's LoginManager: a login is handed to the Facebook app through startActivityForResult
 * with this manager's request code, and its result comes back through CallbackManager.onActivityResult.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

public class LoginManager {
    private static final String TAG = "LoginManager";
    private static final String LOGIN_ACTION = "com.facebook.LOGIN";
    private static final int REQUEST_CODE = 0xface;
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    /**
     * Login results go to the callback; on RESULT_OK the intent's token (AccessToken's extras; no lifetime: it does
     * not expire) becomes the current one.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, callback, data -> {
            long expiresIn = data.getLongExtra(AccessToken.EXPIRES_IN_KEY, 0);
            long dataAccessEnd = data.getLongExtra(AccessToken.DATA_ACCESS_EXPIRATION_TIME, 0);
            AccessToken token = new AccessToken(data.getStringExtra(AccessToken.ACCESS_TOKEN_KEY),
                    new Date(expiresIn > 0 ? System.currentTimeMillis() + expiresIn * 1000 : Long.MAX_VALUE),
                    new Date(dataAccessEnd > 0 ? dataAccessEnd * 1000 : Long.MAX_VALUE));
            AccessToken.setCurrentAccessToken(token);
            return new LoginResult(token);
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Log.i(TAG, "logInWithReadPermissions " + permissions);
        activity.startActivityForResult(new Intent(LOGIN_ACTION)
                .putStringArrayListExtra("permissions", new ArrayList<>(permissions)), REQUEST_CODE);
    }

    /** Asks the user again for data access: the same login round trip. */
    public void reauthorizeDataAccess(Activity activity) {
        Log.i(TAG, "reauthorizeDataAccess");
        activity.startActivityForResult(new Intent(LOGIN_ACTION), REQUEST_CODE);
    }

    /** Forgets the current token. */
    public void logOut() {
        Log.i(TAG, "logOut");
        AccessToken.setCurrentAccessToken(null);
    }
}
