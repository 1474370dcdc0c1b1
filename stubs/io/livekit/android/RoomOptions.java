/*
 * Stand-in for LiveKit's RoomOptions: no media is captured or published here, so the options are taken and not kept.
 * The audio defaults and publish defaults are passed as null by the callers.
 */
package io.livekit.android;

import io.livekit.android.room.track.LocalVideoTrackOptions;

public class RoomOptions {
    public RoomOptions(boolean adaptiveStream, boolean dynacast, Object audioTrackCaptureDefaults,
            LocalVideoTrackOptions videoTrackCaptureDefaults, Object audioTrackPublishDefaults,
            Object videoTrackPublishDefaults) {
    }
}
