/*
 * Saves an image file into the device gallery and reports the outcome both to native code and to
 * the user. havePermission checks the write permission and requestPermission asks for it. The
 * answer arrives through onPermissionsGranted or onPermissionsDenied, and each passes a boolean on
 * to native checkPermission. saveToAlbum inserts the file through MediaStore on the UI thread,
 * then calls native nativeWriteDone and shows a toast. Every native call here is posted to the GL
 * thread, and every toast to the UI thread.
 */
package com.sylelor;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.provider.MediaStore;
import android.widget.Toast;

import com.zentefen.ToolBox.R;

import java.util.Calendar;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class GSCaptureToAlbum {

    public static boolean havePermission() {
        // From API 30 (VERSION_CODES.R) the write-storage permission is not checked and true is
        // returned; below that the grant is looked up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return true;
        }

        return EasyPermissions.hasPermissions(GSGameInstance.getSharedInstance().getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

    }

    public static void requestPermission() {
        GSGameInstance.getSharedInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = GSGameInstance.getSharedInstance().getActivity();
                String[] permission = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE };

                // When the permission is already held nothing is requested, so neither result
                // handler runs and native gets no callback.
                if (!EasyPermissions.hasPermissions(activity, permission)) {
                    // The request code is the ordinal of a GSPermissionEnum entry, so reordering
                    // that enum changes the code the result comes back with.
                    EasyPermissions.requestPermissions(activity, activity.getString(R.string.permission_write_external_storage_ask),
                            GSPermissionEnum.WRITE_EXTERNAL_STORAGE_GSCaptureToAlbum.ordinal(), permission);

                }
            }
        });

    }

    private static native void checkPermission(boolean have, Context context);


    public static void saveToAlbum(final String in_filename)
    {
        GSGameInstance.getSharedInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                Context ac = GSGameInstance.getSharedInstance().getActivity();
                try {
                    // A failing insert, or one that makes no media row (null), reports failure
                    // and returns, so the success notification after the try is skipped.
                    if (MediaStore.Images.Media.insertImage(ac.getContentResolver(), in_filename, "SylelorScreenshot_" + Calendar.getInstance().getTime(), "SylelorScreenshot") == null) {
                        notifyNativeWriteDone(false);
                        captureToast(false);
                        return;
                    }

                } catch (Exception e) {
                    notifyNativeWriteDone(false);
                    captureToast(false);
                    return;
                } catch (Throwable e) {
                    notifyNativeWriteDone(false);
                    captureToast(false);
                    throw e;
                }

                // Reached only when insertImage returned a non-null result without throwing.
                notifyNativeWriteDone(true);
                captureToast(true);

            }
        });


    }

    private static void captureToast(final boolean isSuccess) {
        GSGameInstance.getSharedInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {

                Activity ac = GSGameInstance.getSharedInstance().getActivity();

                if (isSuccess) {
                    Toast.makeText(ac, ac.getString(R.string.zentefen_option_capture_success), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ac, ac.getString(R.string.zentefen_option_capture_fail), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    private static void notifyNativeHavePermission(final boolean in_isSuccess)
    {
        GSGameInstance.getSharedInstance().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                checkPermission(in_isSuccess, GSGameInstance.getSharedInstance().getContext());
            }
        });
    }

    private static void notifyNativeWriteDone(final boolean in_isSuccess)
    {
        GSGameInstance.getSharedInstance().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeWriteDone(in_isSuccess, GSGameInstance.getSharedInstance().getContext());
            }
        });
    }

    private static native void nativeWriteDone(boolean in_isSuccess, Context in_context);

    /**
     * requestCode and perms are not checked, so any grant routed here is reported to native as
     * true.
     */
    public static void onPermissionsGranted(int requestCode, List<String> perms) {
        GSGameInstance.getSharedInstance().getActivity().onWindowFocusChanged(true);
        notifyNativeHavePermission(true);
    }

    public static void onPermissionsDenied(int requestCode, List<String> perms) {
        Activity ac = GSGameInstance.getSharedInstance().getActivity();

        ac.onWindowFocusChanged(true);
        // Check whether the user denied any permissions and checked "NEVER ASK AGAIN."
        // This will display a dialog directing them to enable the permission in app settings.
        if (EasyPermissions.somePermissionPermanentlyDenied(ac, perms)) {
            new AppSettingsDialog.Builder(ac).build().show();
        } else {
            Toast.makeText(ac, ac.getString(R.string.permission_write_external_storage_ask), Toast.LENGTH_SHORT).show();
        }

        // Native is told false after whichever of the two messages was shown.
        notifyNativeHavePermission(false);
    }
}
