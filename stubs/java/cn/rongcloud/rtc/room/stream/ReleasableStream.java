/* Stand-in for RongCloud's RTC SDK type cn.rongcloud.rtc.room.stream.ReleasableStream, which no registry serves. */
package cn.rongcloud.rtc.room.stream;

/** A local stream that is released once it is unpublished (all but the default camera and mic). */
public interface ReleasableStream {
    void release();
}
