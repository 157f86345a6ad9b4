/* Stand-in for RongCloud's RTC SDK type cn.rongcloud.rtc.room.stream.StreamConstants, which no registry serves. */
package cn.rongcloud.rtc.room.stream;

import cn.rongcloud.rtc.base.RCRTCMediaType;

/**
 * The tiny (small) video stream published next to the default camera stream. It has no capture
 * of its own: the camera feeds it. DEFAULT_TAG is the tag of the default camera and mic streams.
 */
public class StreamConstants extends MediaResource {

    /** Tag of the default camera and microphone streams; apps may not use it for their own. */
    public static final String DEFAULT_TAG = "RongCloudRTC";
    /** Tag of the tiny stream: it contains DEFAULT_TAG, so stats treat it as the default video. */
    private static final String TINY_TAG = DEFAULT_TAG + "_tiny";

    public StreamConstants(String userId) {
        super(userId, TINY_TAG, RCRTCMediaType.VIDEO);
    }
}
