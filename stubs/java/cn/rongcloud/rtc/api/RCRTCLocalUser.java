/* Stand-in for RongCloud's RTC SDK type cn.rongcloud.rtc.api.RCRTCLocalUser, which no registry serves. */
package cn.rongcloud.rtc.api;

import java.util.List;

import cn.rongcloud.rtc.api.stream.RCRTCCameraOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCOutputStream;

/** The local user of a room and the streams it publishes. */
public interface RCRTCLocalUser {

    RCRTCCameraOutputStream getDefaultVideoStream();

    List<RCRTCOutputStream> getStreams();
}
