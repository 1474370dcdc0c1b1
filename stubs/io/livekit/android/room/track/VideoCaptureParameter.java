/* Stand-in for LiveKit's VideoCaptureParameter: no camera is opened here, so the capture size is taken and not kept. */
package io.livekit.android.room.track;

public class VideoCaptureParameter {
    public VideoCaptureParameter(int width, int height, int maxFps) {
    }
}
