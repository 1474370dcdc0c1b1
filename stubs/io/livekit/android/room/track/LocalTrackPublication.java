/* Stand-in for LiveKit's LocalTrackPublication: a track the local participant published. */
package io.livekit.android.room.track;

public class LocalTrackPublication extends TrackPublication {
    public LocalTrackPublication(Track track) {
        super(track);
    }
}
