/* Stand-in for RongCloud's RTC SDK type cn.rongcloud.rtc.api.stream.RCRTCVideoOutputStream, which no registry serves. */
package cn.rongcloud.rtc.api.stream;

/** A local video stream. */
public interface RCRTCVideoOutputStream extends RCRTCOutputStream {
}
