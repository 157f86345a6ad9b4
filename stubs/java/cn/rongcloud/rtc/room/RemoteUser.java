/* Stand-in for RongCloud's RTC SDK type cn.rongcloud.rtc.room.RemoteUser, which no registry serves. */
package cn.rongcloud.rtc.room;

import android.text.TextUtils;

import cn.rongcloud.rtc.api.RCRTCRemoteUser;
import cn.rongcloud.rtc.api.stream.RCRTCInputStream;
import cn.rongcloud.rtc.base.RCRTCMediaType;
import cn.rongcloud.rtc.base.RCRTCSubscribeState;
import cn.rongcloud.rtc.room.stream.InputStreamImpl;
import cn.rongcloud.rtc.room.stream.MediaResource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Another user in the room, with one input stream per resource it has published. */
public class RemoteUser implements RCRTCRemoteUser {

    private final String userId;
    private volatile List<InputStreamImpl> streams = new CopyOnWriteArrayList<>();

    private RemoteUser(String userId) {
        this.userId = userId;
    }

    /** The user with the resources listed in its "uris" text (MediaResource.parse format). */
    public static RemoteUser create(String uid, String uris) {
        RemoteUser user = new RemoteUser(uid);
        for (MediaResource resource : MediaResource.parse(uid, uris)) {
            user.streams.add(InputStreamImpl.create(resource));
        }
        return user;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public RCRTCInputStream getStream(String tag, RCRTCMediaType mediaType) {
        for (InputStreamImpl stream : streams) {
            if (stream.getMediaType() == mediaType && TextUtils.equals(stream.getTag(), tag)) {
                return stream;
            }
        }
        return null;
    }

    /** A new list on every call. */
    @Override
    public List<RCRTCInputStream> getStreams() {
        return new ArrayList<RCRTCInputStream>(streams);
    }

    /**
     * Applies the user's current "uris" text: streams still listed (same tag and media type) are
     * kept with their subscription and take the new uri, new ones are added, unlisted ones dropped.
     */
    public void updateStreams(String uris) {
        List<InputStreamImpl> updated = new ArrayList<>();
        for (MediaResource resource : MediaResource.parse(userId, uris)) {
            InputStreamImpl stream = (InputStreamImpl) getStream(resource.getTag(), resource.getMediaType());
            if (stream != null) {
                stream.updateResource(resource);
            } else {
                stream = InputStreamImpl.create(resource);
            }
            updated.add(stream);
        }
        for (InputStreamImpl stream : streams) {
            if (!updated.contains(stream)) {
                release(stream);
            }
        }
        streams = new CopyOnWriteArrayList<>(updated);
    }

    /** Drops the subscriptions and tracks of all streams. */
    public void release() {
        for (InputStreamImpl stream : streams) {
            release(stream);
        }
    }

    private static void release(InputStreamImpl stream) {
        stream.setSubscribeState(RCRTCSubscribeState.INIT);
        stream.setMediaTrack(null);
    }
}
