/* Stand-in for RongCloud's RTC SDK type cn.rongcloud.rtc.proxy.message.UnPublishResourceMessage, which no registry serves. */
package cn.rongcloud.rtc.proxy.message;

import cn.rongcloud.rtc.proxy.message.messagebeans.MediaResourceInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Room message "RCRTC:UnpublishResource": tells the others in the room that these resources are
 * gone. Its content is {"uris": [resource, ...]} with the elements of MediaResourceInfo.
 */
public class UnPublishResourceMessage {

    private final List<MediaResourceInfo> resources;

    public UnPublishResourceMessage(List<MediaResourceInfo> resources) {
        this.resources = resources == null ? new ArrayList<MediaResourceInfo>() : new ArrayList<>(resources);
    }

    /** The content as UTF-8 JSON text. */
    public byte[] encode() {
        JSONArray uris = new JSONArray();
        for (MediaResourceInfo info : resources) {
            uris.put(info.getJsonObject());
        }
        JSONObject content = new JSONObject();
        try {
            content.put("uris", uris);
        } catch (JSONException e) {
            // not reached: the key is not null
        }
        return content.toString().getBytes(Charset.forName("UTF-8"));
    }
}
