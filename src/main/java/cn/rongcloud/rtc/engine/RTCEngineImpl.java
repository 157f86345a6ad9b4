/*
 * Acts as the single process-wide entry point of the RTC engine: public calls check their input,
 * log a report through ReportUtil, and then hand an integer-coded message plus its arguments to
 * sendEngineMessage. That message goes to whichever state object is current (uninit, idle,
 * observer, in-room, callback) in the state machine kept by the base class. Results reach app
 * callbacks on a dedicated "RTCCallback" thread through the notify and post helpers. Shared fields
 * such as currentRoom, userId, coreEngine and the default streams are read here. Apart from the
 * constructor, the code shown here does not assign them. init must run and its latch must be
 * released before room and stream calls are meaningful.
 */
package cn.rongcloud.rtc.engine;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import cn.rongcloud.rtc.impl.config.ConfigMessage;
import cn.rongcloud.rtc.impl.config.CoreEngine;
import cn.rongcloud.rtc.impl.stream.AudioOutputStreamImpl;
import cn.rongcloud.rtc.impl.stream.CameraOutputStream;
import cn.rongcloud.rtc.impl.stream.FileVideoOutputStreamImpl;
import cn.rongcloud.rtc.room.stream.MediaResource;
import cn.rongcloud.rtc.impl.stream.VideoOutputStreamImpl;
import cn.rongcloud.rtc.impl.EventListenerWrapper;
import cn.rongcloud.rtc.room.RoomSession;
import cn.rongcloud.rtc.impl.StatusReportWrapper;
import cn.rongcloud.rtc.api.IAudioEffectManager;
import cn.rongcloud.rtc.api.RCRTCConfig;
import cn.rongcloud.rtc.api.RCRTCRoom;
import cn.rongcloud.rtc.api.callback.IRCRTCEngineEventListener;
import cn.rongcloud.rtc.api.callback.IRCRTCFailedCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCResultCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCResultDataCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCStatusReportListener;
import cn.rongcloud.rtc.api.callback.RCRTCLiveCallback;
import cn.rongcloud.rtc.api.stream.RCRTCAudioInputStream;
import cn.rongcloud.rtc.api.stream.RCRTCCameraOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCFileVideoOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCInputStream;
import cn.rongcloud.rtc.api.stream.RCRTCLiveInfo;
import cn.rongcloud.rtc.api.stream.RCRTCMicOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCVideoInputStream;
import cn.rongcloud.rtc.api.stream.RCRTCVideoOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCVideoStreamConfig;
import cn.rongcloud.rtc.base.RCAttributeType;
import cn.rongcloud.rtc.base.RCRTCAVStreamType;
import cn.rongcloud.rtc.base.RCRTCRoomType;
import cn.rongcloud.rtc.base.RTCErrorCode;
import cn.rongcloud.rtc.core.EglBase;
import cn.rongcloud.rtc.service.ConfigService;
import cn.rongcloud.rtc.setup.RTCInitializer;
import cn.rongcloud.rtc.signal.SignalClient;
import cn.rongcloud.rtc.utils.FinLog;
import cn.rongcloud.rtc.utils.NetState;
import cn.rongcloud.rtc.utils.ReportUtil;
import cn.rongcloud.rtc.utils.RongRTCSessionManager;
import cn.rongcloud.rtc.utils.RongRTCUtils;
import cn.rongcloud.rtc.utils.UUID22;

import io.rong.common.SystemUtils;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

/**
 * Singleton engine built on RtcHandlerBase; the constructor is private and the only instance comes
 * from getInstance, so all callers share one set of states, streams and handlers.
 */
public class RTCEngineImpl extends RtcHandlerBase {
    /**
     * Created empty in the constructor; it is public and concurrent, so it can be reached from any
     * thread.
     */
    public ConcurrentHashMap<String, String> pendingRequests;

    /**
     * Stays null until the first onNetStateChanged, which only records the state; later calls
     * compare against it to decide whether to send message 8000.
     */
    private NetState netState;
    private String cachedRoomId;
    /**
     * Starts true; setActive cannot change it while the current state is inRoomState.
     */
    boolean active;

    /**
     * Bound to the main looper; postToMainThread is its only user here.
     */
    private Handler mainHandler;
    /**
     * Runs on the "RTCCallback" HandlerThread; every notify* helper posts here, and the event and
     * status-report wrappers receive it, so app callbacks run on this one thread in posting order.
     */
    Handler rtcCallbackHandler;


    /**
     * Created lazily by getEglBaseContext together with eglBaseContext, and never recreated once
     * the context is non-null.
     */
    EglBase eglBase;
    EglBase.Context eglBaseContext;


    /**
     * When null, isCoreEnabled returns false, and getEngineMode and isCoreRunning fall back to the
     * ConfigMessage defaults; createFileVideoOutputStream refuses to build a stream without it.
     */
    CoreEngine coreEngine;
    SignalClient signalClient;

    /**
     * Replaced by registerEventListener, emptied by unregisterEventListener, and released and
     * nulled by unInit; notifyError does nothing while it is null.
     */
    EventListenerWrapper eventListener;

    Context appContext;
    /**
     * Null outside a room; getRoomId then yields "" and rejectEmptyStreams reports the text
     * "null".
     */
    RoomSession currentRoom;

    //default stream
    CameraOutputStream defaultCameraStream;
    /**
     * createFileVideoOutputStream needs this stream and shares it with the file stream, and
     * getAudioEffectManager takes its effect manager from it, so both return null while it is
     * unset.
     */
    AudioOutputStreamImpl defaultAudioStream;
    //clientId
    String clientId;
    /**
     * An empty value makes createVideoStream and createFileVideoOutputStream return null, because
     * new streams are tied to this user.
     */
    String userId;

    IdleState idleState;
    UnInitState unInitState;
    ObserverState observerState;
    InRoomState inRoomState;
    /**
     * Registered with addState like the four real states, so it also takes part in message
     * dispatch.
     */
    CallbackHandler callbackHandler;


    /**
     * The order matters: the callback thread must exist before initHandlers and initListeners. The
     * states receive this engine, and the wrappers created later use rtcCallbackHandler.
     */
    private RTCEngineImpl() {
        pendingRequests = new ConcurrentHashMap<>();
        netState = null;
        active = true;
        mainHandler = new Handler(Looper.getMainLooper());
        initRtcThread();
        initHandlers();
        initListeners();
    }

    /**
     * The thread is started before getLooper is called; HandlerThread.getLooper waits until the
     * looper is prepared, so the handler is valid once this returns.
     */
    private void initRtcThread() {
        HandlerThread rtcCallback = new HandlerThread("RTCCallback");
        rtcCallback.start();
        rtcCallbackHandler = new Handler(rtcCallback.getLooper());
    }

    /**
     * Each state object keeps a reference to this engine. All five are added before
     * setCurrentState, so dispatching can start in the uninit state.
     */
    private void initHandlers() {
        unInitState = new UnInitState(this);
        idleState = new IdleState(this);
        observerState = new ObserverState(this);
        inRoomState = new InRoomState(this);
        callbackHandler = new CallbackHandler(this);
        //添加状态
        addState(unInitState);
        addState(idleState);
        addState(observerState);
        addState(inRoomState);
        addState(callbackHandler);
        //先初始化成员变量，再设置初始状态
        setCurrentState(unInitState);
    }

    /**
     * Message 1010 carries the login user id and token to the current state; the report is sent
     * first, so it is logged even if no state acts on it.
     */
    public void onImLogin(String userId, String csrfToken) {
        ReportUtil.libStatus(ReportUtil.TAG.IMLOGIN, "userId", userId);
        sendEngineMessage(1010, userId, csrfToken);
    }

    /**
     * 初始化rtcEngine
     */
    @Override
    public void init(Context context, RCRTCConfig config) {
        // nanoTime is used for the elapsed-time report below, because it is not affected by
        // wall-clock changes.
        long timeStart = System.nanoTime();
        String currentProcessName = SystemUtils.getCurrentProcessName(context);
        String mainProcess = context.getPackageName();
        ReportUtil.appTask(ReportUtil.TAG.RTCINIT, "currentProcess|mainProcess", currentProcessName, mainProcess);
        RongRTCSessionManager.getInstance().init(context);
        RTCInitializer.getInstance().init();
        ((CoreEngine) config).applyConfig();
        // Message 1000 carries the context and config. The config object must actually be a
        // CoreEngine, or the cast above throws ClassCastException before this is sent.
        sendEngineMessage(1000, context, config);
        try {
            // Blocks the calling thread until the uninit state counts its latch down or 10 s pass.
            // The boolean result is not read, so control reaches the useTime report in both cases.
            unInitState.initLatch.await(10000, TimeUnit.MILLISECONDS);
            long spendTime = System.nanoTime() - timeStart;
            // Converts nanoseconds to milliseconds, e.g. 250,000,000 ns gives 250.0.
            ReportUtil.appRes(ReportUtil.TAG.RTCINIT, "useTime", spendTime * 1.0F / 1E06F);
        } catch (InterruptedException e) {
            ReportUtil.appError(ReportUtil.TAG.RTCINIT, "code|desc", RTCErrorCode.UnknownError.getValue(), "init RTCLib wait Timeout");
            // Restores the interrupt flag that await cleared, so the caller can still see the
            // interruption.
            Thread.currentThread().interrupt();
            e.printStackTrace();
        }
    }

    public boolean isCoreEnabled() {
        // False both when no core engine has been set and when it reports itself disabled.
        return coreEngine != null && coreEngine.isEnabled();
    }

    public int getEngineMode() {
        return coreEngine != null ? coreEngine.getMode() : ConfigMessage.getDefaultMode();
    }

    public boolean isCoreRunning() {
        return coreEngine != null ? coreEngine.isRunning() : ConfigMessage.isDefaultRunning();
    }


    public void onConnectionStatusChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus status) {
        ConfigService.getInstance().onConnectionStatusChanged(status);
        // After sign-out, the uninit state's paramsReceived flag is reset, while every status is
        // still forwarded to ConfigService.
        if (status == RongIMClient.ConnectionStatusListener.ConnectionStatus.SIGN_OUT) {
            unInitState.paramsReceived = false;
        }
    }

    public void setCachedRoomId(String roomId) {
        this.cachedRoomId = roomId;
    }

    @Override
    public RCRTCCameraOutputStream getDefaultVideoStream() {
        return defaultCameraStream;
    }

    @Override
    public RCRTCFileVideoOutputStream createFileVideoOutputStream(String tag, boolean audio, boolean video, String filePath, RCRTCVideoStreamConfig config) {
        // String.matches must match the whole tag, so "cam1" passes and "cam_1" fails;
        // "RongCloudRTC" is reserved. Missing user id, context, core engine or default audio
        // stream also return null, though the log names only the tag.
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(tag) || !tag.matches("^[A-Za-z0-9]+") || "RongCloudRTC".equals(tag) || TextUtils.isEmpty(userId) || appContext == null || coreEngine == null || defaultAudioStream == null) {
            FinLog.e("RTCEngineImpl", "stream tag is illegal, it must be : [A-Za-z0-9]");
            return null;
        }
        // The file stream reuses the engine's default audio stream and core engine instead of
        // creating its own.
        FileVideoOutputStreamImpl fileVideoOutputStream = new FileVideoOutputStreamImpl(appContext, tag, audio, video, filePath, userId, coreEngine, defaultAudioStream);
        fileVideoOutputStream.setVideoConfig(config);
        return fileVideoOutputStream;
    }


    @Override
    public RCRTCMicOutputStream getDefaultAudioStream() {
        return defaultAudioStream;
    }

    @Override
    public RCRTCVideoOutputStream createVideoStream(String tag, @Nullable RCRTCVideoStreamConfig config) {
        // Same tag rules as the file stream, e.g. "screen2" is accepted and "" or "screen-2" gives
        // null; only userId is needed besides the tag.
        if (TextUtils.isEmpty(tag) || !tag.matches("^[A-Za-z0-9]+") || "RongCloudRTC".equals(tag) || TextUtils.isEmpty(userId)) {
            FinLog.e("RTCEngineImpl", "stream tag is illegal, it must be : [A-Za-z0-9]");
            return null;
        }
        VideoOutputStreamImpl videoOutputStream = new VideoOutputStreamImpl(tag, userId);
        videoOutputStream.setVideoConfig(config);
        return videoOutputStream;
    }

    public void subscribeAVStream(List<? extends RCRTCInputStream> inputStreamList, IRCRTCResultCallback callback) {
        // The report comes first, so an empty or null list is logged as a task before the failure
        // below.
        ReportUtil.appTask(ReportUtil.TAG.SUBSCRIBEAVSTREAM, "roomId|streams", getRoomId(), ReportUtil.resourceToString(inputStreamList));
        if (rejectEmptyStreams(inputStreamList, ReportUtil.TAG.SUBSCRIBEAVSTREAM, callback)) {
            return;
        }
        // The callback is wrapped with the room id read at call time, so the wrapper keeps that id
        // even if the room changes before the result arrives.
        sendEngineMessage(4000, inputStreamList, new ReportingResultCallback(callback, ReportUtil.TAG.SUBSCRIBEAVSTREAM, getRoomId()));
    }

    public void unsubscribeAVStream(List<? extends RCRTCInputStream> inputStreamList, IRCRTCResultCallback callback) {
        ReportUtil.appTask(ReportUtil.TAG.UNSUBSCRIBEAVSTREAM, "roomId|streams", getRoomId(), ReportUtil.resourceToString(inputStreamList));
        if (rejectEmptyStreams(inputStreamList, ReportUtil.TAG.UNSUBSCRIBEAVSTREAM, callback)) {
            return;
        }
        // Same flow as subscribe, with message 4040 instead of 4000.
        sendEngineMessage(4040, inputStreamList, new ReportingResultCallback(callback, ReportUtil.TAG.UNSUBSCRIBEAVSTREAM, getRoomId()));
    }

    public void publishAVStream(List<? extends RCRTCOutputStream> outputStreamList, IRCRTCResultCallback callback) {
        ReportUtil.appTask(ReportUtil.TAG.PUBLISHAVSTREAM, "roomId", getRoomId());
        if (rejectEmptyStreams(outputStreamList, ReportUtil.TAG.PUBLISHAVSTREAM, callback)) {
            return;
        }
        // Message 3000 publishes; unlike subscribe, the task report carries only the room id, not
        // the stream list.
        sendEngineMessage(3000, outputStreamList, new ReportingResultCallback(callback, ReportUtil.TAG.PUBLISHAVSTREAM, getRoomId()));
    }

    public void unpublishAVStream(List<RCRTCOutputStream> outputStreamList, IRCRTCResultCallback callback) {
        ReportUtil.appTask(ReportUtil.TAG.UNPUBLISHAVSTREAM, "roomId", getRoomId());
        if (rejectEmptyStreams(outputStreamList, ReportUtil.TAG.UNPUBLISHAVSTREAM, callback)) {
            return;
        }
        // Message 3080 unpublishes; the list type is fixed to RCRTCOutputStream rather than a
        // wildcard.
        sendEngineMessage(3080, outputStreamList, new ReportingResultCallback(callback, ReportUtil.TAG.UNPUBLISHAVSTREAM, getRoomId()));
    }

    /**
     * Returns true after scheduling RongRTCCodeParameterError on the callback thread and reporting
     * the error. Callers then stop, so no message is sent for a list RongRTCUtils.isEmpty rejects.
     */
    private boolean rejectEmptyStreams(List streamList, ReportUtil.TAG tag, IRCRTCResultCallback callback) {
        if (RongRTCUtils.isEmpty(streamList)) {
            notifyFailed(RTCErrorCode.RongRTCCodeParameterError, callback);
            ReportUtil.appError(tag, 2, RTCErrorCode.RongRTCCodeParameterError, "roomId", currentRoom != null ? currentRoom.getRoomId() : "null");
            return true;
        }
        return false;
    }

    public void startLive(ArrayList<RCRTCOutputStream> outputStreamList, IRCRTCResultDataCallback<RCRTCLiveInfo> callback) {
        // The list and callback travel as one Object[] payload, the form handleMessage scans
        // element by element.
        sendEngineMessage(3010, new Object[]{outputStreamList, callback});
    }

    /**
     * 订阅直播流
     *
     * @param liveUrl  直播地址
     * @param liveType 直播类型
     * @param callback 音视频回调
     */
    @Override
    public void subscribeLiveStream(final String liveUrl, final RCRTCAVStreamType liveType, final RCRTCLiveCallback callback) {
        // Checked before any task report, because that report reads liveType's media type and
        // simulcast fields.
        if (liveType == null) {
            ReportUtil.appError(ReportUtil.TAG.SUBSCRIBELIVESTREAM, 2, "code|desc", RTCErrorCode.RongRTCCodeParameterError.getValue(), "RCRTCAVStreamType is null ");
            notifyFailed(RTCErrorCode.RongRTCCodeParameterError, callback);
            return;
        }
        ReportUtil.appTask(ReportUtil.TAG.SUBSCRIBELIVESTREAM, "liveUrl|liveType|simulcast", liveUrl, liveType.getMediaType(), liveType.getSimulcast());
        // The anonymous callback reports code 0 on success or the error on failure, then forwards
        // each event; a null app callback is tolerated by every branch.
        sendEngineMessage(5000, liveUrl, liveType, new RCRTCLiveCallback() {
            @Override
            public void onSuccess() {
                ReportUtil.appTask(ReportUtil.TAG.SUBSCRIBELIVESTREAM, "code", 0);
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onVideoStreamReceived(RCRTCVideoInputStream videoInputStream) {
                if (callback != null) {
                    callback.onVideoStreamReceived(videoInputStream);
                }
            }

            @Override
            public void onAudioStreamReceived(RCRTCAudioInputStream audioInputStream) {
                if (callback != null) {
                    callback.onAudioStreamReceived(audioInputStream);
                }
            }

            @Override
            public void onFailed(RTCErrorCode error) {
                ReportUtil.appError(ReportUtil.TAG.SUBSCRIBELIVESTREAM, error);
                if (callback != null) {
                    callback.onFailed(error);
                }
            }

        });

    }

    @Override
    public void unsubscribeLiveStream(final String liveUrl, final IRCRTCResultCallback callback) {
        ReportUtil.appTask(ReportUtil.TAG.UNSUBSCRIBELIVESTREAM, "liveUrl|userId", liveUrl, getUserId());
        // The report for this task records the user id instead of a room id; message 5010 carries
        // the URL.
        sendEngineMessage(5010, liveUrl, new ReportingResultCallback(callback, ReportUtil.TAG.UNSUBSCRIBELIVESTREAM));
    }

    @Override
    public RCRTCRoom getRoom() {
        return currentRoom;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public void enableSpeaker(boolean enabled) {
        ReportUtil.appStatus(ReportUtil.TAG.USESPEAKER, "useSpeaker ", enabled);
        // getAudioManager returns null before appContext is set, and that case is reported with
        // code -1 instead of throwing.
        final AudioManager am = getAudioManager();
        if (am != null) {
            am.setSpeakerphoneOn(enabled);
        } else {
            ReportUtil.appError(ReportUtil.TAG.USESPEAKER, "code|desc", -1, "AudioManager is Null");
        }
    }

    private AudioManager getAudioManager() {
        if (appContext == null) {
            return null;
        }
        return (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * 加入会议
     *
     * @param roomId   房间ID
     * @param callback 回调接口
     */
    @Override
    public void joinRoom(final String roomId, final IRCRTCResultDataCallback<RCRTCRoom> callback) {
        // Defaults the room type to MEETING.
        joinRoom(roomId, RCRTCRoomType.MEETING, callback);
    }

    @Override
    public void joinRoom(final String roomId,
                         final RCRTCRoomType roomType,
                         final IRCRTCResultDataCallback<RCRTCRoom> callback) {
        // The task is reported before checkJoinParams, so rejected joins appear as a task followed
        // by an error.
        ReportUtil.appTask(ReportUtil.TAG.JOINROOM, "roomId|uid|roomType|liveType", roomId, userId, roomType.getRoomType(), roomType.getMediaType());
        if (!checkJoinParams(roomId, callback)) {
            return;
        }

        // Message 2000 is sent only after all three checks in checkJoinParams pass.
        sendEngineMessage(2000, roomId, roomType, new ReportingResultDataCallback(callback, ReportUtil.TAG.JOINROOM, roomId));
    }

    protected boolean checkJoinParams(String roomId,
                                      IRCRTCResultDataCallback<RCRTCRoom> callback) {

        // Checks run in order (room id, signal connection, VoIP) and stop at the first failure.
        // The id must be 1 to 64 characters of letters, digits, '+', '=', '-' or '_', so "room_01"
        // passes and "room 01" fails.
        if (TextUtils.isEmpty(roomId) || !roomId.matches("^[A-Za-z0-9+=\\-_]+$") || roomId.length() > 64) {
            notifyFailed(RTCErrorCode.RongRTCCodeParameterError, callback);
            ReportUtil.appError(ReportUtil.TAG.JOINROOM, 2, "roomId|code|desc", roomId, RTCErrorCode.RongRTCCodeParameterError.getValue(), "RoomId Not Available");
            return false;
        }
        if (!ConfigService.getInstance().isConnected()) {
            notifyFailed(RTCErrorCode.RongRTCCodeSignalServerNotConnect, callback);
            ReportUtil.appError(ReportUtil.TAG.JOINROOM, RTCErrorCode.RongRTCCodeSignalServerNotConnect, "roomId", roomId);
            return false;
        }
        if (!ConfigService.getInstance().isVoipAvailable()) {
            FinLog.e("RTCEngineImpl",
                    "Can't get VoIP info: please check whether is VoIP service available!!");
            // The report records ServiceNotOpened while the callback receives
            // RongRTCCodeVoIPNotAvailable, so the two codes differ for this case.
            ReportUtil.appError(ReportUtil.TAG.JOINROOM, RTCErrorCode.ServiceNotOpened, "roomId", roomId);
            notifyFailed(RTCErrorCode.RongRTCCodeVoIPNotAvailable, callback);
            return false;
        }

        return true;
    }

    @Override
    public void leaveRoom(final IRCRTCResultCallback callback) {
        ReportUtil.appTask(ReportUtil.TAG.LEAVEROOM, "roomId|uid", getRoomId(), userId);
        // Message 9000 asks the current state to leave; the room id is read now, before the state
        // clears currentRoom.
        sendEngineMessage(9000, new ReportingResultCallback(callback, ReportUtil.TAG.LEAVEROOM, getRoomId()));
    }


    @Override
    public void unInit() {
        // The listener is released right after message 10000 is sent, not after the state has
        // handled it.
        sendEngineMessage(10000);
        releaseEventListener();
    }

    private void releaseEventListener() {
        if (eventListener != null) {
            eventListener.release();
        }
        eventListener = null;
    }

    /**
     * The holder class is initialised on the first getInstance call, and JVM class initialisation
     * makes that creation happen once across threads.
     */
    private static class SingletonHolder {
        static RTCEngineImpl INSTANCE = new RTCEngineImpl();
    }

    public static RTCEngineImpl getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Synchronized so two first-time callers cannot each generate and store a different id. The id
     * is kept under "RongRTC_uuid" and reused on later calls.
     */
    public synchronized String getOrCreateUuid() {
        String uuid = RongRTCSessionManager.getInstance().getString("RongRTC_uuid");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID22.getUUID22();
            RongRTCSessionManager.getInstance().put("RongRTC_uuid", uuid);
        }
        return uuid;
    }

    @Override
    public void registerStatusReportListener(IRCRTCStatusReportListener listener) {
        // The listener is wrapped with the callback handler so status reports reach it on the
        // "RTCCallback" thread; the current state installs it via message 2010.
        sendEngineMessage(2010, new StatusReportWrapper(rtcCallbackHandler, listener));

    }

    @Override
    public void unregisterStatusReportListener() {
        sendEngineMessage(2011);
    }

    /**
     * 注册事件bus 监听
     */
    @Override
    public void registerEventListener(IRCRTCEngineEventListener listener) {
        // A null listener is ignored and leaves any existing wrapper in place; a non-null one
        // replaces the wrapper.
        if (listener != null) {
            this.eventListener = new EventListenerWrapper(rtcCallbackHandler, listener);
        }
    }


    @Override
    public void unregisterEventListener() {
        // Keeps the wrapper but clears its listener, unlike unInit, which releases the wrapper and
        // nulls the field.
        if (eventListener != null) {
            eventListener.setListener(null);
        }
    }


    @Override
    public IAudioEffectManager getAudioEffectManager() {
        // Reading the field once into a local keeps the null check and the call on the same
        // reference.
        AudioOutputStreamImpl defaultGlobalAudioStream = this.defaultAudioStream;
        if (defaultGlobalAudioStream != null) {
            return defaultGlobalAudioStream.getAudioEffectManager();
        }

        return null;
    }

    /**
     * 是否在音视频线程
     *
     * @return 当前线程是音视频线程为 {@code true}, 否则为 {@code false}
     */
    public boolean isOnEngineThread() {
        Thread currentThread = Thread.currentThread();
        // Compares against the thread of getHandler()'s looper, so the result depends on the
        // handler the base class provides.
        if (currentThread != getHandler().getLooper().getThread()) {
            FinLog.e("RTCEngineImpl", "Current Thread is " + currentThread.getName() + ", Not on Engine thread!");
            return false;
        }

        return true;
    }

    public void setActive(boolean active) {
        // Ignored while the current state is inRoomState, the same state isRunning() tests.
        // The flag can only change outside it.
        if (getCurrentState() != inRoomState) {
            this.active = active;
        }
    }


    @Override
    public synchronized EglBase.Context getEglBaseContext() {
        if (eglBaseContext == null) {
            this.eglBase = EglBase.create();
            eglBaseContext = eglBase.getEglBaseContext();
        }
        return eglBaseContext;
    }

    public void resetEngine() {
        // Message 3050 carries no arguments; the current state decides what resetting means.
        sendEngineMessage(3050);
    }

    public void setMediaResourceOpen(MediaResource mediaResource, boolean isOpen) {
        ReportUtil.appOperate(ReportUtil.TAG.MODIFYRESOURCE, "media|isOpen", mediaResource.getMediaType().getDescription(), !isOpen);
        // Message 3100 passes the resource and the requested open flag to the current state.
        sendEngineMessage(3100, mediaResource, isOpen);
    }

    public void switchStreamTiny(boolean isTiny, RCRTCInputStream inputStream, final IRCRTCResultCallback callback) {
        ReportUtil.appTask(ReportUtil.TAG.SWITCHSTREAMTINYORNORMAL, "roomId|isTiny", getRoomId(), isTiny);
        // A null stream is reported as RongRTCCodeSubscribeNotExistResources rather than a
        // parameter error.
        if (inputStream == null) {
            ReportUtil.appError(ReportUtil.TAG.SWITCHSTREAMTINYORNORMAL, RTCErrorCode.RongRTCCodeSubscribeNotExistResources);
            notifyFailed(RTCErrorCode.RongRTCCodeSubscribeNotExistResources, callback);
            return;
        }
        sendEngineMessage(3090, isTiny, inputStream, new ReportingResultCallback(callback, ReportUtil.TAG.SWITCHSTREAMTINYORNORMAL));
    }

    public void sendRawMessage(Message message) {
        // Message 7000 forwards the raw IM message without a report or callback.
        sendEngineMessage(7000, message);
    }

    @Override
    public void setMediaServerUrl(String mediaServerUrl) {
        ReportUtil.appOperate(ReportUtil.TAG.SETMEDIASERVERURL, "mediaUrl", mediaServerUrl);
        ConfigService.getInstance().setMediaServer(mediaServerUrl);
    }

    public void onNetStateChanged(NetState state) {
        FinLog.v("RTCEngineImpl", "onNetStateChanged state = " + state);
        // The first call only records the state. Afterwards, message 8000 is sent only for a real
        // change to a state other than NONE. Example: A then NONE sends nothing, then NONE to A
        // sends 8000.
        if (netState != null) {
            if (netState != state && state != NetState.NONE) {
                sendEngineMessage(8000, state);
            }
        }
        netState = state;
    }

    public void onFirstFrame(String id, String status) {
        ReportUtil.libStatus(ReportUtil.TAG.ONFIRSTFRAME, "roomId|uid", getRoomId(), id);
        // Message 3301 forwards the first-frame notice with its id and status after the report.
        sendEngineMessage(3301, id, status);
    }

    public void onStreamError(String trackCode, String error, Exception info) {
        // Message 3302 forwards the track code, error text and exception without a report.
        sendEngineMessage(3302, trackCode, error, info);
    }

    public void setAttributeValue(RCAttributeType type, String key, String attrValue, MessageContent message, IRCRTCResultCallback result) {
        // ROOM attributes get the room-level report tags and every other type gets the user-level
        // ones; this pattern repeats in delete and get.
        ReportUtil.TAG tag = type == RCAttributeType.ROOM ? ReportUtil.TAG.SETROOMATTRIBUTEVALUE : ReportUtil.TAG.SETATTRIBUTEVALUE;
        // message.encode() bytes are turned into text with the platform default charset, only for
        // the report; the original content object is what message 3303 carries.
        ReportUtil.appTask(tag, "roomId|value|key|content", getRoomId(), attrValue, key, message != null ? new String(message.encode()) : "");
        sendEngineMessage(3303, type, key, attrValue, message, new ReportingResultCallback(result, tag, getRoomId()));
    }

    public void deleteAttributeValue(RCAttributeType type, List<String> keys, MessageContent message, IRCRTCResultCallback result) {
        ReportUtil.TAG tag = type == RCAttributeType.ROOM ? ReportUtil.TAG.DELETEROOMATTRIBUTE : ReportUtil.TAG.DELETEATTRIBUTE;
        ReportUtil.appTask(tag, "roomId|keys|content", getRoomId(), toJsonArray(keys), message != null ? new String(message.encode()) : "");
        sendEngineMessage(3304, type, keys, message, new ReportingResultCallback(result, tag, getRoomId()));
    }

    /**
     * A null or empty list gives "", and ["a", "b"] gives the JSON text ["a","b"]; the result is
     * used only in reports.
     */
    private String toJsonArray(List<String> keys) {
        String jsonKeys = "";
        if (keys != null && !keys.isEmpty()) {
            final JSONArray jsonArray = new JSONArray();
            for (String key : keys) {
                jsonArray.put(key);
            }
            jsonKeys = jsonArray.toString();
        }
        return jsonKeys;
    }

    public void getAttributeValue(final RCAttributeType type, final List<String> keys, final IRCRTCResultDataCallback<Map<String, String>> result) {
        ReportUtil.TAG tag = type == RCAttributeType.ROOM ? ReportUtil.TAG.GETROOMATTRIBUTE : ReportUtil.TAG.GETATTRIBUTE;
        ReportUtil.appTask(tag, "roomId|keys", getRoomId(), toJsonArray(keys));
        // Message 3305 returns a key-to-value map through the data callback, wrapped for reporting
        // with the room id read now.
        sendEngineMessage(3305, type, keys, new ReportingResultDataCallback(result, tag, getRoomId()));
    }

    public void sendMessage(MessageContent message, IRongCallback.ISendMessageCallback sendCallback) {
        // The IM send callback is passed through unwrapped, so no report is made for this message.
        sendEngineMessage(3306, message, sendCallback);
    }

    public String getCachedRoomId() {
        return cachedRoomId;
    }

    public Context getAppContext() {
        return appContext;
    }

    public boolean isRunning() {
        // In a room means the current state is inRoomState.
        return getCurrentState() == inRoomState;
    }

    protected String getRoomId() {
        // "" rather than null, so report and wrapper calls can use it without a null check.
        return currentRoom != null ? currentRoom.getRoomId() : "";
    }

    @Override
    public void handleMessage(android.os.Message msg) {
        // After the base class has processed the message, every IRCRTCFailedCallback found in the
        // payload gets ILLEGALSTATE. It may be the payload itself, an element of an Object[] or a
        // Map value, and it is called on this handler's thread, not posted.
        super.handleMessage(msg);
        MessageArgs args = new MessageArgs(msg.obj);
        if (args.getData() instanceof IRCRTCFailedCallback) {
            ((IRCRTCFailedCallback) args.getData()).onFailed(RTCErrorCode.ILLEGALSTATE);
        } else if (args.getData() instanceof Object[]) {
            Object[] objs = (Object[]) args.getData();
            for (Object obj : objs) {
                if (obj instanceof IRCRTCFailedCallback) {
                    ((IRCRTCFailedCallback) obj).onFailed(RTCErrorCode.ILLEGALSTATE);
                }
            }
        } else if (args.getData() instanceof Map) {
            Map<String, Object> objMap = (Map<String, Object>) args.getData();
            for (Object obj : objMap.values()) {
                if (obj instanceof IRCRTCFailedCallback) {
                    ((IRCRTCFailedCallback) obj).onFailed(RTCErrorCode.ILLEGALSTATE);
                }
            }
        }
    }


    public void notifyFailed(final RTCErrorCode errorCode,
                             final IRCRTCFailedCallback failedCallback) {
        // A missing callback or code makes this a no-op; otherwise the failure is delivered later
        // on the "RTCCallback" thread, never on the caller's thread.
        if (failedCallback == null || errorCode == null) {
            return;
        }
        postToCallbackThread(new Runnable() {
            @Override
            public void run() {
                if (failedCallback != null) {
                    failedCallback.onFailed(errorCode);
                }
            }
        });


    }

    /**
     * The response is posted unchanged to the callback thread; a null callback skips posting
     * entirely.
     */
    public void notifySuccess(final Object response, final IRCRTCResultDataCallback callback) {
        if (callback == null) {
            return;
        }
        postToCallbackThread(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(response);
            }
        });

    }

    /**
     * Same as notifySuccess but for callbacks without a result value.
     */
    public void notifySuccessNoData(final IRCRTCResultCallback callback) {
        if (callback == null) {
            return;
        }
        postToCallbackThread(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }

    public void postToCallbackThread(Runnable runnable) {
        // The outer Runnable lets a null runnable be posted and skipped when it runs. Everything
        // posted here runs on one thread in the order it was posted.
        rtcCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                if (runnable != null) {
                    runnable.run();
                }
            }
        });
    }

    public void postToMainThread(Runnable runnable) {
        // Runs on the Android main thread, in the order posted.
        mainHandler.post(runnable);
    }

    public void notifyError(final RTCErrorCode code) {
        // Called on the caller's thread; nothing happens when no listener wrapper is registered or
        // after unInit has nulled it.
        if (eventListener != null) {
            eventListener.onError(code);
        }
    }

}
