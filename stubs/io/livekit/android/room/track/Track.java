/* Stand-in for LiveKit's Track: a media track's kind and its WebRTC track. */
package io.livekit.android.room.track;

import org.webrtc.MediaStreamTrack;

public class Track {
    /** What a track carries. */
    public enum Kind {
        AUDIO, VIDEO
    }

    /** Where a published track comes from. */
    public enum Source {
        CAMERA, MICROPHONE
    }

    private final Kind kind;
    private final MediaStreamTrack rtcTrack;

    public Track(Kind kind, MediaStreamTrack rtcTrack) {
        this.kind = kind;
        this.rtcTrack = rtcTrack;
    }

    public Kind getKind() {
        return kind;
    }

    public MediaStreamTrack getRtcTrack() {
        return rtcTrack;
    }
}
