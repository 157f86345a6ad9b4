/* Stand-in for RongCloud's RTC SDK type cn.rongcloud.rtc.proxy.message.messagebeans.MediaResourceInfo, which no registry serves. */
package cn.rongcloud.rtc.proxy.message.messagebeans;

import android.text.TextUtils;

import cn.rongcloud.rtc.api.stream.RCRTCOutputStream;
import cn.rongcloud.rtc.base.RCRTCMediaType;
import cn.rongcloud.rtc.base.RCRTCResourceState;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One published resource as the servers see it. Its JSON form is one element of the "uris" text
 * kept as a user's data in the room:
 * {"tag": String, "mediaType": 0 audio / 1 video, "streamId": String, "uri": String,
 *  "state": 0 normal / 1 disabled}. "state" may be missing (read as normal).
 */
public class MediaResourceInfo {

    private final String tag;
    private final RCRTCMediaType type;
    private final String streamId;
    private final String uri;
    private final RCRTCResourceState state;

    /** The stream as it is now, with its current uri. */
    public MediaResourceInfo(RCRTCOutputStream stream) {
        this(stream, stream.getUri());
    }

    /** The stream with the uri the media server gives it. */
    public MediaResourceInfo(RCRTCOutputStream stream, String uri) {
        this(stream.getTag(), stream.getMediaType(), stream.getStreamId(), uri, stream.getResourceState());
    }

    private MediaResourceInfo(String tag, RCRTCMediaType type, String streamId, String uri, RCRTCResourceState state) {
        this.tag = tag;
        this.type = type;
        this.streamId = streamId;
        this.uri = uri;
        this.state = state == null ? RCRTCResourceState.NORMAL : state;
    }

    /** Reads one element of the uris text; null when the tag or media type is missing or unknown. */
    public static MediaResourceInfo fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        String tag = json.optString("tag", null);
        int mediaType = json.optInt("mediaType", -1);
        RCRTCMediaType type = mediaType == 0 ? RCRTCMediaType.AUDIO : mediaType == 1 ? RCRTCMediaType.VIDEO : null;
        if (tag == null || type == null) {
            return null;
        }
        RCRTCResourceState state = json.optInt("state", 0) == 1 ? RCRTCResourceState.DISABLED : RCRTCResourceState.NORMAL;
        return new MediaResourceInfo(tag, type, json.optString("streamId", null), json.optString("uri", null), state);
    }

    public RCRTCMediaType getType() {
        return type;
    }

    public String getTag() {
        return tag;
    }

    public String getStreamId() {
        return streamId;
    }

    public String getUri() {
        return uri;
    }

    public RCRTCResourceState getResourceState() {
        return state;
    }

    public JSONObject getJsonObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("tag", tag);
            json.put("mediaType", type == RCRTCMediaType.AUDIO ? 0 : 1);
            json.put("streamId", streamId == null ? "" : streamId);
            json.put("uri", TextUtils.isEmpty(uri) ? "" : uri);
            json.put("state", state == RCRTCResourceState.DISABLED ? 1 : 0);
        } catch (JSONException e) {
            // put only throws for non-finite numbers and null keys, neither of which occurs here
        }
        return json;
    }

    @Override
    public String toString() {
        return getJsonObject().toString();
    }
}
