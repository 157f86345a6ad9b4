/* Stand-in for RongCloud's RTC SDK type cn.rongcloud.rtc.base.RTCErrorCode, which no registry serves. */
package cn.rongcloud.rtc.base;

/** Error codes given to failed callbacks. valueOf(int) maps any other value to UnknownError. */
public enum RTCErrorCode {
    UnknownError(-1, "unknown error"),
    RongRTCCodeParameterError(50001, "parameter error"),
    RongRTCCodeSignalServerNotConnect(50002, "signal server not connected"),
    RongRTCCodeVoIPNotAvailable(50003, "VoIP not available"),
    ServiceNotOpened(50004, "service not opened"),
    RongRTCCodeJoinRepeatedRoom(50005, "already joining or in a room"),
    RongRTCCodeSubscribeNotExistResources(50006, "subscribe of resources that do not exist"),
    RongRTCCodeUnsubscribeNotExistResources(50007, "unsubscribe of resources that do not exist"),
    ILLEGALSTATE(50008, "not allowed in the current state"),
    RECONNECT_ERROR(50009, "reconnect failed");

    private final int value;
    private final String reason;

    RTCErrorCode(int value, String reason) {
        this.value = value;
        this.reason = reason;
    }

    public int getValue() {
        return value;
    }

    public String getReason() {
        return reason;
    }

    public static RTCErrorCode valueOf(int value) {
        for (RTCErrorCode code : values()) {
            if (code.value == value) {
                return code;
            }
        }
        return UnknownError;
    }
}
