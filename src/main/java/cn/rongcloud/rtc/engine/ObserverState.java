/*
 * Runs the engine while it watches a live stream without having joined a room. IdleState fills the
 * URL, stream type and callback through setLiveParams before moving here. Each received track
 * (2060) becomes an audio or video input stream added to LiveStreamManager and passed to the
 * callback on the UI thread. Further subscribes and unsubscribes must name the stored URL; a
 * successful resubscribe replaces type and callback, and 8000/8002 resubscribe with them.
 * Unsubscribe and reset (10000) leave for callbackHandler, and onExit clears all three fields.
 */
package cn.rongcloud.rtc.engine;

import android.os.Message;
import android.text.TextUtils;

import cn.rongcloud.rtc.api.callback.IRCRTCResultCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCStatusReportListener;
import cn.rongcloud.rtc.api.callback.RCRTCLiveCallback;
import cn.rongcloud.rtc.api.stream.RCRTCAudioInputStream;
import cn.rongcloud.rtc.api.stream.RCRTCInputStream;
import cn.rongcloud.rtc.api.stream.RCRTCVideoInputStream;
import cn.rongcloud.rtc.base.RCRTCAVStreamType;
import cn.rongcloud.rtc.base.RCRTCMediaType;
import cn.rongcloud.rtc.base.RTCErrorCode;
import cn.rongcloud.rtc.core.MediaStreamTrack;
import cn.rongcloud.rtc.live.LiveStreamManager;
import cn.rongcloud.rtc.room.stream.AudioInputStreamImpl;
import cn.rongcloud.rtc.room.stream.StreamIdUtils;
import cn.rongcloud.rtc.room.stream.VideoInputStreamImpl;
import cn.rongcloud.rtc.service.ConfigService;
import cn.rongcloud.rtc.utils.FinLog;
import cn.rongcloud.rtc.utils.NetUtils;
import cn.rongcloud.rtc.utils.ReportUtil;

public class ObserverState extends BaseState {

    /**
     * Fixed for the whole stay once set by setLiveParams; only requests naming this URL are
     * accepted.
     */
    private String liveUrl;
    /**
     * Receives track notifications; it may be null, in which case tracks are still registered with
     * LiveStreamManager.
     */
    private RCRTCLiveCallback liveCallback;
    private RCRTCAVStreamType streamType;

    public ObserverState(RTCEngineImpl engine) {
        super(engine);
    }

    @Override
    protected boolean handleMessage(Message message, MessageArgs args) {
        switch (message.what) {
            case 2060:
                onTrackReceived(args.getArg(0), args.getArg(1), args.getArg(2), args.getArg(3));
                break;
            case 5000:
                subscribeLiveStream(args.getArg(0), args.getArg(1), args.getArg(2));
                break;
            case 5001:
                onLiveStreamSubscribed(args.getArg(0), args.getArg(1));
                break;
            case 2010:
                // Here the listener is the message's whole obj, not an element of an argument
                // array; 2011 removes it again.
                engine.signalClient.setStatusReportListener(args.<IRCRTCStatusReportListener>getData());
                break;
            case 8000:
            case 8002:
                // 8002 is posted by a failed reconnect, so retries repeat until one succeeds or
                // the network check finds no connection, which stops them without reposting.
                reconnectLiveStream();
                break;
            case 5010:
                unsubscribeLiveStream(args.getArg(0), args.getArg(1));
                break;
            case 10000:
                forwardToIdle(message);
                break;
            case 2011:
                engine.signalClient.setStatusReportListener(null);
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Any type other than AUDIO is treated as video; the stream id comes from userId and tag.
     */
    private void onTrackReceived(String userId, String tag, RCRTCMediaType type, MediaStreamTrack mediaStreamTrack) {
        String streamId = StreamIdUtils.buildStreamId(userId, tag);
        final boolean isAudio = type == RCRTCMediaType.AUDIO;


        final RCRTCInputStream received;
        if (isAudio) {
            received = new AudioInputStreamImpl(userId, tag, streamId);
        } else {
            received = new VideoInputStreamImpl(userId, tag, streamId);
        }
        received.setMediaStreamTrack(mediaStreamTrack);
        // Registered before the callback check, so a stream is kept even when no callback is set.
        LiveStreamManager.getInstance().addInputStream(received);

        if (liveCallback == null) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isAudio) {
                    liveCallback.onAudioStreamReceived((RCRTCAudioInputStream) received);
                } else {
                    liveCallback.onVideoStreamReceived((RCRTCVideoInputStream) received);
                }
            }
        });
    }

    /**
     * Only a resubscribe of the current URL, for example to change the stream type, is sent; any
     * other URL fails with a parameter error.
     */
    private void subscribeLiveStream(final String liveUrl, final RCRTCAVStreamType streamType, final RCRTCLiveCallback callback) {
        ReportUtil.libTask(ReportUtil.TAG.ENGINESUBSCRIBELIVESTREAM, "liveUrl|mediaType|simulcast", liveUrl, streamType.getMediaType(), streamType.getSimulcast());
        if (!TextUtils.equals(this.liveUrl, liveUrl)) {
            ReportUtil.appError(ReportUtil.TAG.ENGINESUBSCRIBELIVESTREAM, 2, "code|desc", RTCErrorCode.RongRTCCodeParameterError.getValue(), "liveUrl not equal, originalLiveURL: " + this.liveUrl + "\n params:" + liveUrl);
            callbackFailed(RTCErrorCode.RongRTCCodeParameterError, callback);
            return;
        }
        engine.signalClient.subscribeLiveStream(liveUrl, streamType, new IRCRTCResultCallback() {
            @Override
            public void onFailed(RTCErrorCode error) {
                ReportUtil.libError(ReportUtil.TAG.ENGINESUBSCRIBELIVESTREAM, "code|desc", error.getValue(), error.getReason());
                callbackFailed(error, callback);
            }

            @Override
            public void onSuccess() {
                ReportUtil.libRes(ReportUtil.TAG.ENGINESUBSCRIBELIVESTREAM, "code", 0);
                // Posted as streamType then callback, the order onLiveStreamSubscribed reads them.
                postMessage(5001, new Object[]{streamType, callback});
            }
        });
    }

    private void onLiveStreamSubscribed(RCRTCAVStreamType streamType, final RCRTCLiveCallback callback) {
        // Stored so reconnects use the most recently subscribed stream type, and its streams reach
        // the newest subscription's callback.
        this.streamType = streamType;
        this.liveCallback = callback;
        // A null callback has already replaced the stored one, so later tracks are registered but
        // not reported.
        if (callback == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }

    /**
     * Uses the stored URL and type; with no network it only logs, so nothing retries until another
     * 8000 or 8002 arrives.
     */
    private void reconnectLiveStream() {
        if (!NetUtils.isNetConnected(engine.appContext)) {
            FinLog.e("ObserverState", "net work unavailable");
            return;
        }
        engine.signalClient.subscribeLiveStream(liveUrl, streamType, new IRCRTCResultCallback() {
            @Override
            public void onFailed(RTCErrorCode error) {
                FinLog.e("ObserverState", "Live Reconnected Failed: " + error);
                postMessage(8002);
            }

            @Override
            public void onSuccess() {
                FinLog.d("ObserverState", "Live Reconnected onSuccess");
            }
        });
    }

    /**
     * A mismatched URL fails before anything is cleared; otherwise the local input streams are
     * dropped before the server is asked to unsubscribe.
     */
    protected void unsubscribeLiveStream(final String liveUrl, final IRCRTCResultCallback callback) {
        ReportUtil.libTask(ReportUtil.TAG.UNSUBSCRIBELIVESTREAM, "liveUrl", liveUrl);
        if (!TextUtils.equals(this.liveUrl, liveUrl)) {
            callbackFailed(RTCErrorCode.RongRTCCodeParameterError, callback);
            ReportUtil.libError(ReportUtil.TAG.UNSUBSCRIBELIVESTREAM, 2, "code|desc", RTCErrorCode.RongRTCCodeParameterError.getValue(), "liveUrl not equal, originalLiveURL: "
                    + this.liveUrl + "\n paramLiveUrl:" + liveUrl);
            return;
        }
        LiveStreamManager.getInstance().clear();
        // streamType must be set here, as its room type value is sent with the request.
        ConfigService.getInstance().unsubscribeLive(liveUrl, streamType.getRoomType().getRoomType(), new IRCRTCResultCallback() {
            @Override
            public void onFailed(RTCErrorCode error) {
                ReportUtil.libError(ReportUtil.TAG.UNSUBSCRIBELIVESTREAM, "code|desc", error.getValue(), error.getReason());
                callbackFailed(error, callback);
            }

            @Override
            public void onSuccess() {
                ReportUtil.libRes(ReportUtil.TAG.UNSUBSCRIBELIVESTREAM, "code", 0);
                callbackSuccess(callback);
            }
        });
        // Taken right after the request is sent, not in its result, so the state changes while the
        // server may still answer; the answer reaches only the caller's callback captured in the
        // listener.
        transitionTo(engine.callbackHandler);
    }

    /**
     * Same order as in IdleState: reset the engine, re-send the 10000 message, then leave for
     * callbackHandler.
     */
    private void forwardToIdle(Message message) {
        engine.reset();
        engine.sendRawMessage(message);
        transitionTo(engine.callbackHandler);
    }

    @Override
    public void onExit() {
        // Cleared so a later stay starts with nothing until setLiveParams runs again.
        super.onExit();
        liveUrl = null;
        liveCallback = null;
        streamType = null;
    }

    /**
     * Called by IdleState before it moves here; the URL set here stays fixed until onExit.
     */
    public void setLiveParams(RCRTCAVStreamType streamType, final String liveUrl, RCRTCLiveCallback liveCallback) {
        this.streamType = streamType;
        this.liveUrl = liveUrl;
        this.liveCallback = liveCallback;
    }

    @Override
    public String getName() {
        return "ObserverState";
    }
}
