/* Stand-in for RongCloud's RTC SDK type cn.rongcloud.rtc.core.MediaCodecProperties, which no registry serves. */
package cn.rongcloud.rtc.core;

/**
 * Plain stand-in for the codec capability probe: no codec is queried. init() only records that
 * the probe has run.
 */
public class MediaCodecProperties {

    private static volatile boolean initialized;

    private MediaCodecProperties() {
    }

    public static void init() {
        initialized = true;
    }
}
