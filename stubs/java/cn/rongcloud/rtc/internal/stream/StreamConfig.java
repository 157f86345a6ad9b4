/* Stand-in for RongCloud's RTC SDK type cn.rongcloud.rtc.internal.stream.StreamConfig, which no registry serves. */
package cn.rongcloud.rtc.internal.stream;

/** Internal view of a stream config; api.stream.RCRTCAudioStreamConfig implements it. */
public interface StreamConfig {
}
