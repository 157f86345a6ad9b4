/* Stand-in for RongCloud's RTC SDK type cn.rongcloud.rtc.base.RCRTCSubscribeState, which no registry serves. */
package cn.rongcloud.rtc.base;

/** Whether a remote stream is subscribed. */
public enum RCRTCSubscribeState {
    INIT,
    SUBSCRIBED
}
