/*
 * A Handler bound to the given Looper collects media stats for tracked send and receive streams
 * and publishes them as a text status through the IM client's RTC user state. Every two seconds a
 * self-rescheduling runnable asks the listener for stats, passing this object as the observer.
 * onComplete posts the result as message 100, so parsing and reporting happen on the looper
 * thread. Messages 1 to 4 add or remove tracked streams, and message 5 releases everything. The
 * maps are touched only by code reached from handleMessage or the runnable.
 */
package cn.rongcloud.rtc.stats;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.rongcloud.rtc.room.stream.StreamConstants;
import cn.rongcloud.rtc.api.RCRTCLocalUser;
import cn.rongcloud.rtc.api.RCRTCRoom;
import cn.rongcloud.rtc.api.report.ReportUserInfo;
import cn.rongcloud.rtc.api.report.StatusBean;
import cn.rongcloud.rtc.api.report.StatusReport;
import cn.rongcloud.rtc.api.report.StatusReportParser;
import cn.rongcloud.rtc.api.stream.RCRTCOutputStream;
import cn.rongcloud.rtc.base.RCRTCResourceState;
import cn.rongcloud.rtc.core.StatsObserver;
import cn.rongcloud.rtc.core.StatsReport;
import cn.rongcloud.rtc.engine.RTCEngineImpl;
import cn.rongcloud.rtc.peer.StatsListener;
import cn.rongcloud.rtc.utils.FinLog;
import cn.rongcloud.rtc.utils.NetUtils;
import cn.rongcloud.rtc.utils.PerformanceMonitoring;

import io.rong.imlib.IMLibRTCClient;
import io.rong.imlib.RongIMClient;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class StatHandler extends Handler implements StatsObserver {

    /**
     * Keyed by trackId. The values are the StreamStats objects passed in with message 1 or 3, and
     * they are updated in place on each stats result.
     */
    private Map<String, StreamStats> sendStats= new HashMap<>();
    private Map<String, StreamStats> receiveStats= new HashMap<>();
    /**
     * Maps trackId to a ReportUserInfo. It is kept alongside both stream maps and handed to the
     * parser.
     */
    private HashMap<String, ReportUserInfo> userInfos = new HashMap<>();
    private StatsListener listener;
    private String userId;
    //每 2 秒请求一次统计数据
    private Runnable reportRunnable = new Runnable() {
        @Override
        public void run() {
            reportTick();
            postDelayed(this, 2000);
        }
    };
    private StatusReportParser statusParser = new StatusReportParser();
    private PerformanceMonitoring perfMonitor;


    public StatHandler(Looper looper, String userId) {
        super(looper);
        this.userId = userId;
        perfMonitor = new PerformanceMonitoring(android.os.Process.myPid());
        // The first tick runs two seconds after construction.
        postDelayed(reportRunnable, 2000);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Codes: 1 adds senders, 3 adds receivers, 2 removes senders, 4 removes receivers, 100
        // carries a stats result, 5 releases. Any other code is ignored.
        switch (msg.what) {
            case 1:
                onUsersAdded(true, msg.obj);
                break;

            case 3:
                onUsersAdded(false, msg.obj);
                break;

            case 2:
                onUsersRemoved(true, msg.obj);
                break;

            case 4:
                onUsersRemoved(false, msg.obj);
                break;

            case 100:
                // After release, or while no stream is tracked, stats results are dropped without
                // parsing.
                if(!hasNoStats()) {
                    StatsReport[] reports = (StatsReport[]) msg.obj;
                    StatusReport report = parseStats(reports);
                    reportStatus(report);
                }
                break;

            case 5:
                release();
                break;
        }
    }

    private void reportStatus(StatusReport report) {
        // The send block and the receive block go out as two separate status messages, send first.
        buildReport(report, sendStats.values(), true);
        buildReport(report, receiveStats.values(), false);
    }

    private void buildReport(StatusReport status, Collection<StreamStats> streams, boolean isSend) {
        // An empty collection produces no message at all.
        if(streams.isEmpty()) return;
        StringBuilder builder = new StringBuilder();
        // Header layout: R3 (send) or R4 (receive), then bitrate and three performance columns. On
        // Android O and above these are -1, -1 and the CPU rate; below O they are the app rate,
        // the process rate and -1. Then come the network name, rtt, ip address, both available
        // bandwidths and the packets discarded on send, all tab-separated.
        builder.append(isSend ? "R3" : "R4").append("\t")
                .append(isSend ? status.bitRateSend : status.bitRateRcv).append("\t");
        if(perfMonitor.isAboveAndroidO()) {
            builder.append(-1).append("\t")
                    .append(-1).append("\t")
                    .append(perfMonitor.getCpuRate());
        }else{
            builder.append(perfMonitor.getAppRate()).append("\t")
                    .append(perfMonitor.getProcRate()).append("\t")
                    .append(-1);/*cpu*/
        }
        builder.append("\t")
                .append(networkTypeName(NetUtils.getNetworkState(RTCEngineImpl.getInstance().getAppContext())))
                .append("\t")
                .append(status.rtt).append("\t")
                .append(status.ipAddress).append("\t")
                .append(status.googAvailableReceiveBandwidth).append("\t")
                .append(status.googAvailableSendBandwidth).append("\t")
                .append(status.packetsDiscardedOnSend);
        // A carriage return separates the header from the per-stream lines, and each stream line
        // ends with a newline.
        builder.append("\r");
        for (StreamStats stream : streams) {
            // Null entries are skipped and contribute no line.
            if(stream == null) continue;
            builder.append(stream.toReportString()).append("\n");
        }
        sendStatus(builder.toString());
    }

    private String networkTypeName(int networkType) {
        // Code 0 and any unlisted value both map to "unknown"; for example, 5 gives "unknown".
        switch(networkType) {
            case 1:
                return "wlan";
            case 2:
                return "2G";
            case 3:
                return "3G";
            case 4:
                return "4G";
            case 0:
            default:
                return "unknown";
        }
    }

    private StatusReport parseStats(StatsReport[] stats) {
        StatusReport statusSource = statusParser.getParseResult(stats, userInfos);
        // A CPU sample is taken on every parse, and buildReport reads the resulting rates
        // afterwards.
        perfMonitor.countCpuData();
        // Only tracked streams are updated. An id the parser reports but the map lacks gives null,
        // and updateStat returns at once.
        Iterator keyIterator = statusSource.statusAudioSends.keySet().iterator();

        String id;
        while(keyIterator.hasNext()) {
            id = (String)keyIterator.next();
            StatusBean status = statusSource.statusAudioSends.get(id);
            updateStat(sendStats.get(id), status, false, true);
        }

        keyIterator = statusSource.statusVideoSends.keySet().iterator();

        while(keyIterator.hasNext()) {
            id = (String)keyIterator.next();
            StatusBean status = statusSource.statusVideoSends.get(id);
            updateStat(sendStats.get(id), status, true, true);
        }

        keyIterator = statusSource.statusVideoRcvs.keySet().iterator();

        while(keyIterator.hasNext()) {
            id = (String)keyIterator.next();
            StatusBean status = statusSource.statusVideoRcvs.get(id);
            updateStat(receiveStats.get(id), status, true, false);
        }

        keyIterator = statusSource.statusAudioRcvs.keySet().iterator();

        while(keyIterator.hasNext()) {
            id = (String)keyIterator.next();
            StatusBean status = statusSource.statusAudioRcvs.get(id);
            updateStat(receiveStats.get(id), status, false, false);
        }

        return statusSource;
    }


    private void updateStat(StreamStats statistics, StatusBean statusBean, boolean isVideo, boolean isSend) {
        if(statistics == null || statusBean == null) return;

        // -1 marks "no sample yet", so the first sample is taken as is. Each later sample is
        // averaged with the previous value; for example, 400 then 600 gives 500.
        statistics.bitRate = statistics.bitRate == -1.0F ? statusBean.bitRate : (statistics.bitRate + statusBean.bitRate) / 2;
        // Divides by 100, so a parsed loss of 5 is stored as 0.05.
        statistics.packetLostRate = statusBean.packetLostRate / 100.0F;
        statistics.jitter = statusBean.googJitterReceived;
        statistics.codecName = statusBean.codecName;
        statistics.firsReceived = statusBean.googFirsReceived;
        statistics.rtt = statusBean.rtt;

        if(!isSend) {
            statistics.renderDelayMs = statusBean.googRenderDelayMs;
            // Receive streams always carry resourceState -1.
            statistics.resourceState = -1;
        } else {
            RCRTCRoom room = RTCEngineImpl.getInstance().getRoom();
            // With no room, the method returns here, so a send stream also skips the frame,
            // codec-implementation and audio-level updates below.
            if(room == null) return;

            RCRTCLocalUser localUser = room.getLocalUser();
            if(localUser == null) {
                // A missing local user is only logged. The codec fields below are still updated
                // and resourceState keeps its previous value.
                Log.e("StatHandler", "updateStatForm: LocalUser is Null");
            } else {
                List<RCRTCOutputStream> streamList;
                // A stream tag containing the default tag is checked against the default video
                // stream. Any other stream is matched by "streamId_mediaDescription"; for example,
                // id "s1" with description "video" gives "s1_video". With no match, resourceState
                // is 0.
                if(statistics.streamTag.contains(StreamConstants.DEFAULT_TAG)) {
                    RCRTCOutputStream defaultCameraStream = localUser.getDefaultVideoStream();
                    statistics.resourceState = defaultCameraStream.getResourceState() == RCRTCResourceState.NORMAL ? 1 : 0;
                } else {
                    int resourceState = 0;
                    streamList = localUser.getStreams();
                    for (RCRTCOutputStream stream : streamList) {
                        String streamId = stream.getStreamId() + "_" + stream.getMediaType().getDescription();
                        if(TextUtils.equals(statistics.streamTag, streamId)) {
                            resourceState = stream.getResourceState() == RCRTCResourceState.NORMAL ? 1 : 0;
                            break;
                        }
                    }
                    statistics.resourceState = resourceState;
                }
            }
        }

        if(isVideo) {
            if(isSend) {
                // An "unknown" encoder implementation on the send side is reported as
                // "MediaCodec".
                statistics.codecImplName = TextUtils.equals("unknown", statusBean.codecImplementationName) ? "MediaCodec" : statusBean.codecImplementationName;
                statistics.nacksReceived = statusBean.googNacksReceived;
                statistics.plisReceived = statusBean.googPlisReceived;
            } else {
                statistics.codecImplName = statusBean.codecImplementationName;
            }
            statistics.frameRate = statusBean.frameRate;
            statistics.frameHeight = statusBean.frameHeight;
            statistics.frameWidth = statusBean.frameWidth;
        } else {
            // Every send audio stream gets the same input level from the parser, while receive
            // streams use their own output level.
            statistics.audioLevel = isSend ? statusParser.getAudioInputLevel() : statusBean.audioOutputLevel;
        }
    }

    public void sendStatus(String status){
        // Status is sent only while the IM connection is CONNECTED; otherwise it is dropped, not
        // queued.
        if(RongIMClient.getInstance().getCurrentConnectionStatus() != RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            return;
        }
        // Success needs no action, and an error is only logged with its code.
        IMLibRTCClient.getInstance().setRTCUserState(userId, status, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(RongIMClient.ErrorCode code) {
                FinLog.e("StatHandler", "setRTCUserState Failed: " + code.getValue());
            }
        });
    }


    private void onUsersAdded(boolean isSender, Object obj) {
        if(obj == null) return;
        // Unchecked cast: messages 1 and 3 must carry a List of StreamStats, while messages 2 and
        // 4 carry a List of String.
        List<StreamStats> users = (List<StreamStats>) obj;
        if(isSender) {
            addToMap(users, sendStats);
        } else {
            addToMap(users, receiveStats);
        }
    }

    private void addToMap(List<StreamStats> users, Map<String, StreamStats> container) {
        if(users != null && !users.isEmpty()) {
            for (StreamStats user : users) {
                // A trackId already present is skipped, keeping the first object and its user
                // info.
                if(container.containsKey(user.trackId)) continue;
                container.put(user.trackId, user);

                ReportUserInfo reportUserInfo = new ReportUserInfo(user.userId, user.streamTag);
                userInfos.put(user.trackId, reportUserInfo);
            }
        }
    }

    private void onUsersRemoved(boolean isSender, Object obj) {
        if(obj == null) return;
        List<String> users = (List<String>) obj;
        if(isSender) {
            removeFromMap(users, sendStats);
        } else {
            removeFromMap(users, receiveStats);
        }
    }

    private void removeFromMap(List<String> users, Map<String, StreamStats> container) {
        if(users == null || users.isEmpty()) return;
        for (String user : users) {
            // Each entry is first treated as a trackId. If it is not a key, it is treated as a
            // stream tag, and only the first stream with that tag is removed. For example, two
            // streams tagged "tagA" need two removals.
            if(container.containsKey(user)) {
                container.remove(user);
                userInfos.remove(user);
            } else {
                Iterator<StreamStats> iterator = container.values().iterator();
                while (iterator.hasNext()) {
                    StreamStats value = iterator.next();
                    if(user.equals(value.streamTag)) {
                        iterator.remove();
                        userInfos.remove(value.trackId);
                        break;
                    }
                }
            }
        }
    }

    /**
     * After this, the ticks stop and hasNoStats stays true, so later stats results do nothing.
     */
    private void release(){
        // Removing the callback cancels the next pending tick. Nulling the maps afterwards makes
        // hasNoStats true from then on.
        removeCallbacks(reportRunnable);
        if(sendStats != null) sendStats.clear();
        if(receiveStats != null) receiveStats.clear();
        if(userInfos != null) userInfos.clear();
        if(perfMonitor != null) perfMonitor.relase();

        perfMonitor = null;
        statusParser = null;
        sendStats = receiveStats = null;
        userInfos = null;
        listener = null;
    }

    private void reportTick() {
        // No stats are requested while nothing is tracked, although the runnable still
        // reschedules.
        if(hasNoStats()) return;
        if(listener != null) listener.requestStats(this);
    }

    private boolean hasNoStats() {
        return sendStats == null || receiveStats == null || (sendStats.isEmpty() && receiveStats.isEmpty());
    }

    @Override
    public void onComplete(StatsReport[] reports) {
        // Whichever thread delivers the reports, posting them makes parsing run on this handler's
        // looper.
        obtainMessage(100, reports).sendToTarget();
    }

    public void setListener(StatsListener listener) {
        this.listener = listener;
    }
}
