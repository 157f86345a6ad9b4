/* Stand-in for RongCloud's RTC SDK type cn.rongcloud.rtc.api.callback.IRCRTCStatusReportListener, which no registry serves. */
package cn.rongcloud.rtc.api.callback;

import cn.rongcloud.rtc.api.report.StatusReport;

/** Receives connection statistics. The hook is a no-op until overridden. */
public abstract class IRCRTCStatusReportListener {

    public IRCRTCStatusReportListener() {
    }

    public void onConnectionStats(StatusReport report) {
    }
}
