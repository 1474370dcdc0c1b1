/*
 * Schedules and cancels local notifications through AlarmManager, each alarm being a broadcast to
 * ZenteFenLocalNotification that carries the text and image names as extras. A singleton holds the
 * Context: GameActivity sets it in onCreate and clears it in onDestroy, and the static schedule
 * and cancel calls return silently while it is null. Each alarm is keyed by the JSON id used as
 * the PendingIntent request code, so scheduling the same id replaces the earlier alarm and
 * cancelNotify removes it.
 */
package com.sylelor.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.sylelor.GSGameInstance;
import com.zentefen.ToolBox.ZenteFenLocalNotification;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class GSNotify {

    /**
     * Set by onCreate and cleared by onDestroy; read by the static methods below.
     */
    private Context mContext;

    public void onCreate(Context context) {
        mContext = context;
    }

    public void onDestroy() {
        mContext = null;
    }

    private GSNotify() { }

    private static GSNotify mGsNotify;

    public static GSNotify getInstance() {
        if (mGsNotify == null) {
            mGsNotify = new GSNotify();
        }
        return mGsNotify;
    }

    public Context getContext() {
        return mContext;
    }

    // json
    //  msg: String, id: int, trigger: int, interval: int, title: String,
    //  sound: int, icon: String, bg: String, big: String
    public static void scheduleNotify(String json) {
        // With no context set, before GameActivity.onCreate or after its onDestroy, nothing is
        // scheduled.
        Context ctx = GSNotify.getInstance().getContext();
        if (ctx == null) {
            return;
        }

        AlarmManager manager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        try {
            JSONObject jo = new JSONObject(json);
            Intent intent = new Intent(ctx, ZenteFenLocalNotification.class);
            // getString throws JSONException when a key is missing and coerces numbers such as
            // sound or id to text; an exception jumps to the catch with nothing scheduled yet.
            intent.putExtra("msg", jo.getString("msg"));
            intent.putExtra("notify_id", jo.getString("id"));
            intent.putExtra("background_img", jo.getString("bg"));
            intent.putExtra("big_img", jo.getString("big"));
            intent.putExtra("sound", jo.getString("sound"));

            intent.putExtra("icon_img", jo.getString("icon"));
            intent.putExtra("title", jo.getString("title"));

            PendingIntent pendIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendIntent = PendingIntent.getBroadcast(ctx, jo.getInt("id"), intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                // Cancelling with a PendingIntent of the same target and request code clears any
                // alarm already set for this id, because extras do not count when intents are
                // matched; FLAG_UPDATE_CURRENT puts the new extras into that PendingIntent.
                manager.cancel(pendIntent);
            }
            else {
                pendIntent = PendingIntent.getBroadcast(ctx, jo.getInt("id"), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                manager.cancel(pendIntent);
            }

            int trigger = jo.getInt("trigger");
            Calendar calendar = Calendar.getInstance();
            // trigger is a delay in seconds from now: trigger 3600 fires one hour later.
            calendar.add(Calendar.SECOND, trigger);

            // interval arrives in seconds, so 86400 becomes 86400000 ms for a daily repeat; 0 or a
            // negative value gives a one-shot alarm, and the inexact repeat lets the system shift
            // the exact firing moments.
            Long interval = jo.getLong("interval") * 1000;
            if (interval > 0) {
                manager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), interval, pendIntent);
            }
            else {
                manager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendIntent);
            }
        } catch (JSONException e) {
            // A key missing after the cancel, such as trigger or interval, ends here with no alarm
            // left for this id.
            e.printStackTrace();
        }
    }

    // json
    //  msg: String, id: int, date: int, hour: int, minute: int, title: String,
    //  sound: int, icon: String, bg: String, big: String
    public static void scheduleFixNotify(String json) {
        Context ctx = GSNotify.getInstance().getContext();
        if (ctx == null) {
            return;
        }

        AlarmManager manager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        try {
            JSONObject jo = new JSONObject(json);
            Intent intent = new Intent(ctx, ZenteFenLocalNotification.class);
            intent.putExtra("msg", jo.getString("msg"));
            intent.putExtra("notify_id", jo.getString("id"));
            intent.putExtra("background_img", jo.getString("bg"));
            intent.putExtra("big_img", jo.getString("big"));
            intent.putExtra("sound", jo.getString("sound"));

            intent.putExtra("icon_img", jo.getString("icon"));
            intent.putExtra("title", jo.getString("title"));

            Calendar calendar = Calendar.getInstance();
            // The time is today plus date days at hour:minute, with the current seconds kept: at
            // 14:05:20 with date 1, hour 9, minute 30 it becomes tomorrow 09:30:20. Out-of-range
            // values roll over since Calendar is lenient.
            calendar.add(Calendar.DAY_OF_MONTH, jo.getInt("date"));
            calendar.set(Calendar.HOUR_OF_DAY, jo.getInt("hour"));
            calendar.set(Calendar.MINUTE, jo.getInt("minute"));

            PendingIntent pendIntent = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendIntent = PendingIntent.getBroadcast(ctx, jo.getInt("id"), intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                manager.cancel(pendIntent);
            }
            else {
                pendIntent = PendingIntent.getBroadcast(ctx, jo.getInt("id"), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                manager.cancel(pendIntent);
            }

            // interval is read here though the key list above omits it, so a missing interval ends
            // in the catch after the cancel. A time already past, such as date 0 and hour 8 at
            // 14:00, makes the alarm fire at once.
            Long interval = jo.getLong("interval") * 1000;
            if (interval > 0) {
                manager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), interval, pendIntent);
            }
            else {
                manager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendIntent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void cancelNotify(String idstr) {
        Context ctx = GSNotify.getInstance().getContext();
        if (ctx == null) {
            return;
        }

        AlarmManager manager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        // No extras are needed: matching uses the target component and the request code, so this
        // finds alarms set by either schedule method for the same id.
        Intent intent = new Intent(ctx, ZenteFenLocalNotification.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Integer.parseInt throws NumberFormatException for a non-numeric id, and nothing here
            // catches it.
            PendingIntent pendIntent = PendingIntent.getBroadcast(ctx, Integer.parseInt(idstr), intent, PendingIntent.FLAG_IMMUTABLE);
            manager.cancel(pendIntent);
        }
        else {
            PendingIntent pendIntent = PendingIntent.getBroadcast(ctx, Integer.parseInt(idstr), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            manager.cancel(pendIntent);
        }
    }

    public static String getLastlyRemoteNotifyData() {

        String notifydata = "";
        // Reads the SYLELOR_PREFERENCES file through GSGameInstance's context, not this class's,
        // so it does not depend on onCreate having run here; a missing entry gives "".
        SharedPreferences preferences = GSGameInstance.getSharedInstance().getContext().getSharedPreferences("SYLELOR_PREFERENCES", Context.MODE_PRIVATE);
        if(preferences != null) {
            notifydata = preferences.getString("GS_Message_Lastly_Remote_Notify_Data", "");
        }
        return notifydata;
    }


}
