/* Stand-in for RongCloud's RTC SDK type cn.rongcloud.rtc.api.stream.RCRTCInputStream, which no registry serves. */
package cn.rongcloud.rtc.api.stream;

import cn.rongcloud.rtc.base.RCRTCStream;
import cn.rongcloud.rtc.core.MediaStreamTrack;
import cn.rongcloud.rtc.resource.StreamResource;

/** A stream published by another user (or by a live source) that can be subscribed. */
public interface RCRTCInputStream extends StreamResource, RCRTCStream {

    /** Attaches the received track (room path). */
    void setMediaTrack(MediaStreamTrack track);

    /** Attaches the received track (live path); same job as setMediaTrack. */
    void setMediaStreamTrack(MediaStreamTrack track);
}
