/* Stand-in for cocos2d-x's Facebook plugin wrapper: the plugin is not here; GSFacebook does the Facebook work. */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class FacebookWrapper {
    private static final String TAG = "FacebookWrapper";

    public static void onCreate(Activity activity) {
        Log.i(TAG, "onCreate " + activity);
    }

    public static void onAcitivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onAcitivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
    }
}
