/* Stand-in for RongCloud's RTC SDK type cn.rongcloud.rtc.core.MediaStreamTrack, which no registry serves. */
package cn.rongcloud.rtc.core;

/**
 * Plain stand-in for a media track: it carries no media, only the id and kind it was made with.
 */
public class MediaStreamTrack {

    private final String id;
    private final String kind;

    public MediaStreamTrack(String id, String kind) {
        this.id = id;
        this.kind = kind;
    }

    public String id() {
        return id;
    }

    public String kind() {
        return kind;
    }
}
