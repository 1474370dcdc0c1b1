/*
 * Drives GSAppsFlyer through reflection the way the engine calls it, under Robolectric, with
 * GSDeviceInfo's native container flag and game number shadowed. It checks the calls the AppsFlyer
 * SDK logs under the tag AppsFlyerLib. Each test builds GameActivity first, so GSDeviceInfo's
 * preferences and IDs are in place before start runs. A conversion JSON seeded in preferences is
 * returned at once by getConversionJsonString. It is replaced by the SDK's answer only after the
 * main looper runs.
 */
package com.sylelor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sylelor.activity.GameActivity;

import java.lang.reflect.Method;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GSAppsFlyerTest.Native.class)
public class GSAppsFlyerTest {
    /**
     * Read by the shadowed getNativeIsContainer; reset to 0 before each test and set to 3 to make
     * the game count as a container.
     */
    static int container;

    @Implements(GSDeviceInfo.class)
    public static class Native {
        @Implementation
        protected static int getNativeIsContainer() {
            return container;
        }

        @Implementation
        protected static int getNativeGameNumber() {
            // Fixed game number; a container game's purchase event carries it as a suffix, as in
            // af_purchase_12.
            return 12;
        }
    }

    @Before
    public void setUp() {
        Robolectric.buildActivity(GameActivity.class).setup();
        container = 0;
        // Clears the log from activity setup, so asked() lists only the test's own calls.
        ShadowLog.clear();
    }

    /** The engine's call: start(key, id), logEvent(name, keys, values) or logEventPurchase(json). */
    private static void call(String name, Object... args) throws Exception {
        // Parameter types are picked by argument count and name: one argument means
        // logEventPurchase(String), "start" takes two Strings, and anything else is
        // logEvent(String, Object, Object).
        Class<?>[] types = args.length == 1 ? new Class<?>[] { String.class }
                : name.equals("start") ? new Class<?>[] { String.class, String.class }
                : new Class<?>[] { String.class, Object.class, Object.class };
        Method m = GSAppsFlyer.class.getDeclaredMethod(name, types);
        // Needed because the bridge methods need not be public.
        m.setAccessible(true);
        m.invoke(null, args);
    }

    private static List<String> asked() {
        List<String> msgs = new ArrayList<>();
        ShadowLog.getLogsForTag("AppsFlyerLib").forEach(item -> msgs.add(item.msg));
        return msgs;
    }

    @Test
    public void startAndEventsReachAppsFlyer() throws Exception {
        GSDeviceInfo.getSharedPreferences().edit().putString(GSAppsFlyer.SP_KEY_CONVERSION, "{\"a\":1}").commit();
        call("start", "dev1", "cust1");
        // The duplicate key "a" keeps its last value, so the event carries {a=2, b=3}.
        call("logEvent", "win", new String[] { "a", "a", "b" }, new String[] { "1", "2", "3" });
        // The JSON keys value, currency, content_id and content_type come out as af_revenue,
        // af_currency, af_content_id and af_content_type.
        call("logEventPurchase", "{\"value\":\"4.99\",\"currency\":\"USD\",\"content_id\":\"g1\",\"content_type\":\"gem\"}");
        assertEquals(Arrays.asList("setCustomerUserId cust1", "setAndroidIdData " + GSDeviceInfo.getAndroidID(), "setDebugLog false",
                "init devKey=dev1", "start", "logEvent win {a=2, b=3}",
                "logEvent af_purchase {af_currency=USD, af_revenue=4.99, af_content_id=g1, af_content_type=gem}"), asked());
        assertEquals("{\"a\":1}", GSAppsFlyer.getConversionJsonString());
        // AppsFlyer's answer, an organic install, is kept for the next start.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("{\"af_status\":\"Organic\"}", GSAppsFlyer.getConversionJsonString());
        assertEquals("{\"af_status\":\"Organic\"}", GSDeviceInfo.getSharedPreferences().getString(GSAppsFlyer.SP_KEY_CONVERSION, null));
    }

    @Test
    public void missingValuesFallBackOrSendNothing() throws Exception {
        // An empty customer id falls back to GSDeviceInfo's UUID, and with no stored conversion
        // the JSON reads "{}".
        call("start", "dev1", "");
        assertEquals("setCustomerUserId " + GSDeviceInfo.getUUID(), asked().get(0));
        assertEquals("{}", GSAppsFlyer.getConversionJsonString());
        ShadowLog.clear();
        // Fewer values than keys: no event.
        call("logEvent", "win", new String[] { "a", "b" }, new String[] { "1" });
        // A container game logs the purchase under its number too.
        container = 3;
        // The string "1" is sent as revenue 1.0, and no currency is added when the JSON has none.
        call("logEventPurchase", "{\"value\":\"1\"}");
        assertEquals(Arrays.asList("logEvent af_purchase {af_revenue=1.0}", "logEvent af_purchase_12 {af_revenue=1.0}"), asked());
    }
}
