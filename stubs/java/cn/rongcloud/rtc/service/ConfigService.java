/* Stand-in for RongCloud's RTC SDK type cn.rongcloud.rtc.service.ConfigService (also known as cn.rongcloud.rtc.config.ConfigService), which no registry serves. */
package cn.rongcloud.rtc.service;

import android.text.TextUtils;

import cn.rongcloud.rtc.api.callback.IRCRTCFailedCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCResultCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCResultDataCallback;
import cn.rongcloud.rtc.base.RCAttributeType;
import cn.rongcloud.rtc.base.RCRTCRoomType;
import cn.rongcloud.rtc.base.RTCErrorCode;
import cn.rongcloud.rtc.engine.RTCEngineImpl;
import cn.rongcloud.rtc.utils.FinLog;

import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.RTCStatusDate;
import io.rong.imlib.model.RTCUser;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for the IM server's RTC room service and the RTC config server. It keeps the rooms:
 * per room its attributes and its members, each member with the token of its join and its user
 * data (attributes, and "uris": the resources it has published, as a JSON array of
 * {tag, mediaType 0 audio / 1 video, streamId, uri, state 0 normal / 1 disabled}). The IM user is
 * the engine's user (RTCEngineImpl.getUserId()). Results go to the callbacks on this service's
 * own thread.
 * <p>
 * Test hook: {@link #addRemoteUser(String, String, String)} puts another user with published
 * resources into a room.
 */
public class ConfigService {

    private static final String TAG = "ConfigService";
    private static final ConfigService INSTANCE = new ConfigService();

    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ConfigService");
            thread.setDaemon(true);
            return thread;
        }
    });

    /** Rooms by id; guarded by itself. */
    private final Map<String, Room> rooms = new HashMap<>();
    private volatile RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus;
    private volatile String mediaServer;
    private volatile String sessionId;

    private static final class Room {
        final Map<String, String> attributes = new LinkedHashMap<>();
        final Map<String, Member> members = new LinkedHashMap<>();
    }

    private static final class Member {
        final String userId;
        String token;
        final Map<String, String> data = new LinkedHashMap<>();

        Member(String userId) {
            this.userId = userId;
            this.token = newToken();
        }
    }

    private ConfigService() {
    }

    public static ConfigService getInstance() {
        return INSTANCE;
    }

    // ---- IM connection ----

    /** The IM connection status the app reports. */
    public void onConnectionStatusChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus status) {
        FinLog.d(TAG, "connection status: " + status);
        connectionStatus = status;
    }

    /**
     * Connected while the last status reported through onConnectionStatusChanged is CONNECTED;
     * before any report, the IM client's own status (connected from the start) counts.
     */
    public boolean isConnected() {
        RongIMClient.ConnectionStatusListener.ConnectionStatus status = connectionStatus;
        if (status == null) {
            status = RongIMClient.getInstance().getCurrentConnectionStatus();
        }
        return status == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED;
    }

    /** The app's RTC (VoIP) service is always open here. */
    public boolean isVoipAvailable() {
        return true;
    }

    // ---- config server ----

    /** The media server address set by the app; null until set. */
    public void setMediaServer(String url) {
        this.mediaServer = url;
    }

    /** What the signal client connects to: the media server address (null for the default). */
    public String getServerConfig() {
        return mediaServer;
    }

    /**
     * The RTC config for this device: a JSON object naming the device and SDK asked for. It sets
     * no option, so every option keeps its default.
     */
    public void getConfig(final String model, final String sdkInt, final long timestamp, final String sdkVersion,
                          final IRCRTCResultDataCallback<String> callback) {
        post(callback, new Runnable() {
            @Override
            public void run() {
                JSONObject config = new JSONObject();
                try {
                    config.put("model", model);
                    config.put("sdkInt", sdkInt);
                    config.put("sdkVersion", sdkVersion);
                    config.put("timestamp", timestamp);
                } catch (JSONException e) {
                    // not reached: keys are not null
                }
                callback.onSuccess(config.toString());
            }
        });
    }

    /** The session id of the room joined now. */
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    // ---- rooms ----

    /**
     * The engine's user joins the room. It answers every member (the user included) with its data,
     * and the extras {RTMP address (live rooms only, else null), token}. A fresh join (rejoin
     * false) gives a new token and keeps the data the user may have left in the room; a rejoin
     * keeps the token of the user's join. Fails with NOT_CONNECTED while disconnected or without
     * a user, and PARAMETER_ERROR without a room id or type.
     */
    public void joinRoom(final String roomId, final RCRTCRoomType roomType, final boolean rejoin,
                         final IRongCallback.IRTCJoinRoomCallbackEx<String[]> callback) {
        final String userId = currentUserId();
        if (callback == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!isConnected() || TextUtils.isEmpty(userId)) {
                    callback.onError(RongIMClient.ErrorCode.NOT_CONNECTED);
                    return;
                }
                if (TextUtils.isEmpty(roomId) || roomType == null) {
                    callback.onError(RongIMClient.ErrorCode.PARAMETER_ERROR);
                    return;
                }
                List<RTCUser> users = new ArrayList<>();
                String token;
                synchronized (rooms) {
                    Room room = rooms.get(roomId);
                    if (room == null) {
                        room = new Room();
                        rooms.put(roomId, room);
                    }
                    Member member = room.members.get(userId);
                    if (member == null) {
                        member = new Member(userId);
                        room.members.put(userId, member);
                    } else if (!rejoin) {
                        member.token = newToken();
                    }
                    token = member.token;
                    for (Member m : room.members.values()) {
                        users.add(new RTCUser(m.userId, new HashMap<>(m.data)));
                    }
                }
                String rtmpUrl = roomType == RCRTCRoomType.MEETING ? null : liveAddress(roomId);
                callback.onSuccess(users, new String[]{rtmpUrl, token});
            }
        });
    }

    /**
     * The member that joined with this token (or, without a token, the engine's user) leaves; a
     * room without members is dropped with its attributes. Leaving a room one is not in succeeds.
     */
    public void leaveRoom(final String roomId, final String token, RCRTCRoomType roomType, final IRCRTCResultCallback callback) {
        final String userId = currentUserId();
        if (TextUtils.isEmpty(roomId)) {
            fail(callback, RTCErrorCode.RongRTCCodeParameterError);
            return;
        }
        synchronized (rooms) {
            Room room = rooms.get(roomId);
            if (room != null) {
                Iterator<Member> it = room.members.values().iterator();
                while (it.hasNext()) {
                    Member member = it.next();
                    if (token != null ? token.equals(member.token) : member.userId.equals(userId)) {
                        it.remove();
                    }
                }
                if (room.members.isEmpty()) {
                    rooms.remove(roomId);
                }
            }
        }
        succeed(callback);
    }

    /** Sets a room attribute (type ROOM) or the engine user's own (USER); the message goes along. */
    public void setUserAttribute(String roomId, RCAttributeType type, String key, String value,
                                 MessageContent message, IRCRTCResultCallback callback) {
        if (TextUtils.isEmpty(key)) {
            fail(callback, RTCErrorCode.RongRTCCodeParameterError);
            return;
        }
        Map<String, String> put = new HashMap<>();
        put.put(key, value);
        change(roomId, type, put, null, callback);
    }

    /** Deletes these room attributes (type ROOM) or attributes of the engine user (USER). */
    public void setUserAttributes(String roomId, RCAttributeType type, List<String> keys,
                                  MessageContent message, IRCRTCResultCallback callback) {
        if (keys == null || keys.isEmpty()) {
            fail(callback, RTCErrorCode.RongRTCCodeParameterError);
            return;
        }
        change(roomId, type, null, keys, callback);
    }

    /** Room attributes (ROOM) or the engine user's (USER): the given keys that are set, or all. */
    public void getUserAttributes(String roomId, RCAttributeType type, List<String> keys,
                                  final IRCRTCResultDataCallback<Map<String, String>> callback) {
        if (callback == null) {
            return;
        }
        final Map<String, String> result = new LinkedHashMap<>();
        RTCErrorCode error;
        synchronized (rooms) {
            Map<String, String> target = target(roomId, type);
            error = target == null ? notInRoom(roomId, type) : null;
            if (target != null) {
                for (Map.Entry<String, String> entry : target.entrySet()) {
                    if (keys == null || keys.isEmpty() || keys.contains(entry.getKey())) {
                        result.put(entry.getKey(), entry.getValue());
                    }
                }
            }
        }
        if (error != null) {
            fail(callback, error);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(result);
            }
        });
    }

    /**
     * Sets one attribute of the room (type = RCAttributeType.ROOM value) or of the engine user
     * (USER value) and sends a room message objectName/content with it. The callback may be null.
     */
    public void setAttributeWithMessage(String roomId, int type, String key, String value,
                                        String objectName, String content, IRCRTCResultCallback callback) {
        RCAttributeType attributeType = null;
        for (RCAttributeType t : RCAttributeType.values()) {
            if (t.getValue() == type) {
                attributeType = t;
            }
        }
        if (attributeType == null || TextUtils.isEmpty(key)) {
            fail(callback, RTCErrorCode.RongRTCCodeParameterError);
            return;
        }
        Map<String, String> put = new HashMap<>();
        put.put(key, value);
        change(roomId, attributeType, put, null, callback);
    }

    /**
     * Sets entries of the engine user's data (e.g. "uris", its published resources) and tells the
     * room with a message objectName carrying the changed entries.
     */
    public void setRTCUserData(String roomId, RTCStatusDate[] data, String objectName,
                               RTCStatusDate[] messageData, IRCRTCResultCallback callback) {
        Map<String, String> put = new HashMap<>();
        if (data != null) {
            for (RTCStatusDate entry : data) {
                if (entry != null && entry.getKey() != null) {
                    put.put(entry.getKey(), entry.getValue());
                }
            }
        }
        change(roomId, RCAttributeType.USER, put, null, callback);
    }

    /** Sends a message to the room; the engine's user must be in it. */
    public void sendRoomMessage(String roomId, MessageContent content, final IRongCallback.ISendMessageCallback callback) {
        final RongIMClient.ErrorCode error;
        if (TextUtils.isEmpty(roomId) || content == null) {
            error = RongIMClient.ErrorCode.PARAMETER_ERROR;
        } else if (!isConnected()) {
            error = RongIMClient.ErrorCode.NOT_CONNECTED;
        } else {
            synchronized (rooms) {
                error = target(roomId, RCAttributeType.USER) == null ? RongIMClient.ErrorCode.UNKNOWN : null;
            }
        }
        if (callback == null) {
            return;
        }
        final Message message = new Message();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    callback.onError(message, error);
                } else {
                    callback.onSuccess(message);
                }
            }
        });
    }

    /**
     * A request to the RTC server for the room session: the engine's user must be in the room and
     * the session must be the one set by setSessionId. It is answered with the request as JSON
     * text {"method", "roomId", "sessionId", "body"}.
     */
    public void sendServerRequest(final String method, final String roomId, final String requestSessionId,
                                  final String body, final IRCRTCResultDataCallback<String> callback) {
        if (callback == null) {
            return;
        }
        RTCErrorCode error;
        synchronized (rooms) {
            error = target(roomId, RCAttributeType.USER) == null ? notInRoom(roomId, RCAttributeType.USER) : null;
        }
        if (error == null && (requestSessionId == null || !requestSessionId.equals(sessionId))) {
            error = RTCErrorCode.ILLEGALSTATE;
        }
        if (error != null) {
            fail(callback, error);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject answer = new JSONObject();
                try {
                    answer.put("method", method);
                    answer.put("roomId", roomId);
                    answer.put("sessionId", requestSessionId);
                    answer.put("body", body);
                } catch (JSONException e) {
                    // not reached: keys are not null
                }
                callback.onSuccess(answer.toString());
            }
        });
    }

    /** Stops watching a live stream; the url must be given. */
    public void unsubscribeLive(String liveUrl, int roomType, IRCRTCResultCallback callback) {
        if (TextUtils.isEmpty(liveUrl)) {
            fail(callback, RTCErrorCode.RongRTCCodeParameterError);
            return;
        }
        succeed(callback);
    }

    // ---- test hook ----

    /**
     * Test hook: puts user userId into room roomId (made if needed) with the published resources
     * uris, a JSON array of {tag, mediaType 0 audio / 1 video, streamId, uri[, state 0/1]}. A user
     * already in the room keeps its token and takes the new uris; null uris clears them.
     */
    public void addRemoteUser(String roomId, String userId, String uris) {
        if (TextUtils.isEmpty(roomId) || TextUtils.isEmpty(userId)) {
            throw new IllegalArgumentException("roomId and userId must be given");
        }
        synchronized (rooms) {
            Room room = rooms.get(roomId);
            if (room == null) {
                room = new Room();
                rooms.put(roomId, room);
            }
            Member member = room.members.get(userId);
            if (member == null) {
                member = new Member(userId);
                room.members.put(userId, member);
            }
            if (uris == null) {
                member.data.remove("uris");
            } else {
                member.data.put("uris", uris);
            }
        }
    }

    // ---- helpers ----

    /** Applies puts and removals to the room's or the engine user's attributes, then answers. */
    private void change(String roomId, RCAttributeType type, Map<String, String> put, List<String> remove,
                        IRCRTCResultCallback callback) {
        RTCErrorCode error = null;
        if (TextUtils.isEmpty(roomId) || type == null) {
            error = RTCErrorCode.RongRTCCodeParameterError;
        } else {
            synchronized (rooms) {
                Map<String, String> target = target(roomId, type);
                if (target == null) {
                    error = notInRoom(roomId, type);
                } else {
                    if (put != null) {
                        for (Map.Entry<String, String> entry : put.entrySet()) {
                            if (entry.getValue() == null) {
                                target.remove(entry.getKey());
                            } else {
                                target.put(entry.getKey(), entry.getValue());
                            }
                        }
                    }
                    if (remove != null) {
                        for (String key : remove) {
                            target.remove(key);
                        }
                    }
                }
            }
        }
        if (error != null) {
            fail(callback, error);
        } else {
            succeed(callback);
        }
    }

    /**
     * The attribute map of the room (ROOM) or of the engine user in it (USER); null when the
     * engine's user is not in the room. Call with rooms held.
     */
    private Map<String, String> target(String roomId, RCAttributeType type) {
        if (roomId == null || type == null) {
            return null;
        }
        Room room = rooms.get(roomId);
        if (room == null) {
            return null;
        }
        Member member = room.members.get(currentUserId());
        if (member == null) {
            return null;
        }
        return type == RCAttributeType.ROOM ? room.attributes : member.data;
    }

    private RTCErrorCode notInRoom(String roomId, RCAttributeType type) {
        FinLog.e(TAG, "user " + currentUserId() + " is not in room " + roomId);
        return TextUtils.isEmpty(roomId) || type == null ? RTCErrorCode.RongRTCCodeParameterError : RTCErrorCode.ILLEGALSTATE;
    }

    private String liveAddress(String roomId) {
        String server = mediaServer;
        while (server != null && server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return (TextUtils.isEmpty(server) ? "rtmp://" : server + "/") + "live/" + roomId;
    }

    private static String currentUserId() {
        return RTCEngineImpl.getInstance().getUserId();
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private void post(IRCRTCFailedCallback callback, Runnable work) {
        if (callback != null) {
            executor.execute(work);
        }
    }

    private void succeed(final IRCRTCResultCallback callback) {
        if (callback == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }

    private void fail(final IRCRTCFailedCallback callback, final RTCErrorCode error) {
        if (callback == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                callback.onFailed(error);
            }
        });
    }
}
