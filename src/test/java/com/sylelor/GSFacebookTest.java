/*
 * Drives GSFacebook's login, link share, photo share and event logging under Robolectric, and
 * checks what reaches the game and the Facebook SDK. Each Facebook request is started for a
 * result; answer() takes the next pending one and feeds it a result code and data, as the Facebook
 * app would. Game notifications go through the JavaScript bridge on the GL thread, so logs() idles
 * the GL looper before it reads messages logged under a tag. Each test starts with no current
 * access token.
 */
package com.sylelor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.facebook.AccessToken;
import com.sylelor.activity.GameActivity;

import java.io.*;
import java.util.*;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GSFacebookTest {
    /**
     * Activity.RESULT_OK is -1 and RESULT_CANCELED is 0; any other code, such as 1 below, counts
     * as neither.
     */
    private static final int OK = -1, CANCELED = 0;
    private GameActivity activity;

    @Before
    public void setUp() {
        AccessToken.setCurrentAccessToken(null);
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Drops setup logs, so assertions see only the test's own calls.
        ShadowLog.clear();
    }

    /** What the stand-in named by tag was asked, the GL thread drained first. */
    private static List<String> logs(String tag) {
        shadowOf(Cocos2dxGLSurfaceView.getGLLooper()).idle();
        List<String> msgs = new ArrayList<>();
        ShadowLog.getLogsForTag(tag).forEach(item -> msgs.add(item.msg));
        return msgs;
    }

    /** The game's events, as the engine bridge evaluated them. */
    private static void assertGameHeard(String... keys) {
        List<String> scripts = new ArrayList<>();
        for (String key : keys) {
            // The exact script the bridge evaluates for one custom event key; the keys must match
            // in number and order.
            scripts.add("(function(){var jv = {\"key\":\"" + key + "\"};GS.dispatchCustomEvent(jv.key);})();");
        }
        assertEquals(scripts, logs("Cocos2dxJavascriptJavaBridge"));
    }

    /** The Facebook app answers the last request. */
    private Intent answer(int resultCode, Intent data) {
        IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // Delivers the result to the activity for that same request intent, the way the system
        // routes an activity result.
        shadowOf(activity).receiveResult(request.intent, resultCode, data);
        return request.intent;
    }

    private static Intent token() {
        // A login answer carrying the token "tok"; callers can chain further extras onto it.
        return new Intent().putExtra(AccessToken.ACCESS_TOKEN_KEY, "tok");
    }

    @Test
    public void loginReachesGameAndEventsAreLogged() {
        GSFacebook.loginToFacebook();
        assertEquals("com.facebook.LOGIN", answer(OK, token()).getAction());
        assertGameHeard("NoitifyFBLogin");
        assertEquals("tok", GSFacebook.getFacebookToken_());
        // CB_login and CB_play are sent under Facebook's standard tutorial and level event names
        // with an empty bundle; a name like win is sent as given.
        GSFacebook.appLogEvent("CB_login");
        GSFacebook.appLogEvent("CB_play");
        GSFacebook.appLogEvent("win");
        GSFacebook.logPurchase_(30, "USD");
        assertEquals(Arrays.asList("logEvent fb_mobile_tutorial_completion Bundle[{}]", "logEvent fb_mobile_level_achieved Bundle[{}]",
                "logEvent win", "logPurchase 30 USD"), logs("AppEventsLogger"));
        GSFacebook.logoutFacebook();
        assertEquals("", GSFacebook.getFacebookToken_());
    }

    @Test
    public void shareWithoutTokenLogsInFirstThenShares() {
        // The first date lies in the past, and the token reads as empty.
        AccessToken.setCurrentAccessToken(new AccessToken("old", new Date(1000), new Date(Long.MAX_VALUE)));
        assertEquals("", GSFacebook.getFacebookToken_());
        GSFacebook.shareMessageByFB("http://x/y");
        answer(OK, token());
        // The share request follows the login answer, carrying the link as a Uri extra.
        assertEquals(Uri.parse("http://x/y"), shadowOf(activity).getNextStartedActivityForResult().intent.getParcelableExtra("link"));
        // The share took the login's place; a later login is told to the game.
        assertGameHeard();
        GSFacebook.loginToFacebook();
        answer(OK, token());
        // Data access expired: asked again, the game is not told; nor of a cancel.
        GSFacebook.loginToFacebook();
        // A data-access expiration of 1 ms after the epoch is long past, so a new login request
        // follows.
        answer(OK, token().putExtra(AccessToken.DATA_ACCESS_EXPIRATION_TIME, 1L));
        // Cancels that second request; the only event the game hears is from the earlier
        // successful login.
        answer(CANCELED, null);
        assertGameHeard("NoitifyFBLogin");
    }

    @Test
    public void photoShareOutcomesReachTheGame() throws Exception {
        AccessToken.setCurrentAccessToken(new AccessToken("tok", new Date(Long.MAX_VALUE), new Date(Long.MAX_VALUE)));
        File photo = new File(activity.getCacheDir(), "p.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // One share per result code: OK, canceled and 1, which the game hears as success, cancel
        // and error, in that order.
        for (int resultCode : new int[] { OK, CANCELED, 1 }) {
            GSFacebook.sharePhoto(photo.getPath());
            assertEquals("com.facebook.SHARE", answer(resultCode, new Intent()).getAction());
        }
        // A missing photo is told to the game, and nothing is shared.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        GSFacebook.sharePhoto(new File(activity.getCacheDir(), "none.png").getPath());
        // No share request is started for the missing photo.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertGameHeard(GSOpenApp.GS_OPEN_APP_SUCCESSFUL, GSOpenApp.GS_OPEN_APP_CANCEL, GSOpenApp.GS_OPEN_APP_ERROR,
                GSOpenApp.GS_OPEN_APP_IMAGE_NOT_FIND);
    }
}
