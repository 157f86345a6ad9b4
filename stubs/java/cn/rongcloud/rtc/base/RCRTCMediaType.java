/* Stand-in for RongCloud's RTC SDK type cn.rongcloud.rtc.base.RCRTCMediaType, which no registry serves. */
package cn.rongcloud.rtc.base;

public enum RCRTCMediaType {
    AUDIO("audio"),
    VIDEO("video");

    private final String description;

    RCRTCMediaType(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
