/*
 * Receives the frames of one video track and passes each one to native rendering as I420 planes
 * with their strides, along with the frame rotation and whether the frames come from the own
 * camera.
 */
package com.sylelor.VideoChat.LiveKit;

import com.sylelor.VideoChat.GSVideoChat;

import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

public class GSLiveKitVideoRenderer implements VideoSink {
    private String _peerID;
    private boolean _isSelf;
    GSLiveKitVideoRenderer(String peerID, boolean isSelf) {
        _peerID = peerID;
        _isSelf = isSelf;
    }

    @Override public void onFrame(VideoFrame videoFrame) {
        VideoFrame.Buffer buffer = videoFrame.getBuffer();
        // The converted buffer is released right after the native call returns, and a null result
        // skips the frame.
        VideoFrame.I420Buffer i420Buffer = buffer.toI420();
        if (i420Buffer != null) {
            GSVideoChat.nativeRenderFrame(
                _peerID,
                i420Buffer.getWidth(),
                i420Buffer.getHeight(),
                i420Buffer.getDataY(),
                i420Buffer.getStrideY(),
                i420Buffer.getDataU(),
                i420Buffer.getStrideU(),
                i420Buffer.getDataV(),
                i420Buffer.getStrideV(),
                videoFrame.getRotation(),
                _isSelf
            );
            i420Buffer.release();
        }
    }
}
