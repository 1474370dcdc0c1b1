/*
 * Shows purchase pages in the shared web layer and carries out the purchase commands sent to it as
 * Messages. handleMessage maps msg.what to a ZenteFenMessages constant and then does one of these:
 * drives GSPurchase, passes text to the listener, opens another app, stores purchase data, or
 * loads a page and shows this view. A buy's outcome is posted to the game handler as
 * PURCHASE_GOOGLE_IAB_RESULT, and that case hands the text to the listener. onResume and onPause
 * pass the lifecycle on to the WebView.
 */
package com.sylelor.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.widget.ProgressBar;

import com.sylelor.GSOpenApp;
import com.sylelor.GSPurchase;
import com.sylelor.GSSMSReceiver;
import com.sylelor.GSWebViewBase;
import com.zentefen.ToolBox.R;

/** The purchase pop-up over the game: hidden until a page is opened in it. */
public class PurchaseLayout extends GSWebViewBase {
    /**
     * Shown or hidden only by PURCHASE_PROGRESS_SHOW.
     */
    private final ProgressBar progressBar;

    public PurchaseLayout(Context context, IGSWebViewListener listener) {
        super(context, listener, R.layout.sylelor_web_view_layout);
        // Found because the super constructor has already inflated sylelor_web_view_layout into
        // this view.
        progressBar = findViewById(R.id.sylelor_web_view_layout_progressbar);
    }

    /** Resumes the page and rechecks unfinished purchases. */
    public void onResume() {
        webView.onResume();
        GSPurchase.getInstance().onResume();
    }

    public void onPause() {
        webView.onPause();
    }

    /** Acts on the purchase messages GameActivity routes here; msg.obj carries the text. */
    public void handleMessage(Message msg) {
        switch (GameInstance.ZenteFenMessages.valueOf(msg.what)) {
            case PURCHASE_PROGRESS_SHOW:
                // Only arg1 == 1 shows the bar; any other value, such as 0 or 2, hides it.
                progressBar.setVisibility(msg.arg1 == 1 ? VISIBLE : GONE);
                break;
            case PURCHASE_GOOGLE_IAB_SETUP:
                GSPurchase.getInstance().setup();
                break;
            case PURCHASE_GOOGLE_IAB_START:
                // The receipt on success, else the error, goes back as GOOGLE_IAB_RESULT.
                String[] item = (String[]) msg.obj;
                GSPurchase.buyItem(item[0], item[1], (receipt, productId, error, purchase) ->
                        GameInstance.getSharedInstance().getHandler().obtainMessage(
                                GameInstance.ZenteFenMessages.PURCHASE_GOOGLE_IAB_RESULT.ordinal(),
                                receipt.isEmpty() ? error : receipt).sendToTarget());
                break;
            case PURCHASE_GOOGLE_IAB_RESULT:
            // These cases forward msg.obj to the listener unchanged, so it must be a String.
            case PURCHASE_JSCMD_REQUEST_DRT:
            case PURCHASE_JSCMD_SET_MONEY:
                listener.sendString((String) msg.obj);
                break;
            case PURCHASE_GOOGLE_IAB_CONSUME:
                GSPurchase.consumeItem((String) msg.obj, false);
                break;
            case PURCHASE_JSCMD_BROWSER:
                open((String) msg.obj);
                break;
            case PURCHASE_JSCMD_SMSAPP:
                // msg.obj must be a String[] of at least two entries.
                String[] sms = (String[]) msg.obj;
                GSOpenApp.openSMSApp(sms[0], sms[1]);
                break;
            case PURCHASE_JSCMD_AUTO_FETSMS:
                GSSMSReceiver.startListenSMS();
                break;
            case PURCHASE_JSCMD_DEL_PURCHASE:
                // Deleting stores null, where a web result stores its text.
                GameInstance.getSharedInstance().savePurchaseData(null);
                break;
            case PURCHASE_JSCMD_WEB_PURCHASE_RESULT:
                GameInstance.getSharedInstance().savePurchaseData((String) msg.obj);
                break;
            case PURCHASE_JSCMD_GO_PLAY:
                open("market://details?id=" + getContext().getPackageName());
                break;
            case PURCHASE_JSCMD_REDIRECT_TO_BILL_PAGE:
            case PURCHASE_OPEN_TEACHWINDOW:
                // requestFocus lets this view receive key events, so the base class's back
                // handling works while the page shows.
                webView.loadUrl((String) msg.obj);
                setVisibility(VISIBLE);
                requestFocus();
                break;
            case PURCHASE_CLOSE_POPWINDOW:
                // The page stays loaded; back presses no longer reach it, because the base class
                // acts on them only while this view is VISIBLE.
                setVisibility(GONE);
                break;
            default:
                break;
        }
    }

    private void open(String url) {
        getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
