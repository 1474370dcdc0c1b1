/* Stand-in for fingerprintjs's FingerprinterFactory: makes the small working Fingerprinter of this folder. */
package com.fingerprintjs.android.fingerprint;

import android.content.Context;
import android.util.Log;

public class FingerprinterFactory {
    public static Fingerprinter getInstance(Context context, Configuration configuration) {
        Log.i("FingerprinterFactory", "getInstance version=" + configuration.version);
        return new Fingerprinter(context, configuration);
    }
}
