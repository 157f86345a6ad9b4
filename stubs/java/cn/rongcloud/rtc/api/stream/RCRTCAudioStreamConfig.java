/* Stand-in for RongCloud's RTC SDK type cn.rongcloud.rtc.api.stream.RCRTCAudioStreamConfig, which no registry serves. */
package cn.rongcloud.rtc.api.stream;

import cn.rongcloud.rtc.internal.stream.StreamConfig;

/** Audio settings; the built object is also the internal StreamConfig the audio source takes. */
public class RCRTCAudioStreamConfig implements StreamConfig {

    RCRTCAudioStreamConfig() {
    }

    public static class Builder {

        private Builder() {
        }

        public static Builder create() {
            return new Builder();
        }

        /** The default audio mode. */
        public RCRTCAudioStreamConfig buildDefaultMode() {
            return new RCRTCAudioStreamConfig();
        }
    }
}
