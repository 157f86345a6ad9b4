/* Stand-in for RongCloud's RTC SDK type cn.rongcloud.rtc.api.stream.RCRTCAudioInputStream, which no registry serves. */
package cn.rongcloud.rtc.api.stream;

/** A remote audio stream. */
public interface RCRTCAudioInputStream extends RCRTCInputStream {
}
