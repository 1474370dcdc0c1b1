/*
 * Checks that ZenteFenLocalNotification's onReceive posts a notification built from intent extras,
 * with the id, the sound flag and the image paths all given as strings. One notification asks for
 * sound and gives an existing PNG for all three images. The other asks for no sound and names a
 * file that does not exist. The first must use a channel whose sound is the raw notify_effect
 * resource and must carry a large icon, a big picture and the custom remote view layout; the
 * second has none of these.
 */
package com.zentefen.ToolBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZenteFenLocalNotificationTest {
    @Test
    public void soundTakesTheSoundChannelAndExistingImagesShapeTheNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File png = new File(app.getCacheDir(), "n.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A 4 by 4 bitmap saved as PNG is enough for the receiver to decode a real image from
            // the path.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // The android.resource URI form of a raw resource, built here so it can be compared with
        // the channel's sound.
        Uri effect = Uri.parse("android.resource://" + app.getPackageName() + "/" + com.zentefen.bigtwo.android.R.raw.notify_effect);
        // Each row holds the notify id, the sound flag and the image path; the second path gets a
        // suffix so that no such file exists.
        String[][] cases = {{"1", "1", png.getPath()}, {"2", "0", png.getPath() + ".missing"}};
        for (String[] c : cases) {
            new ZenteFenLocalNotification().onReceive(app, new Intent().putExtra("notify_id", c[0]).putExtra("sound", c[1])
                    .putExtra("icon_img", c[2]).putExtra("background_img", c[2]).putExtra("big_img", c[2]));
        }

        // Looked up by the notify ids given as extras, 1 and 2.
        Notification rich = shadowOf(nm).getNotification(1);
        assertEquals(effect, nm.getNotificationChannel(rich.getChannelId()).getSound());
        assertNotNull(rich.getLargeIcon());
        assertNotNull(rich.extras.get(Notification.EXTRA_PICTURE));
        assertEquals(R.layout.zentefen_gcm_remoteview, rich.contentView.getLayoutId());
        Notification plain = shadowOf(nm).getNotification(2);
        // Sound is a channel setting on this platform, so the silent notification is told apart by
        // its channel's sound.
        assertNotEquals(effect, nm.getNotificationChannel(plain.getChannelId()).getSound());
        assertNull(plain.getLargeIcon());
        assertNull(plain.extras.get(Notification.EXTRA_PICTURE));
        assertNull(plain.contentView);
    }
}
