/*
 * Stand-in for fingerprintjs's Fingerprinter: a small working replacement that hashes the device's own
 * identifiers (ANDROID_ID and Build fields) with SHA-256 into a stable device id.
 */
package com.fingerprintjs.android.fingerprint;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class Fingerprinter {
    private final Context context;
    private final Configuration configuration;

    Fingerprinter(Context context, Configuration configuration) {
        this.context = context;
        this.configuration = configuration;
    }

    /** Calls back at once with the SHA-256 (hex) of the version, ANDROID_ID and Build fields: the same on every call. */
    public void getDeviceId(Function1<DeviceIdResult, Unit> listener) {
        String source = configuration.version + "|"
                + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) + "|"
                + Build.MANUFACTURER + "|" + Build.BRAND + "|" + Build.MODEL + "|" + Build.DEVICE + "|"
                + Build.BOARD + "|" + Build.HARDWARE + "|" + Build.FINGERPRINT;
        StringBuilder id = new StringBuilder();
        try {
            for (byte b : MessageDigest.getInstance("SHA-256").digest(source.getBytes(StandardCharsets.UTF_8))) {
                id.append(String.format("%02x", b));
            }
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        Log.i("Fingerprinter", "getDeviceId " + id);
        listener.invoke(new DeviceIdResult(id.toString()));
    }
}
