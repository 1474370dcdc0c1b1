/*
 * Tests GSDeviceInfo under Robolectric: how the device UUID is chosen and stored, the device facts
 * it reports, the dialogs and intents its actions start, and the two reports reportAppOpen sends.
 * GSDeviceInfo's static caches are reset by reflection before each test, because statics outlive a
 * single test. Private methods are called through call(), which picks a declared method by name
 * and argument count. Stored UUIDs sit in the preferences file named after the package, URL-safe
 * Base64 encoded; store() and storedUuid() write and read them directly, bypassing GSDeviceInfo.
 */
package com.sylelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;
import com.sylelor.activity.EntryActivity;
import com.sylelor.activity.GameActivity;
import com.zentefen.ToolBox.CodeUtility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Base64;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Device identity, device facts and GSDeviceInfo's actions, called as the game calls them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GSDeviceInfoTest.ShadowDebugWebView.class)
public class GSDeviceInfoTest {
    /**
     * The package under test; it also names the preferences file and appears in the settings-page
     * URI.
     */
    private static final String PKG = "com.zentefen.bigtwo.android";
    /**
     * Fixed Wi-Fi MAC; once setMac installs it, a UUID derived from it equals nameUuid(MAC).
     */
    private static final String MAC = "a4:5e:60:c1:22:33";

    /** Records the process-wide WebView debugging switch, which Robolectric ignores. */
    @Implements(WebView.class)
    public static class ShadowDebugWebView extends ShadowWebView {
        /**
         * Boxed so that null can mean "not called"; the actions test clears it before calling, so
         * a TRUE proves that call set it.
         */
        static Boolean debugging;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean enabled) {
            debugging = enabled;
        }
    }

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Captured when the test instance is built and restored in tearDown, since the device-facts
     * test changes the default zone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        // Statics outlive a test; the Wi-Fi MAC reads null, so getUUID never falls back to the host's wlan0.
        setStatic("sUUID", "");
        // An empty sUUID and a null sUUIDType clear the cached identity, matching what store()
        // does.
        setStatic("sUUIDType", null);
        setStatic("sDeviceID", "");
        setStatic("sSignedKeyHash", "");
        // Cleared so a result cached by an earlier test cannot decide getIsEmulator.
        setStatic("sIsEmulator", false);
        setMac(null);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void launcherFingerprintBecomesTheStoredUuid() {
        // Builds the launcher activity and then the game activity, so the fingerprint lookup has
        // run and logged before any reads.
        Robolectric.buildActivity(EntryActivity.class).create();
        Robolectric.buildActivity(GameActivity.class).setup();

        // The first Fingerprinter log line has the form "getDeviceId <id>"; the expected UUID is
        // the name UUID of that id.
        String uuid = nameUuid(ShadowLog.getLogsForTag("Fingerprinter").get(0).msg.replace("getDeviceId ", ""));
        assertEquals(uuid, GSDeviceInfo.getUUID());
        assertEquals("FINGERPRINT", GSDeviceInfo.getUUIDType());
        assertEquals(uuid, storedUuid());
        assertEquals("FINGERPRINT", prefs().getString(GSDeviceInfo.SP_KEY_UUID_TYPE, null));
        // Here getMachineUUID agrees with getUUID.
        assertEquals(uuid, GSDeviceInfo.getMachineUUID());
        // CodeUtility may read the host's network interface, so the expectation follows it: the
        // MAC's name UUID when one is found, else the same UUID.
        String wlan = CodeUtility.getWifiMacAddress();
        assertEquals(wlan == null ? uuid : nameUuid(wlan), GSDeviceInfo.getAnotherUUID());
        // Build.SERIAL reads "unknown" to apps, as from Android 10 on.
        assertEquals(nameUuid("unknown"), GSDeviceInfo.getSerialID());
    }

    @Test
    public void uuidSourcesInOrderStoredMacFingerprintRandom() throws Exception {
        Robolectric.buildActivity(GameActivity.class).setup();
        setMac(MAC);
        // A non-empty sDeviceID is the value a fingerprint lookup leaves behind.
        setStatic("sDeviceID", "fingerprint-1");

        // A well-formed stored UUID is returned as is, together with its stored type.
        store("3f1d2c4b-0000-4000-8000-00000000abcd", "FINGERPRINT");
        assertEquals("3f1d2c4b-0000-4000-8000-00000000abcd", GSDeviceInfo.getUUID());
        assertEquals("FINGERPRINT", GSDeviceInfo.getUUIDType());

        // With the stored value empty, the MAC is used next, giving its name UUID and type MAC
        // even though a device id is present.
        store("", "");
        assertEquals(nameUuid(MAC), GSDeviceInfo.getUUID());
        assertEquals("MAC", GSDeviceInfo.getUUIDType());

        // With no stored value, no MAC and no device id, a random UUID is made and stored with
        // type RND; a second read returns the same value.
        store("", "");
        setMac(null);
        setStatic("sDeviceID", "");
        String random = GSDeviceInfo.getUUID();
        assertEquals("RND", prefs().getString(GSDeviceInfo.SP_KEY_UUID_TYPE, null));
        assertEquals(random, GSDeviceInfo.getUUID());
        // Without a source, two getMachineUUID calls give different values.
        assertNotEquals(GSDeviceInfo.getMachineUUID(), GSDeviceInfo.getMachineUUID());
    }

    @Test
    public void storedUuidThatMustNotBeKeptIsReplaced() throws Exception {
        setMac(MAC);
        // A stored UUID of type RND is not kept once a MAC is readable; it is replaced by the
        // MAC's name UUID, both in memory and in storage.
        store("0f607264-fc63-38a9-ab9e-13c65db7cd3c", "RND");
        Robolectric.buildActivity(GameActivity.class).setup();

        assertEquals(nameUuid(MAC), GSDeviceInfo.getUUID());
        assertEquals(nameUuid(MAC), storedUuid());
        // This is Cocos2dx's own preferences file, separate from the package's.
        SharedPreferences cocos = app.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
        assertEquals(0, cocos.getInt("AndroidFakeMacAddress", 0));
        // AndroidFakeMacAddress still reads 0 right after setup and becomes 1 only once the main
        // looper has run for 500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, cocos.getInt("AndroidFakeMacAddress", 0));

        // Only -A-Za-z0-9 may come back: anything else is dropped and the UUID derived again.
        store("3f1d2c4b 0000/4000", "MAC");
        assertEquals(nameUuid(MAC), GSDeviceInfo.getUUID());
        // The rejected value leaves an empty string in storage, not the derived MAC UUID.
        assertEquals("", prefs().getString(GSDeviceInfo.SP_KEY_UUID, null));
    }

    @Test
    public void deviceFactsMatchTheSimulatedDevice() throws Exception {
        ShadowBuild.setManufacturer("Maker");
        ShadowBuild.setModel("Model X");
        // getAndroidID later reads this secure setting back unchanged.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // Asia/Kolkata is UTC+5:30; getTimeZoneRawZone reports "5", the whole hours only.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46692");
        PackageManager pm = app.getPackageManager();
        // The Play Store's installer package, which makes getIsDownloadFromGooglePlay true.
        pm.setInstallerPackageName(PKG, "com.android.vending");
        PackageInfo own = shadowOf(pm).getInternalMutablePackageInfo(PKG);
        // Any bytes serve as the certificate here; the expected hash is computed from these same
        // bytes below.
        Signature cert = new Signature(new byte[]{0x30, 0x03, 0x02, 0x01, 0x07});
        own.signingInfo = new SigningInfo();
        shadowOf(own.signingInfo).setSignatures(new Signature[]{cert});
        // Meta-data flags: 1 reads back as true from getEncIsDownloadFormSylelor, and 3 comes back
        // as the third-store number.
        own.applicationInfo.metaData.putInt("IsAPKDownloadFromSylelorEnc", 1);
        own.applicationInfo.metaData.putInt("IsThirdStore", 3);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
        Robolectric.buildActivity(GameActivity.class).setup();

        assertEquals("AndroidPhone", GSDeviceInfo.getDevice());
        // 470 is the height, in dp, of Robolectric's default screen.
        assertEquals(470f, GSDeviceInfo.getScreenRealSize()[1], 0);
        assertEquals(Build.VERSION.RELEASE, GSDeviceInfo.getDeviceVersion());
        // Spaces become '+', so "Model X" gives Model+X; the whole name is form-encoded, which is
        // why the report test decodes it.
        assertEquals("Maker+Model+X+" + Build.VERSION.RELEASE, GSDeviceInfo.getDeviceName());
        assertEquals("大老二", GSDeviceInfo.getAppName());
        // Under the default en-US locale, getCountry gives only the language, "en", while
        // getCountryCode gives the region, "US".
        assertEquals("en", call("getCountry"));
        assertEquals("US", call("getCountryCode"));
        // Under zh-rCN, getCountry gives language and region joined, "zh_CN"; the qualifiers are
        // then set back to en-rUS.
        RuntimeEnvironment.setQualifiers("zh-rCN");
        assertEquals("zh_CN", call("getCountry"));
        RuntimeEnvironment.setQualifiers("en-rUS");
        assertEquals(true, call("checkInternetConnection"));
        assertEquals("a1b2c3d4e5f60718", GSDeviceInfo.getAndroidID());
        assertEquals("5", call("getTimeZoneRawZone"));
        assertEquals("46692", call("getSimOperator"));
        // SHA-1 of the certificate bytes, standard Base64, as getSignedKeyHash should report it.
        byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(cert.toByteArray());
        assertEquals(Base64.getEncoder().encodeToString(sha1), GSDeviceInfo.getSignedKeyHash());
        // No push token has been set, so it reads empty.
        assertEquals("", call("getPushNotifyToken"));
        assertTrue(GSDeviceInfo.getIsDownloadFromGooglePlay());
        assertTrue(GSDeviceInfo.getEncIsDownloadFormSylelor());
        assertEquals(3, GSDeviceInfo.getEncIsDownloadFromThirdStore());
        // A phone: it has a light sensor and no emulator build or telephony signs.
        assertFalse(GSDeviceInfo.getIsEmulator());
    }

    @Test
    public void actionsReachTheScreenAndTheSystem() throws Exception {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();

        // Neither a non-array argument nor a two-element array shows a dialog; the three-element
        // form of message, APK link and help link below does.
        call("needUpdateGame", "not an array");
        call("needUpdateGame", (Object) new String[]{"only a message", "https://127.0.0.1/bigtwo.apk"});
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        call("needUpdateGame", (Object) new String[]{"A new version is out", "https://127.0.0.1/bigtwo.apk", "https://127.0.0.1/teach"});
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("A new version is out", shadowOf(update).getMessage());
        // The negative button opens the third element, the help link.
        click(update, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("https://127.0.0.1/teach", shadowOf(game).getNextStartedActivity().getDataString());

        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        webView.versionName = "100.0.4896.58";
        ShadowWebView.setCurrentWebViewPackage(webView);
        GSDeviceInfo.chectWebViewInfo();
        // At WebView version 100 no new dialog appears, so the latest dialog is still the update
        // one.
        assertEquals(update, ShadowAlertDialog.getLatestAlertDialog());
        // At version 99 a dialog asks the user to update the system WebView.
        webView.versionName = "99.0.4844.58";
        GSDeviceInfo.chectWebViewInfo();
        AlertDialog check = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(game.getString(com.zentefen.ToolBox.R.string.zentefen_game_update_android_system_webview),
                shadowOf(check).getMessage());
        click(check, AlertDialog.BUTTON_POSITIVE);
        // The positive button opens the WebView package's store page through a market: URI.
        assertEquals("market://details?id=com.google.android.webview", shadowOf(game).getNextStartedActivity().getDataString());

        GSDeviceInfo.setOrientation(true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, game.getRequestedOrientation());
        GSDeviceInfo.setOrientation(false);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, game.getRequestedOrientation());

        ShadowDebugWebView.debugging = null;
        GSDeviceInfo.setWebContentsDebuggingEnabled();
        assertEquals(Boolean.TRUE, ShadowDebugWebView.debugging);

        GSDeviceInfo.openAppSettingPage();
        Intent settings = shadowOf(game).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings page is addressed with a package: URI for the app itself.
        assertEquals("package:" + PKG, settings.getDataString());

        PackageInfo mj = new PackageInfo();
        mj.packageName = "com.zentefen.mj.android";
        shadowOf(game.getPackageManager()).installPackage(mj);
        // One digit per package, in the order given, 1 when installed; only the middle package is
        // installed, hence "010".
        assertEquals("010", call("getInstalledGamesfaGames", (Object) new String[]{
                "com.zentefen.poker13.android", "com.zentefen.mj.android", "com.zentefen.sevens.android"}));
    }

    @Test
    public void reportAppOpenSendsBothReportsToTheGivenDomain() throws Exception {
        // Each query is wrapped in '&' so that any parameter, the first and last included, can be
        // matched as &name=value&.
        Map<String, String> got = new ConcurrentHashMap<>();
        // Counts down once per report; the server calls the handler on its own thread, hence the
        // concurrent map.
        CountDownLatch two = new CountDownLatch(2);
        // Port 0 lets the system pick a free port, which is read back to build the domain.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/main/", exchange -> {
            got.put(exchange.getRequestURI().getPath(), "&" + exchange.getRequestURI().getQuery() + "&");
            // A length of -1 sends the 200 with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            two.countDown();
        });
        server.start();
        try {
            app.getPackageManager().setInstallerPackageName(PKG, "com.android.vending");
            // CustomENC meta-data 77 is reported as enc=77.
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(PKG).applicationInfo.metaData.putInt("CustomENC", 77);
            Robolectric.buildActivity(GameActivity.class).setup();
            GSDeviceInfo.reportAppOpen("http://127.0.0.1:" + server.getAddress().getPort());
            // Both reports must arrive within twenty seconds.
            assertTrue(two.await(20, TimeUnit.SECONDS));
        } finally {
            // stop(0) closes the server at once, even when the assertion failed.
            server.stop(0);
        }
        // Fields both reports start with, in this order; the device name is compared decoded
        // because getQuery returns the query already decoded.
        String common = "&uuid=" + GSDeviceInfo.getUUID() + "&uuid2=" + GSDeviceInfo.getAnotherUUID() + "&bundleID=" + PKG
                + "&client_ver=17.8.0.1&os=Android&device=" + URLDecoder.decode(GSDeviceInfo.getDeviceName(), StandardCharsets.UTF_8)
                + "&enc=77&";
        String device = got.get("/main/pregetdevice.php");
        assertTrue(device, device.startsWith(common));
        // Only the device report carries the install source fields and the UUID type; RND because
        // no MAC or fingerprint was available here.
        assertTrue(device, device.contains("&isGooglePlay=1&installer=com.android.vending&isApk=1&uuidType=RND&"));
        String adId = got.get("/main/preget_adID.php");
        // The advertising id is sent empty here.
        assertTrue(adId, adId.startsWith(common) && adId.contains("&AD_ID=&"));
    }

    /**
     * The first declared method matching the name and argument count wins; overloads with the same
     * count are not told apart.
     */
    private static Object call(String name, Object... args) throws Exception {
        for (Method m : GSDeviceInfo.class.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static void setStatic(String name, Object value) throws Exception {
        Field f = GSDeviceInfo.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * A null MAC makes the Wi-Fi connection info report no address.
     */
    private void setMac(String mac) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress(mac);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences(PKG, Context.MODE_PRIVATE);
    }

    /** Stores a UUID as the game does (URL-safe Base64) and drops the cached one. */
    private void store(String uuid, String type) throws Exception {
        // Base64 of an empty string is empty, so store("", "") leaves an empty stored value.
        String encoded = Base64.getUrlEncoder().encodeToString(uuid.getBytes(StandardCharsets.UTF_8));
        prefs().edit().putString(GSDeviceInfo.SP_KEY_UUID, encoded).putString(GSDeviceInfo.SP_KEY_UUID_TYPE, type).commit();
        setStatic("sUUID", "");
        setStatic("sUUIDType", null);
    }

    private String storedUuid() {
        return new String(Base64.getUrlDecoder().decode(prefs().getString(GSDeviceInfo.SP_KEY_UUID, "")), StandardCharsets.UTF_8);
    }

    /**
     * Name-based (version 3, MD5) UUID of the string's bytes in the platform charset, the form
     * derived UUIDs take.
     */
    private static String nameUuid(String source) {
        return UUID.nameUUIDFromBytes(source.getBytes()).toString();
    }

    /**
     * Idles the main looper so the work the click posts, such as starting an activity, has run
     * before the caller checks.
     */
    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
