package com.sylelor;

import android.widget.TextView;

import com.zentefen.ToolBox.R;

/** The game's own web layer over the game view, on the game's context. */
public class GSWebView extends GSWebViewBase {
    public GSWebView(IGSWebViewListener listener) {
        super(GSGameInstance.getSharedInstance().getContext(), listener, R.layout.sylelor_cocos2d_web_layout);
    }

    public void addMenuDummyTextView() {
        TextView dummy = new TextView(getContext());
        dummy.setVisibility(INVISIBLE);
        addView(dummy);
    }

    public void onDestroy() {
        removeView(webView);
        webView.destroy();
    }
}
