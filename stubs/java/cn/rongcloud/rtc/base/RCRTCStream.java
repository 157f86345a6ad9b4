/* Stand-in for RongCloud's RTC SDK type cn.rongcloud.rtc.base.RCRTCStream, which no registry serves. */
package cn.rongcloud.rtc.base;

/** Any stream, local or remote. */
public interface RCRTCStream {
}
