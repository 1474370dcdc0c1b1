/*
 * Stand-in for AppsFlyer's AppsFlyerLib: no AppsFlyer server here, so what it is asked is logged, and
 * start answers the conversion listener with the one attribution it can make: an organic install.
 */
package com.appsflyer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Collections;
import java.util.Map;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyerLib";
    private static final AppsFlyerLib instance = new AppsFlyerLib();
    private AppsFlyerConversionListener listener;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void setCustomerUserId(String id) {
        Log.i(TAG, "setCustomerUserId " + id);
    }

    public void setAndroidIdData(String androidId) {
        Log.i(TAG, "setAndroidIdData " + androidId);
    }

    public void setDebugLog(boolean debug) {
        Log.i(TAG, "setDebugLog " + debug);
    }

    public void init(String devKey, AppsFlyerConversionListener listener, Context context) {
        Log.i(TAG, "init devKey=" + devKey);
        this.listener = listener;
    }

    /** No campaign brought this install, so the listener hears af_status "Organic" on the main thread. */
    public void start(Context context) {
        Log.i(TAG, "start");
        if (listener != null) {
            AppsFlyerConversionListener heard = listener;
            new Handler(Looper.getMainLooper()).post(
                    () -> heard.onConversionDataSuccess(Collections.singletonMap("af_status", (Object) "Organic")));
        }
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i(TAG, "logEvent " + eventName + " " + eventValues);
    }
}
