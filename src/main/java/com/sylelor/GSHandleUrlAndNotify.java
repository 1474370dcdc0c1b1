package com.sylelor;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/** Keeps what a notification or link opened the game with, for GSNotify.getLastlyRemoteNotifyData. */
public class GSHandleUrlAndNotify {
    /**
     * Stores the intent's extras as a JSON object, with its data URI under "url", in the
     * "SYLELOR_PREFERENCES" preferences; an intent with neither leaves what is stored.
     */
    public static void processUrlData(Intent intent) {
        Bundle extras = intent.getExtras();
        Uri uri = intent.getData();
        if ((extras == null || extras.isEmpty()) && uri == null) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        if (extras != null) {
            for (String key : extras.keySet()) {
                map.put(key, JSONObject.wrap(extras.get(key)));
            }
        }
        if (uri != null) {
            map.put("url", uri.toString());
        }
        GSGameInstance.getSharedInstance().getContext().getSharedPreferences("SYLELOR_PREFERENCES", Context.MODE_PRIVATE)
                .edit().putString("GS_Message_Lastly_Remote_Notify_Data", new JSONObject(map).toString()).apply();
    }
}
