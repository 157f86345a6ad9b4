/* Stand-in for RongCloud's RTC SDK type cn.rongcloud.rtc.api.RCRTCRoom, which no registry serves. */
package cn.rongcloud.rtc.api;

/** A joined room as the app sees it. */
public interface RCRTCRoom {

    RCRTCLocalUser getLocalUser();
}
