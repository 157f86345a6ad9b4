/*
 * Runs the engine's in-room state: while a room session is active, it handles engine messages by
 * numeric code and drives publish, subscribe, resource sync, reconnect and leave for that room.
 * Each public request method sends a signaling call and posts the outcome back as a message: codes
 * ending in 1 for success and in 2 for failure, and 3051 for both outcomes of the video size
 * exchange. The success handlers update local or remote stream state before calling the caller's
 * callback, so stream state only changes during message handling. enter() must run first, because
 * it loads room and localUser from the engine. Resources whose sync fails are kept in
 * pendingResources and sent again on the next reconnect. releaseRoom() clears all per-room state,
 * leaves the room and moves the engine on to the next state.
 */
package cn.rongcloud.rtc.engine;

import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import cn.rongcloud.rtc.api.RCRTCRemoteUser;
import cn.rongcloud.rtc.api.callback.IRCRTCFailedCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCResultCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCResultDataCallback;
import cn.rongcloud.rtc.api.stream.RCRTCInputStream;
import cn.rongcloud.rtc.api.stream.RCRTCLiveInfo;
import cn.rongcloud.rtc.api.stream.RCRTCOutputStream;
import cn.rongcloud.rtc.base.RCRTCMediaType;
import cn.rongcloud.rtc.base.RCRTCParamsType;
import cn.rongcloud.rtc.base.RCRTCResourceState;
import cn.rongcloud.rtc.base.RCRTCStream;
import cn.rongcloud.rtc.base.RCRTCStreamType;
import cn.rongcloud.rtc.base.RCRTCSubscribeState;
import cn.rongcloud.rtc.base.RTCErrorCode;
import cn.rongcloud.rtc.common.GlobalState;
import cn.rongcloud.rtc.service.ConfigService;
import cn.rongcloud.rtc.core.MediaStreamTrack;
import cn.rongcloud.rtc.engine.media.MediaHandler;
import cn.rongcloud.rtc.engine.request.RequestManager;
import cn.rongcloud.rtc.proxy.message.messagebeans.MediaResourceInfo;
import cn.rongcloud.rtc.resource.StreamResource;
import cn.rongcloud.rtc.room.LocalUser;
import cn.rongcloud.rtc.room.RoomSession;
import cn.rongcloud.rtc.room.stream.InputStreamImpl;
import cn.rongcloud.rtc.room.stream.MediaResource;
import cn.rongcloud.rtc.room.stream.ReleasableStream;
import cn.rongcloud.rtc.room.stream.StreamConstants;
import cn.rongcloud.rtc.room.stream.SwitchableStream;
import cn.rongcloud.rtc.utils.FinLog;
import cn.rongcloud.rtc.utils.NetUtils;
import cn.rongcloud.rtc.utils.ReportUtil;
import cn.rongcloud.rtc.utils.ResourceTools;
import cn.rongcloud.rtc.utils.RongRTCUtils;

import io.rong.imlib.model.RTCStatusDate;
import io.rong.imlib.model.RTCUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * RTCEngine #stateId InRoom
 */
public class InRoomState extends BaseState {
    /**
     * Per-room state. It is taken from engine.currentRoom in enter() and set to null in
     * releaseRoom(), so no message handled after releaseRoom() may touch room or localUser.
     */
    private RoomSession room;
    private LocalUser localUser;
    /**
     * Built again on every enter() for the current room. Messages with code 7000 are passed to it.
     */
    private MediaHandler mediaHandler;
    /**
     * Created once per state object and reused across rooms. It is cleared on enter() and on
     * releaseRoom(), so queued requests never carry over to another room.
     */
    private RequestManager requestManager;
    /**
     * Resources whose user-data sync failed (message 3101). They are sent again at the start of
     * each reconnect and dropped on enter() and release.
     */
    private List<MediaResource> pendingResources;

    public InRoomState(RTCEngineImpl engine) {
        super(engine);
        pendingResources = new ArrayList<>();
        requestManager = new RequestManager(this);
    }

    @Override
    public void enter() {
        // engine.currentRoom must already be set when this state is entered. Its local user is
        // cast to LocalUser, which the stream bookkeeping below relies on.
        room = engine.currentRoom;
        localUser = (LocalUser) room.getLocalUser();
        // Queued requests and pending resources from an earlier room are dropped before any
        // message of the new room is handled.
        requestManager.clear();
        pendingResources.clear();
        mediaHandler = new MediaHandler(this, room);
        super.enter();
    }

    @Override
    public boolean handleMessage(Message msg, MessageArgs args) {
        // Codes are grouped: request codes are queued in requestManager; the matching 1-suffixed
        // codes apply a successful result; and the 2-suffixed codes report a failure through the
        // callback found in the message data.
        int what = msg.what;
        switch (what) {
            // 请求处理
            case 3000:
                // Each request code maps to a fixed request kind number. 3000 and 3010 share kind
                // 1 but differ in the callback type they carry.
                requestManager.enqueue(1, (List) args.getArg(0), (IRCRTCFailedCallback) args.getArg(1));
                break;
            case 3010:
                requestManager.enqueue(1, (List) args.getArg(0), (IRCRTCResultDataCallback) args.getArg(1));
                break;
            case 3080:
                requestManager.enqueue(2, (List) args.getArg(0), (IRCRTCResultCallback) args.getArg(1));
                break;
            case 4000:
                requestManager.enqueue(3, (List) args.getArg(0), (IRCRTCResultCallback) args.getArg(1));
                break;
            case 4040:
                requestManager.enqueue(5, (List) args.getArg(0), (IRCRTCResultCallback) args.getArg(1));
                break;
            case 3090:
                // Here the argument order differs: arg 1 is the single input stream, arg 0 is
                // extra data passed through enqueueWithData, and arg 2 is the callback.
                requestManager.enqueueWithData(6, Collections.singletonList((RCRTCInputStream) args.getArg(1)),
                        args.getArg(0), (IRCRTCResultCallback) args.getArg(2));
                break;
            case 3050:
                requestManager.enqueue(7, null, null);
                break;
            // 请求回调
            case 3001:
                onPublished((List) args.getArg(0), (List) args.getArg(1), (RCRTCLiveInfo) args.getArg(2),
                        (IRCRTCResultDataCallback) args.getArg(3));
                break;
            case 3091:
            // Both a successful stream type switch and a successful subscribe mark the listed
            // streams as SUBSCRIBED.
            case 4001:
                onSubscribed((List) args.getArg(0), (IRCRTCResultDataCallback) args.getArg(1));
                break;
            case 3081:
                onUnpublished((List) args.getArg(0), (List) args.getArg(1), (IRCRTCResultDataCallback) args.getArg(2));
                break;
            case 4041:
                onUnsubscribed((List) args.getArg(0), (IRCRTCResultDataCallback) args.getArg(1));
                break;
            case 3051:
                if (args.getArg(0) != null) {// the exchange failed: arg 0 is its error code
                    onPubSubFailed(msg, args);
                    break;
                }
                ((IRCRTCResultDataCallback) args.getArg(1)).onSuccess(null);
                break;

            case 3002:
            case 3082:
            case 4002:
            case 4042:
                onPubSubFailed(msg, args);
                break;
            case 3092:
                // The stream type set optimistically in switchStreamType is undone before the
                // failure is reported, so local streams do not keep a type the server refused.
                revertStreamType(((Boolean) args.getArg(0)).booleanValue(), (List) args.getArg(1));
                onPubSubFailed(msg, args);
                break;

            case 3100:
                setResourceEnabled((MediaResource) args.getArg(0), ((Boolean) args.getArg(1)).booleanValue());
                break;
            case 2060:
                // Arguments arrive as userId, tag, media type and track, in that order.
                String userId = args.getArg(0);
                String tag = args.getArg(1);
                RCRTCMediaType mediaType = args.getArg(2);
                MediaStreamTrack track = args.getArg(3);
                addRemoteTrack(userId, tag, mediaType, track);
                break;

            case 8001:   // signal 内部回调
                // Applies a successful reconnect result to the local user.
                updateResources(args.getData());
                break;
            case 8000:
                // Code 8000 starts a reconnect with the flag false.
                reconnect(false);
                break;
            case 8002:
                // A failed reconnect posts 8002 with its own flag, so the retry keeps the same
                // flag as the attempt that failed.
                reconnect(((Boolean) args.getData()).booleanValue());
                break;
            case 3101: {
                List<MediaResource> failedResources = args.getData();
                // If every failed resource is already pending, nothing is added. Otherwise the
                // whole failed list is appended, to be resent by the next reconnect.
                if (!pendingResources.containsAll(failedResources)) {
                    pendingResources.addAll(failedResources);
                }
                break;
            }
            case 8101:
                // Code 8101 asks the user manager to sync users with the room token. The updated
                // list comes back as 8102.
                room.getUserManager().syncUsers(room.getToken());
                break;
            case 8102:
                // After the user list is updated, a reconnect is started with the flag true.
                updateUsers(args.getData());
                break;

            case 2010:
                // 2010 installs the listener passed as message data, and 2011 removes it by
                // setting null.
                engine.signalClient.setStatusReportListener(args.getData());
                break;
            case 2011:
                engine.signalClient.setStatusReportListener(null);
                break;

            // stream
            case 7000:
                mediaHandler.onMessage(args.getData());
                break;
            case 3301:
                room.getEventsListener().onFirstRemoteVideoFrame(args.getArg(0), args.getArg(1));
                break;
            case 3302:
                break;

            case 3303:
                // The attribute and message calls below forward the caller's arguments to
                // ConfigService unchanged and add the current room id in front.
                ConfigService.getInstance().setUserAttribute(room.getRoomId(), args.getArg(0), args.getArg(1), args.getArg(2), args.getArg(3), args.getArg(4));
                break;

            case 3304:
                ConfigService.getInstance().setUserAttributes(room.getRoomId(), args.getArg(0), args.getArg(1), args.getArg(2), args.getArg(3));
                break;
            case 3305:
                ConfigService.getInstance().getUserAttributes(room.getRoomId(), args.getArg(0), args.getArg(1), args.getArg(2));
                break;
            case 5020:
                // Unlike the calls above, the first caller argument comes before the room id, and
                // the session id is added as well.
                ConfigService.getInstance().sendServerRequest(args.getArg(0), room.getRoomId(), room.getSessionId(), args.getArg(1), args.getArg(2));
                break;
            case 3306:
                ConfigService.getInstance().sendRoomMessage(room.getRoomId(), args.getArg(0), args.getArg(1));
                break;
            case 9000:
                // An explicit leave passes the caller's callback through, so it learns whether
                // leaveRoom succeeded.
                releaseRoom(args.getData());
                break;
            case 9001:
                // The leave event is sent before releaseRoom(), because releaseRoom() sets room to null.
                if (room.getEventsListener() != null)
                    room.getEventsListener().onLeaveRoom(RCRTCParamsType.LeaveRoomReason.NETWORK_NOT_AVAILABLE.getValue());
                releaseRoom(null);
                break;
            case 10000:
                // Disconnect and forward happen before the room is torn down. releaseRoom(null)
                // passes no callback to report to.
                engine.disconnect();
                engine.forwardMessage(msg);
                releaseRoom(null);
                break;
            default:
                // Unhandled codes return false so the caller can treat the message as not consumed
                // here.
                return false;
        }
        return true;
    }

    private void addRemoteTrack(String userId, String tag, RCRTCMediaType mediaType, MediaStreamTrack track) {
        // A track for an unknown user or an unknown stream is dropped without error.
        RCRTCRemoteUser remoteUser = room.getRemoteUser(userId);
        if (remoteUser == null)
            return;
        RCRTCInputStream stream = remoteUser.getStream(tag, mediaType);
        if (stream == null)
            return;
        stream.setMediaTrack(track);

        // Only video tracks raise onVideoTrackAdd. Audio tracks are attached to the stream
        // silently.
        if (mediaType == RCRTCMediaType.VIDEO) {
            room.getEventsListener().onVideoTrackAdd(userId, tag);
        }
    }

    private void updateUsers(List<RTCUser> userPublishes) {
        room.getUserManager().updateUsers(room, userPublishes);
        reconnect(true);
    }

    /**
     * Tries one reconnect. A failure posts 8002, which calls this again with the same flag, so
     * attempts repeat until one succeeds or the network check below stops the loop.
     */
    private void reconnect(final boolean reconnect) {
        FinLog.d("InRoomState", "reconnected");

        // Without a network connection nothing is sent and no retry is posted, which ends the
        // retry chain.
        if (!NetUtils.isNetConnected(engine.appContext)) {
            FinLog.e("InRoomState", "Net Work not Connected");
            return;
        }

        // Resources whose earlier sync failed are sent before the reconnect request itself.
        syncResources(pendingResources);
        // The request carries all local streams and the remote streams currently marked
        // SUBSCRIBED. The result is handled as message 8001 rather than inside this callback.
        engine.signalClient.reconnect(room.getRoomId(), room.getRoomType(), room.getToken(), reconnect,
                localUser.getStreams(), getSubscribedStreams(),
                new IRCRTCResultDataCallback<Pair<List<MediaResourceInfo>, RCRTCLiveInfo>>() {
                    @Override
                    public void onSuccess(Pair<List<MediaResourceInfo>, RCRTCLiveInfo> pair) {
                        postMessage(8001, pair);
                    }

                    @Override
                    public void onFailed(RTCErrorCode errorCode) {
                        FinLog.d("InRoomState", "reconnectConnection Failed: " + errorCode);
                        // Only a reconnect started with the flag true reports RECONNECT_ERROR to
                        // the engine. Both kinds still retry.
                        if (reconnect) {
                            engine.notifyError(RTCErrorCode.RECONNECT_ERROR);
                        }
                        postMessage(8002, reconnect);
                    }
                });
    }

    private void updateResources(Pair<List<MediaResourceInfo>, RCRTCLiveInfo> result) {
        // Only the resource list from the result is applied. The live info in the pair's second
        // slot is not used here.
        localUser.updateResources(result.first);
    }

    public void setResourceEnabled(MediaResource resource, boolean enabled) {
        ReportUtil.appTask(ReportUtil.TAG.MODIFYRESOURCE, "media|isOpen", resource.getMediaType().getDescription(), !enabled);
        RCRTCResourceState oldState = resource.getResourceState();
        RCRTCResourceState newState = enabled ? RCRTCResourceState.DISABLED : RCRTCResourceState.NORMAL;
        // No state change means no request, and success (code 0) is reported right away.
        if (oldState == newState) {
            ReportUtil.appRes(ReportUtil.TAG.MODIFYRESOURCE, "code", 0);
            return;
        }
        resource.setResourceState(newState);

        // A resource still waiting in the pending list is removed from it instead of being synced
        // now. Success is reported without a server call.
        if (pendingResources.contains(resource)) {
            // RC 尚未发送
            pendingResources.remove(resource);
            ReportUtil.appRes(ReportUtil.TAG.MODIFYRESOURCE, "code", 0);
        } else {
            // Otherwise the single changed resource is synced at once.
            syncResources(Collections.singletonList(resource));
        }
    }

    /**
     * Sends the full list of published resources plus the changed subset as room user data.
     * Example: local streams A and C have URIs and B has none; syncing [C] puts A and C in the
     * full JSON and only C in the changed list.
     */
    private void syncResources(List<MediaResource> syncResources) {
        if (RongRTCUtils.isEmpty(syncResources))
            return;
        List<MediaResourceInfo> changedResourceInfos = new ArrayList<>();
        JSONArray resourcesJSON = new JSONArray();
        List<RCRTCOutputStream> outputStreams = localUser.getStreams();
        for (final RCRTCOutputStream outputStream : outputStreams) {
            // Streams without a URI are left out of both lists.
            if (TextUtils.isEmpty(outputStream.getUri()))
                continue;

            MediaResourceInfo resourceInfo = new MediaResourceInfo(outputStream);
            for (MediaResource syncResource : syncResources) {
                if (!TextUtils.isEmpty(syncResource.getUri())
                        && syncResource == outputStream) {
                    changedResourceInfos.add(resourceInfo);
                    break;
                }
            }

            JSONObject resourceJSONObject = resourceInfo.getJsonObject();
            resourcesJSON.put(resourceJSONObject);
        }
        // If none of the given resources matched a published stream, no request is sent, even
        // though the full JSON was built.
        if (changedResourceInfos.isEmpty())
            return;

        String uris = resourcesJSON.toString();
        FinLog.i("InRoomState", "setRTCUserData publish " + uris);
        RTCStatusDate totalPublishDate = ResourceTools.getStatusDate("uris", uris);
        // The modify entry describes only the changed resources. The total entry above describes
        // every published resource.
        RTCStatusDate modifyPublishData = ResourceTools.getStatusDate("RCRTC:ModifyResource", ResourceTools.getURIS(changedResourceInfos, true, ""));
        ConfigService.getInstance().setRTCUserData(room.getRoomId(),
                new RTCStatusDate[]{totalPublishDate},
                "RCRTC:TotalContentResources",
                new RTCStatusDate[]{modifyPublishData},
                new IRCRTCResultCallback() {
                    @Override
                    public void onFailed(RTCErrorCode errorCode) {
                        ReportUtil.appError(ReportUtil.TAG.MODIFYRESOURCE, "code|desc", errorCode.getValue(),errorCode.getReason());
                        // On failure the same list goes back through message 3101 into
                        // pendingResources, so the next reconnect sends it again.
                        postMessage(3101, syncResources);
                    }

                    @Override
                    public void onSuccess() {
                        ReportUtil.appRes(ReportUtil.TAG.MODIFYRESOURCE, "code", 0);
                    }
                });
    }

    public void releaseRoom(IRCRTCResultCallback callback) {
        // getRoomId() reads the room id from the engine, so it works before the room field is
        // cleared below.
        ReportUtil.libTask(ReportUtil.TAG.RELEASEROOM, "roomId", getRoomId());
        requestManager.clear();
        pendingResources.clear();
        // Global and static settings (custom rate and FPS flags, engine pending requests) are
        // reset, so the next room starts from defaults.
        GlobalState.instance.reset();
        RongRTCUtils.customRate = false;
        engine.pendingRequests.clear();
        RongRTCUtils.customFPS = false;
        // Default audio capture and the camera are stopped before the local user and the room
        // release their own resources.
        engine.defaultAudioStream.stopCapture();
        engine.defaultCameraStream.stopCamera();
        localUser.release();

        room.release();
        // The id is copied into a final local before room is set to null below, because the
        // leaveRoom callbacks may run after that.
        final String roomId = room.getRoomId();
        ConfigService.getInstance().leaveRoom(roomId, room.getToken(), room.getRoomType(), new IRCRTCResultCallback() {
            @Override
            public void onFailed(RTCErrorCode code) {
                ReportUtil.libErrorW(ReportUtil.TAG.RELEASEROOM, code, "roomId", roomId);
                notifyFailed(code, callback);
            }

            @Override
            public void onSuccess() {
                ReportUtil.libRes(ReportUtil.TAG.RELEASEROOM, roomId);
                notifySuccess(callback);
            }
        });

        // These fields are cleared at once, without waiting for leaveRoom to finish. Any later
        // message that reads room or localUser would find them null.
        localUser = null;
        room = null;
        engine.currentRoom = null;

        FinLog.i("InRoomState", "releaseAll end");

        // The state change happens last, after all per-room state is cleared.
        transitionTo(engine.callbackHandler);
    }

    /**
     * Marks every stream in the list as SUBSCRIBED. For a subscribe this is the full subscription
     * set that was sent, not only the newly added streams.
     */
    private void onSubscribed(List<? extends RCRTCInputStream> inputStreams, IRCRTCResultDataCallback callback) {
        for (RCRTCInputStream inputStream : inputStreams) {
            ((InputStreamImpl) inputStream).setSubscribeState(RCRTCSubscribeState.SUBSCRIBED);
        }
        callback.onSuccess(null);
    }

    /**
     * Resets the unsubscribed streams to INIT, so getSubscribedStreams() leaves them out of later
     * requests.
     */
    private void onUnsubscribed(List<? extends RCRTCInputStream> inputStreams, IRCRTCResultDataCallback callback) {
        for (RCRTCInputStream inputStream : inputStreams) {
            ((InputStreamImpl) inputStream).setSubscribeState(RCRTCSubscribeState.INIT);
        }
        callback.onSuccess(null);
    }

    /**
     * Failure messages place the error code and callback at different positions, so the data array
     * is scanned by type. For 3092 the data is (tiny, streams, errorCode, callback); the boolean
     * and the list are skipped.
     */
    private void onPubSubFailed(Message msg, MessageArgs args) {
        Object[] objects = (Object[]) args.getData();
        IRCRTCFailedCallback callback = null;
        RTCErrorCode errorCode = null;
        for (Object object : objects) {
            if (object instanceof RTCErrorCode)
                errorCode = (RTCErrorCode) object;
            else if (object instanceof IRCRTCFailedCallback)
                callback = (IRCRTCFailedCallback) object;
        }
        // If either part is missing, the failure is only logged and no callback is called.
        if (callback == null || errorCode == null) {
            FinLog.e("InRoomState", "onPubSubFailed: msg.what=" + msg.what + " , callback=" + (callback == null ? "null" : callback.toString()) + " , errorCode=" + (errorCode == null ? "null" : errorCode.getValue()));
        } else {
            callback.onFailed(errorCode);
        }
    }

    /**
     * Adds the newly published streams to the local user, then matches each local stream to the
     * first server resource with the same media type and tag. Example: a local video stream tagged
     * "x" takes the info of the first VIDEO entry tagged "x".
     */
    private void onPublished(List<RCRTCOutputStream> streams, List<MediaResourceInfo> result, RCRTCLiveInfo data, IRCRTCResultDataCallback callback) {
        localUser.addStreams(streams);
        List<RCRTCOutputStream> outputStreams = localUser.getStreams();
        for (RCRTCOutputStream streamResource : outputStreams) {
            for (MediaResourceInfo resourceData : result) {
                if (resourceData.getType() != streamResource.getMediaType()
                        || !resourceData.getTag().equals(streamResource.getTag())) {
                    continue;
                }
                MediaResource tmpRes = (MediaResource) streamResource;
                tmpRes.updateResourceInfo(resourceData);
                // Every matched stream gets fresh resource info, but only streams from this
                // publish batch are marked published.
                if (streams.contains(streamResource)) {
                    tmpRes.markPublished();
                }
                break;
            }
        }
        callback.onSuccess(data);
    }

    public void unpublishStreams(final List<RCRTCOutputStream> muteStreams, final IRCRTCResultDataCallback callback) {
        ReportUtil.libTask(ReportUtil.TAG.UNPUBLISHAVSTREAM, "roomId", getRoomId());
        // When the default video stream is unpublished, its tiny companion is added so both go
        // down together. The loop breaks right after the list is changed, so iteration never
        // continues over a modified list.
        for (RCRTCOutputStream muteStream : muteStreams) {
            if (muteStream == engine.getDefaultVideoStream()) {
                if (engine.defaultCameraStream.getTinyStream() != null) {
                    muteStreams.add(engine.defaultCameraStream.getTinyStream());
                }
                break;
            }
        }

        // The remaining set is the local streams minus those being unpublished. The server gets
        // both the remaining and the removed streams.
        List<RCRTCOutputStream> remainStreams = localUser.getStreams();
        remainStreams.removeAll(muteStreams);

        engine.signalClient.unpublish(room.getRoomId(), room.getRoomType(),
                room.getToken(), remainStreams, getSubscribedStreams(), muteStreams, new IRCRTCResultDataCallback<List<MediaResourceInfo>>() {
            @Override
            public void onSuccess(List<MediaResourceInfo> result) {
                ReportUtil.libRes(ReportUtil.TAG.UNPUBLISHAVSTREAM, getRoomId());
                // The removed streams and the server's resource list are posted on, so the local
                // bookkeeping happens in onUnpublished.
                postMessage(3081, muteStreams, result, callback);
            }

            @Override
            public void onFailed(RTCErrorCode errorCode) {
                ReportUtil.libError(ReportUtil.TAG.UNPUBLISHAVSTREAM,errorCode,"roomId", getRoomId());
                postMessage(3082, errorCode, callback);
            }
        });
    }

    private void onUnpublished(List<RCRTCOutputStream> muteStreams, List<MediaResourceInfo> result, IRCRTCResultDataCallback callback) {
        for (RCRTCOutputStream muteStream : muteStreams) {
            MediaResource tmpRes = (MediaResource) muteStream;
            tmpRes.markUnpublished();
            // Streams other than the default audio and video streams are released. The defaults
            // stay usable and only lose their attachment.
            if (muteStream != engine.getDefaultAudioStream() && muteStream != engine.getDefaultVideoStream()) {
                ((ReleasableStream) muteStream).release();
                // Releasing the tiny companion also clears it from the default camera stream, so
                // the next publish of default video creates a new one.
                if (muteStream instanceof StreamConstants) {
                    engine.defaultCameraStream.setTinyStream(null);
                }
            } else {
                tmpRes.setAttachment(null);
            }
            localUser.removeStream(muteStream);
        }
        // After removal, the local user's resources are refreshed from the server's answer.
        localUser.updateResources(result);
        callback.onSuccess(null);
    }

    public void publishStreams(final List publishStreams, final IRCRTCResultDataCallback callback) {
        ReportUtil.libTask(ReportUtil.TAG.PUBLISHAVSTREAM, "roomId", getRoomId());
        List<RCRTCOutputStream> remainOutputStreams = localUser.getStreams();

        // While the engine is active, publishing the default video stream also publishes a tiny
        // companion. It is created only if none exists, and it is added to the caller's list, so
        // onPublished later adds it to the local user too.
        if (engine.active) {
            if (publishStreams.contains(engine.getDefaultVideoStream())) {
                // lasy add video stream
                StreamConstants stream = null;
                if (engine.defaultCameraStream.getTinyStream() == null) {
                    stream = new StreamConstants(engine.userId);
                    engine.defaultCameraStream.setTinyStream(stream);
                    publishStreams.add(stream);
                }
            }
        }
        // The request carries the full set (existing plus new streams) as well as the new streams
        // on their own.
        remainOutputStreams.addAll(publishStreams);
        engine.signalClient.publish(room.getRoomId(), room.getRoomType(),
                room.getToken(), remainOutputStreams, publishStreams, getSubscribedStreams(), new IRCRTCResultDataCallback<Pair<List<MediaResourceInfo>, RCRTCLiveInfo>>() {
            @Override
            public void onSuccess(Pair<List<MediaResourceInfo>, RCRTCLiveInfo> results) {
                ReportUtil.libRes(ReportUtil.TAG.PUBLISHAVSTREAM, getRoomId());
                // Posts the new streams, the resource list and the live info for onPublished.
                postMessage(3001, publishStreams, results.first, results.second, callback);
            }

            @Override
            public void onFailed(RTCErrorCode errorCode) {
                ReportUtil.libErrorW(ReportUtil.TAG.PUBLISHAVSTREAM,errorCode,"roomId", getRoomId());
                postMessage(3002, errorCode, publishStreams, callback);
            }
        });
    }

    public void subscribeStreams(List<? extends RCRTCInputStream> inputStreams, IRCRTCResultDataCallback callback) {
        ReportUtil.libTask(ReportUtil.TAG.ENGINESUBSCRIBESTREAMS, "roomId|streams", room.getRoomId(), ReportUtil.resourceToString(inputStreams));
        List<RCRTCInputStream> allInputResources = new ArrayList<>();
        List<RCRTCRemoteUser> remoteUsers = room.getRemoteUsers();
        for (RCRTCRemoteUser remoteUser : remoteUsers) {
            allInputResources.addAll(remoteUser.getStreams());
        }
        // Subscribing fails at once, with no request, when RongRTCUtils.resourceNotExist reports
        // that a requested stream is not among the current remote users' streams.
        if (RongRTCUtils.resourceNotExist(allInputResources, inputStreams)) {
            ReportUtil.libErrorW(ReportUtil.TAG.ENGINESUBSCRIBESTREAMS,RTCErrorCode.RongRTCCodeSubscribeNotExistResources,"roomId", room.getRoomId());
            callback.onFailed(RTCErrorCode.RongRTCCodeSubscribeNotExistResources);
            return;
        }

        // getSubscribedStreams() returns a new list, so the requested streams are merged into it
        // without duplicates and the whole set is sent.
        List<StreamResource> subscribedMedia = getSubscribedStreams();
        for (RCRTCInputStream inputStream : inputStreams) {
            if (!subscribedMedia.contains(inputStream))
                subscribedMedia.add(inputStream);
        }
        sendSubscribeRequest(subscribedMedia, callback, ReportUtil.TAG.ENGINESUBSCRIBESTREAMS);
    }

    public void resubscribeStreams(IRCRTCResultDataCallback callback) {
        ReportUtil.libTask(ReportUtil.TAG.RESUBSCRIBESTREAMS, "roomId", getRoomId());
        // Sends the current subscription set again unchanged, and reports under its own tag.
        List<StreamResource> subscribeResource = getSubscribedStreams();
        sendSubscribeRequest(subscribeResource, callback, ReportUtil.TAG.RESUBSCRIBESTREAMS);
    }

    /**
     * Shared by subscribe and resubscribe: all local streams plus the given subscription set are
     * sent. On success the whole set is marked SUBSCRIBED through message 4001.
     */
    private void sendSubscribeRequest(final List<? extends StreamResource> inputStreams, final IRCRTCResultDataCallback callback, final ReportUtil.TAG tag) {
        engine.signalClient.subscribe(room.getRoomId(), room.getRoomType(),
                room.getToken(), localUser.getStreams(), inputStreams, new IRCRTCResultCallback() {
            @Override
            public void onSuccess() {
                // A null tag skips reporting, but the result message is still posted.
                if(tag != null)
                    ReportUtil.libRes(tag, getRoomId());
                postMessage(4001, inputStreams, callback);
            }

            @Override
            public void onFailed(RTCErrorCode errorCode) {
                if(tag != null)
                    ReportUtil.libErrorW(tag,errorCode,"roomId", getRoomId());
                postMessage(4002, errorCode, callback);
            }
        });
    }

    public void unsubscribeStreams(List<? extends RCRTCInputStream> unsubscribeInputStreams, IRCRTCResultDataCallback callback) {
        ReportUtil.libTask(ReportUtil.TAG.UNSUBSCRIBEAVSTREAM, "roomId|streams", getRoomId(), ReportUtil.resourceToString(unsubscribeInputStreams));
        List<RCRTCInputStream> allInputResources = new ArrayList<>();
        List<RCRTCRemoteUser> remoteUsers = room.getRemoteUsers();
        for (RCRTCRemoteUser remoteUser : remoteUsers) {
            allInputResources.addAll(remoteUser.getStreams());
        }
        if (RongRTCUtils.resourceNotExist(allInputResources, unsubscribeInputStreams)) {
            ReportUtil.libErrorW(ReportUtil.TAG.UNSUBSCRIBEAVSTREAM,RTCErrorCode.RongRTCCodeUnsubscribeNotExistResources,"roomId", room.getRoomId());
            callback.onFailed(RTCErrorCode.RongRTCCodeUnsubscribeNotExistResources);
            return;
        }
        // The subscription that stays is the current SUBSCRIBED set minus the streams being
        // removed. Both lists are sent.
        List<StreamResource> remainIn = getSubscribedStreams();
        remainIn.removeAll(unsubscribeInputStreams);

        engine.signalClient.unsubscribe(
                room.getRoomId(), room.getRoomType(),
                room.getToken(), localUser.getStreams(), remainIn, unsubscribeInputStreams,
                new IRCRTCResultCallback() {
                    @Override
                    public void onSuccess() {
                        ReportUtil.libRes(ReportUtil.TAG.UNSUBSCRIBEAVSTREAM, getRoomId());
                        // Only the removed streams are posted, so only they are reset to INIT.
                        postMessage(4041, unsubscribeInputStreams, callback);
                    }

                    @Override
                    public void onFailed(RTCErrorCode errorCode) {
                        ReportUtil.libErrorW(ReportUtil.TAG.UNSUBSCRIBEAVSTREAM,errorCode, getRoomId());
                        postMessage(4042, errorCode, callback);
                    }
                });
    }

    private String getRoomId() {
        return engine.getRoomId();
    }

    public void switchStreamType(final boolean tiny, final List<RCRTCInputStream> toChangeInputStreams, final IRCRTCResultDataCallback callback) {
        ReportUtil.libTask(ReportUtil.TAG.SWITCHSTREAMTINYORNORMAL, "roomId|isTiny", getRoomId(), tiny);
        // The new type is set before the request, so the subscription sent below already carries
        // it. Message 3092 reverts it if the request fails.
        for (RCRTCStream stream : toChangeInputStreams) {
            ((SwitchableStream) stream).setStreamType(tiny ? RCRTCStreamType.TINY : RCRTCStreamType.NORMAL);
        }
        List<StreamResource> subscribedStream = getSubscribedStreams();
        // Streams not yet subscribed are added, so a switch can also subscribe them.
        for (RCRTCInputStream inputStream : toChangeInputStreams) {
            if (!subscribedStream.contains(inputStream)) {
                subscribedStream.add(inputStream);
            }
        }

        engine.signalClient
                .subscribe(room.getRoomId(), room.getRoomType(), room.getToken(), localUser.getStreams(), subscribedStream, new IRCRTCResultCallback() {
                    @Override
                    public void onSuccess() {
                        ReportUtil.libRes(ReportUtil.TAG.SWITCHSTREAMTINYORNORMAL, "code", 0);
                        // On success only the switched streams are passed on and marked
                        // SUBSCRIBED.
                        postMessage(3091, toChangeInputStreams, callback);
                    }

                    @Override
                    public void onFailed(RTCErrorCode errorCode) {
                        ReportUtil.libError(ReportUtil.TAG.SWITCHSTREAMTINYORNORMAL, "code|desc",errorCode.getValue(), errorCode.getReason());
                        // The tiny flag and the stream list are posted with the failure, so the
                        // handler can restore the previous type.
                        postMessage(3092, tiny, toChangeInputStreams, errorCode, callback);
                    }
                });
    }

    // undoes the stream type change after a failed switch
    private void revertStreamType(boolean tiny, List<RCRTCStream> streams) {
        for (RCRTCStream stream : streams) {
            ((SwitchableStream) stream).setStreamType(!tiny ? RCRTCStreamType.TINY : RCRTCStreamType.NORMAL);
        }
    }

    public void exchangeVideoSize(final IRCRTCResultDataCallback callback) {
        ReportUtil.libTask(ReportUtil.TAG.EXCHANGEVIDEOSIZE, "roomId", getRoomId());
        engine.signalClient
                .exchangeVideoSize(room.getRoomId(), room.getRoomType(), room.getToken(), collectOutputStreams(), getSubscribedStreams(), new IRCRTCResultCallback() {
                    @Override
                    public void onSuccess() {
                        ReportUtil.libRes(ReportUtil.TAG.EXCHANGEVIDEOSIZE, "code", 0);
                        // A null second element marks success for the 3051 handler. On failure the
                        // error code takes its place.
                        postMessage(3051, null, callback);
                    }

                    @Override
                    public void onFailed(RTCErrorCode errorCode) {
                        ReportUtil.libError(ReportUtil.TAG.EXCHANGEVIDEOSIZE, "code|desc",errorCode.getValue(),errorCode.getReason());
                        postMessage(3051, errorCode, callback);
                    }
                });
    }

    private List<StreamResource> collectOutputStreams() {
        // Returns a new list of the local user's streams, for use in the request.
        ArrayList<StreamResource> results = new ArrayList<>();
        results.addAll(localUser.getStreams());
        return results;
    }

    /**
     * Builds a new list on every call, holding each remote stream marked SUBSCRIBED across all
     * remote users. Callers may add to or remove from it without changing any stream state.
     */
    private List<StreamResource> getSubscribedStreams() {
        ArrayList<StreamResource> results = new ArrayList<>();
        List<RCRTCRemoteUser> users = room.getRemoteUsers();
        for (RCRTCRemoteUser user : users) {
            List<RCRTCInputStream> streams = user.getStreams();
            for (RCRTCInputStream stream : streams) {
                InputStreamImpl resource = (InputStreamImpl) stream;
                if (resource.getSubscribeState() == RCRTCSubscribeState.SUBSCRIBED) {
                    results.add(resource);
                }
            }
        }
        return results;
    }

    public void refreshRemoteUser(RCRTCRemoteUser mcuUser) {
        engine.signalClient.refreshResources(false, room.getRoomId(), room.getRoomType(), room.getToken(),
                localUser.getStreams(), getSubscribedStreams(),
                new IRCRTCResultDataCallback<Pair<List<MediaResourceInfo>, JSONObject>>() {
                    @Override
                    public void onSuccess(Pair<List<MediaResourceInfo>, JSONObject> result) {

                    }

                    @Override
                    public void onFailed(RTCErrorCode errorCode) {

                    }
                });
    }


    /**
     * Exposes the queue that this state's request codes feed.
     */
    public RequestManager getRequestManager() {
        return requestManager;
    }

    @Override
    public String getName() {
        return "InRoomState";
    }


}
