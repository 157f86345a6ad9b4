/* Stand-in for RongCloud's RTC SDK type cn.rongcloud.rtc.api.callback.IRCRTCEngineEventListener, which no registry serves. */
package cn.rongcloud.rtc.api.callback;

import cn.rongcloud.rtc.base.RTCErrorCode;

/** Engine-wide events for the app. Every hook is a no-op until overridden. */
public abstract class IRCRTCEngineEventListener {

    public IRCRTCEngineEventListener() {
    }

    /** An engine error that is not tied to a request, e.g. RTCErrorCode.RECONNECT_ERROR. */
    public void onError(RTCErrorCode errorCode) {
    }
}
