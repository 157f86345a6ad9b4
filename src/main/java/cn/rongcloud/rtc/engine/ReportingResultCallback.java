/*
 * Wraps a result callback so each outcome is first reported through ReportUtil under a tag and
 * then forwarded to the wrapped callback, if there is one. Success and failure reports use the
 * same detail, in this order: messageFormat with formatArgs when messageFormat is non-empty,
 * otherwise the roomId, otherwise a bare code 0 on success or only the error code on failure.
 */
package cn.rongcloud.rtc.engine;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.rongcloud.rtc.api.callback.IRCRTCResultCallback;
import cn.rongcloud.rtc.base.RTCErrorCode;
import cn.rongcloud.rtc.utils.ReportUtil;

class ReportingResultCallback extends IRCRTCResultCallback {

    //上层回调
    IRCRTCResultCallback callback;
    //上层事件tag
    ReportUtil.TAG tag;
    String roomId = null;
    String messageFormat = null;
    Object[] formatArgs = null;


    public ReportingResultCallback(@Nullable IRCRTCResultCallback callback, @NonNull ReportUtil.TAG tag) {
        this.callback = callback;
        this.tag = tag;
    }

    public ReportingResultCallback(@Nullable IRCRTCResultCallback callback, @NonNull ReportUtil.TAG tag, @Nullable String roomId) {
        this.callback = callback;
        this.tag = tag;
        this.roomId = roomId;
    }

    @Override
    public void onSuccess() {
        // Reporting comes before forwarding, so the report is made even when callback is null.
        reportSuccess();
        if (callback != null) {
            callback.onSuccess();
        }
    }

    protected void reportSuccess() {
        // A non-empty messageFormat wins even when roomId is set. For example, with roomId "r1"
        // and messageFormat null, the report is ("roomId", "r1").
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
        // The failure path uses the same precedence and ordering as success, with the error code
        // added to every form of the report.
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
