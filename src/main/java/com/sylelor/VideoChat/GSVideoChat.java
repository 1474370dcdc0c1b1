/*
 * Wraps one static LiveKit video chat session and manages the device's audio route around it.
 * start creates the session only once, and the per-user audio, video and pause calls and the
 * background and status calls forward to it, doing nothing or returning defaults when none exists.
 * stop destroys the session and then calls closeAudio, which restores the audio mode and
 * speakerphone state that init captured. prepareAudio and closeAudio run on the UI thread, switch
 * communication mode on or off, and register or remove headset receivers. These receivers keep the
 * speakerphone on only while neither a wired nor a Bluetooth headset is connected.
 */
package com.sylelor.VideoChat;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Debug;
import android.util.Log;

import com.sylelor.GSGameInstance;
import com.sylelor.VideoChat.LiveKit.GSLiveKit;

import java.nio.ByteBuffer;

import pub.devrel.easypermissions.EasyPermissions;

public class GSVideoChat {
	/**
	 * When true, Log prints even if no debugger is attached.
	 */
	public static boolean s_showDebugLog = false;

	/**
	 * Non-null means a session is active, and every forwarding method checks this before use.
	 */
	private static GSLiveKit s_liveKit = null;

	/**
	 * Captured by init and written back by closeAudio, so if init never ran, closeAudio restores
	 * mode 0 and speakerphone off.
	 */
	private static int s_audioMode = 0;
	private static boolean s_isSpeaker = false;
	/**
	 * The two route flags decide the speakerphone: it is on only when both are false, for example
	 * wired false and Bluetooth true leaves it off.
	 */
	private static boolean s_isWiredConnected = false;
	private static boolean s_isBluetoothConnected = false;
	/**
	 * A non-null receiver means it is registered, which stops the register methods from adding a
	 * second one.
	 */
	private static BroadcastReceiver wiredHeadsetReceiver;
	private static BroadcastReceiver bluetoothHeadsetReceiver;

	private static void start(final String url, final String roomId, final String token, final String userId, final boolean disableVideo, final boolean disableAudio)
	{
		// A second start while a session exists is ignored even with a different room or token, so
		// stop must be called first.
		if (s_liveKit != null) {
			return;
		}

		// The constructor takes userId before token, the reverse of this method's parameter order.
		s_liveKit = new GSLiveKit(url, roomId, userId, token, disableVideo, disableAudio);
	}

	public static void stop()
	{
		if (s_liveKit != null) {
			s_liveKit.destroy();
			s_liveKit = null;
			// closeAudio is posted to the UI thread, so the audio restore may finish after stop
			// returns.
			GSVideoChat.closeAudio();
		}
	}

	private static void setAudio(final boolean isOn, final String userId) {

		if (s_liveKit == null) {
			return;
		}

		s_liveKit.setAudio(isOn, userId);
	}

	private static void setVideo(final boolean isOn, final String userId) {

		if (s_liveKit == null) {
			return;
		}

		s_liveKit.setVideo(isOn, userId);
	}

	private static boolean getIsPaused(final String userId, final boolean isVideo) {
		if (s_liveKit == null) {
			return false;
		}
		return s_liveKit.getIsPaused(userId, isVideo);
	}

	private static void setIsBackground(final boolean isInBackground) {
		if (s_liveKit != null) {
			s_liveKit.setIsBackground(isInBackground);
		}
	}

	/**
	 * Besides checking the permission, this sets the Bluetooth flag, starts SCO for an already
	 * connected headset and registers the Bluetooth receiver. Without the permission the flag
	 * stays false and no receiver is registered.
	 */
	private static void getBluetoothConnectPermission(AudioManager audioManager) {
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (bluetoothAdapter != null) {
			boolean hasPermission = true;
			// BLUETOOTH_CONNECT is checked from API 31, where it became a runtime permission; older
			// versions proceed as granted.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				hasPermission = EasyPermissions.hasPermissions(GSGameInstance.getSharedInstance().getActivity(), Manifest.permission.BLUETOOTH_CONNECT);
			}
			if (hasPermission) {
				s_isBluetoothConnected = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED;
				if (s_isBluetoothConnected) {
					audioManager.startBluetoothSco();
					audioManager.setBluetoothScoOn(true);
				}
				registerForBluetoothHeadsetIntentBroadcast();
			} else {
				s_isBluetoothConnected = false;
			}
		}
	}

	private static String getNowStatusJSON() {
		if (s_liveKit != null) {
			return s_liveKit.getNowStatusJSON();
		}
		// With no session, an empty JSON array is returned.
		return "[]";
	}

	public static void prepareAudio()
	{
		GSGameInstance.getSharedInstance().runOnUIThread(new Runnable() {
			@Override
			public void run() {
				AudioManager audioManager = (AudioManager) GSGameInstance.getSharedInstance().getContext().getSystemService(Context.AUDIO_SERVICE);
				if (audioManager != null) {
					audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
					GSVideoChat.getBluetoothConnectPermission(audioManager);
					// This must follow getBluetoothConnectPermission, because that call sets the
					// Bluetooth flag read here.
					audioManager.setSpeakerphoneOn(!GSVideoChat.s_isWiredConnected && !GSVideoChat.s_isBluetoothConnected);
				}
				// The wired receiver is registered even when no AudioManager was obtained.
				GSVideoChat.registerForWiredHeadsetIntentBroadcast();
			}
		});
	}

	public static void closeAudio()
	{
		GSGameInstance.getSharedInstance().runOnUIThread(new Runnable() {
			@Override
			public void run() {
				// Receivers are removed before the restore so that later plug events can no longer
				// change the speakerphone.
				GSVideoChat.unregisterForWiredHeadsetIntentBroadcast();
				GSVideoChat.unregisterForBluetoothHeadsetIntentBroadcast();

				AudioManager audioManager = (AudioManager) GSGameInstance.getSharedInstance().getContext().getSystemService(Context.AUDIO_SERVICE);
				if (audioManager != null) {
					audioManager.setMode(s_audioMode);
					audioManager.setSpeakerphoneOn(s_isSpeaker);
					// SCO is only stopped when the flag shows this class started it.
					if (s_isBluetoothConnected) {
						audioManager.setBluetoothScoOn(false);
						audioManager.stopBluetoothSco();
						s_isBluetoothConnected = false;
					}
				}
			}
		});
	}

	private static void registerForWiredHeadsetIntentBroadcast() {
		if (GSVideoChat.wiredHeadsetReceiver != null) {
			return;
		}

		IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
		GSVideoChat.wiredHeadsetReceiver = new BroadcastReceiver() {
			private static final int STATE_UNPLUGGED = 0;
			private static final int STATE_PLUGGED = 1;

			@Override
			public void onReceive(Context context, Intent intent) {
				// A missing "state" extra counts as unplugged.
				s_isWiredConnected = intent.getIntExtra("state", STATE_UNPLUGGED) == STATE_PLUGGED;
				AudioManager audioManager = (AudioManager) GSGameInstance.getSharedInstance().getContext().getSystemService(Context.AUDIO_SERVICE);
				if (audioManager != null) {
					audioManager.setSpeakerphoneOn(!GSVideoChat.s_isWiredConnected && !GSVideoChat.s_isBluetoothConnected);
				}
			}
		};
		// The RECEIVER_NOT_EXPORTED flag exists only from API 33, so older versions use the
		// two-argument overload.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			GSGameInstance.getSharedInstance().getContext().registerReceiver(wiredHeadsetReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			GSGameInstance.getSharedInstance().getContext().registerReceiver(wiredHeadsetReceiver, filter);
		}
	}

	private static void unregisterForWiredHeadsetIntentBroadcast() {
		if (GSVideoChat.wiredHeadsetReceiver != null) {
			try
			{
				GSGameInstance.getSharedInstance().getContext().unregisterReceiver(GSVideoChat.wiredHeadsetReceiver);
			}
			catch (IllegalArgumentException e)
			{
				// receiver was not registered
			}
			// The reference is cleared even when unregistering failed, so the next prepareAudio
			// registers a new receiver.
			GSVideoChat.wiredHeadsetReceiver = null;
		}
	}

	private static void registerForBluetoothHeadsetIntentBroadcast() {
		if (GSVideoChat.bluetoothHeadsetReceiver != null) {
			return;
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
		filter.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
		GSVideoChat.bluetoothHeadsetReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				AudioManager audioManager = (AudioManager) GSGameInstance.getSharedInstance().getContext().getSystemService(Context.AUDIO_SERVICE);
				if (audioManager != null) {
					// Both filtered actions carry EXTRA_STATE, and a missing extra gives -1, which
					// matches neither branch and changes nothing.
					int bluetoothState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
					// The flag check keeps repeated connected broadcasts from restarting SCO.
					if (bluetoothState == BluetoothProfile.STATE_CONNECTED &&  !s_isBluetoothConnected) {
						s_isBluetoothConnected = true;
						audioManager.startBluetoothSco();
						audioManager.setBluetoothScoOn(true);
						audioManager.setSpeakerphoneOn(!GSVideoChat.s_isWiredConnected && !GSVideoChat.s_isBluetoothConnected);
					} else if (bluetoothState == BluetoothProfile.STATE_DISCONNECTED || (bluetoothState == BluetoothHeadset.STATE_AUDIO_DISCONNECTED && GSVideoChat.s_isBluetoothConnected)) {
						s_isBluetoothConnected = false;
						audioManager.setBluetoothScoOn(false);
						audioManager.stopBluetoothSco();
						audioManager.setSpeakerphoneOn(!GSVideoChat.s_isWiredConnected && !GSVideoChat.s_isBluetoothConnected);
					}
				}
			}
		};
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			GSGameInstance.getSharedInstance().getContext().registerReceiver(bluetoothHeadsetReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			GSGameInstance.getSharedInstance().getContext().registerReceiver(bluetoothHeadsetReceiver, filter);
		}
	}

	private static void unregisterForBluetoothHeadsetIntentBroadcast() {
		if (GSVideoChat.bluetoothHeadsetReceiver != null) {
			GSGameInstance.getSharedInstance().getContext().unregisterReceiver(GSVideoChat.bluetoothHeadsetReceiver);
			GSVideoChat.bluetoothHeadsetReceiver = null;
		}
	}

	public static void Log(String s)
	{
		// Output goes to the "GSVideoChat" tag only when the flag is set or a debugger is attached
		// or awaited.
		if (s_showDebugLog || Debug.isDebuggerConnected() || Debug.waitingForDebugger())
		{Log.d("GSVideoChat", s);}
	}

	public static void init() {
		AudioManager audioManager = (AudioManager) GSGameInstance.getSharedInstance().getContext().getSystemService(Context.AUDIO_SERVICE);
		if (audioManager != null) {
			// The pre-call audio state is recorded here for closeAudio to restore.
			s_audioMode = audioManager.getMode();
			s_isSpeaker = audioManager.isSpeakerphoneOn();
		}
	}

	/**
	 * These three methods are implemented in native code, which must be loaded before they are
	 * called. nativeRenderFrame passes one frame as separate Y, U and V buffers, each with its
	 * stride, plus the rotation.
	 */
	public static native void nativeOnConnectStatusChanged(int nStatus);
	public static native void nativeOnNotification(String message);
	public static native void nativeRenderFrame(String uid,int width, int height, ByteBuffer yBuffer, int yStride, ByteBuffer uBuffer, int uStride, ByteBuffer vBuffer, int vStride, int rotation, boolean isSelf);
}
