/* Stand-in for LiveKit's LoggingLevel. */
package io.livekit.android.util;

public enum LoggingLevel {
    VERBOSE
}
