/*
 * Stand-in for the framgia EmulatorDetector: a small working replacement that looks for an emulator's signs in the
 * Build properties and, when asked, in the telephony values, and calls back with the answer.
 */
package com.framgia.android.emulator;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

public class EmulatorDetector {
    /** Hears whether the device is an emulator. */
    public interface OnEmulatorDetectorListener {
        void onResult(boolean isEmulator);
    }

    private final Context context;
    private boolean checkTelephony;
    private boolean debug;

    private EmulatorDetector(Context context) {
        this.context = context;
    }

    public static EmulatorDetector with(Context context) {
        return new EmulatorDetector(context);
    }

    public EmulatorDetector setCheckTelephony(boolean checkTelephony) {
        this.checkTelephony = checkTelephony;
        return this;
    }

    public EmulatorDetector setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    /** Calls back at once: true when the Build properties, or (when asked) the telephony values, show an emulator. */
    public void detect(OnEmulatorDetectorListener listener) {
        boolean emulator = checkBuild() || (checkTelephony && checkTelephony());
        Log.i("EmulatorDetector", "detect checkTelephony=" + checkTelephony + " debug=" + debug + " emulator=" + emulator);
        listener.onResult(emulator);
    }

    private static boolean checkBuild() {
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86") || Build.MANUFACTURER.contains("Genymotion")
                || Build.HARDWARE.equals("goldfish") || Build.HARDWARE.equals("ranchu")
                || Build.PRODUCT.equals("sdk") || Build.PRODUCT.equals("google_sdk") || Build.PRODUCT.startsWith("sdk_")
                || Build.PRODUCT.equals("vbox86p") || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"));
    }

    /** The emulator's line numbers (155552155xx), its device ids and the "android" operator; unreadable values are no sign. */
    private boolean checkTelephony() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return false;
        }
        if ("android".equalsIgnoreCase(tm.getNetworkOperatorName())) {
            return true;
        }
        try {
            String line1 = tm.getLine1Number();
            String deviceId = tm.getDeviceId();
            return (line1 != null && line1.startsWith("155552155"))
                    || "000000000000000".equals(deviceId) || "e21833235b6eef10".equals(deviceId)
                    || "012345678912345".equals(deviceId);
        } catch (SecurityException e) {
            return false;
        }
    }
}
