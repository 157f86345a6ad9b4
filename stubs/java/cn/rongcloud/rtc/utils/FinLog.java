/* Stand-in for RongCloud's RTC SDK type cn.rongcloud.rtc.utils.FinLog, which no registry serves. */
package cn.rongcloud.rtc.utils;

import android.util.Log;

/** RTC log: writes through android.util.Log. */
public final class FinLog {

    private FinLog() {
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
