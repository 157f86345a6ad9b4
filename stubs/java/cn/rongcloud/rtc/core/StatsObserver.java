/* Stand-in for RongCloud's RTC SDK type cn.rongcloud.rtc.core.StatsObserver, which no registry serves. */
package cn.rongcloud.rtc.core;

/** Receives the stats reports asked for from a connection. */
public interface StatsObserver {
    void onComplete(StatsReport[] reports);
}
