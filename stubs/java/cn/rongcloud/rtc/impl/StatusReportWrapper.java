/* Stand-in for RongCloud's RTC SDK type cn.rongcloud.rtc.impl.StatusReportWrapper, which no registry serves. */
package cn.rongcloud.rtc.impl;

import android.os.Handler;

import cn.rongcloud.rtc.api.callback.IRCRTCStatusReportListener;
import cn.rongcloud.rtc.api.report.StatusReport;

/**
 * A status report listener that passes each report on to the app's listener on the given
 * handler's thread.
 */
public class StatusReportWrapper extends IRCRTCStatusReportListener {

    private final Handler handler;
    private final IRCRTCStatusReportListener listener;

    public StatusReportWrapper(Handler handler, IRCRTCStatusReportListener listener) {
        this.handler = handler;
        this.listener = listener;
    }

    @Override
    public void onConnectionStats(final StatusReport report) {
        if (listener == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConnectionStats(report);
            }
        });
    }
}
