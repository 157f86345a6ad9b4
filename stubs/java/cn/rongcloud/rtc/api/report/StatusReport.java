/* Stand-in for RongCloud's RTC SDK type cn.rongcloud.rtc.api.report.StatusReport, which no registry serves. */
package cn.rongcloud.rtc.api.report;

import java.util.HashMap;
import java.util.Map;

/** One parsed stats sample: connection totals plus per-track beans keyed by track id. */
public class StatusReport {

    /** Sum of the send / receive track bit rates, kbit/s. */
    public long bitRateSend;
    public long bitRateRcv;
    public int rtt;
    public String ipAddress;
    public long googAvailableReceiveBandwidth;
    public long googAvailableSendBandwidth;
    public long packetsDiscardedOnSend;

    public Map<String, StatusBean> statusAudioSends = new HashMap<>();
    public Map<String, StatusBean> statusVideoSends = new HashMap<>();
    public Map<String, StatusBean> statusAudioRcvs = new HashMap<>();
    public Map<String, StatusBean> statusVideoRcvs = new HashMap<>();
}
