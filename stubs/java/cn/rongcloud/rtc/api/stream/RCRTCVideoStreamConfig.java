/* Stand-in for RongCloud's RTC SDK type cn.rongcloud.rtc.api.stream.RCRTCVideoStreamConfig, which no registry serves. */
package cn.rongcloud.rtc.api.stream;

/** Video settings of a created video stream. */
public class RCRTCVideoStreamConfig {

    public RCRTCVideoStreamConfig() {
    }
}
