/*
 * Handles the engine while no room or live stream is active, turning join and live-subscribe
 * requests into an in-room or an observer state. A join marks the state busy and asks
 * ConfigService to join; on success it returns as 2001, which builds the RoomSession from the
 * returned users and extras, starts signaling and moves to inRoomState. A live subscribe also
 * marks it busy and starts signaling once; on success it returns as 5001, which hands URL, type
 * and callback to observerState, re-sends queued subscribes and moves there. Failures of either
 * return as 5002, which tries the next queued subscribe or leaves for callbackHandler.
 */
package cn.rongcloud.rtc.engine;

import android.os.Message;
import android.text.TextUtils;

import cn.rongcloud.rtc.api.RCRTCRemoteUser;
import cn.rongcloud.rtc.api.RCRTCRoom;
import cn.rongcloud.rtc.api.callback.IRCRTCResultCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCResultDataCallback;
import cn.rongcloud.rtc.api.callback.RCRTCLiveCallback;
import cn.rongcloud.rtc.base.RCAttributeType;
import cn.rongcloud.rtc.base.RCRTCAVStreamType;
import cn.rongcloud.rtc.base.RCRTCRoomType;
import cn.rongcloud.rtc.base.RTCErrorCode;
import cn.rongcloud.rtc.listener.DefaultSignalListener;
import cn.rongcloud.rtc.proxy.message.UnPublishResourceMessage;
import cn.rongcloud.rtc.proxy.message.messagebeans.MediaResourceInfo;
import cn.rongcloud.rtc.report.RoomReportManager;
import cn.rongcloud.rtc.room.LocalUser;
import cn.rongcloud.rtc.room.RemoteUser;
import cn.rongcloud.rtc.room.RoomSession;
import cn.rongcloud.rtc.room.stream.MediaResource;
import cn.rongcloud.rtc.service.ConfigService;
import cn.rongcloud.rtc.stats.StatsReporter;
import cn.rongcloud.rtc.utils.FinLog;
import cn.rongcloud.rtc.utils.ReportUtil;
import cn.rongcloud.rtc.utils.RongRTCUtils;

import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.RTCUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * State for the time before a room or live stream exists. It handles joins (2000/2001), live
 * subscribes (5000/5001/5002) and the reset request (10000). It hands 2010, 2060 and 7000
 * back to the engine, which keeps them for the next state.
 */
public class IdleState extends BaseState {

    /**
     * True once signalClient.init has run during this stay; subscribeLiveStream checks it so
     * repeated subscribes initialize signaling only once, while setupRoomInfo initializes without
     * checking it. Reset by onEnter.
     */
    private boolean rtcConnected;
    /**
     * True from the start of a join, or of a subscribe with a non-empty URL, until the state is
     * left; while set, a join fails with RongRTCCodeJoinRepeatedRoom and a subscribe (5000) is
     * queued instead of run. Cleared by both onEnter and onExit.
     */
    private boolean roomBusy;

    // Subscribe requests received while a join or subscribe is still in progress
    private Queue<Message> pendingMessages = new LinkedList<>();

    public IdleState(RTCEngineImpl rtcEngine) {
        super(rtcEngine);
    }

    @Override
    public void onEnter() {
        super.onEnter();
        roomBusy = false;
        rtcConnected = false;
    }

    @Override
    protected boolean handleMessage(Message message, MessageArgs args) {
        switch (message.what) {
            case 2000:
                joinRoom(args.getArg(0), args.getArg(1), args.getArg(2));
                break;
            case 5000:
                if (roomBusy) {
                    // The whole Message is kept; 5001 re-sends it as is, while 5002 reads its obj
                    // back into arguments.
                    pendingMessages.add(message);
                    return true;
                }
                subscribeLiveStream(args.getArg(0), args.getArg(1), args.getArg(2));
                break;
            case 2001:
                // Arguments arrive in the order joinRoom's success callback posts them: roomId,
                // roomType, user list, extras, callback.
                setupRoomInfo(args.getArg(0), args.getArg(1), args.getArg(2), args.getArg(3), args.getArg(4));
                break;
            case 5001:
                onLiveStreamSubscribed(args.getArg(0), args.getArg(1), args.getArg(2));
                break;
            case 5002:
                processPendingMessage();
                break;
            case 10000:
                forwardToIdle(message);
                break;
            case 2010:
            case 2060:
            case 7000:
                engine.sendRawMessage(message);
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Both failure and success finish through posted messages (5002, 5001), so roomBusy stays set
     * until one of them runs; an empty URL fails at once and leaves roomBusy as it was.
     */
    private void subscribeLiveStream(final String liveUrl, final RCRTCAVStreamType streamType, final RCRTCLiveCallback callback) {
        ReportUtil.libTask(ReportUtil.TAG.ENGINESUBSCRIBELIVESTREAM, "liveUrl|mediaType|simulcast",
                liveUrl, streamType.getMediaType(), streamType.getSimulcast());
        if (TextUtils.isEmpty(liveUrl)) {
            ReportUtil.libError(ReportUtil.TAG.ENGINESUBSCRIBELIVESTREAM, 2, "code|desc", RTCErrorCode.RongRTCCodeParameterError.getValue(), "liveUrl is null !");
            callbackFailed(RTCErrorCode.RongRTCCodeParameterError, callback);
            return;
        }
        // Set once the URL is checked, so later subscribes queue behind this one.
        roomBusy = true;
        if (!rtcConnected) {
            initRtcConnection();
        }
        engine.signalClient.subscribeLiveStream(liveUrl, streamType, new IRCRTCResultCallback() {
            @Override
            public void onFailed(RTCErrorCode error) {
                ReportUtil.libError(ReportUtil.TAG.ENGINESUBSCRIBELIVESTREAM, "code|desc", error.getValue(), error.getReason());
                // Posted before the caller hears of the failure, so the next queued subscribe, if
                // any, starts without the state ever becoming free.
                postMessage(5002);
                callbackFailed(error, callback);
            }

            @Override
            public void onSuccess() {
                ReportUtil.libRes(ReportUtil.TAG.ENGINESUBSCRIBELIVESTREAM, "code", 0);
                // The same three arguments go back in order, so onLiveStreamSubscribed reads URL,
                // type and callback at indices 0 to 2.
                postMessage(5001, liveUrl, streamType, callback);
            }
        });
    }

    private void onLiveStreamSubscribed(String liveURL, RCRTCAVStreamType streamType, final RCRTCLiveCallback callback) {
        // Stored before the transition; observerState compares this URL against later subscribe
        // (5000) and unsubscribe (5010) requests and rejects any other.
        engine.observerState.setLiveParams(streamType, liveURL, callback);
        if (callback != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess();
                }
            });
        }

        // Queued subscribes are re-sent in arrival order, FIFO from the LinkedList, before the
        // transition to observerState.
        while (!pendingMessages.isEmpty()) {
            engine.sendRawMessage(pendingMessages.poll());
        }
        transitionTo(engine.observerState);
    }

    /**
     * Example: subscribes A, B and C arrive together, so A runs and B and C are queued; if A
     * fails, 5002 runs B here, and if B then succeeds, 5001 re-sends C and moves to observerState.
     * With nothing queued it leaves for callbackHandler, and onExit clears roomBusy.
     */
    private void processPendingMessage() {
        if (pendingMessages.isEmpty()) {
            transitionTo(engine.callbackHandler);
        } else {
            Message message = pendingMessages.poll();
            // message.obj holds the argument array the original 5000 carried, read here the same
            // way handleMessage reads it.
            MessageArgs args = new MessageArgs(message.obj);
            subscribeLiveStream(args.getArg(0), args.getArg(1), args.getArg(2));
        }

    }

    /**
     * Each call creates a new DefaultSignalListener and marks rtcConnected, using the engine's
     * user id and ConfigService's server config.
     */
    private void initRtcConnection() {
        engine.signalClient.init(engine.userId,
                ConfigService.getInstance().getServerConfig(), new DefaultSignalListener());
        rtcConnected = true;
    }

    /**
     * Rejected with RongRTCCodeJoinRepeatedRoom when a join or subscribe is already under way;
     * otherwise the result returns as 2001 on success or 5002 on error.
     */
    private void joinRoom(final String roomId, final RCRTCRoomType roomType, final IRCRTCResultDataCallback<RCRTCRoom> callback) {
        ReportUtil.libTask(ReportUtil.TAG.JOINROOM, "roomId|uid|roomType|liveType", roomId, engine.getUserId(), roomType.getRoomType(), roomType.getMediaType());
        if (roomBusy) {
            ReportUtil.libErrorW(ReportUtil.TAG.JOINROOM, RTCErrorCode.RongRTCCodeJoinRepeatedRoom, "roomId", roomId);
            callbackFailed(RTCErrorCode.RongRTCCodeJoinRepeatedRoom, callback);
            return;
        }
        roomBusy = true;
        reportRtcConfig();
        ConfigService.getInstance().joinRoom(roomId, roomType, false, new IRongCallback.IRTCJoinRoomCallbackEx<String[]>() {

            @Override
            public void onSuccess(List<RTCUser> list, String[] extras) {
                ReportUtil.libRes(ReportUtil.TAG.JOINROOM, roomId);
                postMessage(2001, roomId, roomType, list, extras, callback);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                RTCErrorCode error = RTCErrorCode.valueOf(errorCode.getValue());
                ReportUtil.libErrorW(ReportUtil.TAG.JOINROOM, error, "roomId", roomId);
                // As after a failed live subscribe, 5002 runs the queued subscribes, or with none
                // leaves for callbackHandler, so that the next join finds the engine free.
                postMessage(5002);
                callbackFailed(error, callback);
            }
        });

    }

    /**
     * The room is stored in engine.currentRoom before the transition, so the callback receives
     * that session; signaling is initialized here regardless of rtcConnected.
     */
    private void setupRoomInfo(String roomId, RCRTCRoomType roomType, List<RTCUser> userList,
                         String[] extra, IRCRTCResultDataCallback<RCRTCRoom> callback) {
        setupRoomInfo(roomId, roomType, userList, extra);
        ConfigService.getInstance().setSessionId(engine.currentRoom.getSessionId());
        initRtcConnection();
        RoomReportManager.instance.setRoomId(roomId);
        transitionTo(engine.inRoomState);
        callbackSuccessWithData(engine.currentRoom, callback);
    }

    private void setupRoomInfo(String roomId, RCRTCRoomType roomType, List<RTCUser> list, String[] extra) {
        RoomSession roomSession = createRoomInfo(roomId, roomType, list, extra);
        engine.currentRoom = roomSession;
        ConfigService.getInstance().setSessionId(roomSession.getSessionId());
    }

    /**
     * Example: extras {url} give rtmpUrl = url and atc = null, and an empty extras array leaves
     * both null. With list [self, u2], u2 becomes a RemoteUser from its "uris" data and self is
     * not added; its "uris" is parsed as resources still published from before.
     */
    private RoomSession createRoomInfo(String roomId, RCRTCRoomType roomType, List<RTCUser> list, String[] extra) {
        LocalUser user = new LocalUser(engine.userId, null);
        List<MediaResource> removedResources = null;
        Map<String, RCRTCRemoteUser> remoteUserList = new HashMap<>();
        String rtmpUrl = null;
        String atc = null;

        if (extra.length >= 1) {
            rtmpUrl = extra[0];
        }

        if (extra.length >= 2) {
            atc = extra[1];
        }
        if (!RongRTCUtils.isEmpty(list)) {
            FinLog.d("IdleState", "RTCUser size : " + list.size());
            for (RTCUser rtcUser : list) {
                String uid = rtcUser.getUid();
                FinLog.v("IdleState", "uid = " + uid);
                String uris = null;
                Map<String, String> userData = rtcUser.getData();
                if (userData != null) {
                    uris = userData.get("uris");
                }
                FinLog.v("IdleState", "uris = " + uris);
                // If the local id appears more than once, only the last entry's resources are
                // kept; a repeated remote uid replaces the earlier RemoteUser in the map.
                if (user.getUserId().equals(uid)) {
                    removedResources = MediaResource.parse(uid, uris);
                    continue;
                }
                remoteUserList.put(uid, RemoteUser.create(uid, uris));
            }
        }
        unpublishRemovedResources(removedResources, roomId);
        StatsReporter statsStatusReporter = new StatsReporter(roomId, engine.appContext, engine.coreEngine.getStatsConfig());
        return new RoomSession(roomId, roomType, user, remoteUserList, atc, rtmpUrl, statsStatusReporter, engine.roomEventHandler);
    }

    /**
     * 取消发布本地用户在房间中仍存在的资源
     *
     * @param medias removed resources
     * @param roomId room
     */
    private void unpublishRemovedResources(List<MediaResource> medias, String roomId) {
        // Nothing is sent when the local user had no leftover resources.
        if (RongRTCUtils.isEmpty(medias)) {
            return;
        }
        List<MediaResourceInfo> list = new ArrayList<>();
        for (MediaResource res : medias) {
            list.add(new MediaResourceInfo(res));
        }
        String content = new String(new UnPublishResourceMessage(list).encode());
        // Sets the local user's "uris" attribute to "[]" and sends the unpublish message along
        // with it, passing no result callback.
        ConfigService.getInstance().setAttributeWithMessage(roomId, RCAttributeType.USER.getValue(), "uris", "[]",
                "RCRTC:UnpublishResource", content, null);
    }

    private void reportRtcConfig() {
        ReportUtil.libStatus(ReportUtil.TAG.RTCCONFIG, "config", engine.coreEngine.getConfigInfo());
    }

    /**
     * The engine is reset before the 10000 message is re-sent, and the state then leaves for
     * callbackHandler; ObserverState handles 10000 the same way.
     */
    private void forwardToIdle(Message message) {
        engine.reset();
        engine.sendRawMessage(message);
        transitionTo(engine.callbackHandler);
    }

    @Override
    public void onExit() {
        // Only roomBusy is cleared; pendingMessages keeps anything still queued, and rtcConnected
        // is reset by the next onEnter.
        super.onExit();
        roomBusy = false;
    }

    @Override
    public String getName() {
        return "IdleState";
    }

}
