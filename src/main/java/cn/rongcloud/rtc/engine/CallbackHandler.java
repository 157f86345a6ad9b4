/*
 * A state that lasts for one message. It re-posts that message as a deferred copy unless its what
 * is 10000, then hands the engine to the idle state.
 */
package cn.rongcloud.rtc.engine;

import android.os.Message;

/**
 * 离开房间, 结束直播订阅或反初始化之后的状态: 收到的第一条消息把引擎交回空闲状态,
 * 不是反初始化的消息再交给空闲状态处理
 */
public class CallbackHandler extends BaseState {

    public CallbackHandler(RTCEngineImpl engine) {
        super(engine);
    }

    @Override
    protected boolean handleMessage(Message msg, MessageArgs args) {
        if (msg.what != 10000) {
            engine.sendRawMessage(msg);
        }
        // This must follow sendRawMessage: the switch flushes the deferred copy, so the idle state
        // receives it next.
        transitionTo(engine.idleState);
        return true;
    }

    @Override
    public String getName() {
        return "CallbackHandler";
    }
}
