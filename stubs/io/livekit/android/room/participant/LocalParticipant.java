/*
 * Stand-in for LiveKit's LocalParticipant: the camera and microphone switches (Kotlin suspend functions) set the
 * flags and resume their continuations; no camera or microphone is opened here.
 */
package io.livekit.android.room.participant;

import android.util.Log;

import io.livekit.android.room.track.LocalTrackPublication;
import io.livekit.android.room.track.Track;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

public class LocalParticipant extends Participant {
    public LocalParticipant(String identity) {
        super(identity);
    }

    public Object setCameraEnabled(boolean enabled, Continuation<? super Unit> continuation) {
        Log.i("LocalParticipant", "setCameraEnabled " + enabled);
        cameraEnabled = enabled;
        continuation.resumeWith(Unit.INSTANCE);
        return IntrinsicsKt.getCOROUTINE_SUSPENDED();
    }

    public Object setMicrophoneEnabled(boolean enabled, Continuation<? super Unit> continuation) {
        Log.i("LocalParticipant", "setMicrophoneEnabled " + enabled);
        microphoneEnabled = enabled;
        continuation.resumeWith(Unit.INSTANCE);
        return IntrinsicsKt.getCOROUTINE_SUSPENDED();
    }

    @Override
    public LocalTrackPublication getTrackPublication(Track.Source source) {
        return null;
    }
}
