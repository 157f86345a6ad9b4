/* Stand-in for RongCloud's RTC SDK type cn.rongcloud.rtc.api.stream.RCRTCCameraOutputStream, which no registry serves. */
package cn.rongcloud.rtc.api.stream;

/** The local camera stream. */
public interface RCRTCCameraOutputStream extends RCRTCVideoOutputStream {
}
