/* Stand-in for LiveKit's ConnectionQuality: a type only; the stand-in room reports no quality changes. */
package io.livekit.android.room.participant;

public enum ConnectionQuality {
}
