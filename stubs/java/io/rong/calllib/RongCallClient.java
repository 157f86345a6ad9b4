/*
 * Stand-in for RongCloud's CallLib client (io.rong.calllib), which no registry serves: it holds
 * the one call session this device may have open. Ending it is all the app asks of it here.
 */
package io.rong.calllib;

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

    /** Ends the open call if it is the one named. */
    public void hangUpCall(String callId) {
        if (callSession != null && callSession.getCallId().equals(callId)) {
            callSession = null;
        }
    }
}
