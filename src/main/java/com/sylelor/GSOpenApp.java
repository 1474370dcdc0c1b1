/*
 * Launches other apps from the game and shares text or an image with them. The per-app helpers
 * scan the installed packages for one package name and, when it is found, post a launch to the UI
 * thread or hand off to the generic image share; their boolean result comes back at once, so true
 * only means a launch was queued. Image sharing runs share, then goShare, which copies the file at
 * the static mSavePath to one fixed temp file, exposes it through a FileProvider URI and opens a
 * chooser with SHARE_IMAGE_REQUEST_CODE. onActivityResult deletes that temp file when the same
 * code returns, and onPermissionsGranted retries goShare with the last stored path.
 */
package com.sylelor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Telephony;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.zentefen.ToolBox.R;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class GSOpenApp
{
    private static String TAG = "GS_OPEN_APP_TAG";
    /**
     * Passed to startActivityForResult in goShare and matched in onActivityResult, so both must
     * see the same value for the temp image to be cleaned up.
     */
    public static int SHARE_IMAGE_REQUEST_CODE = 22942814;

    public static String GS_OPEN_APP_SUCCESSFUL = "GS_OPEN_APP_SUCCESSFUL";
    public static String GS_OPEN_APP_CANCEL = "GS_OPEN_APP_CANCEL";
    public static String GS_OPEN_APP_ERROR = "GS_OPEN_APP_ERROR";
    public static String GS_OPEN_APP_IMAGE_NOT_FIND = "GS_OPEN_APP_IMAGE_NOT_FIND";

    /**
     * Collects every installed package name into a set and tests one name, so the answer depends
     * on which packages the platform lets this app see.
     */
    private static boolean isWhatAppInstalled()
    {
        final Activity mainActivity = GSGameInstance.getSharedInstance().getActivity();
        int flags = PackageManager.GET_META_DATA;
        List<ApplicationInfo> packages = mainActivity.getPackageManager().getInstalledApplications(flags);

        Set<String> set = new HashSet<>();
        for (ApplicationInfo applicationInfo : packages)
        {
            set.add(applicationInfo.packageName);
        }

        return set.contains("com.whatsapp");
    }

    /**
     * The install check runs on the caller's thread, while the send intent is posted to the UI
     * thread; an exception from startActivity is only printed, so the caller still gets true.
     */
    private static boolean shareMessageByWhatsapp(final String message)
    {
        final Activity mainActivity = GSGameInstance.getSharedInstance().getActivity();

        boolean is_whatsapp_installed = isWhatAppInstalled();

        if(is_whatsapp_installed)
        {
            GSGameInstance.getSharedInstance().runOnUIThread(new Runnable()
            {
                public void run()
                {
                    try
                    {
                        Intent i = new Intent(Intent.ACTION_SEND);
                        // Setting the package sends the text straight to that app instead of
                        // showing a chooser.
                        i.setPackage("com.whatsapp");
                        i.setType("text/plain");
                        i.putExtra(Intent.EXTRA_TEXT, message);
                        mainActivity.startActivity(i);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }

        return is_whatsapp_installed;
    }

    /**
     * The install check only gates the share: share opens the generic chooser, not an intent aimed
     * at that app.
     */
    private static boolean sharePhotoByWhatsapp(String image_path)
    {

        boolean is_whatsapp_installed = isWhatAppInstalled();

        if (is_whatsapp_installed)
        {
            share(image_path);
        }

        return is_whatsapp_installed;
    }

    /**
     * Same scan as isWhatAppInstalled, testing a different package name.
     */
    private static boolean isLineInstalled()
    {
        final Activity mainActivity = GSGameInstance.getSharedInstance().getActivity();
        int flags = PackageManager.GET_META_DATA;
        List<ApplicationInfo> packages = mainActivity.getPackageManager().getInstalledApplications(flags);

        Set<String> set = new HashSet<>();
        for (ApplicationInfo applicationInfo : packages)
        {
            set.add(applicationInfo.packageName);
        }

        return set.contains("jp.naver.line.android");
    }

    private static boolean shareMessageByLine(final String message)
    {
        final Activity mainActivity = GSGameInstance.getSharedInstance().getActivity();

        boolean is_line_installed = isLineInstalled();

        if (is_line_installed)
        {
            GSGameInstance.getSharedInstance().runOnUIThread(new Runnable()
            {
                public void run()
                {
                    // The message is URI-encoded so it survives as one path segment, e.g. "a b/c"
                    // becomes "a%20b%2Fc".
                    String uriString = String.format("line://msg/text/%s", Uri.encode(message));

                    Intent lineData = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
                    mainActivity.startActivity(lineData);
                }
            });
        }

        return is_line_installed;
    }

    private static boolean sharePhotoByLine(String image_path)
    {
        boolean is_line_installed = isLineInstalled();

        if (is_line_installed)
        {
            share(image_path);
        }

        return is_line_installed;
    }

    /**
     * Opens the fixed account handle through the app's URI scheme, only when the package check
     * passes.
     */
    private static boolean openLineOfficialAccount()
    {
        final Activity mainActivity = GSGameInstance.getSharedInstance().getActivity();

        boolean is_line_installed = isLineInstalled();

        if (is_line_installed)
        {
            GSGameInstance.getSharedInstance().runOnUIThread(new Runnable()
            {
                public void run()
                {
                    Intent lineIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("line://ti/p/" + "@demostudio"));
                    mainActivity.startActivity(lineIntent);
                }
            });
        }

        return is_line_installed;
    }

    private static boolean isInstagramInstalled()
    {
        final Activity mainActivity = GSGameInstance.getSharedInstance().getActivity();
        int flags = PackageManager.GET_META_DATA;
        List<ApplicationInfo> packages = mainActivity.getPackageManager().getInstalledApplications(flags);

        Set<String> set = new HashSet<>();
        for (ApplicationInfo applicationInfo : packages)
        {
            set.add(applicationInfo.packageName);
        }

        return set.contains("com.instagram.android");
    }

    /**
     * Like the other photo helpers, only the install check is specific; the image goes through the
     * generic chooser.
     */
    private static boolean sharePhotoByInstagram(String image_path)
    {
        boolean is_instagram_installed = isInstagramInstalled();

        if (is_instagram_installed)
        {
            share(image_path);
        }

        return is_instagram_installed;
    }

    /**
     * With empty arguments the URI is just "smsto:" and the composer opens with no recipient and
     * no text.
     */
    private static void openSMSApp()
    {
        openSMSApp("", "");
    }

    /**
     * Tries an SMS compose intent first. If no activity handles it, falls back to a plain-text
     * share aimed at the default SMS app when there is one, and shows a "not supported" dialog if
     * that also finds no handler. Any other exception shows the same dialog.
     */
    public static void openSMSApp(final String receiver, final String body)
    {
        GSGameInstance.getSharedInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                Activity mainActivity = GSGameInstance.getSharedInstance().getActivity();
                try {
                    // Locale.ENGLISH keeps the formatting independent of the device locale, e.g.
                    // receiver "12345" gives "smsto:12345".
                    String urlString = String.format(Locale.ENGLISH, "smsto:%s", receiver);
                    Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(urlString));

                    smsIntent.putExtra("sms_body", body).putExtra("compose_mode", true);

                    mainActivity.startActivity(smsIntent);

                } catch (ActivityNotFoundException ex) {
                    // When this is null the share intent below stays unrestricted, so any app that
                    // takes plain text can receive it.
                    final String defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(mainActivity);

                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, body);

                    if (defaultSmsPackage != null) {
                        shareIntent.setPackage(defaultSmsPackage);
                    }

                    try {
                        mainActivity.startActivity(shareIntent);
                    } catch (ActivityNotFoundException e) {
                        // No app takes a plain-text share either: the same "not supported" dialog.
                        new AlertDialog.Builder(mainActivity)
                                .setMessage(mainActivity.getString(R.string.zentefen_purchase_sms_not_support))
                                .setNegativeButton(mainActivity.getString(android.R.string.ok), null).show();
                    }
                }
                catch(Exception e)
                {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(mainActivity);
                    dialog.setMessage(mainActivity.getString(R.string.zentefen_purchase_sms_not_support));
                    dialog.setNegativeButton(mainActivity.getString(android.R.string.ok), null);
                    dialog.show();
                }
            }
        });
    }

    /**
     * Shared between share, goShare and onPermissionsGranted. goShare reads it later on the UI
     * thread, so a second share call before that runnable runs replaces the path for both shares.
     */
    private static String mSavePath = "";
    public static void share(String path)
    {
        mSavePath = path;
        goShare();
    }

    public static void goShare()
    {
        // Everything runs on the UI thread; any failure (missing source file, copy error, provider
        // mismatch) is caught and only logged, so callers get no signal.
        GSGameInstance.getSharedInstance().runOnUIThread(new Runnable()
        {
            public void run()
            {
                try
                {
                    Context context = GSGameInstance.getSharedInstance().getContext();
                    Activity mainActivity = GSGameInstance.getSharedInstance().getActivity();

                    // Copy the image into the app's temp folder so it can be shared through the provider
                    String path = mainActivity.getFilesDir().getAbsolutePath();
                    // Lives under the app's private files directory and is created on demand; the
                    // provider's path configuration has to cover this folder for getUriForFile to
                    // succeed.
                    File temp_image_dir = new File(path+"/temp_images/");
                    if(!temp_image_dir.exists())
                    {
                        temp_image_dir.mkdirs();
                    }
                    // Fixed name, so each share overwrites the previous copy, and onActivityResult
                    // rebuilds this exact path to delete it.
                    File temp_image = new File(temp_image_dir,"my_images.jpg");

                    File file = new File(mSavePath);
                    GSFileUtility.copy(file,temp_image);


                    // The authority is the package name plus ".provider"; if no matching
                    // FileProvider is declared, getUriForFile throws and the catch below logs it.
                    Uri bmpUri = FileProvider.getUriForFile(context, mainActivity.getPackageName() + ".provider", temp_image);
                    if (bmpUri != null) {
                        // Construct a ShareIntent with link to image
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/png");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                        // The read grant lets the chosen app open the content URI. Starting the
                        // chooser for a result makes onActivityResult run with
                        // SHARE_IMAGE_REQUEST_CODE afterwards, which removes the temp copy.
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // Launch sharing dialog for image

                        mainActivity.startActivityForResult(Intent.createChooser(shareIntent, context.getResources().getString(R.string.gsopenapp_select_app)),SHARE_IMAGE_REQUEST_CODE);
                    }
                }
                catch (Exception e)
                {
                    Log.d(TAG, e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Unlike the other launches, this runs on the caller's thread and starts the chooser from the
     * context rather than the activity.
     */
    public static void shareMessageByOptions(String message)
    {
        Context context = GSGameInstance.getSharedInstance().getContext();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT,message);
        intent.setType("text/plain");
        context.startActivity(Intent.createChooser(intent,context.getResources().getString(R.string.gsopenapp_select_app)));
    }

    /**
     * requestCode and perms are ignored: any grant routed here restores window focus and retries
     * the share with the path last stored in mSavePath.
     */
    public static void onPermissionsGranted(int requestCode, List<String> perms)
    {
        GSGameInstance.getSharedInstance().getActivity().onWindowFocusChanged(true);
        goShare();
    }

    /**
     * A permanently denied permission can no longer be asked for in a dialog, so the user is sent
     * to the app settings screen instead of getting the toast.
     */
    public static void onPermissionsDenied(int requestCode, List<String> perms)
    {
        Activity mainActivity = GSGameInstance.getSharedInstance().getActivity();
        mainActivity.onWindowFocusChanged(true);
        if (EasyPermissions.somePermissionPermanentlyDenied(mainActivity, perms))
        {
            new AppSettingsDialog.Builder(mainActivity).build().show();
            return;
        }

        Toast.makeText(mainActivity, mainActivity.getString(R.string.permission_share_photo_denied), Toast.LENGTH_SHORT).show();
    }

    /**
     * Reacts to the share code whatever resultCode is, so the temp copy is deleted whether the
     * share finished or was cancelled. The path rebuilt here from the context's files directory
     * has to match the one goShare builds from the activity.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Context context = GSGameInstance.getSharedInstance().getContext();
        if (requestCode == SHARE_IMAGE_REQUEST_CODE)
        {
            try{
                String path = context.getFilesDir().getAbsolutePath();
                File temp_image = new File(path+"/temp_images/my_images.jpg");

                if (temp_image.exists())
                {
                    GSFileUtility.deleteFileByUri(Uri.fromFile(temp_image));
                }
            }
            catch (Exception e)
            {
                Log.d(TAG, e.getLocalizedMessage());
            }
        }
    }
}
