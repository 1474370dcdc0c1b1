/*
 * Checks that the safe localized-text lookup returns the native table's entry when it is non-empty
 * and the caller's fallback otherwise. The native lookup is replaced by a shadow backed by a
 * static map.
 */
package com.sylelor;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;

/** Localized text from the native side, else the fallback (analytics on/off: GameActivityTest). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GSNativeMethodTest.ShadowGSNativeMethod.class)
public class GSNativeMethodTest {
    /** The game's native text table; throws as a missing native library does when unset. */
    @Implements(GSNativeMethod.class)
    public static class ShadowGSNativeMethod {
        /**
         * Null stands for no native library, and the lookup then throws UnsatisfiedLinkError
         * instead of answering.
         */
        static Map<String, String> texts;

        @Implementation
        protected static String getNativeLocalizedString(String key) {
            if (texts == null) {
                throw new UnsatisfiedLinkError("getNativeLocalizedString");
            }
            return texts.get(key);
        }
    }

    @After
    public void tearDown() {
        // The map is static and outlives the test, so it is reset to the throwing state.
        ShadowGSNativeMethod.texts = null;
    }

    @Test
    public void localizedTextFromNativeElseTheFallback() {
        ShadowGSNativeMethod.texts = Map.of("twitter_auth_fail", "授權失敗", "empty", "");
        assertEquals("授權失敗", GSNativeMethod.getSafeNativeLocalizedString("twitter_auth_fail", "Authorization failed"));
        // A missing key makes the map return null and the "empty" entry gives an empty string;
        // both fall back. With the table unset, the thrown error also ends in the fallback.
        assertEquals("Fallback", GSNativeMethod.getSafeNativeLocalizedString("missing", "Fallback"));
        assertEquals("Fallback", GSNativeMethod.getSafeNativeLocalizedString("empty", "Fallback"));
        ShadowGSNativeMethod.texts = null;
        assertEquals("Fallback", GSNativeMethod.getSafeNativeLocalizedString("twitter_auth_fail", "Fallback"));
    }
}
