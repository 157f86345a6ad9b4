/*
 * Same reporting wrapper as the plain result callback, but for callbacks that deliver a value. The
 * value passed to onSuccess is forwarded unchanged to the wrapped callback but never included in
 * the report. The callback field is raw-typed, so the forwarded value is passed without a type
 * check.
 */
package cn.rongcloud.rtc.engine;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.rongcloud.rtc.api.callback.IRCRTCResultDataCallback;
import cn.rongcloud.rtc.base.RTCErrorCode;
import cn.rongcloud.rtc.utils.ReportUtil;

class ReportingResultDataCallback<T> extends IRCRTCResultDataCallback<T> {

    //上层回调
    IRCRTCResultDataCallback callback;
    //上层事件tag
    ReportUtil.TAG tag;
    String roomId = null;
    String messageFormat = null;
    Object[] formatArgs = null;


    public ReportingResultDataCallback(@Nullable IRCRTCResultDataCallback callback, @NonNull ReportUtil.TAG tag,
                                       @Nullable String roomId) {
        this.callback = callback;
        this.tag = tag;
        this.roomId = roomId;
    }

    @Override
    public void onSuccess(T t) {
        // Reports first, so a null callback still produces a report.
        reportSuccess(t);
        if (callback != null) {
            callback.onSuccess(t);
        }
    }

    protected void reportSuccess(T t) {
        // Precedence is messageFormat, then roomId, then ("code", 0). The argument t does not
        // affect which branch runs.
        if (!TextUtils.isEmpty(messageFormat)) {
            ReportUtil.appRes(tag, messageFormat, formatArgs);
        } else if (roomId != null) {
            ReportUtil.appRes(tag, "roomId", roomId);
        } else {
            ReportUtil.appRes(tag, "code", 0);
        }
    }

    @Override
    public void onFailed(RTCErrorCode errorCode) {
        // Failure is reported with the error code before the wrapped callback sees it.
        reportFailure(errorCode);
        if (callback != null) {
            callback.onFailed(errorCode);
        }
    }

    protected void reportFailure(RTCErrorCode errorCode) {
        if (!TextUtils.isEmpty(messageFormat)) {
            ReportUtil.appError(tag, errorCode, messageFormat, formatArgs);
        } else if (roomId != null) {
            ReportUtil.appError(tag, errorCode, "roomId", roomId);
        } else {
            ReportUtil.appError(tag, errorCode);
        }
    }
}
