/* Stand-in for RongCloud's CallLib call session (io.rong.calllib), which no registry serves. */
package io.rong.calllib;

public class RongCallSession {
    private final String callId;

    RongCallSession(String callId) {
        this.callId = callId;
    }

    public String getCallId() {
        return callId;
    }
}
