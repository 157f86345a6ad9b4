/* Stand-in for RongCloud's RTC SDK type cn.rongcloud.rtc.listener.DefaultSignalListener, which no registry serves. */
package cn.rongcloud.rtc.listener;

/** The signal client's listener when nothing else listens: server events are dropped. */
public class DefaultSignalListener {

    public DefaultSignalListener() {
    }
}
