/*
 * Sends named events from Java into the game's JavaScript by building a small script that calls
 * GS.dispatchCustomEvent and running it through the Cocos2d-x bridge.
 */
package com.sylelor.activity;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

public class GSJSNativeMethod {
    private static boolean isRunJS = false;

    public static void postNotificationMessage(String key) {
        JSONObject json;

        // Going through JSONObject quotes and escapes the key so it lands as a valid JS string:
        // key win gives (function(){var jv = {"key":"win"};GS.dispatchCustomEvent(jv.key);})();
        Map<String, String> map = new HashMap<>();
        map.put("key", key);
        json = new JSONObject(map);

        String command = "(function(){var jv = %s;GS.dispatchCustomEvent(jv.key);})();";
        String execJs = String.format(command, json.toString());
        Cocos2dxJavascriptJavaBridge.evalString(execJs);
    }

    public static void postNotificationMessageWithValue(String key, String value) {
        JSONObject json;

        // Both strings are escaped inside one object and reach the script as jv.key and jv.value.
        Map<String, String> map = new HashMap<>();
        map.put("key", key);
        map.put("value", value);
        json = new JSONObject(map);

        String command = "(function(){var jv = %s;GS.dispatchCustomEvent(jv.key, jv.value);})();";
        String execJs = String.format(command, json.toString());
        Cocos2dxJavascriptJavaBridge.evalString(execJs);
    }
}
