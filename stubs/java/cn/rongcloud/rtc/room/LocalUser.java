/* Stand-in for RongCloud's RTC SDK type cn.rongcloud.rtc.room.LocalUser, which no registry serves. */
package cn.rongcloud.rtc.room;

import cn.rongcloud.rtc.api.RCRTCLocalUser;
import cn.rongcloud.rtc.api.stream.RCRTCCameraOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCOutputStream;
import cn.rongcloud.rtc.engine.RTCEngineImpl;
import cn.rongcloud.rtc.proxy.message.messagebeans.MediaResourceInfo;
import cn.rongcloud.rtc.room.stream.MediaResource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The local user of a room and the streams it has published there. */
public class LocalUser implements RCRTCLocalUser {

    private final String userId;
    private final RCRTCCameraOutputStream defaultVideoStream;
    private final List<RCRTCOutputStream> streams = new CopyOnWriteArrayList<>();

    /**
     * @param defaultVideoStream the user's camera stream; null means the engine's default camera
     *                           stream, read when asked for
     */
    public LocalUser(String userId, RCRTCCameraOutputStream defaultVideoStream) {
        this.userId = userId;
        this.defaultVideoStream = defaultVideoStream;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public RCRTCCameraOutputStream getDefaultVideoStream() {
        return defaultVideoStream != null ? defaultVideoStream : RTCEngineImpl.getInstance().getDefaultVideoStream();
    }

    /** A new list on every call: callers may change it without touching the user. */
    @Override
    public List<RCRTCOutputStream> getStreams() {
        return new ArrayList<>(streams);
    }

    /** Adds the streams not yet held, in order. */
    public void addStreams(List<? extends RCRTCOutputStream> added) {
        if (added == null) {
            return;
        }
        for (RCRTCOutputStream stream : added) {
            if (stream != null && !streams.contains(stream)) {
                streams.add(stream);
            }
        }
    }

    public void removeStream(RCRTCOutputStream stream) {
        streams.remove(stream);
    }

    /** Each held stream takes the uri of the first resource with its media type and tag. */
    public void updateResources(List<MediaResourceInfo> resources) {
        if (resources == null) {
            return;
        }
        for (RCRTCOutputStream stream : streams) {
            if (!(stream instanceof MediaResource)) {
                continue;
            }
            for (MediaResourceInfo info : resources) {
                if (info.getType() == stream.getMediaType() && info.getTag() != null
                        && info.getTag().equals(stream.getTag())) {
                    ((MediaResource) stream).updateResourceInfo(info);
                    break;
                }
            }
        }
    }

    /** On leaving: every held stream is marked unpublished and the list is emptied. */
    public void release() {
        for (RCRTCOutputStream stream : streams) {
            if (stream instanceof MediaResource) {
                ((MediaResource) stream).markUnpublished();
            }
        }
        streams.clear();
    }
}
