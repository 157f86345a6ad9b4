/* Stand-in for RongCloud's RTC SDK type cn.rongcloud.rtc.api.stream.RCRTCMicOutputStream, which no registry serves. */
package cn.rongcloud.rtc.api.stream;

/** The local microphone stream. */
public interface RCRTCMicOutputStream extends RCRTCOutputStream {
}
