/* Stand-in for RongCloud's RTC SDK type cn.rongcloud.rtc.room.RoomSession, which no registry serves. */
package cn.rongcloud.rtc.room;

import android.os.Handler;

import cn.rongcloud.rtc.api.RCRTCLocalUser;
import cn.rongcloud.rtc.api.RCRTCRemoteUser;
import cn.rongcloud.rtc.api.RCRTCRoom;
import cn.rongcloud.rtc.base.RCRTCRoomType;
import cn.rongcloud.rtc.engine.RTCEngineImpl;
import cn.rongcloud.rtc.service.ConfigService;
import cn.rongcloud.rtc.stats.StatsReporter;
import cn.rongcloud.rtc.utils.FinLog;

import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.RTCUser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * A joined room: its id and type, the token the join answered, a session id of its own, the
 * local user and the remote users by id. getUserManager() keeps the remote users in step with the
 * room's member list; getEventsListener() takes the room events the engine raises and hands them
 * to the room's event thread.
 */
public class RoomSession implements RCRTCRoom {

    private static final String TAG = "RoomSession";

    private final String roomId;
    private final RCRTCRoomType roomType;
    private final LocalUser localUser;
    private final Map<String, RCRTCRemoteUser> remoteUsers = new LinkedHashMap<>();
    private final String token;
    private final String rtmpUrl;
    private final StatsReporter statsReporter;
    private final Handler eventHandler;
    private final String sessionId;
    private final UserManager userManager = new UserManager();
    private final RoomEvents events = new RoomEvents();
    private volatile boolean released;

    /**
     * @param token        the room token the join answered (the second join extra)
     * @param rtmpUrl      the live (RTMP) address the join answered (the first join extra)
     * @param eventHandler the thread room events are handed to; null hands them over on the
     *                     raising thread
     */
    public RoomSession(String roomId, RCRTCRoomType roomType, LocalUser localUser,
                       Map<String, RCRTCRemoteUser> remoteUsers, String token, String rtmpUrl,
                       StatsReporter statsReporter, Handler eventHandler) {
        this.roomId = roomId;
        this.roomType = roomType;
        this.localUser = localUser;
        if (remoteUsers != null) {
            this.remoteUsers.putAll(remoteUsers);
        }
        this.token = token;
        this.rtmpUrl = rtmpUrl;
        this.statsReporter = statsReporter;
        this.eventHandler = eventHandler;
        this.sessionId = UUID.randomUUID().toString().replace("-", "");
    }

    public String getRoomId() {
        return roomId;
    }

    public RCRTCRoomType getRoomType() {
        return roomType;
    }

    /** Made for this room session when it is created. */
    public String getSessionId() {
        return sessionId;
    }

    /** Still readable after release (leaving reads it then). */
    public String getToken() {
        return token;
    }

    /** The LocalUser of this room. */
    @Override
    public RCRTCLocalUser getLocalUser() {
        return localUser;
    }

    public RCRTCRemoteUser getRemoteUser(String userId) {
        synchronized (remoteUsers) {
            return remoteUsers.get(userId);
        }
    }

    /** A new list on every call, in the order the users came in. */
    public List<RCRTCRemoteUser> getRemoteUsers() {
        synchronized (remoteUsers) {
            return new ArrayList<>(remoteUsers.values());
        }
    }

    public UserManager getUserManager() {
        return userManager;
    }

    public RoomEvents getEventsListener() {
        return events;
    }

    /** Drops the remote users and their subscriptions. Room id and token stay readable. */
    public void release() {
        released = true;
        List<RCRTCRemoteUser> users;
        synchronized (remoteUsers) {
            users = new ArrayList<>(remoteUsers.values());
            remoteUsers.clear();
        }
        for (RCRTCRemoteUser user : users) {
            if (user instanceof RemoteUser) {
                ((RemoteUser) user).release();
            }
        }
    }

    /** Keeps the remote users in step with the members the IM server lists for the room. */
    public class UserManager {

        /**
         * Asks the IM server for the room's current members (a join of the already joined user)
         * and hands the list to the engine as message 8102, which applies it with updateUsers.
         */
        public void syncUsers(final String token) {
            if (released) {
                return;
            }
            ConfigService.getInstance().joinRoom(roomId, roomType, true, new IRongCallback.IRTCJoinRoomCallbackEx<String[]>() {
                public void onSuccess(List<RTCUser> users, String[] extras) {
                    if (!released) {
                        RTCEngineImpl.getInstance().sendEngineMessage(8102, users);
                    }
                }

                public void onError(RongIMClient.ErrorCode errorCode) {
                    FinLog.e(TAG, "syncUsers of room " + roomId + " failed: " + errorCode);
                }
            });
        }

        /**
         * Applies the member list: listed users other than the local one are added or have their
         * streams updated from their "uris" data; remote users no longer listed are released.
         */
        public void updateUsers(RoomSession room, List<RTCUser> users) {
            String localId = room.localUser == null ? null : room.localUser.getUserId();
            Set<String> listed = new HashSet<>();
            List<RCRTCRemoteUser> gone = new ArrayList<>();
            synchronized (room.remoteUsers) {
                if (users != null) {
                    for (RTCUser user : users) {
                        String uid = user.getUid();
                        if (uid == null || uid.equals(localId)) {
                            continue;
                        }
                        listed.add(uid);
                        Map<String, String> data = user.getData();
                        String uris = data == null ? null : data.get("uris");
                        RCRTCRemoteUser known = room.remoteUsers.get(uid);
                        if (known instanceof RemoteUser) {
                            ((RemoteUser) known).updateStreams(uris);
                        } else {
                            room.remoteUsers.put(uid, RemoteUser.create(uid, uris));
                        }
                    }
                }
                for (String uid : new ArrayList<>(room.remoteUsers.keySet())) {
                    if (!listed.contains(uid)) {
                        gone.add(room.remoteUsers.remove(uid));
                    }
                }
            }
            for (RCRTCRemoteUser user : gone) {
                if (user instanceof RemoteUser) {
                    ((RemoteUser) user).release();
                }
            }
        }
    }

    /** Room events raised by the engine, handed to the room's event thread and logged there. */
    public class RoomEvents {

        public void onFirstRemoteVideoFrame(String userId, String tag) {
            dispatch("first remote video frame: user " + userId + ", " + tag);
        }

        public void onVideoTrackAdd(String userId, String tag) {
            dispatch("video track added: user " + userId + ", tag " + tag);
        }

        public void onLeaveRoom(int reason) {
            dispatch("left the room, reason " + reason);
        }

        public void onReceiveMessage(Message message) {
            dispatch("message received: " + message);
        }

        private void dispatch(final String event) {
            Runnable deliver = new Runnable() {
                @Override
                public void run() {
                    FinLog.i(TAG, "room " + roomId + ": " + event);
                }
            };
            if (eventHandler == null) {
                deliver.run();
            } else {
                eventHandler.post(deliver);
            }
        }
    }
}
