/* Stand-in for RongCloud's RTC SDK type cn.rongcloud.rtc.base.RCRTCAVStreamType, which no registry serves. */
package cn.rongcloud.rtc.base;

/** What a live subscribe asks for. */
public enum RCRTCAVStreamType {
    AUDIO(0, false, RCRTCRoomType.LIVE_AUDIO),
    AUDIO_VIDEO(1, false, RCRTCRoomType.LIVE_AUDIO_VIDEO),
    AUDIO_VIDEO_TINY(1, true, RCRTCRoomType.LIVE_AUDIO_VIDEO);

    private final int mediaType;
    private final boolean simulcast;
    private final RCRTCRoomType roomType;

    RCRTCAVStreamType(int mediaType, boolean simulcast, RCRTCRoomType roomType) {
        this.mediaType = mediaType;
        this.simulcast = simulcast;
        this.roomType = roomType;
    }

    /** 0 = audio only, 1 = audio and video. */
    public int getMediaType() {
        return mediaType;
    }

    /** True for the small (tiny) video. */
    public boolean getSimulcast() {
        return simulcast;
    }

    public RCRTCRoomType getRoomType() {
        return roomType;
    }
}
