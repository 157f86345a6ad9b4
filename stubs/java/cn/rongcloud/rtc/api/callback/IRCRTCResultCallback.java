/* Stand-in for RongCloud's RTC SDK type cn.rongcloud.rtc.api.callback.IRCRTCResultCallback, which no registry serves. */
package cn.rongcloud.rtc.api.callback;

import cn.rongcloud.rtc.base.RTCErrorCode;

/** Result without data: exactly one of onSuccess() or onFailed(code) is called. */
public abstract class IRCRTCResultCallback implements IRCRTCFailedCallback {

    public IRCRTCResultCallback() {
    }

    public abstract void onSuccess();

    @Override
    public abstract void onFailed(RTCErrorCode errorCode);
}
