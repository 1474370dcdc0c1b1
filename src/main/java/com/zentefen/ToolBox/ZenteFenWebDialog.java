/*
 * A full-screen dialog that shows a URL or an HTML string in a WebView under a title bar with a
 * close icon. Page events go first to an optional ZenteFenWebDialogClient, then the dialog shows
 * or hides its progress spinner; a load error always closes the dialog, and the chrome client
 * copies each page title into the title bar. Setters adjust title and WebView colors, title
 * visibility and the WebView layer type.
 */
package com.zentefen.ToolBox;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Method;

public class ZenteFenWebDialog extends Dialog {
    /**
     * Optional; when null, every navigated link is sent to another app through ACTION_VIEW.
     */
    private ZenteFenWebDialogClient mClient = null;

    private WebView mWebView;
    private ImageView mCrossImageView;
    private TextView mTitleTextView;
    private ProgressDialog mProgressDialog;

    public ZenteFenWebDialog(Context context, ZenteFenWebDialogClient client) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

        // Back-button cancel and the close icon both only dismiss; no callback reports either.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ZenteFenWebDialog.this.dismiss();
            }
        });

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.zentefen_webdialog_layout);

        // Views are looked up under the window's content root, which exists only after
        // setContentView.
        View view = findViewById(android.R.id.content);
        mWebView = view.findViewById(R.id.zentefen_webdialog_webview);
        mCrossImageView = view.findViewById(R.id.zentefen_webdialog_cross_imageview);
        mTitleTextView = view.findViewById(R.id.zentefen_webdialog_title_textview);

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        mWebView.setWebViewClient(new ZenteFenWebDialogWebViewClient());
        mWebView.setWebChromeClient(new ZenteFenWebDialogChromeClient());

        mCrossImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ZenteFenWebDialog.this.dismiss();
            }
        });

        mProgressDialog = new ProgressDialog(getContext());
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        mClient = client;
    }

    /**
     * A null URL is ignored and the dialog stays hidden; clearView first blanks whatever the
     * reused WebView showed before.
     */
    public void showWithUrl(String url) {
        if (url == null) {
            return;
        }

        mWebView.clearView();
        mWebView.loadUrl(url);

        show();
    }

    public void showWithContent(String html) {
        if (html == null) {
            return;
        }

        mWebView.clearView();
        // A null base URL gives the HTML no origin, so relative links and resources in it have
        // nothing to resolve against.
        mWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        show();
    }

    public void setTitleTextColor(int color, int backgroundColor){
        mTitleTextView.setTextColor(color);
        mTitleTextView.setBackgroundColor(backgroundColor);
    }

    public void setWebViewBackgroundColor(int color){
        mWebView.setBackgroundColor(color);
    }

    public void setHideTitle(boolean hidden){
        mTitleTextView.setVisibility(hidden?View.GONE:View.VISIBLE);
    }

    /**
     * Lets this dialog's WebView serve as the new window another WebView requests through
     * WebChromeClient.onCreateWindow.
     */
    public void setWebViewTransport(WebView.WebViewTransport transport) {
        transport.setWebView(mWebView);
    }

    /**
     * Calls View.setLayerType through reflection with a null Paint: true selects
     * LAYER_TYPE_HARDWARE, false LAYER_TYPE_SOFTWARE. Any reflection failure is ignored, leaving
     * the layer type unchanged.
     */
    public void setWebViewHardwareAcceleration(boolean enable){
        try {
            Class<?> viewClass = Class.forName("android.view.View");
            Method method = viewClass.getMethod("setLayerType", new Class[] { Integer.TYPE, Paint.class });

            int value = enable ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_SOFTWARE;
            method.invoke(mWebView, new Object[] { value, null });
        }
        catch (Exception e) {}
    }

    @Override
    protected void finalize() throws Throwable {
        mWebView.destroy();
        super.finalize();
    }

    private class ZenteFenWebDialogChromeClient extends WebChromeClient{
        @Override
        public void onReceivedTitle(WebView view, String title) {
            mTitleTextView.setText(title);
        }
    }

    private class ZenteFenWebDialogWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            if (mClient != null)
                mClient.onPageStarted(view, url, favicon);

            // The spinner appears on each page start and is dismissed in onPageFinished.
            mProgressDialog.show();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            if (mClient != null)
                mClient.onPageFinished(view, url);

            mProgressDialog.dismiss();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // With a client, its answer decides. Without one, every link is handed to another app
            // through ACTION_VIEW, and the WebView never follows it; a link no app takes is ignored.
            if (mClient != null) {

                return mClient.shouldOverrideUrlLoading(view, url);

            } else {
                try {
                    getContext().startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    );
                } catch (ActivityNotFoundException e) {
                }

                return true;
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (mClient != null)
                mClient.onReceivedError(view, errorCode, description, failingUrl);

            // Any load error closes the dialog after the client has been told.
            ZenteFenWebDialog.this.dismiss();
        }
    }

    /**
     * Receives each WebViewClient event before the dialog acts; its shouldOverrideUrlLoading
     * result is returned unchanged, so true stops the WebView from loading the URL.
     */
    public interface ZenteFenWebDialogClient {

        void onPageStarted(WebView view, String url, Bitmap favicon);

        void onPageFinished(WebView view, String url);

        boolean shouldOverrideUrlLoading(WebView view, String url);

        void onReceivedError(WebView view, int errorCode, String description, String failingUrl);
    }
}
