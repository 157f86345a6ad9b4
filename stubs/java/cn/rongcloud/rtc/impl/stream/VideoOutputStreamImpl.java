/* Stand-in for RongCloud's RTC SDK type cn.rongcloud.rtc.impl.stream.VideoOutputStreamImpl, which no registry serves. */
package cn.rongcloud.rtc.impl.stream;

import cn.rongcloud.rtc.api.stream.RCRTCVideoOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCVideoStreamConfig;
import cn.rongcloud.rtc.base.RCRTCMediaType;
import cn.rongcloud.rtc.room.stream.MediaResource;

/**
 * A video stream the app creates under its own tag and feeds itself. It keeps the video config
 * given to it.
 */
public class VideoOutputStreamImpl extends MediaResource implements RCRTCVideoOutputStream {

    private volatile RCRTCVideoStreamConfig videoConfig;

    public VideoOutputStreamImpl(String tag, String userId) {
        super(userId, tag, RCRTCMediaType.VIDEO);
    }

    /** A null config keeps the current one. */
    public void setVideoConfig(RCRTCVideoStreamConfig config) {
        if (config != null) {
            this.videoConfig = config;
        }
    }
}
