/* Stand-in for RongCloud's RTC SDK type cn.rongcloud.rtc.api.callback.RCRTCLiveCallback, which no registry serves. */
package cn.rongcloud.rtc.api.callback;

import cn.rongcloud.rtc.api.stream.RCRTCAudioInputStream;
import cn.rongcloud.rtc.api.stream.RCRTCVideoInputStream;

/** Live subscribe result, plus the streams that arrive once subscribed. */
public interface RCRTCLiveCallback extends IRCRTCFailedCallback {

    void onSuccess();

    void onVideoStreamReceived(RCRTCVideoInputStream stream);

    void onAudioStreamReceived(RCRTCAudioInputStream stream);
}
