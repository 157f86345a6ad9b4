/* Stand-in for RongCloud's CallLib call session (io.rong.calllib), which no registry serves. */
package io.rong.calllib;

public class RongCallSession {
    private final String callId;
    private final String targetId;

    RongCallSession(String callId, String targetId) {
        this.callId = callId;
        this.targetId = targetId;
    }

    /** Who is called. */
    public String getTargetId() {
        return targetId;
    }

    public String getCallId() {
        return callId;
    }
}
