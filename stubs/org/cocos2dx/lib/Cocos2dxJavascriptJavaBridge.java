/* Stand-in for cocos2d-x's Cocos2dxJavascriptJavaBridge: the game's scripts are not here, so a script is only logged. */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    /** Hands a script to the engine to run: logs it as the message. */
    public static void evalString(String script) {
        Log.i("Cocos2dxJavascriptJavaBridge", script);
    }
}
