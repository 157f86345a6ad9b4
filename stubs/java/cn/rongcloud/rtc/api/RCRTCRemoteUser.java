/* Stand-in for RongCloud's RTC SDK type cn.rongcloud.rtc.api.RCRTCRemoteUser, which no registry serves. */
package cn.rongcloud.rtc.api;

import java.util.List;

import cn.rongcloud.rtc.api.stream.RCRTCInputStream;
import cn.rongcloud.rtc.base.RCRTCMediaType;

/** Another user in the room and the streams it publishes. */
public interface RCRTCRemoteUser {

    /** The stream with this tag and media type, or null. */
    RCRTCInputStream getStream(String tag, RCRTCMediaType mediaType);

    List<RCRTCInputStream> getStreams();
}
