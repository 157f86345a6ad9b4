/* Stand-in for RongCloud's RTC SDK type cn.rongcloud.rtc.room.stream.VideoInputStreamImpl, which no registry serves. */
package cn.rongcloud.rtc.room.stream;

import cn.rongcloud.rtc.api.stream.RCRTCVideoInputStream;
import cn.rongcloud.rtc.base.RCRTCMediaType;

/** A remote (or live) video stream. */
public class VideoInputStreamImpl extends InputStreamImpl implements RCRTCVideoInputStream {

    public VideoInputStreamImpl(String userId, String tag, String streamId) {
        super(userId, tag, streamId, RCRTCMediaType.VIDEO);
    }
}
