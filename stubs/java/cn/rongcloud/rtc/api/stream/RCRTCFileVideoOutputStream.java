/* Stand-in for RongCloud's RTC SDK type cn.rongcloud.rtc.api.stream.RCRTCFileVideoOutputStream, which no registry serves. */
package cn.rongcloud.rtc.api.stream;

/** A local video stream played from a file. */
public interface RCRTCFileVideoOutputStream extends RCRTCVideoOutputStream {
}
