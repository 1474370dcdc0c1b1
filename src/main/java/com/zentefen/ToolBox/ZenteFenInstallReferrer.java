package com.zentefen.ToolBox;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/** Keeps the Play install referrer string in SharedPreferences and splits it into its key=value pairs. */
public class ZenteFenInstallReferrer {
    private static final String PREFS = "ZenteFenInstallReferrer";
    private static final String KEY = "install_referrer";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void setInstallReferrerString(Context context, String referrer) {
        prefs(context).edit().putString(KEY, referrer).apply();
    }

    /** The stored referrer, "" when none. */
    public static String getInstallReferrerString(Context context) {
        return prefs(context).getString(KEY, "");
    }

    /** The referrer's '&'-separated key=value pairs, URL-decoded; a part without '=' is skipped. */
    public static HashMap<String, String> getInstallReferrerValues(Context context) {
        HashMap<String, String> values = new HashMap<>();
        for (String pair : getInstallReferrerString(context).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                values.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        return values;
    }
}
