/* Stand-in for LiveKit's RemoteTrackPublication: a remote participant's track; enabling it is logged. */
package io.livekit.android.room.track;

import android.util.Log;

public class RemoteTrackPublication extends TrackPublication {
    public RemoteTrackPublication(Track track) {
        super(track);
    }

    public void setEnabled(boolean enabled) {
        Log.i("RemoteTrackPublication", "setEnabled " + enabled);
    }
}
