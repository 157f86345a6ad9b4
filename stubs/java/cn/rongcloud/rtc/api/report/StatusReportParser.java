/* Stand-in for RongCloud's RTC SDK type cn.rongcloud.rtc.api.report.StatusReportParser, which no registry serves. */
package cn.rongcloud.rtc.api.report;

import java.util.HashMap;
import java.util.Map;

import cn.rongcloud.rtc.core.StatsReport;

/**
 * Turns one sample of WebRTC-style stats into a StatusReport. "ssrc" entries with a googTrackId
 * become per-track beans (send if they carry bytesSent); bit rate and loss are computed against
 * the previous sample of the same track. "VideoBwe" gives the bandwidths, the active
 * "googCandidatePair" gives rtt, local address and discarded packets.
 */
public class StatusReportParser {

    /** key trackId + direction, value {bytes, packets, lost, timestamp ms} of the previous sample. */
    private Map<String, long[]> previous = new HashMap<>();
    private int audioInputLevel;

    public StatusReportParser() {
    }

    public StatusReport getParseResult(StatsReport[] reports, HashMap<String, ReportUserInfo> userInfos) {
        StatusReport result = new StatusReport();
        Map<String, long[]> current = new HashMap<>();
        if (reports != null) {
            for (StatsReport report : reports) {
                if (report == null || report.values == null) {
                    continue;
                }
                Map<String, String> v = report.values;
                if ("ssrc".equals(report.type)) {
                    parseTrack(report, userInfos, result, current);
                } else if ("VideoBwe".equals(report.type)) {
                    result.googAvailableSendBandwidth = num(v, "googAvailableSendBandwidth");
                    result.googAvailableReceiveBandwidth = num(v, "googAvailableReceiveBandwidth");
                } else if ("googCandidatePair".equals(report.type) && "true".equals(v.get("googActiveConnection"))) {
                    result.rtt = (int) num(v, "googRtt");
                    result.ipAddress = v.get("googLocalAddress");
                    result.packetsDiscardedOnSend = num(v, "packetsDiscardedOnSend");
                }
            }
        }
        previous = current;
        return result;
    }

    private void parseTrack(StatsReport report, Map<String, ReportUserInfo> userInfos, StatusReport result,
                            Map<String, long[]> current) {
        Map<String, String> v = report.values;
        String trackId = v.get("googTrackId");
        if (trackId == null) {
            return;
        }
        boolean send = v.containsKey("bytesSent");
        boolean video = "video".equals(v.get("mediaType"));
        StatusBean bean = new StatusBean();
        bean.id = trackId;
        bean.isSend = send;
        bean.mediaType = video ? "video" : "audio";
        ReportUserInfo info = userInfos != null ? userInfos.get(trackId) : null;
        if (info != null) {
            bean.userId = info.userId;
            bean.streamTag = info.streamTag;
        }
        long bytes = num(v, send ? "bytesSent" : "bytesReceived");
        long packets = num(v, send ? "packetsSent" : "packetsReceived");
        long lost = num(v, "packetsLost");
        long time = (long) report.timestamp;
        String key = trackId + (send ? "_send" : "_recv");
        current.put(key, new long[]{bytes, packets, lost, time});
        long[] prev = previous.get(key);
        if (prev != null && time > prev[3] && bytes >= prev[0]) {
            bean.bitRate = (bytes - prev[0]) * 8f / (time - prev[3]); // bits per ms = kbit/s
            long sent = packets - prev[1];
            long dropped = lost - prev[2];
            if (sent + dropped > 0 && dropped >= 0) {
                bean.packetLostRate = (int) (dropped * 100 / (sent + dropped));
            }
        }
        bean.googJitterReceived = (int) num(v, "googJitterReceived");
        bean.rtt = (int) num(v, "googRtt");
        bean.googFirsReceived = (int) num(v, "googFirsReceived");
        bean.googNacksReceived = (int) num(v, "googNacksReceived");
        bean.googPlisReceived = (int) num(v, "googPlisReceived");
        bean.googRenderDelayMs = (int) num(v, "googRenderDelayMs");
        bean.frameRate = (int) num(v, send ? "googFrameRateSent" : "googFrameRateReceived");
        bean.frameHeight = (int) num(v, send ? "googFrameHeightSent" : "googFrameHeightReceived");
        bean.frameWidth = (int) num(v, send ? "googFrameWidthSent" : "googFrameWidthReceived");
        bean.audioOutputLevel = (int) num(v, "audioOutputLevel");
        bean.codecName = v.get("googCodecName");
        bean.codecImplementationName = v.get("codecImplementationName");
        if (send && !video) {
            audioInputLevel = (int) num(v, "audioInputLevel");
        }
        if (send) {
            (video ? result.statusVideoSends : result.statusAudioSends).put(trackId, bean);
            result.bitRateSend += (long) bean.bitRate;
        } else {
            (video ? result.statusVideoRcvs : result.statusAudioRcvs).put(trackId, bean);
            result.bitRateRcv += (long) bean.bitRate;
        }
    }

    /** The local audio input level of the last parsed sample. */
    public int getAudioInputLevel() {
        return audioInputLevel;
    }

    private static long num(Map<String, String> values, String name) {
        String text = values.get(name);
        if (text == null) {
            return 0;
        }
        try {
            return (long) Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
