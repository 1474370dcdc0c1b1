/*
 * Request codes used for permission requests that come from native code; GSPermission turns a code
 * back into a constant to pick the permission and denial text.
 */
package com.sylelor;

/**
 * Permission request codes used when the request comes from native code
 */
public enum GSPermissionEnum
{
    NONE,
    RECORD_AUDIO,
    RECORD_AUDIO_FOR_VOICE,
    SMS_ASK,
    SMS_SDK_MIMOPAY,
    SMS_SDK_CODAPAY,
    READ_PHONE_STATE,
    WRITE_EXTERNAL_STORAGE,
    WRITE_EXTERNAL_STORAGE_GSCaptureToAlbum,
    WRITE_EXTERNAL_STORAGE_GSPicker,
    CAMERA_RECORD,
    BLUETOOTH_CONNECT,
    LAST,
    ;

    /**
     * Index past LAST, or negative, gives NONE; e.g. 12 is LAST, 13 is NONE.
     */
    public static GSPermissionEnum valueOf(int n)
    {
        GSPermissionEnum result;

        try {
            result = values()[n];
        } catch (ArrayIndexOutOfBoundsException e) {
            result = NONE;
        }

        return result;
    }
}
