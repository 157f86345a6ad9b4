/* Stand-in for RongCloud's RTC SDK type cn.rongcloud.rtc.utils.NetState, which no registry serves. */
package cn.rongcloud.rtc.utils;

/** Network the device is on: none, Wi-Fi or mobile. */
public enum NetState {
    NONE,
    WIFI,
    MOBILE
}
