/* Stand-in for RongCloud's RTC SDK type cn.rongcloud.rtc.base.RCAttributeType, which no registry serves. */
package cn.rongcloud.rtc.base;

/** Whose attribute is set: the room's or the local user's. */
public enum RCAttributeType {
    ROOM(0),
    USER(1);

    private final int value;

    RCAttributeType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
