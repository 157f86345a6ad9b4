/* Stand-in for RongCloud's RTC SDK type cn.rongcloud.rtc.utils.ReportUtil, which no registry serves. */
package cn.rongcloud.rtc.utils;

import android.util.Log;

import java.util.List;

import cn.rongcloud.rtc.api.stream.RCRTCInputStream;
import cn.rongcloud.rtc.base.RTCErrorCode;

/**
 * Report lines for SDK events. Each call logs one line "kind|TAG|k1=v1|k2=v2...", the keys taken
 * from the "k1|k2" string and paired with the values in order (values past the keys are added
 * as they are). "app*" are calls made by the app, "lib*" the engine's own steps.
 */
public final class ReportUtil {

    private static final String LOG_TAG = "RTCReport";

    public enum TAG {
        IMLOGIN, RTCINIT, RTCCONFIG, JOINROOM, LEAVEROOM, RELEASEROOM,
        SUBSCRIBEAVSTREAM, UNSUBSCRIBEAVSTREAM, PUBLISHAVSTREAM, UNPUBLISHAVSTREAM, ENGINESUBSCRIBESTREAMS,
        RESUBSCRIBESTREAMS, SWITCHSTREAMTINYORNORMAL, EXCHANGEVIDEOSIZE, MODIFYRESOURCE,
        SUBSCRIBELIVESTREAM, UNSUBSCRIBELIVESTREAM, ENGINESUBSCRIBELIVESTREAM,
        SETROOMATTRIBUTEVALUE, SETATTRIBUTEVALUE, DELETEROOMATTRIBUTE, DELETEATTRIBUTE, GETROOMATTRIBUTE, GETATTRIBUTE,
        USESPEAKER, SETMEDIASERVERURL, ONFIRSTFRAME
    }

    private ReportUtil() {
    }

    public static void appTask(TAG tag, String keys, Object... values) {
        log(Log.INFO, "appTask", tag, null, keys, values);
    }

    public static void appStatus(TAG tag, String keys, Object... values) {
        log(Log.INFO, "appStatus", tag, null, keys, values);
    }

    public static void appOperate(TAG tag, String keys, Object... values) {
        log(Log.INFO, "appOperate", tag, null, keys, values);
    }

    public static void appRes(TAG tag, String keys, Object... values) {
        log(Log.INFO, "appRes", tag, null, keys, values);
    }

    public static void appError(TAG tag, String keys, Object... values) {
        log(Log.ERROR, "appError", tag, null, keys, values);
    }

    public static void appError(TAG tag, int level, String keys, Object... values) {
        log(Log.ERROR, "appError", tag, "level=" + level, keys, values);
    }

    public static void appError(TAG tag, int level, RTCErrorCode code, String keys, Object... values) {
        log(Log.ERROR, "appError", tag, "level=" + level + "|" + describe(code), keys, values);
    }

    public static void appError(TAG tag, RTCErrorCode code, String keys, Object... values) {
        log(Log.ERROR, "appError", tag, describe(code), keys, values);
    }

    public static void appError(TAG tag, RTCErrorCode code) {
        log(Log.ERROR, "appError", tag, describe(code), null);
    }

    public static void libTask(TAG tag, String keys, Object... values) {
        log(Log.INFO, "libTask", tag, null, keys, values);
    }

    public static void libStatus(TAG tag, String keys, Object... values) {
        log(Log.INFO, "libStatus", tag, null, keys, values);
    }

    public static void libRes(TAG tag, String keys, Object... values) {
        log(Log.INFO, "libRes", tag, null, keys, values);
    }

    public static void libError(TAG tag, String keys, Object... values) {
        log(Log.ERROR, "libError", tag, null, keys, values);
    }

    public static void libError(TAG tag, int level, String keys, Object... values) {
        log(Log.ERROR, "libError", tag, "level=" + level, keys, values);
    }

    public static void libError(TAG tag, RTCErrorCode code, String keys, Object... values) {
        log(Log.ERROR, "libError", tag, describe(code), keys, values);
    }

    public static void libErrorW(TAG tag, RTCErrorCode code, String keys, Object... values) {
        log(Log.WARN, "libErrorW", tag, describe(code), keys, values);
    }

    /** "[userId_tag, ...]" for the given streams; "[]" for null or empty. */
    public static String resourceToString(List<? extends RCRTCInputStream> streams) {
        StringBuilder out = new StringBuilder("[");
        if (streams != null) {
            for (RCRTCInputStream stream : streams) {
                out.append(out.length() > 1 ? ", " : "").append(stream);
            }
        }
        return out.append(']').toString();
    }

    private static String describe(RTCErrorCode code) {
        return code == null ? "code=null" : "code=" + code.getValue() + "|desc=" + code.getReason();
    }

    private static void log(int priority, String kind, TAG tag, String head, String keys, Object... values) {
        StringBuilder line = new StringBuilder(kind).append('|').append(tag);
        if (head != null) {
            line.append('|').append(head);
        }
        String[] names = keys == null || keys.isEmpty() ? new String[0] : keys.split("\\|");
        int count = Math.max(names.length, values == null ? 0 : values.length);
        for (int i = 0; i < count; i++) {
            line.append('|');
            if (i < names.length) {
                line.append(names[i]);
                if (values == null || i >= values.length) {
                    continue;
                }
                line.append('=');
            }
            line.append(values[i]);
        }
        Log.println(priority, LOG_TAG, line.toString());
    }
}
