/* Stand-in for RongCloud's RTC SDK type cn.rongcloud.rtc.room.stream.SwitchableStream, which no registry serves. */
package cn.rongcloud.rtc.room.stream;

import cn.rongcloud.rtc.base.RCRTCStreamType;

/** A subscribed stream that can be received as the normal or the tiny (small) video. */
public interface SwitchableStream {
    void setStreamType(RCRTCStreamType streamType);
}
