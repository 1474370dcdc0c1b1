/*
 * Launch activity that runs a few startup steps and then hands off to GameActivity. onCreate loads
 * a platform class, stores any push-notification id from the launching extras, starts crash
 * reporting for recognised package names and sets up the device id; once the window is attached,
 * GameActivity opens with the same extras and data.
 */
package com.sylelor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Debug;

import com.sylelor.GSDeviceInfo;
import com.xsj.crasheye.Crasheye;

public class EntryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // Class.forName initialises the class on this thread, the main thread, before
            // super.onCreate runs; any failure is ignored.
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {
            // ignored.
        }
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String notify_id_string = bundle.getString("GCM_NOTIFY_ID");
            // A missing or empty GCM_NOTIFY_ID leaves both stored ids untouched.
            if (notify_id_string != null && notify_id_string.length() > 0) {
                GameInstance.NOTIFY_ID_STRING = notify_id_string;
                GSDeviceInfo.setNotifyID(notify_id_string);
            }
        }

        String crashAppID = "";
        // Packages not listed keep crashAppID empty, so the check below skips crash reporting for
        // them.
        switch (getPackageName()) {
            case "com.zentefen.landlord.android":
                crashAppID = "YOUR_CRASHEYE_APP_KEY_LANDLORD";
                break;
            case "com.zentefen.poker13.android":
            case "com.zentefen.bigtwo.android":
            case "com.zentefen.bigtwod.android":
            case "com.zentefen.mj.android":
            case "com.zentefen.sevens.android":
            case "com.zentefen.mj13.android":
                crashAppID = "YOUR_CRASHEYE_APP_KEY_CARDS";
                break;
            case "com.zentefen.texasholdem.android":
                crashAppID = "YOUR_CRASHEYE_APP_KEY_TEXAS";
                break;
        }

        if (!crashAppID.isEmpty()) {
            // Crash reporting is not started while a debugger is attached or awaited, so debug
            // sessions do not feed it.
            if (!Debug.isDebuggerConnected() && !Debug.waitingForDebugger()) {
                Crasheye.init(this, crashAppID);
            }
        }
        GSDeviceInfo.initDeviceID(this);
    }
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // GameActivity starts once this window is attached, with this intent's extras and data.
        // finish() then removes this activity, so Back does not return to it.
        startActivity(new Intent(this, GameActivity.class).putExtras(getIntent()).setData(getIntent().getData()));
        finish();
    }
}
