/*
 * Checks the Play Billing purchase bridge, with its three native callbacks replaced by recorders
 * for product info, finished purchases and unfinished purchases. Each test resets the bridge's
 * static instance and helper and runs its init. It then drives the bridge through its private
 * entry points by reflection and through the helper's billing listener methods. Native events
 * reach the list on the GL thread, and the billing calls themselves are read from the
 * BillingClient log tag. Receipts travel as a JSON string of two arrays, purchase data and
 * signatures, paired by index.
 */
package com.sylelor;

import static com.android.billingclient.api.BillingClient.BillingResponseCode.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.sylelor.activity.GameActivity;
import com.zentefen.ToolBox.R;

import java.lang.reflect.*;
import java.util.*;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GSPurchaseTest.Native.class)
public class GSPurchaseTest {
    static final List<String> heard = new ArrayList<>();
    private GameActivity activity;

    @Implements(GSPurchase.class)
    public static class Native {
        @Implementation
        protected static void setOldPurchaseTransaction(String receipts, String productId) {
            heard.add("old " + receipts + " " + productId);
        }

        @Implementation
        protected static void setPurchaseDone(String receipt, String productId, String errorMsg) {
            heard.add("done " + receipt + "|" + productId + "|" + errorMsg);
        }

        @Implementation
        protected static void setProductInfo(String result, int numOfResult) {
            heard.add("info " + result + " " + numOfResult);
        }
    }

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Both statics are set to null so that init builds a fresh instance and helper instead of
        // reusing the previous test's.
        for (String name : new String[] { "instance", "mHelper" }) {
            Field f = GSPurchase.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
        call("init");
        // Cleared after init so its own callbacks and logs are not counted.
        heard.clear();
        ShadowLog.clear();
    }

    @After
    public void tearDown() {
        GSPurchase.getInstance().onDestroy();
    }

    /** The engine's call of a private static method by name (names are not overloaded here). */
    private static Object call(String name, Object... args) throws Exception {
        // The first method with the name is used, and the arguments must already match its
        // parameter types, so a String[] is passed as one argument.
        for (Method m : GSPurchase.class.getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                return m.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** Drains the GL thread and checks that native code heard just these since the last check. */
    private static void assertHeard(String... events) {
        shadowOf(Cocos2dxGLSurfaceView.getGLLooper()).idle();
        assertEquals(Arrays.asList(events), heard);
        // Clearing after each check means every call covers only the events since the previous
        // one.
        heard.clear();
    }

    private String unavailable() {
        // The done event for gem1 with an empty receipt and the item-unavailable text as its
        // error.
        return "done |gem1|" + activity.getString(R.string.zentefen_purchase_google_item_unavailable);
    }

    private static String json(int n) {
        return "{\"productId\":\"gem" + n + "\",\"purchaseToken\":\"tok" + n + "\",\"purchaseState\":0}";
    }

    /** Play Billing tells the helper how the purchase flow ended. */
    private static void billingAnswers(int code, String message, int... purchases) throws Exception {
        List<Purchase> list = new ArrayList<>();
        for (int n : purchases) {
            list.add(new Purchase(json(n), "sig" + n));
        }
        // With no purchases, null is passed instead of an empty list.
        GSPurchase.getIabHelper().onPurchasesUpdated(result(code, message), list.isEmpty() ? null : list);
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    /** The receipts as native code gets them: [[data...], [signatures...]], index by index. */
    private static String receipts(int... purchases) {
        List<String> data = new ArrayList<>(), sigs = new ArrayList<>();
        for (int n : purchases) {
            // Each data string is JSON-quoted so it nests as a string inside the outer array; with
            // no purchases the result is [[],[]].
            data.add(JSONObject.quote(json(n)));
            sigs.add("\"sig" + n + "\"");
        }
        return "[[" + String.join(",", data) + "],[" + String.join(",", sigs) + "]]";
    }

    @Test
    public void productsPurchaseAndFinishGoThroughBilling() throws Exception {
        call("fetchProductInfo", new String[] { "gem1", "gem2", "gem3" }, 2);
        call("purchase", "gem1", "account1");
        billingAnswers(OK, "", 1);
        call("finishTransaction", "gem1", false);
        // The stand-in knows no product, so the flow first ends as unavailable.
        assertHeard("info [] 0", unavailable(), "done " + receipts(1) + "|gem1|");
        List<String> billing = new ArrayList<>();
        ShadowLog.getLogsForTag("BillingClient").forEach(item -> billing.add(item.msg));
        // With a limit of 2, only gem1 and gem2 are queried. The purchase queries gem1 again, and
        // finishing it consumes its token tok1.
        assertEquals(Arrays.asList("queryProductDetailsAsync gem1 gem2", "queryProductDetailsAsync gem1", "consumeAsync tok1"), billing);
        // Form-URL encoding: the space becomes + and = becomes %3D.
        assertEquals("signedData=a+b&signature=x%3Dy", GSPurchase.generateIabPurchase("a b", "x=y"));
    }

    @Test
    public void billingAnswersReachNativeWithTheirMessages() throws Exception {
        call("purchase", "gem1", "account1");
        // USER_CANCELED gives the cancel text and OK without purchases adds nothing. ERROR appends
        // its code in brackets, as in Timeout[6], and SERVICE_DISCONNECTED leaves a single space
        // as the message.
        billingAnswers(USER_CANCELED, "");
        billingAnswers(OK, "");
        billingAnswers(ERROR, "Timeout");
        billingAnswers(SERVICE_DISCONNECTED, "");
        assertHeard(unavailable(),
                "done |gem1|" + activity.getString(R.string.zentefen_purchase_google_cancel), "done |gem1|Timeout[6]", "done |gem1| ");
        // After these answers, the latest alert is still showing and carries the not-logged-in
        // message.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.zentefen_purchase_not_login_google_alert_message), shadowOf(dialog).getMessage());
    }

    @Test
    public void unfinishedPurchasesAreSentPairedUntilConsumed() throws Exception {
        call("purchase", "gem1", "account1");
        billingAnswers(OK, "", 1);
        // Each purchase is reported with the product id of the pending request, gem1, even though
        // the second purchase's data names gem2.
        billingAnswers(OK, "", 2);
        assertHeard(unavailable(), "done " + receipts(1) + "|gem1|", "done " + receipts(2) + "|gem1|");
        GSPurchase.getInstance().onResume();
        // On resume, all unconsumed purchases are sent together in one paired receipt string.
        assertHeard("old " + receipts(1, 2) + " gem1");
        // Play consumes what is finished: the rest is sent again, nothing once all are.
        call("finishTransaction", "gem2", false);
        // Consuming tok2 removes that purchase, so the next check sends only purchase 1.
        GSPurchase.getIabHelper().onConsumeResponse(result(OK, ""), "tok2");
        GSPurchase.checkPurchase();
        assertHeard("old " + receipts(1) + " gem1");
        GSPurchase.getIabHelper().onConsumeResponse(result(OK, ""), "tok1");
        // With both purchases consumed, nothing is sent.
        GSPurchase.getInstance().onResume();
        assertHeard();
        assertEquals(receipts(), call("generatePurchaseArray", Collections.emptyList()).toString());
    }
}
