/* Stand-in for RongCloud's RTC SDK type cn.rongcloud.rtc.base.RCRTCParamsType, which no registry serves. */
package cn.rongcloud.rtc.base;

/** Holder of small parameter enums. */
public class RCRTCParamsType {

    private RCRTCParamsType() {
    }

    /** Why the engine left a room on its own. */
    public enum LeaveRoomReason {
        NETWORK_NOT_AVAILABLE(1);

        private final int value;

        LeaveRoomReason(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
