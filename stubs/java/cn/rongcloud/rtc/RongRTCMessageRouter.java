/* Stand-in for RongCloud's RTC SDK type cn.rongcloud.rtc.RongRTCMessageRouter, which no registry serves. */
package cn.rongcloud.rtc;

import cn.rongcloud.rtc.engine.RTCEngineImpl;
import io.rong.imlib.ModuleManager;
import io.rong.imlib.model.Message;

/** Hands IM messages routed to the RTC module to the engine (engine message 7000). */
public class RongRTCMessageRouter implements ModuleManager.MessageRouter {

    public RongRTCMessageRouter() {
    }

    @Override
    public boolean onReceived(Message message) {
        if (message == null) {
            return false;
        }
        RTCEngineImpl.getInstance().sendRawMessage(message);
        return true;
    }
}
