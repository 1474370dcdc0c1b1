/* Stand-in for the Vivox SDK's JniHelpers: loads the voice chat's native libraries. */
package com.vivox.sdk;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class JniHelpers {
    /** Loads each named native library; false when one cannot be loaded. */
    public static boolean init(Context context, Object options, String[] libraries) {
        Log.i("JniHelpers", "init " + Arrays.toString(libraries));
        try {
            for (String library : libraries) {
                System.loadLibrary(library);
            }
            return true;
        } catch (UnsatisfiedLinkError e) {
            Log.w("JniHelpers", "cannot load: " + e.getMessage());
            return false;
        }
    }
}
