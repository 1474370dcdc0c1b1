/*
 * Tests GSVideoChat, the static bridge between the game and a GSLiveKit room, by calling its
 * statics by name and argument count and recording what it sends to native through a shadow that
 * appends connect statuses and notification JSON to two static lists. Each test builds a
 * GameActivity with the speaker already on and starts a session with a token made from a user id.
 * The live GSLiveKit is then read from the private s_liveKit field so room callbacks can be fired
 * directly. In these tests start gives status 1, a forced reconnect gives 2 then 1, and stop gives
 * 3; tearDown calls stop so audio and session state reset between tests.
 */
package com.sylelor.VideoChat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.media.AudioManager;
import android.os.Build;
import android.os.Looper;

import com.sylelor.VideoChat.LiveKit.GSLiveKit;
import com.sylelor.activity.GameActivity;

import io.livekit.android.room.Room;
import io.livekit.android.room.participant.LocalParticipant;
import io.livekit.android.room.participant.RemoteParticipant;
import io.livekit.android.room.track.RemoteTrackPublication;
import io.livekit.android.room.track.Track;
import io.livekit.android.room.track.TrackPublication;
import io.livekit.android.room.track.VideoTrack;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GSVideoChatTest.Native.class)
public class GSVideoChatTest {
    /**
     * Every value passed to nativeOnConnectStatusChanged, in order; cleared with notes in the
     * instance block before each test.
     */
    static final List<Integer> statuses = new ArrayList<>();
    /**
     * Each JSON message GSVideoChat sent to nativeOnNotification, compared against strings built
     * by note.
     */
    static final List<String> notes = new ArrayList<>();

    @Implements(GSVideoChat.class)
    public static class Native {
        @Implementation
        public static void nativeOnConnectStatusChanged(int status) {
            statuses.add(status);
        }

        @Implementation
        public static void nativeOnNotification(String message) {
            notes.add(message);
        }
    }

    /**
     * Built without setup, so the instance block can set the speaker before the activity is
     * created.
     */
    private final ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class);
    /**
     * get() returns the activity before create runs, which is enough to reach the AudioManager.
     */
    private final AudioManager audio = game.get().getSystemService(AudioManager.class);

    {
        statuses.clear();
        notes.clear();
        // The player is on speaker when the game opens.
        audio.setSpeakerphoneOn(true);
        // Setting up after the speaker is on makes that the state stop must restore, as
        // sessionReachesNative checks.
        game.setup();
    }

    @After
    public void tearDown() throws Exception {
        call("stop");
    }

    /** The engine's call of a static by name; UI work is run to the end. */
    private static Object call(String name, Object... args) throws Exception {
        // Matches on name and parameter count only; invoke unboxes the Boolean arguments for
        // primitive parameters.
        for (Method m : GSVideoChat.class.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                Object result = m.invoke(null, args);
                shadowOf(Looper.getMainLooper()).idle();
                return result;
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** start(url, room, token, userId, isScreenCap, reloadLive); a LiveKit token is a JWT whose "sub" is the identity. */
    private static void start(String user, boolean noVideo, boolean noAudio) throws Exception {
        // The payload is the JSON {"sub":user}, so for "p1" the identity the room sees is "p1";
        // the outer segments stay fixed.
        String sub = Base64.getUrlEncoder().encodeToString(("{\"sub\":\"" + user + "\"}").getBytes());
        // The fifth and sixth arguments switch the camera and microphone off when true, as the 0
        // and 1 flags in statusJson show.
        call("start", "ws://127.0.0.1:7880", "r1", "e30." + sub + ".c2ln", user, noVideo, noAudio);
    }

    private static GSLiveKit room() throws Exception {
        // The private static field holds the session that start created and stop clears.
        Field f = GSVideoChat.class.getDeclaredField("s_liveKit");
        f.setAccessible(true);
        return (GSLiveKit) f.get(null);
    }

    /**
     * Builds the exact message native receives; any extra data fields end in a comma and go before
     * peerId, e.g. note("consumerClosed", "bob", false, "") gives
     * {"data":{"peerId":"bob","isVideo":false},"method":"consumerClosed"}.
     */
    private static String note(String method, String peer, boolean video, String data) {
        return "{\"data\":{" + data + "\"peerId\":\"" + peer + "\",\"isVideo\":" + video + "},\"method\":\"" + method + "\"}";
    }

    /** Start joins with camera and microphone on; the switches, the room's events and stop reach native. */
    @Test
    public void sessionReachesNative() throws Exception {
        // Both flags false, so own video and audio are published unpaused and announced as two
        // newConsumer notes after status 1.
        start("p1", false, false);
        assertEquals(List.of(1), statuses);
        assertEquals(List.of(note("newConsumer", "p1", true, "\"producerPaused\":false,"),
                note("newConsumer", "p1", false, "\"producerPaused\":false,")), notes);
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        // getIsPaused takes a peer and whether to ask about video; setVideo false pauses own
        // video.
        call("setVideo", false, "p1");
        assertEquals(true, call("getIsPaused", "p1", true));
        call("setVideo", true, "p1");
        // Going to the background pauses own video even though the camera was asked on.
        call("setIsBackground", true);
        assertEquals(true, call("getIsPaused", "p1", true));

        // A peer the game muted comes back paused; a track that arrives in the background stays off.
        notes.clear();
        // Muting a peer before he joins is kept and applied when his audio arrives: the note says
        // producerPaused true and his publication is disabled.
        call("setAudio", false, "bob");
        RemoteParticipant bob = new RemoteParticipant("bob");
        Track sound = new Track(Track.Kind.AUDIO, null);
        // Fires GSLiveKit's room callback directly, as the LiveKit room would on a subscription.
        room().onTrackSubscribed(sound, new RemoteTrackPublication(sound), bob, null);
        assertEquals("setEnabled false", ShadowLog.getLogsForTag("RemoteTrackPublication").get(0).msg);
        room().onTrackUnsubscribed(sound, null, bob, null);
        // An active-speaker change is reported with a fixed volume of -50.
        room().onActiveSpeakersChanged(List.of(bob), null);
        assertEquals(List.of(note("newConsumer", "bob", false, "\"producerPaused\":true,"),
                note("consumerClosed", "bob", false, ""), note("activeSpeaker", "bob", false, "\"volume\":-50,")), notes);
        // Back in the foreground, own video resumes because the camera was still asked on.
        call("setIsBackground", false);
        assertEquals(false, call("getIsPaused", "p1", true));

        // Stop sends 3, puts the audio mode back to normal with the speaker on as before, and
        // leaves an empty status list and nothing paused.
        call("stop");
        assertEquals(List.of(1, 3), statuses);
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        assertTrue(audio.isSpeakerphoneOn());
        assertEquals("[]", call("getNowStatusJSON"));
        assertEquals(false, call("getIsPaused", "p1", true));
    }

    /** The status JSON: the room state, then each participant's 1/0 flags; one session at a time. */
    @Test
    public void statusJson() throws Exception {
        // Video flag set, so p1 appears below with video 0 and audio 1.
        start("p1", true, false);
        // A second start while a session runs is ignored: the JSON still shows p1 with video off.
        start("p2", false, false);
        // The first entry carries the room's connection state under "video"; each participant
        // entry that follows uses 1 and 0 flags.
        assertEquals("[{\"account\":\"LiveKit\",\"video\":\"CONNECTED\",\"audio\":\"\"},"
                + "{\"account\":\"p1\",\"video\":0,\"audio\":1}]", call("getNowStatusJSON"));
        call("stop");
        start("p1", false, true);
        assertTrue(((String) call("getNowStatusJSON")).endsWith("{\"account\":\"p1\",\"video\":1,\"audio\":0}]"));
        call("stop");
        // A token that is not three dot-separated parts leaves the connection state null and lists
        // no participant.
        call("start", "ws://127.0.0.1:7880", "r1", "not-a-token", "p1", false, false);
        assertEquals("[{\"account\":\"LiveKit\",\"video\":\"null\",\"audio\":\"\"}]", call("getNowStatusJSON"));
    }

    /** A remote peer's paused state is that peer's own. */
    @Test
    public void remotePeersPausedStates() throws Exception {
        start("p1", false, false);
        // Keyed by sid while the lookup is by identity, so the keys need not match the names asked
        // for.
        Map<String, RemoteParticipant> remote = new LinkedHashMap<>();
        // Only bob reports an enabled camera; carol keeps the default.
        remote.put("sid1", new RemoteParticipant("bob") {
            @Override
            public boolean isCameraEnabled() {
                return true;
            }
        });
        remote.put("sid2", new RemoteParticipant("carol"));
        Field f = GSLiveKit.class.getDeclaredField("_room");
        f.setAccessible(true);
        // Replaces the session's private room so getIsPaused reads these remote participants.
        f.set(room(), new Room("p1", room()) {
            @Override
            public Map<String, RemoteParticipant> getRemoteParticipants() {
                return remote;
            }
        });
        // Each remote peer's paused state follows that peer's own camera: bob's is on, carol's is
        // not.
        assertEquals(false, call("getIsPaused", "bob", true));
        assertEquals(true, call("getIsPaused", "carol", true));
    }

    /** Two own-video events contradicting the camera asked for force a reconnect; setVideo resets the count. */
    @Test
    public void forcedReconnectAfterTwoContradictingEvents() throws Exception {
        start("p1", false, false);
        GSLiveKit room = room();
        LocalParticipant self = new LocalParticipant("p1");
        TrackPublication video = new TrackPublication(new VideoTrack(null));
        // The camera is asked on, so a mute of own video contradicts it and counts once.
        room.onTrackMuted(video, self, null);
        // setVideo resets the count, so the next mute counts as the first again.
        call("setVideo", true, "p1");
        room.onTrackMuted(video, self, null);
        // Events for another participant or for own audio do not count.
        room.onTrackMuted(video, new RemoteParticipant("bob"), null);
        room.onTrackMuted(new TrackPublication(new Track(Track.Kind.AUDIO, null)), self, null);
        assertEquals(List.of(1), statuses);
        // The second contradicting event in a row disconnects the room and reconnects it, seen as
        // statuses 2 then 1.
        room.onTrackMuted(video, self, null);
        assertEquals(List.of(1, 2, 1), statuses);
        assertEquals("disconnect", ShadowLog.getLogsForTag("Room").get(0).msg);

        // With the camera asked off, unmutes now contradict and mutes agree.
        call("setVideo", false, "p1");
        room.onTrackUnmuted(video, self, null);
        // An agreeing event neither counts nor resets, so the unmute that follows is the second
        // and forces a reconnect.
        room.onTrackMuted(video, self, null);
        assertEquals(List.of(1, 2, 1), statuses);
        room.onTrackUnmuted(video, self, null);
        assertEquals(List.of(1, 2, 1, 2, 1), statuses);
        // After that reconnect own video reads as not paused.
        assertEquals(false, call("getIsPaused", "p1", true));

        // A reconnect in the background keeps the camera off.
        call("setIsBackground", true);
        // Two contradicting mutes again force a reconnect; being in the background, it comes back
        // with own video paused.
        room.onTrackMuted(video, self, null);
        room.onTrackMuted(video, self, null);
        assertEquals(List.of(1, 2, 1, 2, 1, 2, 1), statuses);
        assertEquals(true, call("getIsPaused", "p1", true));
    }

    /** On Android 12 and 13 a connected Bluetooth headset is not used without BLUETOOTH_CONNECT. */
    @Test
    public void bluetoothHeadsetNeedsPermissionFromAndroid12() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_CONNECTED);
        // The real level is kept so the finally block can restore it even if start throws.
        int sdk = Build.VERSION.SDK_INT;
        // Pretends the device runs API 33, where Bluetooth use needs BLUETOOTH_CONNECT, which the
        // test app does not hold.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 33);
        try {
            start("p1", false, false);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // The connected headset is passed over: SCO stays off and sound stays on the speaker.
        assertFalse(audio.isBluetoothScoOn());
        assertTrue(audio.isSpeakerphoneOn());
    }
}
