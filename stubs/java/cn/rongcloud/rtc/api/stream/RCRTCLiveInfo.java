/* Stand-in for RongCloud's RTC SDK type cn.rongcloud.rtc.api.stream.RCRTCLiveInfo, which no registry serves. */
package cn.rongcloud.rtc.api.stream;

/** What a publish returns for live rooms. */
public class RCRTCLiveInfo {

    public RCRTCLiveInfo() {
    }
}
