/* Stand-in for RongCloud's RTC SDK type cn.rongcloud.rtc.base.RCRTCResourceState, which no registry serves. */
package cn.rongcloud.rtc.base;

/** A published resource is NORMAL, or DISABLED (muted). */
public enum RCRTCResourceState {
    NORMAL,
    DISABLED
}
