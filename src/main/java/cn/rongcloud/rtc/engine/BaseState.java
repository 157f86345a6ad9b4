/*
 * Base for the engine's states. The engine gives each message on its thread to the current state's
 * handleMessage. enter and exit wrap the onEnter and onExit hooks. transitionTo goes through the
 * engine's setActive, which exits the old state before it enters the new one. The other helpers
 * pass straight through to the engine: posting messages, running on the main thread and reporting
 * callback results.
 */
package cn.rongcloud.rtc.engine;

import android.os.Message;

import cn.rongcloud.rtc.api.callback.IRCRTCFailedCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCResultCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCResultDataCallback;
import cn.rongcloud.rtc.base.RTCErrorCode;

/**
 * 引擎的一个状态: 在引擎线程上处理消息, 返回 false 表示不处理
 */
public abstract class BaseState {
    /**
     * Shared by every state made for the same engine; each helper below only delegates to it.
     */
    protected RTCEngineImpl engine;

    public BaseState(RTCEngineImpl engine) {
        this.engine = engine;
    }

    protected abstract boolean handleMessage(Message msg, MessageArgs args);

    public abstract String getName();

    public void enter() {
        onEnter();
    }

    public void onEnter() {
    }

    public void exit() {
        onExit();
    }

    public void onExit() {
    }

    public void reset() {
    }

    /** 从其他线程发回引擎线程 */
    void postMessage(int what, Object... args) {
        engine.sendEngineMessage(what, args);
    }

    void transitionTo(BaseState next) {
        engine.setActive(next);
    }

    void runOnUiThread(Runnable runnable) {
        engine.postToMainThread(runnable);
    }

    /**
     * Makes the same engine call as notifyFailed below; the two names sit side by side.
     */
    void callbackFailed(RTCErrorCode code, IRCRTCFailedCallback callback) {
        engine.notifyFailed(code, callback);
    }

    /**
     * Makes the same engine call as notifySuccess below.
     */
    void callbackSuccess(IRCRTCResultCallback callback) {
        engine.notifySuccessNoData(callback);
    }

    void callbackSuccessWithData(Object data, IRCRTCResultDataCallback callback) {
        engine.notifySuccess(data, callback);
    }

    void notifyFailed(RTCErrorCode code, IRCRTCFailedCallback callback) {
        engine.notifyFailed(code, callback);
    }

    void notifySuccess(IRCRTCResultCallback callback) {
        engine.notifySuccessNoData(callback);
    }
}
