/* Stand-in for RongCloud's RTC SDK type cn.rongcloud.rtc.signal.SignalClient, which no registry serves. */
package cn.rongcloud.rtc.signal;

import android.text.TextUtils;
import android.util.Pair;

import cn.rongcloud.rtc.api.callback.IRCRTCFailedCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCResultCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCResultDataCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCStatusReportListener;
import cn.rongcloud.rtc.api.stream.RCRTCCameraOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCInputStream;
import cn.rongcloud.rtc.api.stream.RCRTCLiveInfo;
import cn.rongcloud.rtc.api.stream.RCRTCOutputStream;
import cn.rongcloud.rtc.base.RCRTCAVStreamType;
import cn.rongcloud.rtc.base.RCRTCMediaType;
import cn.rongcloud.rtc.base.RCRTCRoomType;
import cn.rongcloud.rtc.base.RTCErrorCode;
import cn.rongcloud.rtc.core.MediaStreamTrack;
import cn.rongcloud.rtc.engine.RTCEngineImpl;
import cn.rongcloud.rtc.listener.DefaultSignalListener;
import cn.rongcloud.rtc.proxy.message.messagebeans.MediaResourceInfo;
import cn.rongcloud.rtc.resource.StreamResource;
import cn.rongcloud.rtc.room.stream.InputStreamImpl;
import cn.rongcloud.rtc.room.stream.StreamConstants;
import cn.rongcloud.rtc.utils.FinLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for the client of the RTC signal (media) server. There is no server: each request is
 * answered from its own arguments, on the client's own thread.
 * <ul>
 * <li>Every request needs init first (else SignalServerNotConnect) and a room id (else ParameterError).</li>
 * <li>publish / reconnect give every listed local stream a uri (its own while it has one, else
 * "&lt;server&gt;/&lt;roomId&gt;/&lt;streamId&gt;/audio|video" with the init address as server, or
 * "rtc://&lt;roomId&gt;/&lt;streamId&gt;/audio|video" without one)
 * and answer those resources with an RCRTCLiveInfo; unpublish answers the remaining ones.</li>
 * <li>subscribe / unsubscribe succeed when every listed remote stream is a published one (has a
 * uri), else Subscribe/UnsubscribeNotExistResources.</li>
 * <li>exchangeVideoSize succeeds; refreshResources answers the local resources and
 * {"roomId", "uris": [...]}; subscribeLiveStream succeeds for a non-empty url and a stream type.</li>
 * </ul>
 */
public class SignalClient {

    private static final String TAG = "SignalClient";

    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "SignalClient");
            thread.setDaemon(true);
            return thread;
        }
    });

    private volatile String userId;
    private volatile String serverUrl;
    private volatile DefaultSignalListener signalListener;
    private volatile IRCRTCStatusReportListener statusReportListener;
    private volatile RCRTCCameraOutputStream defaultCameraStream;

    public SignalClient() {
    }

    /**
     * Connects as the given user. serverConfig is the media server address
     * (ConfigService.getServerConfig()); null or empty means none was set.
     */
    public void init(String userId, String serverConfig, DefaultSignalListener listener) {
        this.userId = userId;
        this.serverUrl = serverConfig;
        this.signalListener = listener;
        FinLog.d(TAG, "init: user " + userId + ", server " + serverConfig);
    }

    /** The camera stream the media connection captures from. */
    public void setDefaultCameraStream(RCRTCCameraOutputStream cameraStream) {
        this.defaultCameraStream = cameraStream;
    }

    /** Where connection statistics go; null stops them. */
    public void setStatusReportListener(IRCRTCStatusReportListener listener) {
        this.statusReportListener = listener;
    }

    public void subscribeLiveStream(final String liveUrl, final RCRTCAVStreamType streamType, final IRCRTCResultCallback callback) {
        answer(callback, new Runnable() {
            @Override
            public void run() {
                if (!connected(callback)) {
                    return;
                }
                if (TextUtils.isEmpty(liveUrl) || streamType == null) {
                    callback.onFailed(RTCErrorCode.RongRTCCodeParameterError);
                    return;
                }
                callback.onSuccess();
                // the live server then sends the stream's tracks: audio, and video unless audio only
                RTCEngineImpl engine = RTCEngineImpl.getInstance();
                engine.sendEngineMessage(2060, "live", StreamConstants.DEFAULT_TAG, RCRTCMediaType.AUDIO,
                        new MediaStreamTrack(liveUrl + "/audio", "audio"));
                if (streamType.getMediaType() == 1) {
                    engine.sendEngineMessage(2060, "live", StreamConstants.DEFAULT_TAG, RCRTCMediaType.VIDEO,
                            new MediaStreamTrack(liveUrl + "/video", "video"));
                }
            }
        });
    }

    public void publish(final String roomId, RCRTCRoomType roomType, String token,
                        final List<? extends RCRTCOutputStream> allStreams, List<?> publishStreams,
                        List<? extends StreamResource> subscribed,
                        final IRCRTCResultDataCallback<Pair<List<MediaResourceInfo>, RCRTCLiveInfo>> callback) {
        answer(callback, new Runnable() {
            @Override
            public void run() {
                if (!checkRoom(roomId, callback)) {
                    return;
                }
                callback.onSuccess(new Pair<>(publishedResources(roomId, allStreams), new RCRTCLiveInfo()));
            }
        });
    }

    public void reconnect(final String roomId, RCRTCRoomType roomType, String token, boolean reconnect,
                          final List<? extends RCRTCOutputStream> outputStreams,
                          List<? extends StreamResource> subscribed,
                          final IRCRTCResultDataCallback<Pair<List<MediaResourceInfo>, RCRTCLiveInfo>> callback) {
        // the server answers a reconnect as it answers a publish of all the streams
        publish(roomId, roomType, token, outputStreams, outputStreams, subscribed, callback);
    }

    public void unpublish(final String roomId, RCRTCRoomType roomType, String token,
                          final List<? extends RCRTCOutputStream> remainStreams,
                          List<? extends StreamResource> subscribed,
                          List<? extends RCRTCOutputStream> unpublishStreams,
                          final IRCRTCResultDataCallback<List<MediaResourceInfo>> callback) {
        answer(callback, new Runnable() {
            @Override
            public void run() {
                if (!checkRoom(roomId, callback)) {
                    return;
                }
                callback.onSuccess(currentResources(remainStreams));
            }
        });
    }

    public void subscribe(final String roomId, RCRTCRoomType roomType, String token,
                          List<? extends RCRTCOutputStream> outputStreams,
                          final List<? extends StreamResource> subscribeStreams,
                          final IRCRTCResultCallback callback) {
        answerStreams(roomId, subscribeStreams, RTCErrorCode.RongRTCCodeSubscribeNotExistResources, callback);
    }

    public void unsubscribe(final String roomId, RCRTCRoomType roomType, String token,
                            List<? extends RCRTCOutputStream> outputStreams,
                            List<? extends StreamResource> remainStreams,
                            final List<? extends RCRTCInputStream> unsubscribeStreams,
                            final IRCRTCResultCallback callback) {
        answerStreams(roomId, unsubscribeStreams, RTCErrorCode.RongRTCCodeUnsubscribeNotExistResources, callback);
    }

    /** Succeeds when every stream is one the room has published, else fails with the given code. */
    private void answerStreams(final String roomId, final List<? extends StreamResource> streams, final RTCErrorCode missing,
                               final IRCRTCResultCallback callback) {
        answer(callback, new Runnable() {
            @Override
            public void run() {
                if (!checkRoom(roomId, callback)) {
                    return;
                }
                if (!allPublished(streams)) {
                    callback.onFailed(missing);
                    return;
                }
                callback.onSuccess();
            }
        });
    }

    public void exchangeVideoSize(final String roomId, RCRTCRoomType roomType, String token,
                                  List<? extends StreamResource> outputStreams,
                                  List<? extends StreamResource> subscribed,
                                  final IRCRTCResultCallback callback) {
        answer(callback, new Runnable() {
            @Override
            public void run() {
                if (!checkRoom(roomId, callback)) {
                    return;
                }
                callback.onSuccess();
            }
        });
    }

    public void refreshResources(boolean force, final String roomId, RCRTCRoomType roomType, String token,
                                 final List<? extends RCRTCOutputStream> outputStreams,
                                 List<? extends StreamResource> subscribed,
                                 final IRCRTCResultDataCallback<Pair<List<MediaResourceInfo>, JSONObject>> callback) {
        answer(callback, new Runnable() {
            @Override
            public void run() {
                if (!checkRoom(roomId, callback)) {
                    return;
                }
                List<MediaResourceInfo> resources = currentResources(outputStreams);
                JSONArray uris = new JSONArray();
                for (MediaResourceInfo info : resources) {
                    uris.put(info.getJsonObject());
                }
                JSONObject room = new JSONObject();
                try {
                    room.put("roomId", roomId);
                    room.put("uris", uris);
                } catch (JSONException e) {
                    // not reached: keys are not null
                }
                callback.onSuccess(new Pair<>(resources, room));
            }
        });
    }

    /** Runs work on the client thread. */
    protected void runAsync(Runnable work) {
        executor.execute(work);
    }

    /** Runs the answer on the client thread; without a callback there is no one to answer. */
    private void answer(IRCRTCFailedCallback callback, Runnable work) {
        if (callback == null) {
            return;
        }
        runAsync(work);
    }

    private boolean connected(IRCRTCFailedCallback callback) {
        if (userId == null) {
            callback.onFailed(RTCErrorCode.RongRTCCodeSignalServerNotConnect);
            return false;
        }
        return true;
    }

    private boolean checkRoom(String roomId, IRCRTCFailedCallback callback) {
        if (!connected(callback)) {
            return false;
        }
        if (TextUtils.isEmpty(roomId)) {
            callback.onFailed(RTCErrorCode.RongRTCCodeParameterError);
            return false;
        }
        return true;
    }

    /** Every listed stream with a uri: its own, or a new one on the media server. */
    private List<MediaResourceInfo> publishedResources(String roomId, List<? extends RCRTCOutputStream> streams) {
        List<MediaResourceInfo> result = new ArrayList<>();
        if (streams == null) {
            return result;
        }
        for (RCRTCOutputStream stream : streams) {
            String uri = stream.getUri();
            if (TextUtils.isEmpty(uri)) {
                uri = buildUri(roomId, stream);
            }
            result.add(new MediaResourceInfo(stream, uri));
        }
        return result;
    }

    /** The listed streams that are published (have a uri), as they are. */
    private static List<MediaResourceInfo> currentResources(List<? extends RCRTCOutputStream> streams) {
        List<MediaResourceInfo> result = new ArrayList<>();
        if (streams == null) {
            return result;
        }
        for (RCRTCOutputStream stream : streams) {
            if (!TextUtils.isEmpty(stream.getUri())) {
                result.add(new MediaResourceInfo(stream));
            }
        }
        return result;
    }

    private String buildUri(String roomId, RCRTCOutputStream stream) {
        String server = serverUrl;
        while (server != null && server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        String prefix = TextUtils.isEmpty(server) ? "rtc://" : server + "/";
        return prefix + roomId + "/" + stream.getStreamId() + "/"
                + (stream.getMediaType() == RCRTCMediaType.AUDIO ? "audio" : "video");
    }

    /** Remote streams exist on the server while their publisher has them published. */
    private static boolean allPublished(List<? extends StreamResource> streams) {
        if (streams == null) {
            return true;
        }
        for (StreamResource stream : streams) {
            if (!(stream instanceof InputStreamImpl) || TextUtils.isEmpty(((InputStreamImpl) stream).getUri())) {
                return false;
            }
        }
        return true;
    }
}
