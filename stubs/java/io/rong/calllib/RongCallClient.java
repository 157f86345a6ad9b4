/*
 * Stand-in for RongCloud's CallLib client (io.rong.calllib), which no registry serves: it holds
 * the one call session this device may have open. Hanging up ends it and tells the app's call
 * monitor through RongCallProxy, as the app's modified CallKit did.
 */
package io.rong.calllib;

import java.util.UUID;

import io.rong.callkit.RongCallProxy;

public class RongCallClient {
    private static final RongCallClient INSTANCE = new RongCallClient();
    private RongCallSession callSession;

    public static RongCallClient getInstance() {
        return INSTANCE;
    }

    /** The call now open, or null. */
    public RongCallSession getCallSession() {
        return callSession;
    }

    /** Opens a call to the target, in place of one still open. */
    public RongCallSession startCall(String targetId) {
        callSession = new RongCallSession(UUID.randomUUID().toString(), targetId);
        return callSession;
    }

    /** Ends the open call if it is the one named. */
    public void hangUpCall(String callId) {
        if (callSession != null && callSession.getCallId().equals(callId)) {
            callSession = null;
            RongCallProxy.TIME = false;
            RongCallProxy.HANGUP = true;
        }
    }
}
