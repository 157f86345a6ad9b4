/* Stand-in for RongCloud's RTC SDK type cn.rongcloud.rtc.peer.StreamController, which no registry serves. */
package cn.rongcloud.rtc.peer;

import android.content.Context;

import cn.rongcloud.rtc.core.StatsObserver;
import cn.rongcloud.rtc.core.StatsReport;
import cn.rongcloud.rtc.impl.config.CoreEngine;
import cn.rongcloud.rtc.signal.SignalClient;

/**
 * The signal client that also owns the media connections, built from the engine config and the
 * default audio source's module and source. The stand-in opens no peer connections, so a stats
 * request is answered with no reports.
 */
public class StreamController extends SignalClient implements StatsListener {

    private final Context context;
    private final CoreEngine coreEngine;
    private final Object audioModule;
    private final Object audioSource;

    public StreamController(Context context, CoreEngine coreEngine, Object audioModule, Object audioSource) {
        this.context = context;
        this.coreEngine = coreEngine;
        this.audioModule = audioModule;
        this.audioSource = audioSource;
    }

    /** Answered on the client thread with the reports of the open connections (none). */
    @Override
    public void requestStats(final StatsObserver observer) {
        if (observer == null) {
            return;
        }
        runAsync(new Runnable() {
            @Override
            public void run() {
                observer.onComplete(new StatsReport[0]);
            }
        });
    }
}
