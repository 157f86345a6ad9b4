/* Stand-in for RongCloud's RTC SDK type cn.rongcloud.rtc.peer.StatsListener, which no registry serves. */
package cn.rongcloud.rtc.peer;

import cn.rongcloud.rtc.core.StatsObserver;

/** Gives the statistics of the media connections to an observer, when asked. */
public interface StatsListener {
    void requestStats(StatsObserver observer);
}
