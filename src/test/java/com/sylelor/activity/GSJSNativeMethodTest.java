/*
 * Checks that GSJSNativeMethod passes an event key, and optionally a value, to the engine as a
 * JSON object inside a self-invoking script that calls GS.dispatchCustomEvent, so quotes and
 * backslashes in the key cannot break the script.
 */
package com.sylelor.activity;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GSJSNativeMethodTest {
    @Test
    public void scriptEventsReachTheEngineAsValidScripts() throws Exception {
        // The quote and backslash would end or escape a hand-quoted string literal.
        String key = "room \"12\" \\ closed";
        GSJSNativeMethod.postNotificationMessage(key);
        GSJSNativeMethod.postNotificationMessageWithValue(key, "{\"seat\":2}");

        // The bridge logs each script it evaluates under this tag, which is how the test reads
        // them back.
        List<ShadowLog.LogItem> evaluated = ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge");
        assertEquals(2, evaluated.size());
        String[] calls = {"GS.dispatchCustomEvent(jv.key);", "GS.dispatchCustomEvent(jv.key, jv.value);"};
        for (int i = 0; i < 2; i++) {
            String script = evaluated.get(i).msg;
            String prefix = "(function(){var jv = ";
            String suffix = ";" + calls[i] + "})();";
            assertEquals(prefix, script.substring(0, prefix.length()));
            assertEquals(suffix, script.substring(script.length() - suffix.length()));
            // Parsing the part between prefix and suffix as JSON shows the key was escaped and
            // survives unchanged.
            JSONObject jv = new JSONObject(script.substring(prefix.length(), script.length() - suffix.length()));
            assertEquals(key, jv.getString("key"));
            // The key-only call puts no "value" in the object, so opt returns null.
            assertEquals(i == 0 ? null : "{\"seat\":2}", jv.opt("value"));
        }
    }
}
