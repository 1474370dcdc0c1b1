/*
 * Switches device audio into voice-chat routing and keeps the output following headset changes. It
 * also sets up the vivox-sdk native library and checks the microphone permission. init loads the
 * library and saves the current audio mode and speakerphone state. prepareAudio enters
 * communication mode and routes to Bluetooth SCO, a wired headset or the speaker, and closeAudio
 * restores the saved state. Two receivers registered at runtime update s_isWiredConnected and
 * s_isBluetoothConnected. prepareAudio and every headset event apply one rule: the speakerphone is
 * on only when neither headset is connected. Permission results reach native code on the GL thread
 * through notifyNativeHavePermission.
 */
package com.sylelor;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.widget.Toast;

import com.zentefen.ToolBox.R;
import com.vivox.sdk.JniHelpers;

import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class GSVoiceChat {
    static private BroadcastReceiver wiredHeadsetReceiver;
    static private boolean s_isWiredConnected = false;

    static private BroadcastReceiver bluetoothHeadsetReceiver;
    static private boolean s_isBluetoothConnected = false;
    /**
     * Saved by init and restored by closeAudio. If init never ran they stay 0 (MODE_NORMAL) and
     * false.
     */
    static private int s_audioMode;
    static private boolean s_isSpeaker = false;

    static private boolean s_supportVivox = false;

    static public void init() {
        try {
            // Any exception from loading the library leaves voice chat reported as unsupported
            // through getSupportVoiceChat.
            s_supportVivox = JniHelpers.init(GSGameInstance.getSharedInstance().getContext(), null, new String[]{"vivox-sdk",});
        }
        catch (Exception e) {
            s_supportVivox = false;
        }

        AudioManager audioManager = (AudioManager) GSGameInstance.getSharedInstance().getContext().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null ) {
            s_audioMode = audioManager.getMode();
            s_isSpeaker = audioManager.isSpeakerphoneOn();
        }
    }

    static private void prepareAudio() {
        GSGameInstance.getSharedInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                AudioManager audioManager = (AudioManager) GSGameInstance.getSharedInstance().getContext().getSystemService(Context.AUDIO_SERVICE);
                if (audioManager != null ) {
                    // Communication mode comes first, so the SCO and speakerphone changes below
                    // apply to call-style audio.
                    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);

                    // register BT headset broadcast
                    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    if (bluetoothAdapter != null) {
                        try {
                            // If this throws, for example for lack of a Bluetooth permission, the
                            // flag is reset and the Bluetooth receiver is never registered.
                            int connectionState = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);
                            s_isBluetoothConnected = connectionState==BluetoothProfile.STATE_CONNECTED;
                            if (s_isBluetoothConnected) {
                                audioManager.startBluetoothSco();
                                audioManager.setBluetoothScoOn(true);
                            }
                            registerForBluetoothHeadsetIntentBroadcast();
                        }
                        catch (Exception e) {
                            s_isBluetoothConnected = false;
                        }
                    }
                    // With a wired headset unplugged and Bluetooth connected, this gives false, so
                    // the speaker stays off.
                    audioManager.setSpeakerphoneOn(!s_isWiredConnected && !s_isBluetoothConnected);
                }
                // ACTION_HEADSET_PLUG is a sticky broadcast, so registering delivers the current
                // plug state at once and corrects the speaker choice made above.
                registerForWiredHeadsetIntentBroadcast();
            }
        });
    }

    static private void closeAudio() {
        GSGameInstance.getSharedInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Receivers are removed first, so no headset event can re-route audio after the
                // saved state is restored.
                unregisterForWiredHeadsetIntentBroadcast();
                unregisterForBluetoothHeadsetIntentBroadcast();

                AudioManager audioManager = (AudioManager) GSGameInstance.getSharedInstance().getContext().getSystemService(Context.AUDIO_SERVICE);
                if (audioManager != null ) {
                    audioManager.setMode(s_audioMode);
                    audioManager.setSpeakerphoneOn(s_isSpeaker);
                    // SCO is stopped only when the flag shows this class started it.
                    if (s_isBluetoothConnected) {
                        audioManager.setBluetoothScoOn(false);
                        audioManager.stopBluetoothSco();
                        s_isBluetoothConnected = false;
                    }
                }
            }
        });
    }

    static private void registerForWiredHeadsetIntentBroadcast() {

        if (wiredHeadsetReceiver != null) {
            return;
        }
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        wiredHeadsetReceiver = new BroadcastReceiver() {
            private static final int STATE_UNPLUGGED = 0;
            private static final int STATE_PLUGGED = 1;

            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing state extra counts as unplugged.
                s_isWiredConnected = intent.getIntExtra("state", STATE_UNPLUGGED)==STATE_PLUGGED;
                AudioManager audioManager = (AudioManager) GSGameInstance.getSharedInstance().getContext().getSystemService(Context.AUDIO_SERVICE);
                if (audioManager != null )
                    audioManager.setSpeakerphoneOn(!s_isWiredConnected && !s_isBluetoothConnected);
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            GSGameInstance.getSharedInstance().getContext().registerReceiver(
                    wiredHeadsetReceiver, intentFilter,
                    android.content.Context.RECEIVER_NOT_EXPORTED);
        }
        else
            GSGameInstance.getSharedInstance().getContext().registerReceiver(wiredHeadsetReceiver, intentFilter);
    }

    static private void unregisterForWiredHeadsetIntentBroadcast() {
        if (wiredHeadsetReceiver != null) {
            GSGameInstance.getSharedInstance().getContext().unregisterReceiver(wiredHeadsetReceiver);
            wiredHeadsetReceiver = null;
        }
    }

    static private void registerForBluetoothHeadsetIntentBroadcast() {

        if (bluetoothHeadsetReceiver != null) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
        bluetoothHeadsetReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                AudioManager audioManager = (AudioManager) GSGameInstance.getSharedInstance().getContext().getSystemService(Context.AUDIO_SERVICE);
                if (audioManager == null) {
                    return;
                }

                // Both actions report their state under EXTRA_STATE. The -1 default matches
                // neither branch, so the event is ignored.
                int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
                // The flag check stops repeated connect events from restarting SCO.
                if (state == BluetoothProfile.STATE_CONNECTED && !s_isBluetoothConnected) {
                    s_isBluetoothConnected = true;
                    audioManager.startBluetoothSco();
                    audioManager.setBluetoothScoOn(true);
                    audioManager.setSpeakerphoneOn(!s_isWiredConnected && !s_isBluetoothConnected);
                } else if ((state == BluetoothProfile.STATE_DISCONNECTED) || (state == BluetoothHeadset.STATE_AUDIO_DISCONNECTED && s_isBluetoothConnected)) {
                    s_isBluetoothConnected = false;
                    audioManager.setBluetoothScoOn(false);
                    audioManager.stopBluetoothSco();
                    audioManager.setSpeakerphoneOn(!s_isWiredConnected && !s_isBluetoothConnected);
                }
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            GSGameInstance.getSharedInstance().getContext().registerReceiver(
                    bluetoothHeadsetReceiver, filter,
                    android.content.Context.RECEIVER_NOT_EXPORTED);
        }
        else
            GSGameInstance.getSharedInstance().getContext().registerReceiver(bluetoothHeadsetReceiver, filter);
    }

    static private void unregisterForBluetoothHeadsetIntentBroadcast() {
        if (bluetoothHeadsetReceiver != null) {
            GSGameInstance.getSharedInstance().getContext().unregisterReceiver(bluetoothHeadsetReceiver);
            bluetoothHeadsetReceiver = null;
        }
    }

    static private void destroy() {
    }

    /**
     * Returns false until init has loaded the library successfully.
     */
    static private boolean getSupportVoiceChat() {
        return s_supportVivox;
    }

    static private void startCheckPermission() {
        GSGameInstance.getSharedInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = GSGameInstance.getSharedInstance().getActivity();
                String permission = Manifest.permission.RECORD_AUDIO;
                if (!EasyPermissions.hasPermissions(activity, permission)) {
                    // The GSPermissionEnum ordinal is the request code. The outcome arrives later
                    // through onPermissionsGranted or onPermissionsDenied.
                    EasyPermissions.requestPermissions(activity,
                            activity.getString(R.string.permission_record_audio_ask), GSPermissionEnum.RECORD_AUDIO_FOR_VOICE.ordinal(), permission);
                } else {
                    notifyNativeHavePermission(true);
                }
            }
        });
    }

    static private native void checkPermission(boolean havePermission, Context context);
    static private void notifyNativeHavePermission(boolean havePermission) {
        GSGameInstance.getSharedInstance().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                checkPermission(havePermission, GSGameInstance.getSharedInstance().getContext());
            }
        });
    }
    /**
     * Reports true to native code whatever requestCode and perms hold.
     */
    static public void onPermissionsGranted(int requestCode, List<String> perms) {
        // 因為可能閃過小窗 所以要onWindowFocusChanged
        GSGameInstance.getSharedInstance().getActivity().onWindowFocusChanged(true);
        notifyNativeHavePermission(true);
    }
    static public void onPermissionsDenied(int requestCode, List<String> perms) {
        Activity activity = GSGameInstance.getSharedInstance().getActivity();
        activity.onWindowFocusChanged(true);
        // A permanent denial opens the app settings dialog. Otherwise a short toast explains the
        // denial. Both paths then report false to native code.
        if (EasyPermissions.somePermissionPermanentlyDenied(activity, perms)) {
            new AppSettingsDialog
                    .Builder(activity)
                    .build()
                    .show();
        }
        else {
            Toast.makeText(activity, activity.getString(R.string.permission_record_audio_denied), Toast.LENGTH_SHORT).show();
        }

        notifyNativeHavePermission(false);
    }
}
