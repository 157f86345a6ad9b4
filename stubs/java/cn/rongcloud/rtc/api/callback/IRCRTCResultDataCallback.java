/* Stand-in for RongCloud's RTC SDK type cn.rongcloud.rtc.api.callback.IRCRTCResultDataCallback, which no registry serves. */
package cn.rongcloud.rtc.api.callback;

import cn.rongcloud.rtc.base.RTCErrorCode;

/** Result with data: exactly one of onSuccess(data) or onFailed(code) is called. */
public abstract class IRCRTCResultDataCallback<T> implements IRCRTCFailedCallback {

    public IRCRTCResultDataCallback() {
    }

    public abstract void onSuccess(T data);

    @Override
    public abstract void onFailed(RTCErrorCode errorCode);
}
