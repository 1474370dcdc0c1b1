/*
 * Gathers device, install and app details for a game and caches several of them in static fields.
 * init() runs at startup: it loads stored device and account data through GSAccount, discards one
 * listed UUID, and sets the emulator flag from a light-sensor check and an EmulatorDetector
 * callback. getUUID() derives a lasting identifier from the Wi-Fi MAC address, else from the
 * fingerprint device ID, else from a random UUID, and records which source it used. The
 * fingerprint fallback applies only if initDeviceID()'s callback has already filled sDeviceID.
 * reportAppOpen() gathers these values on a background thread and sends them to a given domain in
 * two HTTP GET requests.
 */
package com.sylelor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.content.res.Resources;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebView;

import com.fingerprintjs.android.fingerprint.Configuration;
import com.fingerprintjs.android.fingerprint.DeviceIdResult;
import com.fingerprintjs.android.fingerprint.FingerprinterFactory;
import com.framgia.android.emulator.EmulatorDetector;
import com.zentefen.ToolBox.Base64Coder;
import com.zentefen.ToolBox.CodeUtility;
import com.zentefen.ToolBox.GameRandom;
import com.zentefen.ToolBox.ZenteFenInstallReferrer;
import com.zentefen.ToolBox.R;
import com.google.WebViewVersionChecker;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.loopj_gs.android.http.AsyncHttpClient;
import com.loopj_gs.android.http.AsyncHttpResponseHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

public class GSDeviceInfo {
    /**
     * Preferences key under which getUUID() looks for a stored UUID in an alternate Base64
     * alphabet. init() blanks this entry so that a new UUID is derived.
     */
    public static final String SP_KEY_UUID = "u";
    /**
     * Preferences key for the source the UUID was built from: "MAC", "FINGERPRINT" or "RND".
     */
    public static final String SP_KEY_UUID_TYPE = "uuidType";

    /**
     * Set by init() when no light sensor exists or EmulatorDetector reports an emulator. Results
     * are OR'd together, so once true it stays true for the process.
     */
    static private boolean sIsEmulator = false;
    /**
     * Cache for getCPUInfo(). While it is empty, each call reads /proc/cpuinfo again. This
     * includes devices whose file has no Hardware line.
     */
    static private String sCPUInfo = "";
    /**
     * Cache for getUUID(). An empty value means it has not been computed yet, or it was reset by
     * init().
     */
    static private String sUUID = "";
    /**
     * Stays null until getUUID() picks a source or getUUIDType() loads the stored value.
     */
    static private String sUUIDType;
    /**
     * Filled by the FingerprintJS callback that initDeviceID() registers. It stays empty until
     * that callback runs.
     */
    static private String sDeviceID = "";
    /**
     * Written only by the success path of fetchFCMPushNotifyToken()'s listener.
     */
    static private String sPushNotifyToken = "";
    static private String sNotifyID = "";

    /**
     * Cache for getSignedKeyHash(). It is filled on the first successful hash.
     */
    static private String sSignedKeyHash = "";

    public static void init() {
        GSAccount.loadDeviceAndAccountInfo();

        // Known invalid UUID: clear it and load the device info again.
        if (getUUID().equalsIgnoreCase("0f607264-fc63-38a9-ab9e-13c65db7cd3c")) {
            // Blanking both the stored entry and the cache makes the next getUUID() ignore the
            // listed value and derive a fresh one. loadDeviceAndAccountInfo() is then run again so
            // it sees the new UUID.
            getSharedPreferences().edit().putString(SP_KEY_UUID, "").commit();
            sUUID = "";
            GSAccount.loadDeviceAndAccountInfo();
            // new Handler() binds to the calling thread's Looper, so init() must run on a thread
            // that has one. After 500 ms the runnable writes AndroidFakeMacAddress = 1 into the
            // Cocos2dxPrefsFile preferences.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    SharedPreferences.Editor editor = GSGameInstance.getSharedInstance().getActivity()
                            .getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).edit();
                    editor.putInt("AndroidFakeMacAddress", 1);
                    editor.apply();
                }
            }, 500);
        }

        try {
            // A device with a SensorManager but no light sensor is marked as an emulator. A null
            // manager or any exception leaves the flag unchanged.
            SensorManager sensorManager = (SensorManager) GSGameInstance.getSharedInstance().getActivity()
                    .getSystemService(Context.SENSOR_SERVICE);
            if (sensorManager != null && sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT) == null) {
                sIsEmulator = true;
            }
        } catch (Exception e) {
        }

        // The listener ORs its result into the flag, so a true from the sensor check is never
        // cleared by a false here. Before onResult runs, getIsEmulator() reflects only the sensor
        // check.
        EmulatorDetector.with(GSGameInstance.getSharedInstance().getContext())
                .setCheckTelephony(true)
                .setDebug(false)
                .detect(new EmulatorDetector.OnEmulatorDetectorListener() {
                    @Override
                    public void onResult(boolean isEmulator) {
                        sIsEmulator = isEmulator | sIsEmulator;
                    }
                });
    }

    /**
     * Expects a String[] with at least three entries. A wrong type or a shorter array is caught and
     * ignored. The dialog is posted to the UI thread.
     */
    static private void needUpdateGame(Object cmd_obj) {
        try {
            // Only the first three entries are read; any later entries are ignored.
            String[] updateContents = (String[]) cmd_obj;
            final String msg = updateContents[0];
            final String url = updateContents[1];
            final String downloadUrl = updateContents[2];

            Runnable r = new Runnable() {
                @Override
                public void run() {
                    Context context = GSGameInstance.getSharedInstance().getContext();
                    GSUpdateAPK.showNeedUpdateDialog(msg, url, downloadUrl, context);
                }
            };
            GSGameInstance.getSharedInstance().runOnUIThread(r);
        } catch (Exception e) {
        }
    }

    /**
     * Returns the value from getLanguage(), but any value containing "zh" becomes "zh_CN" or
     * "zh_TW". On N and later the language is bare, e.g. "zh", so the country code decides:
     * country CN gives "zh_CN", country HK gives "zh_TW". Before N the locale string already holds
     * the country, e.g. "zh_CN". Other languages pass through unchanged, e.g. "en" or "en_US".
     */
    private static String getCountry() {
        String country = "";
        try {
            country = getLanguage();
            if (country.indexOf("zh") >= 0) {
                if (country.indexOf("CN") >= 0 || getCountryCode().equals("CN")) {
                    country = "zh_CN";
                } else {
                    country = "zh_TW";
                }
            }
        } catch (Exception ex) {
        }
        return country;
    }

    /**
     * The format depends on the API level. On N and later it is the bare language of the first
     * system locale, e.g. "en". Before N, Locale.toString() also includes the country, e.g.
     * "en_US". Returns "" on an exception.
     */
    private static String getLanguage() {
        String lang = "";

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                lang = Resources.getSystem().getConfiguration().getLocales().get(0).getLanguage();
            } else {
                lang = Resources.getSystem().getConfiguration().locale.toString();
            }
        } catch (Exception ex) {

        }
        return lang;
    }

    /**
     * Country of the first system locale, e.g. "TW". It is empty when the locale sets no country
     * or a call throws.
     */
    private static String getCountryCode() {
        String code = "";

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                code = Resources.getSystem().getConfiguration().getLocales().get(0).getCountry();
            } else {
                code = Resources.getSystem().getConfiguration().locale.getCountry();
            }
        } catch (Exception ex) {

        }
        return code;
    }

    /**
     * Reads the versionName of this package from the PackageManager. Returns "" if the lookup
     * throws.
     */
    public static String getGameVersion() {
        String version = "";
        try {
            Context ctx = GSGameInstance.getSharedInstance().getContext();
            String packageName = ctx.getPackageName();
            PackageManager packageManager = ctx.getPackageManager();
            PackageInfo info = packageManager.getPackageInfo(packageName, 0);
            version = info.versionName;
        } catch (Exception ex) {
        }
        return version;
    }

    /**
     * Gives the bundle ID reported by the native side. getContainerBundleID() instead returns the
     * Android package name.
     */
    public static String getBundleID() {
        return getGameBundleID();
    }

    public static native String getGameBundleID();


    public static String getContainerBundleID() {
        String bundleID = "";

        try {
            Context context = GSGameInstance.getSharedInstance().getContext();
            bundleID = context.getPackageName();
        } catch (Exception ex) {
        }
        return bundleID;
    }

    /**
     * Asks FingerprintJS, using Configuration version 3, for a device ID. The result arrives later
     * in the callback, which stores it in sDeviceID. getUUID() and getMachineUUID() can use it
     * only after that callback has run.
     */
    public static void initDeviceID(Context context) {
        try {
            FingerprinterFactory.getInstance(context.getApplicationContext(), new Configuration(3)).getDeviceId(new Function1<DeviceIdResult, Unit>() {
                @Override
                public Unit invoke(DeviceIdResult deviceIdResult) {
                    sDeviceID = deviceIdResult.getDeviceId();
                    return null;
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Resolution order: the cached value, then the stored encoded value if it decodes to valid
     * characters, then a new name-based UUID. The new UUID comes from the MAC address, else the
     * fingerprint ID, else a random UUID. Exceptions are swallowed, so the result may be empty.
     */
    public static String getUUID() {
        if (sUUID.length() > 0) {
            return sUUID;
        }

        String strUUID = null;

        try {
            // Read by encrypted UUID.
            SharedPreferences p = getSharedPreferences();
            // The stored UUID is kept encoded with Base64Coder's alternate map. A missing or empty
            // entry leads to deriving one.
            strUUID = p.getString(SP_KEY_UUID, null);

            // In this path only the source type is written to preferences; this method does not
            // store the UUID itself.
            if (strUUID == null || strUUID.length() == 0) {
                // Read by Mac Address
                String macAddress = getMacAddress();
                if (macAddress == null || macAddress.length() <= 0) {
                    if (!sDeviceID.isEmpty()) {
                        macAddress = sDeviceID;
                        sUUIDType = "FINGERPRINT";
                    } else {
                        macAddress = UUID.randomUUID().toString();
                        sUUIDType = "RND";
                    }
                } else {
                    sUUIDType = "MAC";
                }
                // nameUUIDFromBytes yields a name-based (MD5) UUID, so the same MAC string always
                // maps to the same UUID. The RND source gives a new value every time it is used.
                sUUID = UUID.nameUUIDFromBytes(macAddress.getBytes()).toString();
                p.edit().putString(SP_KEY_UUID_TYPE, sUUIDType).commit();
                return sUUID;
            }

            // uuid could be modified
            // uuid only support: -A-Za-z0-9
            Base64Coder.setMapType(true);
            sUUID = Base64Coder.decodeString(strUUID);
            Base64Coder.setMapType(false);

            // Any character other than a hyphen, a letter or a digit marks the decoded value as
            // corrupted. For example, "ab-12" passes but "ab 12" fails on the space. A failing
            // value is cleared from preferences and a UUID is derived again, as in the empty case.
            Pattern pattern = Pattern.compile("[^-A-Za-z0-9]");

            Matcher matcher = pattern.matcher(sUUID);

            if (matcher.find()) {
                p.edit().putString(SP_KEY_UUID, "").apply();

                String macAddress = getMacAddress();
                if (macAddress == null || macAddress.length() <= 0) {
                    if (!sDeviceID.isEmpty()) {
                        macAddress = sDeviceID;
                        sUUIDType = "FINGERPRINT";
                    } else {
                        macAddress = UUID.randomUUID().toString();
                        sUUIDType = "RND";
                        p.edit().putString(SP_KEY_UUID_TYPE, sUUIDType).commit();
                    }
                } else {
                    sUUIDType = "MAC";
                }
                sUUID = UUID.nameUUIDFromBytes(macAddress.getBytes()).toString();
            }
        } catch (Exception e) {
        }

        return sUUID;
    }

    /**
     * Returns the cached type, else the stored one. A missing entry yields "", and that "" is
     * cached too, because the check is for null rather than for empty.
     */
    public static String getUUIDType() {
        if (sUUIDType != null) {
            return sUUIDType;
        }

        SharedPreferences p = getSharedPreferences();
        String strUUIDType = p.getString(SP_KEY_UUID_TYPE, "");
        sUUIDType = strUUIDType;
        return sUUIDType;
    }



    /**
     * The preferences file is named after the Android package name, which ties the stored UUID and
     * its type to this package.
     */
    public static SharedPreferences getSharedPreferences() {
        return GSGameInstance.getSharedInstance().getContext().getSharedPreferences(GSDeviceInfo.getContainerBundleID(), Context.MODE_PRIVATE);
    }

    /**
     * Uses the same MAC, then fingerprint, then random derivation as getUUID(), but with no cache,
     * no preferences and no type. With the random fallback, each call returns a different value.
     */
    public static String getMachineUUID() {
        String macAddress = getMacAddress();
        String strUUID = null;

        if (macAddress == null || macAddress.length() <= 0) {
            if (!sDeviceID.isEmpty()) {
                macAddress = sDeviceID;
            } else {
                macAddress = UUID.randomUUID().toString();
            }
        }

        strUUID = UUID.nameUUIDFromBytes(macAddress.getBytes()).toString();
        return strUUID;
    }

    /**
     * Prefers a UUID built from CodeUtility.getWifiMacAddress(). If that throws, including a null
     * address failing on getBytes(), the result falls back to getUUID(). getUUID() always runs
     * first, so its cache gets filled either way.
     */
    public static String getAnotherUUID() {
        String uuid = getUUID();
        try {
            uuid = UUID.nameUUIDFromBytes(CodeUtility.getWifiMacAddress().getBytes()).toString();
        } catch (Exception ex) {
        }
        return uuid;
    }

    /**
     * Reads Build.SERIAL through reflection and returns a name-based UUID of its lower-cased text.
     * Returns "" if any step throws.
     */
    public static String getSerialID() {
        String strSerial = "";
        try {
            Class<?> c = Build.class;
            Field field = c.getField("SERIAL");
            strSerial = field.get(null).toString();
            strSerial = UUID.nameUUIDFromBytes(strSerial.toLowerCase(Locale.US).getBytes()).toString();
        } catch (Exception ex) {
        }
        return strSerial;
    }

    /**
     * Returns "AndroidPad" only when CodeUtility.isPad() is true. In every other case, including
     * an exception, it returns "AndroidPhone".
     */
    public static String getDevice() {
        String dv = "AndroidPhone";
        try {
            Context context = GSGameInstance.getSharedInstance().getContext();
            if (CodeUtility.isPad(context)) {
                dv = "AndroidPad";
            }
        } catch (Exception ex) {
        }
        return dv;
    }



    public static String getDeviceVersion() {
        String systemVer = "";
        try {
            systemVer = Build.VERSION.RELEASE;
        } catch (Exception ex) {
        }
        return systemVer;
    }

    /**
     * Builds "manufacturer model release" and then URL-encodes it, so spaces become '+'. For
     * example, "Maker X1 13" becomes "Maker+X1+13". Returns "" if formatting or encoding throws.
     */
    public static String getDeviceName() {
        String systemName = "";
        try {
            systemName = String.format("%s %s %s", Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE);
            systemName = URLEncoder.encode(systemName, "UTF-8");
        } catch (Exception ex) {
        }
        return systemName;
    }

    /**
     * The token arrives asynchronously and is stored only when the task succeeds. A failure keeps
     * the previous value, which is "" until the first success.
     */
    public static void fetchFCMPushNotifyToken() {
        try {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    if (!task.isSuccessful()) {
                        return;
                    }

                    // Get new FCM registration token
                    String token = task.getResult();

                    sPushNotifyToken = token;
                }
            });
        } catch (Exception ex) {

        }
    }

    private static String getPushNotifyToken() {
        return sPushNotifyToken;
    }

    /**
     * Returns the "enc" entry of the install-referrer values. HashMap.get gives null when the key
     * is absent, and "" is returned if the lookup throws.
     */
    private static String getEncToken() {
        String enc_value = "";
        try {
            Context context = GSGameInstance.getSharedInstance().getContext();
            HashMap<String, String> install_referrer_hash = ZenteFenInstallReferrer.getInstallReferrerValues(context);
            enc_value = install_referrer_hash.get("enc");
        } catch (Exception ex) {
        }
        return enc_value;
    }

    public static native void clearNotifyID();

    public static void setNotifyID(String notifyID) {
        sNotifyID = notifyID;
    }

    private static String getNotifyID() {
        return sNotifyID;
    }

    /**
     * Always returns an empty string.
     */
    private static String getIMEI() {
        String imei = "";
        return imei;
    }

    /**
     * On Q and later, any network with non-null capabilities counts as a connection. Earlier
     * versions need a NetworkInfo that reports connected with state CONNECTED. A null
     * ConnectivityManager throws inside the try, and the method returns false.
     */
    private static boolean checkInternetConnection() {
        boolean isConnection = false;
        Context context = GSGameInstance.getSharedInstance().getContext();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Network[] networks = cm.getAllNetworks();
                for (Network network : networks) {
                    NetworkCapabilities nc = cm.getNetworkCapabilities(network);
                    if (network != null && nc != null) {
                        isConnection = true;
                        break;
                    }
                }
            } else {
                NetworkInfo[] networkInfo = cm.getAllNetworkInfo();
                for (NetworkInfo n : networkInfo) {
                    if (n != null && n.isConnected() && n.getState() == NetworkInfo.State.CONNECTED) {
                        isConnection = true;
                        break;
                    }
                }
            }
        } catch (Exception ex) {

        }
        return isConnection;
    }

    /**
     * Delegates to GSUpdateAPK.checkIsDownloadFromGooglePlay(). Returns false if that throws.
     */
    public static boolean getIsDownloadFromGooglePlay() {
        boolean isFromGooglePlay = false;
        try {
            Context c = GSGameInstance.getSharedInstance().getContext();
            isFromGooglePlay = GSUpdateAPK.checkIsDownloadFromGooglePlay(c);
        } catch (Exception ex) {
        }
        return isFromGooglePlay;
    }

    /**
     * Reads an integer manifest metadata value; Bundle.getInt gives 0 for a missing key. Only the
     * value 1 yields true: 1 becomes the text "1", which compares equal. Only
     * NameNotFoundException is caught here.
     */
    public static boolean getEncIsDownloadFormSylelor() {
        boolean IsAPKDownloadFromSylelor = false;
        try {
            Context context = GSGameInstance.getSharedInstance().getContext();
            ApplicationInfo ai;
            ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String ENC_Value = Integer.toString(ai.metaData.getInt("IsAPKDownloadFromSylelorEnc"));
            if (ENC_Value != null && ENC_Value.compareTo("1") == 0) {
                IsAPKDownloadFromSylelor = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return IsAPKDownloadFromSylelor;
    }


    /**
     * Returns the IsThirdStore manifest integer. A missing key or an unknown package gives 0.
     */
    public static int getEncIsDownloadFromThirdStore()
    {
        int channel = 0;

        try{
            Context context = GSGameInstance.getSharedInstance().getContext();
            ApplicationInfo ai;
            ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            channel = ai.metaData.getInt("IsThirdStore");

        }catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }
 
        return channel;
    }

    /**
     * Returns Settings.Secure.ANDROID_ID. Returns "" if the lookup throws.
     */
    public static String getAndroidID() {
        String device_id = "";
        try {
            Context context = GSGameInstance.getSharedInstance().getContext();
            device_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception ex) {
        }
        return device_id;
    }

    /**
     * Returns "" when the Wi-Fi service cannot be obtained. Otherwise it uses the MAC from the
     * current connection info. If that equals the fixed address compared below, it uses
     * CodeUtility.getWifiMacAddress() instead, turning a null result into "". The returned value
     * may still be null, and callers check for that.
     */
    private static String getMacAddress() {
        String macAddress = "";
        WifiManager wifiMan;

        try {
            Context appContext = GSGameInstance.getSharedInstance().getContext().getApplicationContext();
            wifiMan = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
        } catch (Exception ex) {
            return macAddress;
        }

        if (wifiMan != null) {
            try {
                WifiInfo wifiInfo = wifiMan.getConnectionInfo();
                macAddress = wifiInfo.getMacAddress();
            } catch (Exception ex) {
            }
        }

        try {
            if (macAddress != null && macAddress.equals("02:00:00:00:00:00")) {
                macAddress = CodeUtility.getWifiMacAddress();
                if (macAddress == null) {
                    return "";
                }
            }
        } catch (Exception ex) {
        }
        return macAddress;
    }

    /**
     * Raw offset from UTC in whole hours, truncated toward zero and ignoring daylight saving. For
     * example, +5:30 (19,800,000 ms) gives "5" and -3:30 gives "-3".
     */
    private static String getTimeZoneRawZone() {
        TimeZone tz = TimeZone.getDefault();
        String offset = String.valueOf(TimeUnit.HOURS.convert(tz.getRawOffset(), TimeUnit.MILLISECONDS));
        return offset;
    }

    /**
     * Returns the SIM operator code (MCC plus MNC) from TelephonyManager. It is "" when there is
     * no manager, the code is null, or a call throws.
     */
    private static String getSimOperator() {
        String mSim = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) GSGameInstance.getSharedInstance().getContext().getSystemService(Context.TELEPHONY_SERVICE);

            String str = "";
            if (telephonyManager != null) {
                str = telephonyManager.getSimOperator();
            }
            if (str != null) {
                mSim = str;
            }
        } catch (Exception e) {
        }
        return mSim;
    }

    private static native int getNativeGameNumber();

    public static boolean getIsEmulator() {
        return sIsEmulator;
    }

    /**
     * Serialises the install-referrer map into a JSON object string. Returns "" if that fails.
     */
    public static String getInstallReferrerJson() {
        String referrer = "";
        try {
            Context context = GSGameInstance.getSharedInstance().getContext();
            HashMap<String, String> install_referrer_hash = ZenteFenInstallReferrer.getInstallReferrerValues(context);
            JSONObject jObject = new JSONObject(install_referrer_hash);
            referrer = jObject.toString();
        } catch (Exception ex) {
        }
        return referrer;
    }

    /**
     * Builds and shows the dialog directly, so call it on the UI thread with a context that can
     * host a dialog. Both positive labels lead to the same invokePlayStoreToUpdateWebView() call;
     * only the text depends on whether the Play Store is present. The dialog cannot be cancelled,
     * and the negative button only dismisses it.
     */
    public static void chectWebViewInfo() {
        Context context = GSGameInstance.getSharedInstance().getContext();
        if (WebViewVersionChecker.currentWebViewHasCTProblem()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(context.getString(R.string.zentefen_game_update_android_system_webview))
                    .setCancelable(false)
                    .setPositiveButton(WebViewVersionChecker.hasPlayStore(context) ? context.getString(R.string.zentefen_game_update_android_system_webview_google_play) : context.getString(R.string.zentefen_game_update_android_system_webview_manually), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            WebViewVersionChecker.invokePlayStoreToUpdateWebView(context);
                        }
                    })
                    .setNegativeButton(context.getString(R.string.zentefen_game_update_android_system_webview_cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }


    /**
     * Expects a String[] of package names and returns one '1' or '0' per entry, in input order.
     * For example, ["a.b", "c.d"] with only c.d installed gives "01". On Android 11 and later, the
     * installed list contains only packages visible to this app.
     */
    private static String getInstalledGamesfaGames(Object objAppsName) {
        List<String> installedPackageList = Arrays.asList((String[]) objAppsName);
        PackageManager packageManager = GSGameInstance.getSharedInstance().getContext().getPackageManager();
        List<ApplicationInfo> applicationInfoList = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        String result = "";
        for (int i = 0; i < installedPackageList.size(); i++) {
            String packageName = String.valueOf(installedPackageList.get(i));
            Boolean packageInstalled = false;
            for (ApplicationInfo app : applicationInfoList) {
                String pName = app.packageName;
                if (packageName.equals(pName)) {
                    packageInstalled = true;
                }
            }
            result += packageInstalled ? "1" : "0";
        }
        return result;
    }

    private static native int getNativeIsContainer();

    public static int getIsContainer() {
        return getNativeIsContainer();
    }

    public static int getGameNumber() {
        return getNativeGameNumber();
    }

    /**
     * true requests portrait. false requests sensor landscape, which allows either landscape
     * direction as the device turns.
     */
    public static void setOrientation(boolean isVertical) {
        Activity ac = GSGameInstance.getSharedInstance().getActivity();
        int requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        if (isVertical) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        ac.setRequestedOrientation(requestedOrientation);
    }

    /**
     * Returns the full display size in pixels as [width, height], including system decoration
     * areas, in the current orientation.
     */
    public static float[] getScreenRealSize() {
        Activity activity = GSGameInstance.getSharedInstance().getActivity();
        WindowManager windowManager = activity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();

        Point outPoint = new Point();
        display.getRealSize(outPoint);

        return new float[]{outPoint.x, outPoint.y};
    }

    /**
     * Reads the isTablet boolean resource, whose value is chosen by resource qualifiers for the
     * current configuration.
     */
    public static boolean getIsTablet() {
        Activity activity = GSGameInstance.getSharedInstance().getActivity();
        boolean isTablet = activity.getResources().getBoolean(R.bool.isTablet);
        return isTablet;
    }

    /**
     * The setting applies to every WebView in the process. It is posted to the UI thread.
     */
    public static void setWebContentsDebuggingEnabled() {
        //輸入chrome://inspect到chrome上面
        GSGameInstance.getSharedInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        });
    }

    /**
     * Reads metadata on the UI thread, then moves to a new thread for the advertising ID lookup
     * and the two requests. getAdvertisingIdInfo blocks and may not be called on the main thread.
     * Both URLs start with domain exactly as given.
     */
    public static void reportAppOpen(final String domain) {
        GSGameInstance.getSharedInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                Context context = GSGameInstance.getSharedInstance().getContext();
                String ENC_Value = "";

                try {
                    ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                    // A CustomENC of 0, or a missing key (which getInt reads as 0), leaves enc
                    // empty. Any other integer is sent as its decimal text.
                    String custom_enc = Integer.toString(ai.metaData.getInt("CustomENC"));
                    if (custom_enc != null && custom_enc.compareTo("0") != 0) {
                        ENC_Value = custom_enc;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                final String finalENC_Value = ENC_Value;

                boolean isDownloadFromSylelorEnc = getEncIsDownloadFormSylelor();

                // The metadata flag takes priority and sends "7168". Otherwise a Google Play
                // install sends "1" and anything else sends "2".
                final String apkDownloadFrom = isDownloadFromSylelorEnc ? "7168" : getIsDownloadFromGooglePlay() ? "1" : "2";

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        AdvertisingIdClient.Info adInfo = null;
                        // If the lookup fails, AD_ID is sent as "".
                        try {
                            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(GSGameInstance.getSharedInstance().getContext());
                        } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException ex) {
                        }

                        String adID = "";
                        if (adInfo != null) {
                            adID = adInfo.getId();
                        }

                        // Device name and CPU info come back URL-encoded from their getters; the
                        // other values are inserted as their getters return them. Each URL gets
                        // its own random value, and the first URL also carries RAM, Play and
                        // installer fields.
                        String URL[] = {String.format(domain + "/main/pregetdevice.php?uuid=%s&uuid2=%s&bundleID=%s&client_ver=%s&os=Android&device=%s&enc=%s&androidID=%s&rand=%d&totalRam=%d&isGooglePlay=%d&installer=%s&isApk=%s&uuidType=%s&afID=%s&cpu_info=%s&AD_ID=%s",
                                GSDeviceInfo.getUUID(),
                                GSDeviceInfo.getAnotherUUID(),
                                GSDeviceInfo.getContainerBundleID(),
                                GSDeviceInfo.getGameVersion(),
                                GSDeviceInfo.getDeviceName(),
                                finalENC_Value,
                                CodeUtility.getAndroidID(context),
                                GameRandom.getIntRandomZeroTo(10000),
                                CodeUtility.getTotalMemory_(),
                                GSUpdateAPK.checkIsDownloadFromGooglePlay(context) ? 1 : 0,
                                GSUpdateAPK.getInstallerPackageName(context),
                                apkDownloadFrom,
                                GSDeviceInfo.getUUIDType(),
                                GSAppsFlyer.s_customerID,
                                GSDeviceInfo.getCPUInfo(),
                                adID),

                                String.format(domain + "/main/preget_adID.php?uuid=%s&uuid2=%s&bundleID=%s&client_ver=%s&os=Android&device=%s&enc=%s&androidID=%s&AD_ID=%s&rand=%d&uuidType=%s&cpu_info=%s",
                                        GSDeviceInfo.getUUID(),
                                        GSDeviceInfo.getAnotherUUID(),
                                        GSDeviceInfo.getContainerBundleID(),
                                        GSDeviceInfo.getGameVersion(),
                                        GSDeviceInfo.getDeviceName(),
                                        finalENC_Value,
                                        CodeUtility.getAndroidID(context),
                                        adID,
                                        GameRandom.getIntRandomZeroTo(10000),
                                        GSDeviceInfo.getUUIDType(),
                                        GSDeviceInfo.getCPUInfo())

                        };

                        {
                            {
                                // Each request gets its own client with an 8000 ms timeout. The
                                // empty response handler ignores results, so neither request is
                                // retried or checked.
                                AsyncHttpClient client = new AsyncHttpClient();
                                client.setTimeout(8000);

                                String url = URL[0];

                                client.get(url, new AsyncHttpResponseHandler() {});
                            }

                            {
                                AsyncHttpClient client = new AsyncHttpClient();
                                client.setTimeout(8000);

                                String url = URL[1];

                                client.get(url, new AsyncHttpResponseHandler() {});
                            }
                        }
                    }
                }).start();
            }
        });
    }

    /**
     * Hashes the first signing certificate with "SHA" (SHA-1) and Base64-encodes the digest
     * without line breaks. A 20-byte digest always gives 28 characters, so the length check passes
     * on the first signature and the loop stops there. On failure the result stays "" and is
     * recomputed on the next call.
     */
    public static String getSignedKeyHash() {
        if (sSignedKeyHash.length() > 0) {
            return sSignedKeyHash;
        }

        try {
            Context context = GSGameInstance.getSharedInstance().getContext();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // 對應平台版本 9.0 以上
                Signature[] signatures;
                PackageInfo packageInfo = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(),
                                PackageManager.GET_SIGNING_CERTIFICATES);
                SigningInfo signingInfo = packageInfo.signingInfo;
                // With several signers the current APK signers are used. Otherwise the signing
                // certificate history is used, and its first entry is hashed.
                if (signingInfo.hasMultipleSigners()) {
                    signatures = signingInfo.getApkContentsSigners();
                } else {
                    signatures = signingInfo.getSigningCertificateHistory();
                }
                for (Signature signature : signatures) {


                    MessageDigest md = MessageDigest.getInstance("SHA");
                    md.update(signature.toByteArray());
                    String sign = Base64.encodeToString(md.digest(), Base64.NO_WRAP);
                    if (sign.length()>0){
                        sSignedKeyHash = sign;
                        break;
                    }
                }
            } else {
                // 對應平台版本 9.0 以下
                Signature[] signatures;
                PackageInfo packageInfo = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(),
                                PackageManager.GET_SIGNATURES);
                signatures = packageInfo.signatures;
                for (Signature signature : signatures) {
                    MessageDigest md = MessageDigest.getInstance("SHA");
                    md.update(signature.toByteArray());
                    String sign = Base64.encodeToString(md.digest(), Base64.NO_WRAP);
                    if (sign.length()>0){
                        sSignedKeyHash = sign;
                        break;
                    }
                }
            }
        } catch (Exception ex) {

        }

        return sSignedKeyHash;
    }


    /**
     * Collects every /proc/cpuinfo line that contains "Hardware". It keeps the text after the
     * "Hardware :" label, or the whole line if the pattern does not split it. The pieces are
     * joined with no separator and URL-encoded. For example, "Hardware\t: ABC 123" gives
     * "ABC+123".
     */
    public static String getCPUInfo() {
        if (sCPUInfo.length() > 0) {
            return sCPUInfo;
        }
        try {
            File cpuFile = new File("/proc/cpuinfo");
            if (cpuFile == null || !cpuFile.exists() || !cpuFile.isFile()) {
                return sCPUInfo;
            }
            BufferedReader bf = new BufferedReader(new FileReader("/proc/cpuinfo"));
            String line = "";
            StringBuilder sb = new StringBuilder();
            while ((line = bf.readLine()) != null) {
                if (line.contains("Hardware")) {
                    String strCpu[] = line.split("Hardware\\s*:\\s*");
                    if (strCpu.length > 1) {
                        sb.append(strCpu[1]);
                    } else {
                        sb.append(line);
                    }
                }
            }
            sCPUInfo = URLEncoder.encode(sb.toString(), "UTF-8");
            bf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sCPUInfo;
    }


    /**
     * Opens the system app-details settings screen for this package, posted to the UI thread.
     */
    public static void openAppSettingPage() {
        GSGameInstance.getSharedInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                Context context = GSGameInstance.getSharedInstance().getContext();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                intent.setData(uri);
                context.startActivity(intent);
            }
        });
    }

    /**
     * A labelRes of 0 means the manifest gives the label as a literal string, read from
     * nonLocalizedLabel. Otherwise the label is resolved from resources in the current locale.
     */
    public static String getAppName() {
        Context context = GSGameInstance.getSharedInstance().getContext();
        ApplicationInfo info = context.getApplicationInfo();
        int appNameId = info.labelRes;
        if (appNameId == 0) {
            return info.nonLocalizedLabel.toString();
        } else {
            return context.getString(appNameId);
        }
    }
}
