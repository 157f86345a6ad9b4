/* Stand-in for RongCloud's RTC SDK type cn.rongcloud.rtc.resource.StreamResource, which no registry serves. */
package cn.rongcloud.rtc.resource;

/**
 * Any stream the signal server is told about: the local user's output streams and the remote
 * streams it subscribes. The engine only uses it as a common element type of those lists.
 */
public interface StreamResource {
}
