/* Stand-in for WebRTC's MediaStreamTrack: no media flows here, so switching a track is logged. */
package org.webrtc;

import android.util.Log;

public class MediaStreamTrack {
    public boolean setEnabled(boolean enabled) {
        Log.i("MediaStreamTrack", "setEnabled " + enabled);
        return true;
    }
}
