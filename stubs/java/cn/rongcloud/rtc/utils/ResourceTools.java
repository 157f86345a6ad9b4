/* Stand-in for RongCloud's RTC SDK type cn.rongcloud.rtc.utils.ResourceTools, which no registry serves. */
package cn.rongcloud.rtc.utils;

import android.text.TextUtils;

import org.json.JSONArray;

import java.util.List;

import cn.rongcloud.rtc.proxy.message.messagebeans.MediaResourceInfo;
import io.rong.imlib.model.RTCStatusDate;

public final class ResourceTools {

    private ResourceTools() {
    }

    /** One key/value entry of a user's room data. */
    public static RTCStatusDate getStatusDate(String key, String value) {
        return new RTCStatusDate(key, value);
    }

    /**
     * The resources as "uris" JSON array text. With publishedOnly, resources without a uri are
     * left out. When nothing is left, emptyValue is returned.
     */
    public static String getURIS(List<MediaResourceInfo> resources, boolean publishedOnly, String emptyValue) {
        JSONArray array = new JSONArray();
        if (resources != null) {
            for (MediaResourceInfo info : resources) {
                if (info != null && !(publishedOnly && TextUtils.isEmpty(info.getUri()))) {
                    array.put(info.getJsonObject());
                }
            }
        }
        return array.length() == 0 ? emptyValue : array.toString();
    }
}
