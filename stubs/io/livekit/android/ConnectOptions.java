/* Stand-in for LiveKit's ConnectOptions: the defaults, which the stand-in connect does not need. */
package io.livekit.android;

public class ConnectOptions {
}
