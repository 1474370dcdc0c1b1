/* Stand-in for Crasheye crash reporting: no report server here, so starting it is only logged. */
package com.xsj.crasheye;

import android.content.Context;
import android.util.Log;

public class Crasheye {
    public static void init(Context context, String appKey) {
        Log.i("Crasheye", "init appKey=" + appKey);
    }
}
