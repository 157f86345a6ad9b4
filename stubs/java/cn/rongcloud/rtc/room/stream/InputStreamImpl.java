/* Stand-in for RongCloud's RTC SDK type cn.rongcloud.rtc.room.stream.InputStreamImpl, which no registry serves. */
package cn.rongcloud.rtc.room.stream;

import cn.rongcloud.rtc.api.stream.RCRTCInputStream;
import cn.rongcloud.rtc.base.RCRTCMediaType;
import cn.rongcloud.rtc.base.RCRTCStreamType;
import cn.rongcloud.rtc.base.RCRTCSubscribeState;
import cn.rongcloud.rtc.core.MediaStreamTrack;

/**
 * A stream published by another user (or received from a live source): who published it, its
 * tag, stream id, media type and uri, whether it is subscribed, which video size (normal or tiny)
 * is asked for, and the received track.
 */
public abstract class InputStreamImpl implements RCRTCInputStream, SwitchableStream {

    protected final String userId;
    protected final String tag;
    protected final String streamId;
    protected final RCRTCMediaType mediaType;
    protected volatile String uri;
    protected volatile RCRTCSubscribeState subscribeState = RCRTCSubscribeState.INIT;
    protected volatile RCRTCStreamType streamType = RCRTCStreamType.NORMAL;
    protected volatile MediaStreamTrack track;

    protected InputStreamImpl(String userId, String tag, String streamId, RCRTCMediaType mediaType) {
        this.userId = userId;
        this.tag = tag;
        this.streamId = streamId;
        this.mediaType = mediaType;
    }

    /** The remote stream for a published resource of another user (audio or video by its type). */
    public static InputStreamImpl create(MediaResource resource) {
        InputStreamImpl stream = resource.getMediaType() == RCRTCMediaType.AUDIO
                ? new AudioInputStreamImpl(resource.getUserId(), resource.getTag(), resource.getStreamId())
                : new VideoInputStreamImpl(resource.getUserId(), resource.getTag(), resource.getStreamId());
        stream.uri = resource.getUri();
        return stream;
    }

    /** Takes the uri of the same resource published again. */
    public void updateResource(MediaResource resource) {
        this.uri = resource.getUri();
    }

    public String getUserId() {
        return userId;
    }

    public String getTag() {
        return tag;
    }

    public String getStreamId() {
        return streamId;
    }

    public RCRTCMediaType getMediaType() {
        return mediaType;
    }

    /** The uri of the published resource; null for live streams. */
    public String getUri() {
        return uri;
    }

    public RCRTCSubscribeState getSubscribeState() {
        return subscribeState;
    }

    public void setSubscribeState(RCRTCSubscribeState state) {
        this.subscribeState = state == null ? RCRTCSubscribeState.INIT : state;
    }

    public RCRTCStreamType getStreamType() {
        return streamType;
    }

    @Override
    public void setStreamType(RCRTCStreamType streamType) {
        this.streamType = streamType == null ? RCRTCStreamType.NORMAL : streamType;
    }

    @Override
    public void setMediaTrack(MediaStreamTrack track) {
        this.track = track;
    }

    @Override
    public void setMediaStreamTrack(MediaStreamTrack track) {
        setMediaTrack(track);
    }

    public MediaStreamTrack getMediaTrack() {
        return track;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{userId=" + userId + ", tag=" + tag + ", streamId=" + streamId
                + ", mediaType=" + mediaType + ", uri=" + uri + ", subscribeState=" + subscribeState
                + ", streamType=" + streamType + "}";
    }
}
