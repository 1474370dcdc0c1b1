/* Stand-in for LiveKit's CameraPosition. */
package io.livekit.android.room.track;

public enum CameraPosition {
    FRONT
}
