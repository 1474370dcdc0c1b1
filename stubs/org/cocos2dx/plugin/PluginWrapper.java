/* Stand-in for cocos2d-x's PluginWrapper: no plugins are loaded here. */
package org.cocos2dx.plugin;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class PluginWrapper {
    private static final String TAG = "PluginWrapper";

    public static void init(Context context) {
        Log.i(TAG, "init " + context);
    }

    public static void setGLSurfaceView(Cocos2dxGLSurfaceView view) {
        Log.i(TAG, "setGLSurfaceView " + view);
    }

    /** No plugin takes an activity result: always false. */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
        return false;
    }
}
