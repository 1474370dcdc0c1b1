package com.sylelor;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.widget.Toast;

import com.zentefen.ToolBox.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Maps GSPermissionName values to Android runtime permissions and requests them through
 * EasyPermissions. Results go back both to native code and to Java listeners.
 */
public class GSPermission
{
    /**
     * Native code passes these by ordinal, so the order must match the native side.
     */
    public enum GSPermissionName
    {
        NONE,

        /**
         * Microphone
         */
        MIC,

        /**
         * Camera
         */
        CAMERA,

        /**
         * Write to external storage
         */
        WRITE_EXTERNAL,

        /**
         * Use a feature for contact with periphery bluetooth device
         */
        BLUETOOTH_CONNECT,

        LAST,
        ;

        /**
         * Indexes out of range, negative ones included, give NONE instead of throwing.
         */
        public static GSPermissionName valueOf(int n)
        {
            GSPermissionName result;

            try
            {
                result = values()[n];
            }
            catch (ArrayIndexOutOfBoundsException e)
            {
                result = NONE;
            }

            return result;
        }
    }

    /**
     * Interface to listen the result of any permission request
     */
    public interface RequestListener
    {
        /**
         * Will implement to receive the permission request result
         * @param granted true if permission is granted otherwise false
         */
        void onResult(boolean granted);
    }

    /**
     * Structure to handle each permission request
     */
    private static class GSPermissionRequest
    {
        /**
         * Requested permission
         */
        public GSPermissionName permission;

        /**
         * Result listener while end of user interaction
         */
        public RequestListener callback;

        /**
         * Create a permission request structure with listener
         * @param permission requested GSPermissionName
         * @param callback result listener
         */
        GSPermissionRequest(GSPermissionName permission, RequestListener callback) {
            this.permission = permission;
            this.callback = callback;
        }
    }

    /**
     * Check whether the Android permission behind a GSPermissionName is granted
     * @param permission GSPermissionName index received from native code
     * @return 1 if granted or not needed on this Android version, otherwise 0
     */
    private static int getPermissionStatus(int permission)
    {
        // NONE and LAST leave the permission null, and the method returns 0.
        String androidPermission = null;
        switch (GSPermissionName.valueOf(permission))
        {
            case MIC:
                androidPermission = Manifest.permission.RECORD_AUDIO;
                break;
            case CAMERA:
                androidPermission = Manifest.permission.CAMERA;
                break;
            case WRITE_EXTERNAL:
                androidPermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                break;
            case BLUETOOTH_CONNECT:
                // BLUETOOTH_CONNECT is a runtime permission from Android 12 (API 31). On earlier
                // versions it counts as granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                {
                    androidPermission = Manifest.permission.BLUETOOTH_CONNECT;
                }
                else
                {
                    return 1;
                }
                break;
        }

        if (androidPermission != null)
        {
            String[] permissions = { androidPermission };
            return EasyPermissions.hasPermissions(
                    GSGameInstance.getSharedInstance().getContext(),
                    permissions) ? 1 : 0;
        }
        else
        {
            return 0;
        }
    }

    /**
     * Send result of request to native code
     * @param permission GSPermissionName index
     * @param result 1 if granted, -1 if denied
     */
    private static native void nativePermissionChange(int permission, int result);
    private static native void nativeRequestPermissionDone(int permission, boolean result);

    /**
     * Runs the request on the UI thread and reports the result to native code with the same index
     * it was given.
     */
    private static void toJavaRequestPermission(int permission) {

        GSGameInstance.getSharedInstance().runOnUIThread(() -> {
            requestPermission(GSPermissionName.valueOf(permission), new RequestListener()
            {
                @Override
                public void onResult(boolean granted) {
                    nativeRequestPermissionDone(permission, granted);
                }
            });
        });


    }

    /**
     * Request a permission with listener and show the system dialog if it isn't granted yet.
     * @param permission GSPermissionName
     * @param listener listener of this request
     */
    public static void requestPermission(GSPermissionName permission, RequestListener listener)
    {
        // With a null listener nothing is requested at all.
        if(listener == null)
        {
            return;
        }

        Context context = GSGameInstance.getSharedInstance().getContext();

        String androidPermission = null;
        String ASK_STR = null;

        // NONE and LAST match no case, so no dialog is shown and the listener is never called.
        switch(permission)
        {
            case MIC:
                ASK_STR = context.getString(R.string.permission_record_audio_ask);
                androidPermission = Manifest.permission.RECORD_AUDIO;
                break;
            case CAMERA:
                ASK_STR = context.getString(R.string.permission_camera_ask);
                androidPermission = Manifest.permission.CAMERA;
                break;
            case WRITE_EXTERNAL:
                ASK_STR = context.getString(R.string.permission_write_external_storage_ask);
                androidPermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                break;
            case BLUETOOTH_CONNECT:
                // Below Android 12 no runtime request is made for this permission, and the
                // listener gets true at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                {
                    ASK_STR = context.getString(R.string.permission_bluetooth_connect_ask);
                    androidPermission = Manifest.permission.BLUETOOTH_CONNECT;
                }
                else
                {
                    listener.onResult(true);
                    return;
                }
                break;
        }

        if(androidPermission != null)
        {
            String[] permissions = { androidPermission };

            if(EasyPermissions.hasPermissions(GSGameInstance.getSharedInstance().getContext(),permissions) == true)
            {
                listener.onResult(true);
            }
            else
            {
                // A random code from 0 to 999999998 ties the system callback back to this request
                // through _requestDict.
                int requestCode = new Random().nextInt(999999999);
                GSPermissionRequest request = new GSPermissionRequest(permission,listener);
                _requestDict.put(requestCode, request);

                // The context must be an Activity for this cast to succeed.
                EasyPermissions.requestPermissions((Activity)context, ASK_STR, requestCode, permissions);
            }
        }
    }

    /**
     * Called when a permission is granted
     * @param requestCode GSPermissionEnum index or the random request code from requestPermission (0 ~ 999999998)
     * @param perms granted permissions
     * @return true if the request was made by requestPermission
     */
    public static boolean onPermissionsGranted(int requestCode, List<String> perms)
    {
        GSPermissionRequest req = null;
        GSPermissionName permission = null;

        // The dictionary is checked first. Only codes it doesn't hold are read as GSPermissionEnum
        // ordinals from requests that native code started.
        req = _requestDict.get(requestCode);
        if (req != null) {
            permission = req.permission;
        }
        else
        {
            switch(GSPermissionEnum.valueOf(requestCode))
            {
                case RECORD_AUDIO:
                    case RECORD_AUDIO_FOR_VOICE:
                        permission = GSPermissionName.MIC;
                    break;

                case WRITE_EXTERNAL_STORAGE:
                    permission = GSPermissionName.WRITE_EXTERNAL;
                    break;

                case CAMERA_RECORD:
                    permission = GSPermissionName.CAMERA;
                    break;

                case BLUETOOTH_CONNECT:
                    permission = GSPermissionName.BLUETOOTH_CONNECT;
                    break;
            }
        }

        // Native code gets 1 for every mapped grant, whether the request came from Java or from
        // native code.
        if (permission != null)
        {
            nativePermissionChange(permission.ordinal(), 1);
        }

        if (req != null)
        {
            // Focus is reasserted before the listener runs. The entry is removed only after the
            // callback returns.
            GSGameInstance.getSharedInstance().getActivity().onWindowFocusChanged(true);

            req.callback.onResult(true);
            _requestDict.remove(requestCode);

            // true means this class made the request.
            return true;
        }

        return false;
    }

    /**
     * Mirrors onPermissionsGranted and reports -1 to native code. For requests made by
     * requestPermission it also calls the listener with false. It then shows the settings dialog
     * after a permanent denial, or a toast otherwise.
     */
    public static boolean onPermissionsDenied(int requestCode, List<String> perms)
    {
        Context context = GSGameInstance.getSharedInstance().getActivity();

        String tips = null;
        GSPermissionName permission = null;

        GSPermissionRequest req = _requestDict.get(requestCode);
        if (req != null)
        {
            permission = req.permission;
            switch (permission)
            {
                case MIC:
                    tips = context.getString(R.string.permission_record_audio_denied);
                    break;
                case CAMERA:
                    tips = context.getString(R.string.permission_camera_denied);
                    break;
                case WRITE_EXTERNAL:
                    tips = context.getString(R.string.permission_use_external_storage_denied);
                    break;
                case BLUETOOTH_CONNECT:
                    tips = context.getString(R.string.permission_bluetooth_connect_denied);
                    break;
            }
        }
        else
        {
            // 這個表示從 native code 來的 call Java 的權限要求
            // 透過 requestCode 來判斷是要求哪一個權限
            switch (GSPermissionEnum.valueOf(requestCode))
            {
                case RECORD_AUDIO:
                case RECORD_AUDIO_FOR_VOICE:
                    permission = GSPermissionName.MIC;
                    tips = context.getString(R.string.permission_record_audio_denied);
                    break;

                case WRITE_EXTERNAL_STORAGE:
                    permission = GSPermissionName.WRITE_EXTERNAL;
                    tips = context.getString(R.string.permission_use_external_storage_denied);
                    break;

                case CAMERA_RECORD:
                    permission = GSPermissionName.CAMERA;
                    tips = context.getString(R.string.permission_camera_denied);
                    break;

                case BLUETOOTH_CONNECT:
                    permission = GSPermissionName.BLUETOOTH_CONNECT;
                    tips = context.getString(R.string.permission_bluetooth_connect_denied);
                    break;
            }
        }

        if (permission != null)
        {
            nativePermissionChange(permission.ordinal(), -1);
        }

        // The settings dialog or toast is shown only for requests made by requestPermission.
        if (req != null)
        {
            Activity activity = GSGameInstance.getSharedInstance().getActivity();

            activity.onWindowFocusChanged(true);
            req.callback.onResult(false);
            _requestDict.remove(requestCode);

            if (EasyPermissions.somePermissionPermanentlyDenied(activity, perms))
            {
                new AppSettingsDialog.Builder(activity).build().show();
            }
            else if (tips != null)
            {
                Toast.makeText(activity, tips, Toast.LENGTH_SHORT).show();
            }

            return true;
        }

        return false;
    }

    /**
     * Help to handle the permission dialog request
     */
    private static Map<Integer, GSPermissionRequest> _requestDict = new HashMap<>();
}
