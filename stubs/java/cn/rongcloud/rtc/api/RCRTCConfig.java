/* Stand-in for RongCloud's RTC SDK type cn.rongcloud.rtc.api.RCRTCConfig, which no registry serves. */
package cn.rongcloud.rtc.api;

/** Engine settings passed to init. The engine's own config type extends it. */
public class RCRTCConfig {

    public RCRTCConfig() {
    }
}
