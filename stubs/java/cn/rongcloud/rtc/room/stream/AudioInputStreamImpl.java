/* Stand-in for RongCloud's RTC SDK type cn.rongcloud.rtc.room.stream.AudioInputStreamImpl, which no registry serves. */
package cn.rongcloud.rtc.room.stream;

import cn.rongcloud.rtc.api.stream.RCRTCAudioInputStream;
import cn.rongcloud.rtc.base.RCRTCMediaType;

/** A remote (or live) audio stream. */
public class AudioInputStreamImpl extends InputStreamImpl implements RCRTCAudioInputStream {

    public AudioInputStreamImpl(String userId, String tag, String streamId) {
        super(userId, tag, streamId, RCRTCMediaType.AUDIO);
    }
}
