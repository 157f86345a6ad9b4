/* Stand-in for RongCloud's RTC SDK type cn.rongcloud.rtc.live.LiveStreamManager, which no registry serves. */
package cn.rongcloud.rtc.live;

import cn.rongcloud.rtc.api.stream.RCRTCInputStream;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Keeps the input streams received from the subscribed live stream until it is left. */
public class LiveStreamManager {

    private static final LiveStreamManager INSTANCE = new LiveStreamManager();

    private final List<RCRTCInputStream> inputStreams = new CopyOnWriteArrayList<>();

    private LiveStreamManager() {
    }

    public static LiveStreamManager getInstance() {
        return INSTANCE;
    }

    public void addInputStream(RCRTCInputStream stream) {
        if (stream != null) {
            inputStreams.add(stream);
        }
    }

    /** Drops every kept stream and detaches its track. */
    public void clear() {
        for (RCRTCInputStream stream : inputStreams) {
            stream.setMediaStreamTrack(null);
        }
        inputStreams.clear();
    }
}
