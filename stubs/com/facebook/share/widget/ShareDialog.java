/*
 * Stand-in for the Facebook SDK's ShareDialog: the photos are handed to the Facebook app through
 * startActivityForResult with this dialog's request code, and its result comes back through
 * CallbackManager.onActivityResult.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.util.ArrayList;

public class ShareDialog {
    private static final int REQUEST_CODE = 0xface + 1;
    private final Activity activity;

    public enum Mode { AUTOMATIC }

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /** Share results go to the callback; RESULT_OK gives a Sharer.Result with the intent's "postId". */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerCallback(REQUEST_CODE, callback,
                data -> new Sharer.Result(data == null ? null : data.getStringExtra("postId")));
    }

    public void show(SharePhotoContent content, Mode mode) {
        Log.i("ShareDialog", "show " + content.photos().size() + " photos, mode " + mode);
        ArrayList<Bitmap> bitmaps = new ArrayList<>();
        for (SharePhoto photo : content.photos()) {
            bitmaps.add(photo.bitmap());
        }
        activity.startActivityForResult(new Intent("com.facebook.SHARE").putParcelableArrayListExtra("photos", bitmaps), REQUEST_CODE);
    }
}
