/* Stand-in for RongCloud's RTC SDK type cn.rongcloud.rtc.impl.config.ConfigMessage, which no registry serves. */
package cn.rongcloud.rtc.impl.config;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import cn.rongcloud.rtc.utils.RongRTCSessionManager;

/**
 * Holds the RTC config text the config service returns. applyConfig keeps it (in memory and in
 * the session store under "rtc_config"); the defaults are read from the kept config:
 * "mode" (int, default 0), "running" (boolean, default false) and "stats" (object, default none).
 */
public class ConfigMessage {

    private static final String TAG = "ConfigMessage";
    static final String KEY_CONFIG = "rtc_config";

    private static volatile JSONObject config;

    private ConfigMessage() {
    }

    /**
     * Keeps the given config text if it is a JSON object, replacing the one kept before. Text that
     * does not parse is logged and dropped, and the earlier config stays.
     */
    public static void applyConfig(RongRTCSessionManager sessionManager, String configText) {
        if (TextUtils.isEmpty(configText)) {
            return;
        }
        JSONObject parsed;
        try {
            parsed = new JSONObject(configText);
        } catch (JSONException e) {
            Log.e(TAG, "applyConfig: not a JSON object: " + e.getMessage());
            return;
        }
        config = parsed;
        if (sessionManager != null) {
            sessionManager.put(KEY_CONFIG, configText);
        }
    }

    public static int getDefaultMode() {
        JSONObject current = currentConfig();
        return current != null ? current.optInt("mode", 0) : 0;
    }

    public static boolean isDefaultRunning() {
        JSONObject current = currentConfig();
        return current != null && current.optBoolean("running", false);
    }

    /** The "stats" section of the kept config as JSON text, or null when there is none. */
    static String getDefaultStatsConfig() {
        JSONObject current = currentConfig();
        JSONObject stats = current != null ? current.optJSONObject("stats") : null;
        return stats != null ? stats.toString() : null;
    }

    /**
     * The config kept by applyConfig. After a restart, the text kept in the session store is read
     * back once the store is available.
     */
    private static JSONObject currentConfig() {
        JSONObject current = config;
        if (current != null) {
            return current;
        }
        // null until the session store has been initialised.
        String stored = RongRTCSessionManager.getInstance().getString(KEY_CONFIG);
        if (TextUtils.isEmpty(stored)) {
            return null;
        }
        try {
            current = new JSONObject(stored);
        } catch (JSONException e) {
            return null;
        }
        config = current;
        return current;
    }
}
