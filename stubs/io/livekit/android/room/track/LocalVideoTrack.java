/* Stand-in for LiveKit's LocalVideoTrack: the local camera's video track. */
package io.livekit.android.room.track;

import org.webrtc.MediaStreamTrack;

public class LocalVideoTrack extends VideoTrack {
    public LocalVideoTrack(MediaStreamTrack rtcTrack) {
        super(rtcTrack);
    }
}
