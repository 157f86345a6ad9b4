/* Stand-in for RongCloud's RTC SDK type cn.rongcloud.rtc.base.RCRTCStreamType, which no registry serves. */
package cn.rongcloud.rtc.base;

/** Which video of a simulcast stream is wanted: the NORMAL one or the small TINY one. */
public enum RCRTCStreamType {
    NORMAL,
    TINY
}
