/*
 * Builds and posts a local notification from the broadcast's string extras. onReceive reads the
 * extras and loads the optional images. It picks the silent or sounding channel and creates it on
 * API 26 and up. It then wraps an EntryActivity launch in a PendingIntent and assembles the
 * notification with the optional large icon, big picture and custom background view. notify_id
 * serves as both the notification id and the PendingIntent request code.
 */
package com.zentefen.ToolBox;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.text.format.DateFormat;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.sylelor.activity.EntryActivity;

import java.io.File;
import java.util.Date;

/**
 * Posts the local notification that GSNotify's alarm fires. Extras: title, msg, notify_id, icon_img,
 * background_img and big_img (image file paths, used when the file exists), sound ("1" plays notify_effect).
 * A tap opens EntryActivity with GCM_NOTIFY_ID = notify_id.
 */
public class ZenteFenLocalNotification extends BroadcastReceiver {
    /**
     * Two channel ids are needed because a channel's sound cannot be changed by the app once the
     * channel exists.
     */
    static final String CHANNEL = "zentefen_local";
    static final String CHANNEL_SOUND = "zentefen_local_sound";

    @Override
    public void onReceive(Context context, Intent intent) {
        String title = intent.getStringExtra("title");
        String msg = intent.getStringExtra("msg");
        String notifyId = intent.getStringExtra("notify_id");
        // notify_id must be decimal text: "7" gives 7, while a missing or non-numeric value throws
        // NumberFormatException before anything is posted.
        int id = Integer.parseInt(notifyId);
        // Only the exact string "1" turns sound on; null or "true" stay silent.
        boolean sound = "1".equals(intent.getStringExtra("sound"));
        Bitmap icon = loadImage(intent.getStringExtra("icon_img"));
        Bitmap background = loadImage(intent.getStringExtra("background_img"));
        Bitmap big = loadImage(intent.getStringExtra("big_img"));

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The URI names the raw resource by its numeric id under this package.
        Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/"
                + com.zentefen.bigtwo.android.R.raw.notify_effect);
        // From API 26 the channel decides the sound, so a sounding notification goes to a channel with notify_effect.
        String channel = sound ? CHANNEL_SOUND : CHANNEL;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is named after the app's label; creating an existing channel again keeps
            // its sound and importance.
            NotificationChannel ch = new NotificationChannel(channel, context.getApplicationInfo().loadLabel(context.getPackageManager()),
                    NotificationManager.IMPORTANCE_DEFAULT);
            if (sound) {
                // Only the sounding channel carries notify_effect.
                ch.setSound(soundUri, new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
            }
            manager.createNotificationChannel(ch);
        }

        Intent open = new Intent(context, EntryActivity.class);
        open.putExtra("GCM_NOTIFY_ID", notifyId);
        // NEW_TASK is required because a receiver's context is not an activity; CLEAR_TOP removes
        // activities above an existing EntryActivity.
        open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The request code is the notification id, so each notify_id gets its own PendingIntent,
        // and a repeat id updates its extras. FLAG_IMMUTABLE satisfies the mutability flag
        // required from API 31.
        PendingIntent tap = PendingIntent.getActivity(context, id, open,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channel)
                .setSmallIcon(R.drawable.ic_notification_default)
                .setContentTitle(title)
                .setContentText(msg)
                .setContentIntent(tap)
                .setAutoCancel(true);
        if (sound) {
            // Sets the sound for releases below API 26, which have no channels.
            builder.setSound(soundUri);
        }
        if (icon != null) {
            builder.setLargeIcon(icon);
        }
        if (big != null) {
            // The expanded view shows the big image with msg as its summary.
            builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(big).setSummaryText(msg));
        }
        if (background != null) {
            // The background image makes a custom collapsed view; without an icon it falls back to
            // the default drawable.
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.zentefen_gcm_remoteview);
            views.setImageViewBitmap(R.id.zentefen_gcm_backgroundImage, background);
            if (icon != null) {
                views.setImageViewBitmap(R.id.zentefen_gcm_icon, icon);
            } else {
                views.setImageViewResource(R.id.zentefen_gcm_icon, R.drawable.ic_notification_default);
            }
            views.setTextViewText(R.id.zentefen_gcm_title, title);
            views.setTextViewText(R.id.zentefen_gcm_contextText, msg);
            // The time shown is when the notification is posted, in the device's 12- or 24-hour
            // format.
            views.setTextViewText(R.id.zentefen_gcm_time, DateFormat.getTimeFormat(context).format(new Date()));
            builder.setCustomContentView(views);
        }
        // Posting again with the same id replaces the earlier notification.
        manager.notify(id, builder.build());
    }

    /** The image at path, null when no path is given, the file does not exist or cannot be decoded. */
    private static Bitmap loadImage(String path) {
        // decodeFile also gives null when the file cannot be decoded.
        return path != null && new File(path).exists() ? BitmapFactory.decodeFile(path) : null;
    }
}
