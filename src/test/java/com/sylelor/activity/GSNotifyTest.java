/*
 * Tests GSNotify's local notifications against Robolectric's alarm and notification shadows. A
 * JSON request schedules an RTC_WAKEUP alarm per id; firing it posts a notification whose tap
 * opens EntryActivity with that id, and cancel or a repeat request acts on that id alone. Missing
 * keys set no alarm. The last test checks that GameActivity keeps its launch intent as JSON for
 * the game to read. Each test first sets up a fresh GameActivity, which GSNotify uses as its
 * context.
 */
package com.sylelor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.util.Calendar;
import java.util.Iterator;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class GSNotifyTest {
    private ActivityController<GameActivity> controller;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        alarms = shadowOf(controller.get().getSystemService(AlarmManager.class));
    }

    /**
     * Builds a request with every key but the timing ones, which come from when; trigger and
     * interval are in seconds.
     */
    private static JSONObject request(int id, String when) throws Exception {
        JSONObject jo = new JSONObject("{\"msg\":\"Your chips are ready\",\"title\":\"Big Two\",\"sound\":0,"
                + "\"icon\":\"\",\"bg\":\"\",\"big\":\"\"," + when + "}");
        return jo.put("id", id);
    }

    /** Fires the next alarm as the system would and gives the notification it posted. */
    private Notification fire(int id) {
        // Delivers the alarm's intent as the system would; idling lets the receiver post the
        // notification before it is looked up by id.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(controller.get().getSystemService(NotificationManager.class)).getNotification(id);
    }

    @Test
    public void scheduledNotificationShowsTapOpensEntryAndCancelLeavesOthers() throws Exception {
        // Read before scheduling, so the trigger time can be checked within a second.
        long now = System.currentTimeMillis();
        GSNotify.scheduleNotify(request(5, "\"trigger\":3600,\"interval\":86400").toString());

        ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // An interval of 86400 seconds becomes 86400000 ms, and a trigger of 3600 seconds lands
        // 3600000 ms after now.
        assertEquals(86400000L, alarm.getIntervalMs());
        assertEquals(now + 3600000L, alarm.getTriggerAtMs(), 1000);

        Notification shown = fire(5);
        assertEquals("Big Two", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your chips are ready", shown.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(EntryActivity.class.getName(), tap.getComponent().getClassName());
        // The id travels as a string extra, which EntryActivity stores as the notify id.
        assertEquals("5", tap.getStringExtra("GCM_NOTIFY_ID"));

        GSNotify.scheduleNotify(request(6, "\"trigger\":60,\"interval\":0").toString());
        // Cancelling id 5 leaves only id 6, whose interval 0 makes the alarm non-repeating.
        GSNotify.cancelNotify("5");
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(0L, alarms.peekNextScheduledAlarm().getIntervalMs());
    }

    @Test
    public void fixNotifyFiresAtDayHourMinute() throws Exception {
        // date counts days ahead, so date 1 with hour 9 and minute 30 fires tomorrow at 09:30
        // local time, then every 3600 seconds.
        GSNotify.scheduleFixNotify(request(7, "\"date\":1,\"hour\":9,\"minute\":30,\"interval\":3600").toString());
        Calendar at = Calendar.getInstance();
        at.add(Calendar.DAY_OF_MONTH, 1);
        at.set(Calendar.HOUR_OF_DAY, 9);
        at.set(Calendar.MINUTE, 30);
        assertEquals(at.getTimeInMillis(), alarms.peekNextScheduledAlarm().getTriggerAtMs(), 1000);
        assertEquals(3600000L, alarms.peekNextScheduledAlarm().getIntervalMs());
    }

    @Test
    public void reschedulingAnIdReplacesItsAlarmAndMessage() throws Exception {
        GSNotify.scheduleNotify(request(9, "\"trigger\":60,\"interval\":0").put("msg", "old").toString());
        // Scheduling id 9 again replaces its alarm and its message instead of adding a second
        // alarm.
        GSNotify.scheduleNotify(request(9, "\"trigger\":120,\"interval\":0").put("msg", "new").toString());
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals("new", fire(9).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void requestMissingAKeySetsNoAlarm() throws Exception {
        // One full request of each kind; every key, id included, is removed in turn.
        JSONObject[] full = {request(8, "\"trigger\":60,\"interval\":60"),
                request(8, "\"date\":0,\"hour\":1,\"minute\":2,\"interval\":60")};
        for (int kind = 0; kind < 2; kind++) {
            for (Iterator<String> keys = full[kind].keys(); keys.hasNext(); ) {
                // A fresh copy for each key, so each request lacks exactly one key.
                JSONObject partial = new JSONObject(full[kind].toString());
                partial.remove(keys.next());
                if (kind == 0) {
                    GSNotify.scheduleNotify(partial.toString());
                } else {
                    GSNotify.scheduleFixNotify(partial.toString());
                }
                // No alarm at all is set, so the list stays empty through every pass and the
                // message names the request that failed.
                assertTrue(partial.toString(), alarms.getScheduledAlarms().isEmpty());
            }
        }
    }

    @Test
    public void launchDataStoredOnCreateAndOnNewIntent() throws Exception {
        // A plain launch stores an empty string.
        assertEquals("", GSNotify.getLastlyRemoteNotifyData());

        // A new intent with a URI and an extra is stored as JSON with the URI under "url" beside
        // the extras.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("bigtwo://room/12")).putExtra("room", 12));
        JSONObject data = new JSONObject(GSNotify.getLastlyRemoteNotifyData());
        assertEquals("bigtwo://room/12", data.getString("url"));
        assertEquals(12, data.getInt("room"));

        // An intent with neither data nor extras keeps what was stored before.
        controller.newIntent(new Intent());
        assertEquals(data.toString(), GSNotify.getLastlyRemoteNotifyData());

        // A new game launched with only an extra replaces the stored JSON, which then has no url.
        Robolectric.buildActivity(GameActivity.class, new Intent().putExtra("GCM_NOTIFY_ID", "3")).setup();
        data = new JSONObject(GSNotify.getLastlyRemoteNotifyData());
        assertEquals("3", data.getString("GCM_NOTIFY_ID"));
        assertFalse(data.has("url"));
    }
}
