/* Stand-in for LiveKit's VideoTrack: no renderer is rebuilt here, so adding one is logged. */
package io.livekit.android.room.track;

import android.util.Log;

import org.webrtc.MediaStreamTrack;
import org.webrtc.VideoSink;

public class VideoTrack extends Track {
    public VideoTrack(MediaStreamTrack rtcTrack) {
        super(Kind.VIDEO, rtcTrack);
    }

    public void addRenderer(VideoSink renderer) {
        Log.i("VideoTrack", "addRenderer " + renderer);
    }
}
