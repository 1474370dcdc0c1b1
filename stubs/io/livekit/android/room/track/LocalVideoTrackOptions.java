/* Stand-in for LiveKit's LocalVideoTrackOptions: no camera is opened here, so the options are taken and not kept. */
package io.livekit.android.room.track;

public class LocalVideoTrackOptions {
    public LocalVideoTrackOptions(boolean isScreencast, String deviceId, CameraPosition position,
            VideoCaptureParameter captureParams) {
    }
}
