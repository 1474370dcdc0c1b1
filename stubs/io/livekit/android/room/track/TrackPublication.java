/* Stand-in for LiveKit's TrackPublication: a published track. */
package io.livekit.android.room.track;

public class TrackPublication {
    private final Track track;

    public TrackPublication(Track track) {
        this.track = track;
    }

    public Track getTrack() {
        return track;
    }
}
