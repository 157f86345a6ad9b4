/* Stand-in for RongCloud's RTC SDK type cn.rongcloud.rtc.common.GlobalState, which no registry serves. */
package cn.rongcloud.rtc.common;

/**
 * Process-wide per-room state holder. The engine calls reset() when it releases a room. No caller
 * in this project stores anything here, so reset() has nothing to drop.
 */
public class GlobalState {

    public static final GlobalState instance = new GlobalState();

    private GlobalState() {
    }

    public void reset() {
    }
}
