/* Stand-in for RongCloud's RTC SDK type cn.rongcloud.rtc.api.stream.RCRTCOutputStream, which no registry serves. */
package cn.rongcloud.rtc.api.stream;

import cn.rongcloud.rtc.base.RCRTCMediaType;
import cn.rongcloud.rtc.base.RCRTCResourceState;
import cn.rongcloud.rtc.resource.StreamResource;

/** A stream of the local user that can be published. */
public interface RCRTCOutputStream extends StreamResource {

    /** The published uri; empty or null while not published. */
    String getUri();

    String getTag();

    RCRTCMediaType getMediaType();

    RCRTCResourceState getResourceState();

    String getStreamId();
}
