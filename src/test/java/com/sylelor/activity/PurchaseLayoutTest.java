/*
 * Drives PurchaseLayout and GameInstance's message handling under Robolectric, with
 * GSNativeMethod's native string sender replaced by a shadow that records each string. Each test
 * builds GameActivity and takes its static purchase layout and the WebView that is the layout's
 * first child. It then posts ZenteFenMessages to the GameInstance handler and idles the main
 * looper and then the GL looper, so that the handler's work, and anything passed on to the GL
 * thread, has run before the assertions. After each test the shared purchase object is destroyed
 * and the SMS listener is closed.
 */
package com.sylelor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.sylelor.GSNativeMethod;
import com.sylelor.GSPurchase;
import com.sylelor.GSSMSReceiver;
import com.sylelor.GSWebViewBase;
import com.sylelor.activity.GameInstance.ZenteFenMessages;
import com.zentefen.ToolBox.R;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PurchaseLayoutTest.ShadowGSNativeMethod.class)
public class PurchaseLayoutTest {
    /** The game's native side: records the strings handed to it. */
    @Implements(GSNativeMethod.class)
    public static class ShadowGSNativeMethod {
        /**
         * Static because the shadow's methods are static; setUp clears it before each test, and
         * the tests compare its whole contents in order.
         */
        static final List<String> sent = new ArrayList<>();

        @Implementation
        protected static void nativeSendSocketString(String msg) {
            sent.add(msg);
        }
    }

    private GameActivity game;
    private PurchaseLayout layout;
    private WebView page;

    @Before
    public void setUp() {
        ShadowGSNativeMethod.sent.clear();
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // mPurchaseLayout is a static field that is read after setup(), once GameActivity has
        // created it.
        layout = GameActivity.mPurchaseLayout;
        // The tests rely on the WebView being the layout's first child; the cast fails if the
        // child order changes.
        page = (WebView) layout.getChildAt(0);
    }

    @After
    public void tearDown() {
        // GSPurchase.getInstance() returns a shared object, so it is shut down here rather than
        // left for the next test.
        GSPurchase.getInstance().onDestroy();
        GSSMSReceiver.closeListenSMS();
    }

    /** Posts a message to GameInstance's handler as the bridge does and runs what follows on the UI and GL threads. */
    private void post(ZenteFenMessages what, int arg1, Object obj) {
        // The enum's ordinal is sent as the message's what value, so a change in the enum order
        // changes the code that is sent. arg1 carries a flag, such as 1 to show and 0 to hide the
        // progress bar, and obj carries the payload string or array.
        GameInstance.getSharedInstance().getHandler().obtainMessage(what.ordinal(), arg1, 0, obj).sendToTarget();
        // Idling the main looper runs the handler; idling the GL looper afterwards runs whatever
        // the handler passed on to that thread, such as the native sends the tests check.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Cocos2dxGLSurfaceView.getGLLooper()).idle();
    }

    private void back() {
        // A down then up pair, as a real key press gives, dispatched through the activity so that
        // the layout's back handling is reached the usual way.
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String startedUrl() {
        // Pops the next intent the activity started, so each check uses up one launch and the next
        // check sees the following one.
        return shadowOf(game).getNextStartedActivity().getDataString();
    }

    @Test
    public void teachWindowOpensBackClosesItAndPageStringReachesNative() {
        post(ZenteFenMessages.PURCHASE_OPEN_TEACHWINDOW, 0, "https://127.0.0.1/teach");
        assertEquals(View.VISIBLE, layout.getVisibility());
        assertEquals("https://127.0.0.1/teach", shadowOf(page).getLastLoadedUrl());

        // While the page has history, back goes back once inside the page and leaves the layout
        // shown; without history, back hides the layout.
        shadowOf(page).setCanGoBack(true);
        back();
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertEquals(View.VISIBLE, layout.getVisibility());
        shadowOf(page).setCanGoBack(false);
        back();
        assertEquals(View.GONE, layout.getVisibility());
        // Once the layout is hidden, it no longer consumes back, so its dispatch returns false.
        assertFalse(layout.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

        ((GSWebViewBase) shadowOf(page).getJavascriptInterface("GSWebView")).sendString("{\"cmd\":1}");
        // The string sent through the page's GSWebView JavaScript interface reaches the native
        // side only after the GL looper has run.
        shadowOf(Cocos2dxGLSurfaceView.getGLLooper()).idle();
        assertEquals(List.of("{\"cmd\":1}"), ShadowGSNativeMethod.sent);
    }

    @Test
    public void messageTableActsOnEachBranch() throws Exception {
        View progress = layout.findViewById(R.id.sylelor_web_view_layout_progressbar);
        // arg1 of 1 shows the progress bar and 0 hides it.
        post(ZenteFenMessages.PURCHASE_PROGRESS_SHOW, 1, null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        post(ZenteFenMessages.PURCHASE_PROGRESS_SHOW, 0, null);
        assertEquals(View.GONE, progress.getVisibility());

        // Both JavaScript commands forward their string payload to the native side unchanged and
        // in the order they were posted.
        post(ZenteFenMessages.PURCHASE_JSCMD_SET_MONEY, 0, "money");
        post(ZenteFenMessages.PURCHASE_JSCMD_REQUEST_DRT, 0, "drt");
        assertEquals(List.of("money", "drt"), ShadowGSNativeMethod.sent);

        post(ZenteFenMessages.PURCHASE_JSCMD_BROWSER, 0, "https://127.0.0.1/pay");
        assertEquals("https://127.0.0.1/pay", startedUrl());
        post(ZenteFenMessages.PURCHASE_JSCMD_GO_PLAY, 0, null);
        assertEquals("market://details?id=com.zentefen.bigtwo.android", startedUrl());
        // The array's first element becomes the smsto: recipient; the second element is not
        // checked here.
        post(ZenteFenMessages.PURCHASE_JSCMD_SMSAPP, 0, new String[] {"5550100", "code"});
        assertEquals("smsto:5550100", startedUrl());
        post(ZenteFenMessages.PURCHASE_JSCMD_AUTO_FETSMS, 0, null);
        // Automatic SMS fetching is checked only by one log entry under the SmsRetrieverClient
        // tag.
        assertEquals(1, ShadowLog.getLogsForTag("SmsRetrieverClient").size());

        post(ZenteFenMessages.PURCHASE_JSCMD_WEB_PURCHASE_RESULT, 0, "{\"order\":1}");
        assertEquals("{\"order\":1}", GameInstance.getSharedInstance().loadPurchaseData());
        // Deleting stores an empty string under the key rather than removing it, so the read with
        // a null default gives "".
        post(ZenteFenMessages.PURCHASE_JSCMD_DEL_PURCHASE, 0, null);
        assertEquals("", GameInstance.getSharedInstance().getSharedPreferences().getString(GameInstance.SP_KEY_PURCHASE, null));

        // An unknown product's error, then a purchase the billing service delivers, come back as results.
        ShadowGSNativeMethod.sent.clear();
        // After setup, the start request names product gem_1 and an account; the BillingClient
        // here returns no product details, so the first native string is the item-unavailable
        // message.
        post(ZenteFenMessages.PURCHASE_GOOGLE_IAB_SETUP, 0, null);
        post(ZenteFenMessages.PURCHASE_GOOGLE_IAB_START, 0, new String[] {"gem_1", "acct"});
        String json = "{\"productId\":\"gem_1\",\"purchaseToken\":\"tok\",\"purchaseState\":0}";
        // A purchase is handed straight to the helper's PurchasesUpdatedListener, as the billing
        // service would deliver it, and both loopers are then idled to pass it on.
        GSPurchase.getIabHelper().onPurchasesUpdated(BillingResult.newBuilder()
                .setResponseCode(BillingClient.BillingResponseCode.OK).build(), List.of(new Purchase(json, "sig")));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Cocos2dxGLSurfaceView.getGLLooper()).idle();
        assertEquals(2, ShadowGSNativeMethod.sent.size());
        assertEquals(game.getString(R.string.zentefen_purchase_google_item_unavailable), ShadowGSNativeMethod.sent.get(0));
        // The native side gets a JSON array of two arrays, the purchase JSON strings and their
        // signatures, each quoted as a JSON string.
        assertEquals("[[" + JSONObject.quote(json) + "],[\"sig\"]]", ShadowGSNativeMethod.sent.get(1));
        // Consuming gem_1 uses the purchase delivered above and passes its token, tok, to
        // consumeAsync, which logs it under the BillingClient tag.
        post(ZenteFenMessages.PURCHASE_GOOGLE_IAB_CONSUME, 0, "gem_1");
        List<ShadowLog.LogItem> billing = ShadowLog.getLogsForTag("BillingClient");
        assertEquals("consumeAsync tok", billing.get(billing.size() - 1).msg);
    }
}
