/*
 * Runs the engine's state machine on one dedicated looper thread. sendEngineMessage packs its
 * arguments into a Message. dispatch offers a copy to the current state and falls back to
 * handleMessage when the state declines or none is set. setActive swaps states in exit-then-enter
 * order, then queues every message deferred through sendRawMessage. A state can therefore re-post
 * a message for whichever state comes next.
 */
package cn.rongcloud.rtc.engine;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import cn.rongcloud.rtc.api.IAudioEffectManager;
import cn.rongcloud.rtc.api.RCRTCConfig;
import cn.rongcloud.rtc.api.RCRTCRoom;
import cn.rongcloud.rtc.api.callback.IRCRTCEngineEventListener;
import cn.rongcloud.rtc.api.callback.IRCRTCResultCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCResultDataCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCStatusReportListener;
import cn.rongcloud.rtc.api.callback.RCRTCLiveCallback;
import cn.rongcloud.rtc.api.stream.RCRTCCameraOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCFileVideoOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCMicOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCVideoOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCVideoStreamConfig;
import cn.rongcloud.rtc.base.RCRTCAVStreamType;
import cn.rongcloud.rtc.base.RCRTCRoomType;
import cn.rongcloud.rtc.core.EglBase;
import cn.rongcloud.rtc.utils.FinLog;

import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.List;

/**
 * 引擎的状态机: 所有消息在引擎线程上交给当前状态处理, 当前状态不处理的才交给 handleMessage(Message)
 */
public abstract class RtcHandlerBase {
    private static final String TAG = "RtcHandlerBase";
    private final Handler handler;
    private final List<BaseState> states = new ArrayList<>();
    /**
     * volatile, so a state set from another thread is seen by the engine thread.
     */
    private volatile BaseState currentState;
    /** 状态重新发出的消息: 等到下一次切换状态才排进引擎线程 */
    private final List<Message> deferredMessages = new ArrayList<>();
    /** 房间事件在这个线程上分发, 交给每个新房间 */
    Handler roomEventHandler;

    protected RtcHandlerBase() {
        HandlerThread engineThread = new HandlerThread("RTCEngine");
        // getLooper waits until the started thread has prepared its looper, so start must come
        // first.
        engineThread.start();
        handler = new Handler(engineThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                dispatch(msg);
            }
        };
        // Room events use the same thread and queue, so they run in order with engine messages.
        roomEventHandler = handler;
    }

    // 状态可能留着消息以后再读, 所以交给它的是副本: 原消息分发后会被回收
    private void dispatch(Message msg) {
        Message copy = Message.obtain(msg);
        BaseState state = currentState;
        // The state gets the copy, and the fallback gets the original. With several arguments,
        // MessageArgs wraps the Object[] built in sendEngineMessage.
        if (state == null || !state.handleMessage(copy, new MessageArgs(copy.obj))) {
            handleMessage(msg);
        }
    }

    /** IM 连接状态变化时告诉引擎 */
    void initListeners() {
        // The constructor does not call this, so status changes reach onConnectionStatusChanged
        // only after initListeners has run.
        RongIMClient.setConnectionStatusListener(new RongIMClient.ConnectionStatusListener() {
            @Override
            public void onChanged(ConnectionStatus status) {
                onConnectionStatusChanged(status);
            }
        });
    }

    public abstract void onConnectionStatusChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus status);

    /**
     * reset() only reaches states added here; a state never added is never reset.
     */
    void addState(BaseState state) {
        states.add(state);
    }

    void setCurrentState(BaseState state) {
        currentState = state;
    }

    BaseState getCurrentState() {
        return currentState;
    }

    /** 切换状态: 先退出当前状态, 再进入新状态 */
    void setActive(BaseState next) {
        BaseState previous = currentState;
        if (previous != null) {
            // exit runs while currentState still points at the old state, and enter runs after the
            // switch, so each hook sees its own state as current.
            previous.exit();
        }
        FinLog.d(TAG, (previous == null ? "none" : previous.getName()) + " --> " + next.getName());
        currentState = next;
        next.enter();
        // The flush comes after enter, so a message the new state sends from onEnter with
        // sendEngineMessage is queued ahead of the deferred ones.
        synchronized (deferredMessages) {
            for (Message deferred : deferredMessages) {
                handler.sendMessage(deferred);
            }
            deferredMessages.clear();
        }
    }

    /** 异步发给引擎线程: 没有参数 obj 为 null, 一个参数 obj 就是它, 多个参数 obj 是数组 */
    public void sendEngineMessage(int what, Object... args) {
        // For example, sendEngineMessage(5) gives obj null, sendEngineMessage(5, room) gives room,
        // and sendEngineMessage(5, a, b) gives the array {a, b}. A receiver must know the argument
        // count to tell one argument from many.
        Object obj = args == null || args.length == 0 ? null : args.length == 1 ? args[0] : args;
        handler.sendMessage(Message.obtain(handler, what, obj));
    }

    /** 把一条消息的副本留到下一次切换状态, 再排进引擎线程 */
    void sendRawMessage(Message message) {
        Message copy = Message.obtain(message);
        // The copy takes the original's fields; setTarget sends it to the engine handler even if
        // the original came from another handler.
        copy.setTarget(handler);
        synchronized (deferredMessages) {
            deferredMessages.add(copy);
        }
    }

    void forwardMessage(Message message) {
        // Same as sendRawMessage: the message waits for the next setActive.
        sendRawMessage(message);
    }

    void disconnect() {
        FinLog.d(TAG, "disconnect");
    }

    void reset() {
        // Resets each added state in the order it was added; currentState is left as it is.
        for (BaseState state : states) {
            state.reset();
        }
    }

    Handler getHandler() {
        return handler;
    }

    /** 当前状态没有处理的消息 */
    public void handleMessage(Message msg) {
        // A message that no state handles is only logged here, then dropped.
        FinLog.d(TAG, "unhandled message " + msg.what + " in " + (currentState == null ? "none" : currentState.getName()));
    }

    public abstract void init(Context context, RCRTCConfig config);

    public abstract RCRTCCameraOutputStream getDefaultVideoStream();

    public abstract RCRTCFileVideoOutputStream createFileVideoOutputStream(String tag, boolean audio, boolean video, String filePath, RCRTCVideoStreamConfig config);

    public abstract RCRTCMicOutputStream getDefaultAudioStream();

    public abstract RCRTCVideoOutputStream createVideoStream(String tag, RCRTCVideoStreamConfig config);

    public abstract void subscribeLiveStream(String liveUrl, RCRTCAVStreamType liveType, RCRTCLiveCallback callback);

    public abstract void unsubscribeLiveStream(String liveUrl, IRCRTCResultCallback callback);

    public abstract RCRTCRoom getRoom();

    public abstract void enableSpeaker(boolean enabled);

    public abstract void joinRoom(String roomId, IRCRTCResultDataCallback<RCRTCRoom> callback);

    public abstract void joinRoom(String roomId, RCRTCRoomType roomType, IRCRTCResultDataCallback<RCRTCRoom> callback);

    public abstract void leaveRoom(IRCRTCResultCallback callback);

    public abstract void unInit();

    public abstract void registerStatusReportListener(IRCRTCStatusReportListener listener);

    public abstract void unregisterStatusReportListener();

    public abstract void registerEventListener(IRCRTCEngineEventListener listener);

    public abstract void unregisterEventListener();

    public abstract IAudioEffectManager getAudioEffectManager();

    public abstract EglBase.Context getEglBaseContext();

    public abstract void setMediaServerUrl(String mediaServerUrl);
}
