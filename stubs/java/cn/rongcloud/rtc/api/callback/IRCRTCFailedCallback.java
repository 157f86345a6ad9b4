/* Stand-in for RongCloud's RTC SDK type cn.rongcloud.rtc.api.callback.IRCRTCFailedCallback, which no registry serves. */
package cn.rongcloud.rtc.api.callback;

import cn.rongcloud.rtc.base.RTCErrorCode;

/** Common failure half of every RTC callback. */
public interface IRCRTCFailedCallback {
    void onFailed(RTCErrorCode errorCode);
}
