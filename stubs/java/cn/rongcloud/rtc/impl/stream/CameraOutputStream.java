/* Stand-in for RongCloud's RTC SDK type cn.rongcloud.rtc.impl.stream.CameraOutputStream, which no registry serves. */
package cn.rongcloud.rtc.impl.stream;

import cn.rongcloud.rtc.api.stream.RCRTCCameraOutputStream;
import cn.rongcloud.rtc.base.RCRTCMediaType;
import cn.rongcloud.rtc.media.video.VideoSource;
import cn.rongcloud.rtc.room.stream.MediaResource;
import cn.rongcloud.rtc.room.stream.StreamConstants;

/**
 * The default camera stream of the local user (tag StreamConstants.DEFAULT_TAG). Plain stand-in:
 * nothing is captured; it keeps its video source, the tiny stream published next to it and
 * whether the camera has been stopped.
 */
public class CameraOutputStream extends MediaResource implements RCRTCCameraOutputStream {

    private final VideoSource videoSource;
    private volatile StreamConstants tinyStream;
    private volatile boolean cameraStopped;

    public CameraOutputStream(String userId, VideoSource videoSource) {
        super(userId, StreamConstants.DEFAULT_TAG, RCRTCMediaType.VIDEO);
        this.videoSource = videoSource;
    }

    /** The tiny stream fed by this camera, or null when none is published. */
    public StreamConstants getTinyStream() {
        return tinyStream;
    }

    public void setTinyStream(StreamConstants tinyStream) {
        this.tinyStream = tinyStream;
    }

    /** Stops the camera when the room is left; the stream itself is kept for the next room. */
    public void stopCamera() {
        cameraStopped = true;
    }
}
