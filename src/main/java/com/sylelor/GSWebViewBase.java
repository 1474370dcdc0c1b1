package com.sylelor;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * The base of the game's web layers: hidden at first, a WebView with JavaScript on under the
 * layout's own views. The page calls GSWebView.sendString(msg) to hand msg to the listener.
 */
public class GSWebViewBase extends FrameLayout {
    public interface IGSWebViewListener {
        void sendString(String msg);

        void onKeyDownSwallowKeyNO();
    }

    protected final IGSWebViewListener listener;
    protected final WebView webView;

    protected GSWebViewBase(Context context, IGSWebViewListener listener, int layoutId) {
        super(context);
        this.listener = listener;
        LayoutInflater.from(context).inflate(layoutId, this);
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(this, "GSWebView");
        addView(webView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setFocusableInTouchMode(true);
        setVisibility(GONE);
    }

    /** Called by the page's script. */
    @JavascriptInterface
    public void sendString(String msg) {
        listener.sendString(msg);
    }

    /** Back while this shows: the page goes back when it can, else the listener hears it. */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() != KeyEvent.KEYCODE_BACK || getVisibility() != VISIBLE) {
            return super.dispatchKeyEvent(event);
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                listener.onKeyDownSwallowKeyNO();
            }
        }
        return true;
    }
}
