/* Stand-in for LiveKit's LiveKitOverrides: no overrides, which the stand-in connect does not need. */
package io.livekit.android;

public class LiveKitOverrides {
}
