/*
 * Stand-in for the Facebook SDK's MessageDialog: a link is handed to Messenger through startActivityForResult with
 * this dialog's request code (no callback is registered for it).
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.share.model.ShareLinkContent;

public class MessageDialog {
    private static final int REQUEST_CODE = 0xface + 2;
    private final Activity activity;

    public MessageDialog(Activity activity) {
        this.activity = activity;
    }

    /** Messenger takes link content only. */
    public static boolean canShow(Class<?> contentType) {
        return contentType == ShareLinkContent.class;
    }

    public void show(ShareLinkContent content) {
        Log.i("MessageDialog", "show " + content.contentUrl());
        activity.startActivityForResult(new Intent("com.facebook.MESSAGE").putExtra("link", content.contentUrl()), REQUEST_CODE);
    }
}
