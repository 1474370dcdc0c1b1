/*
 * Checks that GSAppsFlyer's start fetches the Play install referrer once, and that its parsed
 * values reach GameInstance and GSDeviceInfo. InstallReferrerClient's calls are read back from
 * messages logged under its tag. setTestReferrer sets the referrer it returns and is cleared after
 * each test. With no referrer set, the connection reports 1 and no values are kept.
 */
package com.sylelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.installreferrer.api.InstallReferrerClient;
import com.sylelor.activity.GameActivity;
import com.sylelor.activity.GameInstance;
import com.zentefen.ToolBox.ZenteFenInstallReferrer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** The Play install referrer, fetched when AppsFlyer starts, read by the game. */
@RunWith(RobolectricTestRunner.class)
public class GSInstallReferrerTest {
    @After
    public void tearDown() {
        // Cleared so a referrer set in one test does not reach the next.
        InstallReferrerClient.setTestReferrer(null);
    }

    @Test
    public void referrerFetchedAtAppsFlyerStartReachesTheGame() throws Exception {
        Robolectric.buildActivity(GameActivity.class).setup();
        // Values are percent-decoded: enc=Zx%2B9%3D reads back as Zx+9=.
        InstallReferrerClient.setTestReferrer("utm_source=google-play&utm_medium=organic&enc=Zx%2B9%3D");
        Method start = GSAppsFlyer.class.getDeclaredMethod("start", String.class, String.class);
        start.setAccessible(true);
        start.invoke(null, "devKey", "customer-1");

        // The fetch connects with code 0, reads once, then ends the connection.
        assertEquals(List.of("startConnection -> 0", "getInstallReferrer", "endConnection"), log());
        Map<String, String> values = GameInstance.getInstallReferrerValues();
        assertEquals(Map.of("utm_source", "google-play", "utm_medium", "organic", "enc", "Zx+9="), values);
        assertEquals("Zx+9=", GameInstance.getSharedInstance().getInstallReferrerEnc());
        // The same three pairs, as JSON.
        JSONObject json = new JSONObject(GSDeviceInfo.getInstallReferrerJson());
        assertEquals(3, json.length());
        assertEquals("Zx+9=", json.getString("enc"));
        // getEncToken returns the referrer's enc value.
        Method enc = GSDeviceInfo.class.getDeclaredMethod("getEncToken");
        enc.setAccessible(true);
        assertEquals("Zx+9=", enc.invoke(null));

        // Once one is stored, a later start asks no more.
        ShadowLog.clear();
        start.invoke(null, "devKey", "customer-1");
        assertEquals(List.of(), log());
    }

    @Test
    public void missingOrOddReferrerGivesNoValues() {
        Context context = Robolectric.buildActivity(GameActivity.class).setup().get();
        ShadowLog.clear();
        GSInstallReferrer.startGetInstallReferrer(context);
        // With code 1 no read is made, but the connection is still ended.
        assertEquals(List.of("startConnection -> 1", "endConnection"), log());
        assertTrue(GameInstance.getInstallReferrerValues().isEmpty());
        assertEquals("", GameInstance.getSharedInstance().getInstallReferrerEnc());
        assertEquals("{}", GSDeviceInfo.getInstallReferrerJson());

        // A part without '=' is skipped; a value keeps its own '='.
        ZenteFenInstallReferrer.setInstallReferrerString(context, "gclid&enc=a=b&utm_campaign=spring%20sale&");
        // "gclid" is dropped, the trailing '&' adds nothing, and %20 decodes to a space.
        assertEquals(Map.of("enc", "a=b", "utm_campaign", "spring sale"), GameInstance.getInstallReferrerValues());
    }

    private static List<String> log() {
        // Only this tag's messages, in the order they were logged.
        return ShadowLog.getLogsForTag("InstallReferrerClient").stream().map(l -> l.msg).collect(Collectors.toList());
    }
}
