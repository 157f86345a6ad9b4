/* Stand-in for RongCloud's RTC SDK type cn.rongcloud.rtc.impl.EventListenerWrapper, which no registry serves. */
package cn.rongcloud.rtc.impl;

import android.os.Handler;

import cn.rongcloud.rtc.api.callback.IRCRTCEngineEventListener;
import cn.rongcloud.rtc.base.RTCErrorCode;

/**
 * Hands engine events to the app's listener on the given handler's thread. The listener is read
 * when the event runs, so events still queued after setListener(null) or release() are dropped.
 */
public class EventListenerWrapper {

    private final Handler handler;
    private volatile IRCRTCEngineEventListener listener;

    public EventListenerWrapper(Handler handler, IRCRTCEngineEventListener listener) {
        this.handler = handler;
        this.listener = listener;
    }

    public void setListener(IRCRTCEngineEventListener listener) {
        this.listener = listener;
    }

    public void release() {
        listener = null;
    }

    public void onError(final RTCErrorCode errorCode) {
        if (listener == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                IRCRTCEngineEventListener current = listener;
                if (current != null) {
                    current.onError(errorCode);
                }
            }
        });
    }
}
