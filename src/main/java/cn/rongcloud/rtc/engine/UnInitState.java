/*
 * Runs the engine's first state. Message 1000 stores the app context and core engine, registers a
 * message router and network receiver and initialises codec properties. Message 1010 stores the
 * user and client ids and starts an asynchronous config request. Each handler runs only once,
 * guarded by its flag, and both end in tryStart. tryStart builds the default audio and video
 * sources and the stream controller, then makes idleState active, but only once all required
 * values are present. handleMessage returns false for any other code.
 */
package cn.rongcloud.rtc.engine;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;

import cn.rongcloud.rtc.RongRTCMessageRouter;
import cn.rongcloud.rtc.impl.config.ConfigMessage;
import cn.rongcloud.rtc.impl.config.CoreEngine;
import cn.rongcloud.rtc.impl.stream.AudioOutputStreamImpl;
import cn.rongcloud.rtc.impl.stream.CameraOutputStream;
import cn.rongcloud.rtc.api.callback.IRCRTCResultDataCallback;
import cn.rongcloud.rtc.api.stream.RCRTCAudioStreamConfig;
import cn.rongcloud.rtc.base.RTCErrorCode;
import cn.rongcloud.rtc.core.MediaCodecProperties;
import cn.rongcloud.rtc.core.audio.AudioEffectManager;
import cn.rongcloud.rtc.core.audio.AudioMixer;
import cn.rongcloud.rtc.core.rongRTC.DevicesUtils;
import cn.rongcloud.rtc.media.AudioStreamSource;
import cn.rongcloud.rtc.media.video.VideoSource;
import cn.rongcloud.rtc.service.ConfigService;
import cn.rongcloud.rtc.peer.StreamController;
import cn.rongcloud.rtc.monitor.NetworkConnectChangedReceiver;
import cn.rongcloud.rtc.utils.FinLog;
import cn.rongcloud.rtc.utils.ReportUtil;
import cn.rongcloud.rtc.utils.RongRTCSessionManager;

import io.rong.common.RLog;
import io.rong.imlib.ModuleManager;

import java.util.concurrent.CountDownLatch;

/**
 * Initial state. It waits for both the engine arguments (message 1000) and the user identity
 * (message 1010), which may arrive in either order, then hands over to idleState.
 */
public class UnInitState extends BaseState {

    /**
     * Set by the first 1000 message; nothing in this class clears it, so later 1000 messages are
     * ignored.
     */
    boolean engineInited;
    /**
     * Set by the first 1010 message; reset reads it to decide whether the identity should be
     * wiped.
     */
    boolean paramsReceived;
    /**
     * Kept so that a later registration can unregister the previous receiver first.
     */
    NetworkConnectChangedReceiver networkReceiver;
    RongRTCMessageRouter messageRouter;
    /**
     * Count of one: the single countDown in the 1000 case opens it permanently, and any later
     * await returns at once.
     */
    CountDownLatch initLatch = new CountDownLatch(1);


    public UnInitState(RTCEngineImpl engine) {
        super(engine);
    }

    @Override
    public void reset() {
        super.reset();
        // The ids are cleared only if 1010 never arrived. Once received, they survive a reset,
        // because the 1010 guard would not store them again.
        if(!paramsReceived) {
            engine.userId = "";
            engine.clientId = "";
        }
    }

    @Override
    public boolean handleMessage(Message msg, MessageArgs args) {
        switch (msg.what) {
            case 1000:
                if(!engineInited) {
                    ReportUtil.appStatus(ReportUtil.TAG.RTCINIT, "model|platform|rtcSDK",
                            Build.MODEL, "Android-"+ Build.VERSION.RELEASE, "4.0.3.2");
                    engineInited = true;
                    // Argument order matters: arg 0 is the app context and arg 1 is the core
                    // engine.
                    engine.appContext = args.getArg(0);
                    engine.coreEngine = args.getArg(1);
                    initModules(engine.appContext);
                    // tryStart runs before the latch opens. So when the ids arrived first, the
                    // engine setup and the switch to idleState finish before init's caller
                    // resumes.
                    tryStart();
                    // This releases init's caller, whether it began waiting before or after.
                    initLatch.countDown();
                }
                break;

            case 1010:
                if(!paramsReceived) {
                    paramsReceived = true;
                    engine.userId = args.getArg(0);
                    engine.clientId = args.getArg(1);
                    // The config is requested only on the first 1010, and tryStart does not wait
                    // for its result.
                    requestConfig();
                    tryStart();
                }
                break;
            default:
                return false;
        }

        return true;
    }


    private void requestConfig() {
        ConfigService.getInstance().getConfig(Build.MODEL, String.valueOf(Build.VERSION.SDK_INT), System.currentTimeMillis(),
                "4.0.3.2", new IRCRTCResultDataCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        // The result is cast to String, so a non-String value would throw a
                        // ClassCastException here.
                        handleConfig((String) object);
                    }

                    // Failures are ignored, and the engine continues without applying a config.
                    @Override
                    public void onFailed(RTCErrorCode errorCode) {

                    }

                    public void handleConfig(String config) {
                        // A null or empty config is only logged and applies nothing.
                        if (!TextUtils.isEmpty(config)) {
                            ConfigMessage.applyConfig(RongRTCSessionManager.getInstance(), config);
                        } else {
                            FinLog.e("UnInitState", "doGetConfig Failed data is Null");
                        }
                    }
                });
    }

    private void initModules(Context appContext) {
        messageRouter = new RongRTCMessageRouter();
        ModuleManager.addMessageRouter(messageRouter);
        registerNetworkReceiver(appContext);
        MediaCodecProperties.init();
    }

    private void registerNetworkReceiver(Context context) {
        // Any exception during registration is caught and logged, so initialisation continues
        // without the receiver.
        try {
            // Unregistering the earlier receiver first prevents two receivers from being
            // registered at once.
            if (networkReceiver != null) {
                context.unregisterReceiver(networkReceiver);
            }
            networkReceiver = new NetworkConnectChangedReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction("action_reconnect");
            filter.addAction(Intent.ACTION_USER_PRESENT);
            context.registerReceiver(networkReceiver, filter);
        } catch (Exception e) {
            RLog.e("UnInitState", "registerNetWorkReceiver failed: " + e.getMessage());
        }
    }


    //初始化参数与身份信息都到齐后才切换到下一状态
    private void tryStart() {
        // coreEngine and appContext are checked as well as the flag. If a 1000 message carried a
        // null, the state keeps waiting, and a second 1000 cannot supply the value because
        // engineInited is already true.
        if(engineInited && engine.coreEngine != null &&
                engine.appContext != null && !TextUtils.isEmpty(engine.userId) &&
                !TextUtils.isEmpty(engine.clientId)) {
            FinLog.d("UnInitState", "onNext --> enter");
            // Setup runs before setActive, so idleState starts with signalClient and both default
            // streams already assigned.
            setupEngine();
            engine.setActive(engine.idleState);
            FinLog.d("UnInitState", "onNext --> over");
        }
    }

    private void setupEngine() {
        CoreEngine coreEngine = engine.coreEngine;
        // Device settings are copied into DevicesUtils before any source is created from them.
        applyDeviceConfig(coreEngine);
        //以默认模式创建 AudioStream
        RCRTCAudioStreamConfig audioStreamConfig = RCRTCAudioStreamConfig.Builder.create().buildDefaultMode();
        AudioStreamSource audioStreamSource = new AudioStreamSource(engine.appContext, coreEngine, audioStreamConfig);

        // The channel count is 2 when the core engine is stereo and 1 otherwise.
        AudioEffectManager audioEffectManager = new AudioEffectManager(engine.appContext, coreEngine.getAudioSampleRate(),
                coreEngine.isAudioStereo() ? 2 : 1, 2);
        VideoSource videoSource = new VideoSource(coreEngine.isTexture(), engine.getEglBaseContext(), engine.appContext);
        // The controller shares the audio module and audio source of the one audioStreamSource
        // used by the default audio stream.
        engine.signalClient = new StreamController(engine.appContext, coreEngine, audioStreamSource.getAudioModule(), audioStreamSource.getAudioSource());
        String userId = engine.userId;
        // Both default streams are created for the same userId captured just above.
        engine.defaultCameraStream = new CameraOutputStream(userId, videoSource);
        engine.signalClient.setDefaultCameraStream(engine.defaultCameraStream);
        engine.defaultAudioStream = new AudioOutputStreamImpl(userId, audioStreamSource, audioEffectManager);
        // The default audio stream is registered with the shared AudioMixer instance, in addition
        // to being stored on the engine.
        AudioMixer.getInstance().setDefaultAudioStream(engine.defaultAudioStream);
    }

    @Deprecated
    private void applyDeviceConfig(CoreEngine coreEngine) {
        DevicesUtils.setHighProfile(coreEngine.isHighProfile());
        DevicesUtils.setEnCodeColor(coreEngine.getEnCodeColor());
        DevicesUtils.setDeCodeColor(coreEngine.getDeCodeColor());
        DevicesUtils.setEnCodeBitRateMode(coreEngine.getEnCodeBitRateMode());
        DevicesUtils.setTexture(coreEngine.isTexture());
        DevicesUtils.setCustomizedCameraParameter(coreEngine.getCustomizedCameraParameter());
        DevicesUtils.setAudioSource(coreEngine.getAudioSource());
        DevicesUtils.setAudioSampleRate(coreEngine.getAudioSampleRate());
        DevicesUtils.setAudioStereo(coreEngine.isAudioStereo());
    }

    @Override
    public String getName() {
        return "UnInitState";
    }
}
