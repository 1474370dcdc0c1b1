/* Stand-in for LiveKit's Participant: an identity and camera and microphone flags; no media tracks here. */
package io.livekit.android.room.participant;

import io.livekit.android.room.track.Track;
import io.livekit.android.room.track.TrackPublication;

public class Participant {
    private final String identity;
    boolean cameraEnabled;
    boolean microphoneEnabled;

    Participant(String identity) {
        this.identity = identity;
    }

    public String getIdentity() {
        return identity;
    }

    public boolean isCameraEnabled() {
        return cameraEnabled;
    }

    public boolean isMicrophoneEnabled() {
        return microphoneEnabled;
    }

    /** The publication for source: none, since no track is published here. */
    public TrackPublication getTrackPublication(Track.Source source) {
        return null;
    }
}
