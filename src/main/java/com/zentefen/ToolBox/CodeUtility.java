package com.zentefen.ToolBox;

import android.content.Context;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.NetworkInterface;
import java.net.SocketException;

/** Small device helpers shared by the game's Java side. */
public class CodeUtility {
    private static Vibrator sVibrator;

    public static String getAndroidID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** MemTotal from /proc/meminfo in kB, as the file gives it; 0 when it cannot be read. */
    public static long getTotalMemory_() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (line.startsWith("MemTotal:")) {
                    return Long.parseLong(line.replaceAll("\\D", ""));
                }
            }
        } catch (IOException | NumberFormatException ignored) {
        }
        return 0;
    }

    /** wlan0's hardware address as "aa:bb:cc:dd:ee:ff", null when there is no such interface or address. */
    public static String getWifiMacAddress() {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] mac = wlan == null ? null : wlan.getHardwareAddress();
            if (mac == null || mac.length == 0) {
                return null;
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (SocketException e) {
            return null;
        }
    }

    /** True on tablets: the isTablet flag of the resources' size qualifiers. */
    public static boolean isPad(Context context) {
        return context.getResources().getBoolean(R.bool.isTablet);
    }

    public static void setVibrator(Vibrator vibrator) {
        sVibrator = vibrator;
    }

    /** Hardware layer when enabled, else a software layer (which turns hardware acceleration off for the view). */
    public static void setViewLayerTypeHardwareAccelerated(View view, boolean enabled) {
        view.setLayerType(enabled ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_SOFTWARE, null);
    }
}
