package com.sylelor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zentefen.ToolBox.R;

/** The "update the game" dialog, and where this install came from. */
public class GSUpdateAPK {
    /** msg with two buttons: confirm opens url, teach opens downloadUrl. */
    public static void showNeedUpdateDialog(String msg, final String url, final String downloadUrl, final Context context) {
        new AlertDialog.Builder(context)
                .setMessage(msg)
                .setPositiveButton(R.string.zentefen_update_dialog_confirm, (dialog, which) -> open(context, url))
                .setNegativeButton(R.string.zentefen_update_dialog_teach, (dialog, which) -> open(context, downloadUrl))
                .show();
    }

    private static void open(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** True when the Play Store installed this app. */
    public static boolean checkIsDownloadFromGooglePlay(Context context) {
        return "com.android.vending".equals(getInstallerPackageName(context));
    }

    /** The installer's package name, "" when none is known. */
    public static String getInstallerPackageName(Context context) {
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return installer == null ? "" : installer;
    }
}
