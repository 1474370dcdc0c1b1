/*
 * Robolectric tests call GSVoiceChat's private statics by reflection, as the engine does, against
 * a GameActivity built for each test, and check the AudioManager mode, speakerphone and Bluetooth
 * SCO state after each step. A shadow replaces the native checkPermission so that every permission
 * answer is appended to a shared list, which the instance initializer empties before each test.
 * Each reflective call and each broadcast idles both the main looper and the GL looper, so work
 * posted to either thread has finished before anything is asserted. tearDown closes audio so the
 * routing state set up by one test does not reach the next.
 */
package com.sylelor;

import static android.Manifest.permission.RECORD_AUDIO;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import com.sylelor.activity.GameActivity;
import com.zentefen.ToolBox.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import pub.devrel.easypermissions.AppSettingsDialogHolderActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GSVoiceChatTest.Native.class)
public class GSVoiceChatTest {
    /**
     * Static because shadow methods are static; entries keep the order in which answers reached
     * native, which microphonePermission compares as a whole list.
     */
    static final List<Boolean> told = new ArrayList<>();

    @Implements(GSVoiceChat.class)
    public static class Native {
        @Implementation
        protected static void checkPermission(boolean havePermission, Context context) {
            // Records the answer in place of the native call, so the test can read what
            // GSVoiceChat would have told the game.
            told.add(havePermission);
        }
    }

    /**
     * Field initializers run before the instance block, so the activity is already created,
     * started and resumed when the list is cleared.
     */
    private final GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
    private final AudioManager audio = activity.getSystemService(AudioManager.class);

    {
        // JUnit builds a new instance for every test, so this empties the static list before each
        // one.
        told.clear();
    }

    @After
    public void tearDown() throws Exception {
        // Closing after each test puts back the audio mode and routing, even when an assertion
        // failed partway through.
        call("closeAudio");
    }

    /** The engine's call of a private static by name; UI and GL work is run to the end. */
    private static Object call(String name) throws Exception {
        // getDeclaredMethod with no parameter types finds only zero-argument methods, which covers
        // every name these tests pass.
        Method m = GSVoiceChat.class.getDeclaredMethod(name);
        m.setAccessible(true);
        Object result = m.invoke(null);
        // invoke returns synchronously, but GSVoiceChat may post further work; idling first means
        // the caller sees its effects.
        idle();
        return result;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        // Some GSVoiceChat work runs on the GL thread's looper, which the main looper's idle does
        // not drain.
        shadowOf(Cocos2dxGLSurfaceView.getGLLooper()).idle();
    }

    private void send(String action, String key, int state) {
        // Reaches the receivers that prepareAudio registered; idle delivers the broadcast before
        // the caller asserts.
        activity.sendBroadcast(new Intent(action).putExtra(key, state));
        idle();
    }

    /** Without Vivox there is no voice chat; the speaker is on unless a wired headset is in; close restores mode and speaker. */
    @Test
    public void wiredHeadsetAndRestore() throws Exception {
        // A mode other than MODE_IN_COMMUNICATION, so the restore done by closeAudio can be told
        // apart from the mode prepareAudio sets.
        audio.setMode(AudioManager.MODE_RINGTONE);
        GSVoiceChat.init();
        // invoke boxes the boolean, so assertEquals compares it with a boxed false.
        assertEquals(false, call("getSupportVoiceChat"));
        call("prepareAudio");
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        assertTrue(audio.isSpeakerphoneOn());
        // A state of 1 means a wired headset is plugged in, which turns the speaker off.
        send(Intent.ACTION_HEADSET_PLUG, "state", 1);
        assertFalse(audio.isSpeakerphoneOn());
        // The same action without a "state" extra switches the speaker back on, so a missing state
        // counts as unplugged.
        send(Intent.ACTION_HEADSET_PLUG, "other", 1);
        assertTrue(audio.isSpeakerphoneOn());

        // After close the mode returns to its earlier value and the speaker is off; the unplug
        // broadcast that follows no longer switches it on.
        call("closeAudio");
        assertEquals(AudioManager.MODE_RINGTONE, audio.getMode());
        assertFalse(audio.isSpeakerphoneOn());
        send(Intent.ACTION_HEADSET_PLUG, "state", 0);
        assertFalse(audio.isSpeakerphoneOn());
    }

    /** A Bluetooth headset takes the audio over SCO and its events switch SCO and speaker; close stops SCO. */
    @Test
    public void bluetoothHeadset() throws Exception {
        // The headset profile must read as connected before init and prepareAudio run, so audio is
        // routed to SCO from the start.
        shadowOf(BluetoothAdapter.getDefaultAdapter())
                .setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_CONNECTED);
        GSVoiceChat.init();
        call("prepareAudio");
        assertTrue(audio.isBluetoothScoOn());
        assertFalse(audio.isSpeakerphoneOn());
        // A disconnect event stops SCO and moves sound to the speaker; the reconnect event below
        // reverses both.
        send(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED, BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
        assertFalse(audio.isBluetoothScoOn());
        assertTrue(audio.isSpeakerphoneOn());
        send(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED, BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED);
        assertTrue(audio.isBluetoothScoOn());
        assertFalse(audio.isSpeakerphoneOn());
        call("closeAudio");
        assertFalse(audio.isBluetoothScoOn());
    }

    /** A held microphone answers at once; else request code 2 asks, and each answer (toast, settings) reaches native. */
    @Test
    public void microphonePermission() throws Exception {
        // With the microphone held, startCheckPermission answers true at once, which is the first
        // entry of told.
        shadowOf(activity.getApplication()).grantPermissions(RECORD_AUDIO);
        call("startCheckPermission");
        // Without the permission it sends a request with code 2 and tells native nothing until an
        // answer arrives.
        shadowOf(activity.getApplication()).denyPermissions(RECORD_AUDIO);
        call("startCheckPermission");
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Clears activities started so far, so the checks below see only those started by the
        // answers.
        shadowOf(activity).clearNextStartedActivities();

        // While the system would still show a rationale, a denial shows a toast and opens no
        // settings screen, and native is told false.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(RECORD_AUDIO, true);
        answer(-1);
        assertEquals(activity.getString(R.string.permission_record_audio_denied), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Without a rationale the denial counts as permanent, so the settings dialog holder
        // activity is started and native is again told false.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(RECORD_AUDIO, false);
        answer(-1);
        assertEquals(AppSettingsDialogHolderActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        answer(0);
        // Held, toast denial, settings denial, then granted, in that order.
        assertEquals(List.of(true, false, false, true), told);
    }

    /**
     * grant is a PackageManager result: -1 is PERMISSION_DENIED and 0 is PERMISSION_GRANTED;
     * request code 2 matches the one startCheckPermission used.
     */
    private void answer(int grant) {
        activity.onRequestPermissionsResult(2, new String[] {RECORD_AUDIO}, new int[] {grant});
        idle();
    }
}
