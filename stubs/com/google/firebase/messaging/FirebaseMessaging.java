/* Stand-in for Firebase's FirebaseMessaging: no push service here, so asking for the token fails. */
package com.google.firebase.messaging;

import android.util.Log;

import com.google.android.gms.tasks.Task;

import java.io.IOException;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /** A failed task: there is no push service to give a token. */
    public Task<String> getToken() {
        Log.i("FirebaseMessaging", "getToken");
        return new Task<>(null, new IOException("no push service"));
    }
}
