/* Stand-in for RongCloud's RTC SDK type cn.rongcloud.rtc.utils.RongRTCUtils, which no registry serves. */
package cn.rongcloud.rtc.utils;

import java.util.List;

import cn.rongcloud.rtc.api.stream.RCRTCInputStream;

public final class RongRTCUtils {

    /** Set while a custom video bit rate / frame rate is in force; cleared when a room is left. */
    public static volatile boolean customRate;
    public static volatile boolean customFPS;

    private RongRTCUtils() {
    }

    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    /** True when some stream of wanted is not in all. */
    public static boolean resourceNotExist(List<? extends RCRTCInputStream> all, List<? extends RCRTCInputStream> wanted) {
        if (wanted == null) {
            return false;
        }
        for (RCRTCInputStream stream : wanted) {
            if (all == null || !all.contains(stream)) {
                return true;
            }
        }
        return false;
    }
}
