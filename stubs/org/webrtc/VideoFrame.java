/* Stand-in for WebRTC's VideoFrame: a picture buffer with its rotation. */
package org.webrtc;

import java.nio.ByteBuffer;

public class VideoFrame {
    /** A picture in some pixel layout. */
    public interface Buffer {
        int getWidth();

        int getHeight();

        /** The picture as I420 planes; the caller releases it. */
        I420Buffer toI420();

        void release();
    }

    /** A picture as Y, U and V planes. */
    public interface I420Buffer extends Buffer {
        ByteBuffer getDataY();

        ByteBuffer getDataU();

        ByteBuffer getDataV();

        int getStrideY();

        int getStrideU();

        int getStrideV();
    }

    private final Buffer buffer;
    private final int rotation;

    public VideoFrame(Buffer buffer, int rotation, long timestampNs) {
        this.buffer = buffer;
        this.rotation = rotation;
    }

    public Buffer getBuffer() {
        return buffer;
    }

    /** Degrees: 0, 90, 180 or 270. */
    public int getRotation() {
        return rotation;
    }
}
