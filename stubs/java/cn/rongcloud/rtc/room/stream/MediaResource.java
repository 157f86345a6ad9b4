/* Stand-in for RongCloud's RTC SDK type cn.rongcloud.rtc.room.stream.MediaResource, which no registry serves. */
package cn.rongcloud.rtc.room.stream;

import android.text.TextUtils;

import cn.rongcloud.rtc.api.stream.RCRTCOutputStream;
import cn.rongcloud.rtc.base.RCRTCMediaType;
import cn.rongcloud.rtc.base.RCRTCResourceState;
import cn.rongcloud.rtc.proxy.message.messagebeans.MediaResourceInfo;
import cn.rongcloud.rtc.utils.FinLog;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * A local user's stream as a publishable resource: user, tag, stream id, media type, the uri the
 * media server gave it while published, and whether it is enabled. Every local output stream is
 * one (the default camera and mic streams, created video streams, the tiny stream); parse also
 * makes plain ones from a user's "uris" text.
 */
public class MediaResource implements RCRTCOutputStream, ReleasableStream {

    private static final String TAG = "MediaResource";

    protected String userId;
    protected String tag;
    protected String streamId;
    protected RCRTCMediaType mediaType;
    protected volatile String uri;
    protected volatile RCRTCResourceState resourceState = RCRTCResourceState.NORMAL;
    protected volatile boolean published;
    protected volatile Object attachment;

    /** For subclasses that set the fields themselves. */
    protected MediaResource() {
    }

    /** The stream id is built from the user id and tag (StreamIdUtils). */
    public MediaResource(String userId, String tag, RCRTCMediaType mediaType) {
        this(userId, tag, StreamIdUtils.buildStreamId(userId, tag), mediaType);
    }

    public MediaResource(String userId, String tag, String streamId, RCRTCMediaType mediaType) {
        this.userId = userId;
        this.tag = tag;
        this.streamId = streamId;
        this.mediaType = mediaType;
    }

    /**
     * Reads a user's "uris" text: a JSON array of MediaResourceInfo elements
     * ({"tag", "mediaType" 0/1, "streamId", "uri", optional "state" 0/1}). Null, empty or
     * unreadable text gives an empty list; elements without tag or known media type are skipped.
     * The resources come back marked published, with the given uri and state.
     */
    public static List<MediaResource> parse(String uid, String uris) {
        List<MediaResource> result = new ArrayList<>();
        if (TextUtils.isEmpty(uris)) {
            return result;
        }
        JSONArray array;
        try {
            array = new JSONArray(uris);
        } catch (JSONException e) {
            FinLog.e(TAG, "parse: uris of " + uid + " is not a JSON array: " + uris);
            return result;
        }
        for (int i = 0; i < array.length(); i++) {
            MediaResourceInfo info = MediaResourceInfo.fromJson(array.optJSONObject(i));
            if (info == null) {
                continue;
            }
            String streamId = TextUtils.isEmpty(info.getStreamId())
                    ? StreamIdUtils.buildStreamId(uid, info.getTag()) : info.getStreamId();
            MediaResource resource = new MediaResource(uid, info.getTag(), streamId, info.getType());
            resource.uri = info.getUri();
            resource.resourceState = info.getResourceState();
            resource.published = true;
            result.add(resource);
        }
        return result;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public String getTag() {
        return tag;
    }

    @Override
    public String getStreamId() {
        return streamId;
    }

    @Override
    public RCRTCMediaType getMediaType() {
        return mediaType;
    }

    /** The uri while published, otherwise null. */
    @Override
    public String getUri() {
        return uri;
    }

    @Override
    public RCRTCResourceState getResourceState() {
        return resourceState;
    }

    public void setResourceState(RCRTCResourceState state) {
        this.resourceState = state == null ? RCRTCResourceState.NORMAL : state;
    }

    /** Takes the uri the server answered for this resource. */
    public void updateResourceInfo(MediaResourceInfo info) {
        if (info != null) {
            this.uri = info.getUri();
        }
    }

    public void markPublished() {
        published = true;
    }

    /** No longer on the server: the uri is dropped. */
    public void markUnpublished() {
        published = false;
        uri = null;
    }

    /** What the stream is attached to while published (null detaches it). */
    public void setAttachment(Object attachment) {
        this.attachment = attachment;
    }

    /** Unpublished and detached. Subclasses with capture also stop it. */
    @Override
    public void release() {
        markUnpublished();
        attachment = null;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{userId=" + userId + ", tag=" + tag + ", streamId=" + streamId
                + ", mediaType=" + mediaType + ", uri=" + uri + ", state=" + resourceState + "}";
    }
}
