/* Stand-in for RongCloud's IM SDK type io.rong.common.RLog, which no registry serves. */
package io.rong.common;

import android.util.Log;

/** IM log: writes through android.util.Log. */
public final class RLog {

    private RLog() {
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
