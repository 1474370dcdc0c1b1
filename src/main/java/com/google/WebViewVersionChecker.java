package com.google;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.WebView;

/** Finds the system WebView builds with the certificate-transparency fault and sends the player to update them. */
public class WebViewVersionChecker {
    /** True when the current WebView is a 99.0.4844 build, the builds with the certificate-transparency fault. */
    public static boolean currentWebViewHasCTProblem() {
        PackageInfo info = WebView.getCurrentWebViewPackage();
        return info != null && info.versionName != null && info.versionName.startsWith("99.0.4844");
    }

    /** True when the Play Store (com.android.vending) is installed. */
    public static boolean hasPlayStore(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Opens the store page of the current WebView package (com.google.android.webview when none is known). */
    public static void invokePlayStoreToUpdateWebView(Context context) {
        PackageInfo info = WebView.getCurrentWebViewPackage();
        String pkg = info != null ? info.packageName : "com.google.android.webview";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
