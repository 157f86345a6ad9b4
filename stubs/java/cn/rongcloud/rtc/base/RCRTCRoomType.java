/* Stand-in for RongCloud's RTC SDK type cn.rongcloud.rtc.base.RCRTCRoomType, which no registry serves. */
package cn.rongcloud.rtc.base;

/** Kind of room: a meeting, or a live room with audio only or audio and video. */
public enum RCRTCRoomType {
    MEETING(0, 1),
    LIVE_AUDIO(2, 0),
    LIVE_AUDIO_VIDEO(2, 1);

    private final int roomType;
    private final int mediaType;

    RCRTCRoomType(int roomType, int mediaType) {
        this.roomType = roomType;
        this.mediaType = mediaType;
    }

    /** 0 = meeting, 2 = live. */
    public int getRoomType() {
        return roomType;
    }

    /** 0 = audio only, 1 = audio and video. */
    public int getMediaType() {
        return mediaType;
    }
}
