/*
 * Stand-in for LiveKit's LiveKit entry point, in the shape Kotlin gives it to Java (a Companion object and suspend
 * functions taking a Continuation). No video server here: connect makes a connected Room at once, whose local
 * participant has the identity the token names (a LiveKit token is a JWT whose "sub" is the identity).
 */
package io.livekit.android;

import android.content.Context;
import android.util.Log;

import io.livekit.android.room.Room;
import io.livekit.android.room.RoomListener;
import io.livekit.android.util.LoggingLevel;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import org.json.JSONObject;

public class LiveKit {
    private static final String TAG = "LiveKit";
    public static final Companion Companion = new Companion();

    public static void setLoggingLevel(LoggingLevel level) {
        Log.i(TAG, "setLoggingLevel " + level);
    }

    public static void setEnableWebRTCLogging(boolean enabled) {
        Log.i(TAG, "setEnableWebRTCLogging " + enabled);
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Suspends, then resumes the continuation with a connected Room whose listener is given; a token whose middle
         * part is not JSON with "sub" resumes it with that failure.
         */
        public Object connect(Context appContext, String url, String token, ConnectOptions options,
                RoomOptions roomOptions, RoomListener listener, LiveKitOverrides overrides,
                Continuation<? super Room> continuation) {
            Object result;
            try {
                byte[] payload = Base64.getUrlDecoder().decode(token.split("\\.")[1]);
                String identity = new JSONObject(new String(payload, StandardCharsets.UTF_8)).getString("sub");
                Log.i(TAG, "connect " + url + " identity=" + identity);
                result = new Room(identity, listener);
            } catch (Exception e) {
                Log.i(TAG, "connect " + url + " failed: " + e);
                result = ResultKt.createFailure(e);
            }
            continuation.resumeWith(result);
            return IntrinsicsKt.getCOROUTINE_SUSPENDED();
        }
    }
}
