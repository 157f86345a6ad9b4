/* Stand-in for RongCloud's RTC SDK type cn.rongcloud.rtc.utils.RongRTCSessionManager, which no registry serves. */
package cn.rongcloud.rtc.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** Key/value pairs kept in the SharedPreferences "RongRTC" of the context given to init. */
public final class RongRTCSessionManager {

    private static final RongRTCSessionManager INSTANCE = new RongRTCSessionManager();

    private volatile SharedPreferences preferences;

    private RongRTCSessionManager() {
    }

    public static RongRTCSessionManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        if (context != null) {
            preferences = context.getApplicationContext() != null
                    ? context.getApplicationContext().getSharedPreferences("RongRTC", Context.MODE_PRIVATE)
                    : context.getSharedPreferences("RongRTC", Context.MODE_PRIVATE);
        }
    }

    /** The stored value, or null when there is none or init has not run. */
    public String getString(String key) {
        SharedPreferences prefs = preferences;
        return prefs != null ? prefs.getString(key, null) : null;
    }

    /** Stores the pair; ignored before init. */
    public void put(String key, String value) {
        SharedPreferences prefs = preferences;
        if (prefs != null) {
            prefs.edit().putString(key, value).apply();
        }
    }
}
