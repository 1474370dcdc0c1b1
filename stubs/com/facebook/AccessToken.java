/* Stand-in for the Facebook SDK's AccessToken: the signed-in user's token, kept in memory; no Facebook server here. */
package com.facebook;

import android.util.Log;

import java.util.Date;

public class AccessToken {
    /** The login result's extras: the token, its lifetime in seconds, and the data access end in epoch seconds. */
    public static final String ACCESS_TOKEN_KEY = "access_token";
    public static final String EXPIRES_IN_KEY = "expires_in";
    public static final String DATA_ACCESS_EXPIRATION_TIME = "data_access_expiration_time";
    private static final String TAG = "AccessToken";
    private static AccessToken current;
    private final String token;
    private final Date expires;
    private final Date dataAccessExpires;

    /** Answers a refresh of the current token. */
    public interface AccessTokenRefreshCallback {
        void OnTokenRefreshed(AccessToken accessToken);

        void OnTokenRefreshFailed(FacebookException exception);
    }

    public AccessToken(String token, Date expires, Date dataAccessExpires) {
        this.token = token;
        this.expires = expires;
        this.dataAccessExpires = dataAccessExpires;
    }

    /** The token of the user signed in now; null when nobody is. */
    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        Log.i(TAG, "setCurrentAccessToken " + (accessToken == null ? null : accessToken.token));
        current = accessToken;
    }

    /** A refresh asks Facebook's server, which is not here: it fails. */
    public static void refreshCurrentAccessTokenAsync() {
        refreshCurrentAccessTokenAsync(null);
    }

    public static void refreshCurrentAccessTokenAsync(AccessTokenRefreshCallback callback) {
        Log.i(TAG, "refreshCurrentAccessTokenAsync");
        if (callback != null) {
            callback.OnTokenRefreshFailed(new FacebookException("no Facebook server to refresh the token"));
        }
    }

    public String getToken() {
        return token;
    }

    public Date getExpires() {
        return expires;
    }

    public boolean isExpired() {
        return new Date().after(expires);
    }

    public boolean isDataAccessExpired() {
        return new Date().after(dataAccessExpires);
    }
}
