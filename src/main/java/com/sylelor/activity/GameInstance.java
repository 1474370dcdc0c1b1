/*
 * Process-wide singleton that owns a Handler and defines the message codes sent through it; the
 * handler's callback is this object, which passes each message on to a processor that GameActivity
 * installs. It also stores purchase data in private preferences named after GSDeviceInfo's
 * container bundle id, Base64-encoded and then encrypted by GSAccount, and has helpers for a
 * payment bit mask and the install referrer's enc value.
 */
package com.sylelor.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.sylelor.GSAccount;
import com.sylelor.GSDeviceInfo;
import com.sylelor.GSGameInstance;
import com.sylelor.GSPurchase;
import com.zentefen.ToolBox.Base64Coder;
import com.zentefen.ToolBox.ZenteFenInstallReferrer;

import java.util.HashMap;

public class GameInstance implements Handler.Callback {
    private static final String TAG = "GameInstance";
    /**
     * Set by EntryActivity from a non-empty GCM_NOTIFY_ID extra; otherwise stays "".
     */
    public static String NOTIFY_ID_STRING = "";
    // static instance
    private static volatile GameInstance sharedInstance = null;
    public static final boolean DEBUG = false;
    public static final boolean DEBUG_LOG = false;

    public static final String SP_KEY_PURCHASE = "p";

    public static final int ACTIVITY_IAB_REQUEST_CODE = 0x3312002;

    /**
     * Message codes are ordinals, so inserting a constant shifts every later code.
     * ZENTEFEN_MESSAGES_NULL is the fallback.
     */
    public enum ZenteFenMessages {
        PURCHASE_PROGRESS_SHOW,
        PURCHASE_GOOGLE_IAB_SETUP,
        PURCHASE_GOOGLE_IAB_RESULT,
        PURCHASE_GOOGLE_IAB_START,
        PURCHASE_GOOGLE_IAB_CONSUME,

        PURCHASE_JSCMD_BROWSER,
        PURCHASE_JSCMD_SET_MONEY,
        PURCHASE_JSCMD_SMSAPP,
        PURCHASE_JSCMD_WEB_PURCHASE_RESULT,
        PURCHASE_JSCMD_GOOGLE_IAB,                // native purchase
        PURCHASE_JSCMD_DEL_PURCHASE,
        PURCHASE_JSCMD_CONSUME_PURCHASE,
        PURCHASE_JSCMD_GO_PLAY,
        PURCHASE_JSCMD_REDIRECT_TO_BILL_PAGE,
        PURCHASE_JSCMD_REQUEST_DRT,
        PURCHASE_JSCMD_AUTO_FETSMS,

        PURCHASE_CLOSE_POPWINDOW,
        PURCHASE_OPEN_TEACHWINDOW,

        PURCHASE_SHOW_EXIT_DIALOG,

        ZENTEFEN_MESSAGES_NULL;

        /**
         * Overloads the built-in valueOf(String) to take Message.what: 16 gives
         * PURCHASE_CLOSE_POPWINDOW, while -1 or 25 give ZENTEFEN_MESSAGES_NULL.
         */
        public static ZenteFenMessages valueOf(int ordinal) {
            ZenteFenMessages m = ZENTEFEN_MESSAGES_NULL;
            try {
                // Negative or too-large ordinals both throw here and give ZENTEFEN_MESSAGES_NULL.
                m = values()[ordinal];
            } catch (ArrayIndexOutOfBoundsException e) {

            }
            return m;
        }
    }

    /**
     * The volatile field and the second null check inside the lock let concurrent first callers
     * share one fully built instance.
     */
    public static GameInstance getSharedInstance() {
        if (null == sharedInstance) {
            synchronized (GameInstance.class) {
                if (null == sharedInstance) {
                    sharedInstance = new GameInstance();
                }
            }
        }
        return sharedInstance;
    }

    private Handler handler = null;

    public final Handler getHandler() {
        return handler;
    }

    private GameInstance() {
        // Handler(Callback) binds to the Looper of the thread that first calls getSharedInstance;
        // that thread must have a Looper, and every message is then handled on it.
        handler = new Handler(this);
    }

    public void onDestroy() {
    }

    public SharedPreferences getSharedPreferences() {
        return GSGameInstance.getSharedInstance().getContext()
                .getSharedPreferences(GSDeviceInfo.getContainerBundleID(), Context.MODE_PRIVATE);
    }

    public String loadPurchaseData() {
        SharedPreferences preferences = getSharedPreferences();
        // The stored text is decrypted by GSAccount and then Base64-decoded; any exception along
        // the way yields null.
        String p = preferences.getString(SP_KEY_PURCHASE, null);

        String ret = null;
        try {
            // setMapType is static state shared with other Base64Coder users, so it is switched on
            // only for this call and reset in finally even when decoding fails.
            Base64Coder.setMapType(true);
            String s = GSAccount.decryptString(p);
            ret = s != null ? Base64Coder.decodeString(s) : s;
        } catch (Exception ignored) {
        } finally {
            Base64Coder.setMapType(false);
        }
        Log(Log.DEBUG, String.format("loadPurchaseData : %s", ret));
        return ret;
    }

    public void savePurchaseData(String json) {
        SharedPreferences preferences = getSharedPreferences();

        // A null or empty argument stores "" instead of encrypted text.
        if (json != null && json.length() != 0) {
            String s;
            Base64Coder.setMapType(true);
            s = Base64Coder.encodeString(json);

            try {
                // If encryption fails, s becomes null, and putString with null removes the key.
                s = GSAccount.encryptString(s);
            } catch (Exception e) {
                s = null;
            }
            Base64Coder.setMapType(false);

            // commit writes synchronously on the calling thread.
            preferences.edit().putString(SP_KEY_PURCHASE, s).commit();
            Log(Log.DEBUG, String.format("savePurchaseData : %s", json));
        } else {
            preferences.edit().putString(SP_KEY_PURCHASE, "").commit();
        }

    }

    // --------------------------------------------------------------------------------------------
    // cocos 2dx mapping
    //
    private static int getPaymentBit_() {
        return getSharedInstance().getPaymentBit();
    }

    /**
     * Bit 0 (value 1) is set when GSPurchase reports V3 enabled and bit 3 (value 8) always, so the
     * result is 9 or 8.
     */
    public int getPaymentBit() {
        int bit = 0;

        // bit 0 (value 1)
        if (GSPurchase.getInstance().getV3Enable()) {
            bit |= 1;
        }
        // bit 3 (value 8)
        bit |= 1 << 3;

        return bit;
    }

    // --------------------------------------------------------------------------------------------
    // Google references here
    //

    public static HashMap<String, String> getInstallReferrerValues() {
        return ZenteFenInstallReferrer.getInstallReferrerValues(GSGameInstance.getSharedInstance().getContext());
    }

    public String getInstallReferrerEnc() {
        String ref = "";

        HashMap<String, String> values = GameInstance.getInstallReferrerValues();
        // Returns the referrer's enc value, or "" when it has none.
        if (values.get("enc") != null) {
            ref = values.get("enc");
        }

        return ref;
    }

    // --------------------------------------------------------------------------------------------
    // for android native
    //

    public static void Log(int priority, String s) {
    }

    // message processor
    private Handler.Callback messageProcessor = null;

    public void setMessageProcessor(Handler.Callback processor) {
        messageProcessor = processor;
    }

    // chain up
    @Override
    public boolean handleMessage(Message message) {
        // With no processor set, or when it throws, the exception is printed and false is
        // returned, so Handler falls back to its own empty handleMessage.
        try {
            return messageProcessor.handleMessage(message);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
