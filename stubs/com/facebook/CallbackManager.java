/*
 * Stand-in for the Facebook SDK's CallbackManager: hands the activity results of logins and shares to the callbacks
 * registered under their request codes.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public class CallbackManager {
    private final Map<Integer, Entry<?>> entries = new HashMap<>();

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /** A callback, and how a RESULT_OK intent becomes what its onSuccess gets. */
    private record Entry<T>(FacebookCallback<T> callback, Function<Intent, T> result) {
        void dispatch(int resultCode, Intent data) {
            if (resultCode == Activity.RESULT_OK) {
                callback.onSuccess(result.apply(data));
            } else if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else {
                callback.onError(new FacebookException("result code " + resultCode));
            }
        }
    }

    /** Keeps the callback for requestCode's results, replacing the one before. */
    public <T> void registerCallback(int requestCode, FacebookCallback<T> callback, Function<Intent, T> result) {
        entries.put(requestCode, new Entry<>(callback, result));
    }

    /** RESULT_OK gives onSuccess, RESULT_CANCELED onCancel, any other code onError; false for an unknown request code. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("CallbackManager", "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
        Entry<?> entry = entries.get(requestCode);
        if (entry == null) {
            return false;
        }
        entry.dispatch(resultCode, data);
        return true;
    }
}
