/* Stand-in for RongCloud's RTC SDK type cn.rongcloud.rtc.api.IAudioEffectManager, which no registry serves. */
package cn.rongcloud.rtc.api;

/** Audio effects of the default microphone stream. The engine only hands it out. */
public interface IAudioEffectManager {
}
