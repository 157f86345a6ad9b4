/* Stand-in for RongCloud's RTC SDK type cn.rongcloud.rtc.setup.RTCInitializer, which no registry serves. */
package cn.rongcloud.rtc.setup;

import android.util.Log;

/**
 * Plain stand-in for the one-time native set-up: nothing native is loaded, init() records that
 * set-up has run and ignores later calls.
 */
public class RTCInitializer {

    private static final RTCInitializer INSTANCE = new RTCInitializer();

    private boolean initialized;

    private RTCInitializer() {
    }

    public static RTCInitializer getInstance() {
        return INSTANCE;
    }

    public synchronized void init() {
        if (initialized) {
            return;
        }
        initialized = true;
        Log.d("RTCInitializer", "RTC library initialized");
    }
}
