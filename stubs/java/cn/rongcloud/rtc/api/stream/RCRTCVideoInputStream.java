/* Stand-in for RongCloud's RTC SDK type cn.rongcloud.rtc.api.stream.RCRTCVideoInputStream, which no registry serves. */
package cn.rongcloud.rtc.api.stream;

/** A remote video stream. */
public interface RCRTCVideoInputStream extends RCRTCInputStream {
}
