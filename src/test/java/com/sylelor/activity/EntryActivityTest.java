/*
 * Tests EntryActivity as the target of a notification tap. It keeps a non-empty GCM_NOTIFY_ID
 * extra in both GameInstance.NOTIFY_ID_STRING and GSDeviceInfo, starts crash reporting and device
 * fingerprinting (seen through their log lines), opens GameActivity with what was tapped and
 * finishes. A subclass with a chosen package name checks which Crasheye key each package gets, and
 * that an unlisted package starts none. tearDown empties both id stores because they are static
 * and would otherwise reach the next test.
 */
package com.sylelor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.sylelor.GSDeviceInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class EntryActivityTest {
    /** EntryActivity as another game's build of this host runs it. */
    public static class OtherGameEntry extends EntryActivity {
        /**
         * Static because Robolectric creates the activity from its class, leaving no way to pass
         * the name in.
         */
        static String packageName;

        @Override
        public String getPackageName() {
            return packageName;
        }
    }

    @After
    public void resetNotifyId() {
        // Both stores are static, so one test's id would otherwise be seen by the next.
        GameInstance.NOTIFY_ID_STRING = "";
        GSDeviceInfo.setNotifyID("");
    }

    /** The id the game reads through the private static GSDeviceInfo.getNotifyID. */
    private static Object nativeNotifyId() throws Exception {
        // getNotifyID is private, so reflection reads it the way the game does.
        Method m = GSDeviceInfo.class.getDeclaredMethod("getNotifyID");
        m.setAccessible(true);
        return m.invoke(null);
    }

    @Test
    public void notificationTapKeepsIdStartsServicesAndOpensGame() throws Exception {
        Intent tap = new Intent().putExtra("GCM_NOTIFY_ID", "42").setData(Uri.parse("bigtwo://room/5"));
        EntryActivity entry = Robolectric.buildActivity(EntryActivity.class, tap).setup().get();

        assertEquals("42", GameInstance.NOTIFY_ID_STRING);
        assertEquals("42", nativeNotifyId());
        // This host's own package gets the cards key.
        assertEquals("init appKey=YOUR_CRASHEYE_APP_KEY_CARDS", ShadowLog.getLogsForTag("Crasheye").get(0).msg);
        Field deviceId = GSDeviceInfo.class.getDeclaredField("sDeviceID");
        deviceId.setAccessible(true);
        // Fingerprinting is started with the device id GSDeviceInfo already holds.
        assertEquals("getDeviceId " + deviceId.get(null), ShadowLog.getLogsForTag("Fingerprinter").get(0).msg);
        Intent next = shadowOf(entry).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(entry.isFinishing());
        // What was tapped reaches the game.
        Robolectric.buildActivity(GameActivity.class, next).setup();
        JSONObject tapped = new JSONObject(GSNotify.getLastlyRemoteNotifyData());
        assertEquals("42", tapped.getString("GCM_NOTIFY_ID"));
        assertEquals("bigtwo://room/5", tapped.getString("url"));
    }

    @Test
    public void notifyIdKeptOnlyWhenNonEmpty() throws Exception {
        // A known id is preset so that each launch below is seen to leave it alone: an empty
        // extra, another extra, and no extras.
        GameInstance.NOTIFY_ID_STRING = "7";
        GSDeviceInfo.setNotifyID("7");
        Robolectric.buildActivity(EntryActivity.class, new Intent().putExtra("GCM_NOTIFY_ID", "")).create();
        Robolectric.buildActivity(EntryActivity.class, new Intent().putExtra("other", "1")).create();
        Robolectric.buildActivity(EntryActivity.class, new Intent()).create();
        assertEquals("7", GameInstance.NOTIFY_ID_STRING);
        assertEquals("7", nativeNotifyId());
    }

    @Test
    public void crasheyeKeyFollowsPackageAndUnlistedStartsNone() {
        // Two listed packages and one unlisted; only the first two log a Crasheye init, in this
        // order.
        for (String name : new String[] {"com.zentefen.landlord.android", "com.zentefen.texasholdem.android", "com.example.other"}) {
            OtherGameEntry.packageName = name;
            Robolectric.buildActivity(OtherGameEntry.class).create();
        }
        List<ShadowLog.LogItem> crasheye = ShadowLog.getLogsForTag("Crasheye");
        assertEquals(2, crasheye.size());
        assertEquals("init appKey=YOUR_CRASHEYE_APP_KEY_LANDLORD", crasheye.get(0).msg);
        assertEquals("init appKey=YOUR_CRASHEYE_APP_KEY_TEXAS", crasheye.get(1).msg);
    }
}
