package com.sylelor;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.sylelor.activity.GSJSNativeMethod;
import com.zentefen.ToolBox.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * The game view's context menu: an image from the album or the camera, copied into the app's files,
 * its path handed to the game under GS_PICKERS_IMAGE_PATH.
 */
public class GSPickers {
    private static final String TAG = "GSPickers";
    public static String GS_PICKERS_IMAGE_PATH = "GS_PICKERS_IMAGE_PATH";

    /** Must differ from every other request code the activity's onActivityResult hands round. */
    private static final int PICK_IMAGE_REQUEST_CODE = 22942815;
    private static final int CAPTURE_IMAGE_REQUEST_CODE = 22942816;

    public static void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        GSGameInstance.getSharedInstance().getActivity().getMenuInflater().inflate(R.menu.zentefen_upload_source_menu, menu);
    }

    /** True for the album and camera items; the camera asks first for the permissions it lacks. */
    public static boolean onContextItemSelected(MenuItem item) {
        Activity activity = GSGameInstance.getSharedInstance().getActivity();
        if (item.getItemId() == R.id.zentefen_option_upload_source_album) {
            activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE_REQUEST_CODE);
            return true;
        }
        if (item.getItemId() == R.id.zentefen_option_upload_source_camera) {
            String[] lacking = lackingPermissions(activity);
            if (lacking.length == 0) {
                startCapture(activity);
            } else {
                EasyPermissions.requestPermissions(activity, activity.getString(R.string.permission_camera_ask),
                        GSPermissionEnum.WRITE_EXTERNAL_STORAGE_GSPicker.ordinal(), lacking);
            }
            return true;
        }
        return false;
    }

    /** CAMERA, and below Android 10 WRITE_EXTERNAL_STORAGE, where the app does not hold them yet. */
    private static String[] lackingPermissions(Activity activity) {
        List<String> lacking = new ArrayList<>();
        if (!EasyPermissions.hasPermissions(activity, Manifest.permission.CAMERA)) {
            lacking.add(Manifest.permission.CAMERA);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                && !EasyPermissions.hasPermissions(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            lacking.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return lacking.toArray(new String[0]);
    }

    /** The camera writes straight into files/temp_images/, which the app's FileProvider shares. */
    private static void startCapture(Activity activity) {
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", imageFile("gspickers_camera.jpg"));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, CAPTURE_IMAGE_REQUEST_CODE);
    }

    private static File imageFile(String name) {
        File dir = new File(GSGameInstance.getSharedInstance().getContext().getFilesDir(), "temp_images");
        dir.mkdirs();
        return new File(dir, name);
    }

    /** Goes on to the capture once nothing is lacking. */
    public static void onPermissionsGranted(int requestCode, List<String> perms) {
        Activity activity = GSGameInstance.getSharedInstance().getActivity();
        activity.onWindowFocusChanged(true);
        if (lackingPermissions(activity).length == 0) {
            startCapture(activity);
        }
    }

    /** After a permanent denial the app's settings are offered; otherwise a toast says why. */
    public static void onPermissionsDenied(int requestCode, List<String> perms) {
        Activity activity = GSGameInstance.getSharedInstance().getActivity();
        activity.onWindowFocusChanged(true);
        if (EasyPermissions.somePermissionPermanentlyDenied(activity, perms)) {
            new AppSettingsDialog.Builder(activity).build().show();
        } else {
            Toast.makeText(activity, activity.getString(R.string.permission_camera_denied), Toast.LENGTH_SHORT).show();
        }
    }

    /** A picked image is copied into the app's files; a taken one is there already. Other codes are left alone. */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK
                || (requestCode != PICK_IMAGE_REQUEST_CODE && requestCode != CAPTURE_IMAGE_REQUEST_CODE)) {
            return;
        }
        try {
            File file = imageFile("gspickers_camera.jpg");
            if (requestCode == PICK_IMAGE_REQUEST_CODE) {
                file = imageFile("gspickers_album.jpg");
                GSFileUtility.copy(GSGameInstance.getSharedInstance().getContext().getContentResolver().openInputStream(data.getData()), file);
            }
            final String path = file.getAbsolutePath();
            GSGameInstance.getSharedInstance().runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    GSJSNativeMethod.postNotificationMessageWithValue(GS_PICKERS_IMAGE_PATH, path);
                }
            });
        } catch (Exception e) {
            Log.d(TAG, "onActivityResult", e);
        }
    }
}
