/*
 * Plain public fields that a stats collector overwrites for one stream, plus a method that writes
 * them out as one report line.
 */
package cn.rongcloud.rtc.stats;

/**
 * 一路流的统计, 每次统计后更新, 报告中占一行
 */
public class StreamStats {
    public String trackId;
    public String userId;
    public String streamTag;
    /** -1 表示还没有统计过 */
    public double bitRate = -1.0F;
    public double packetLostRate;
    public double jitter;
    public double firsReceived;
    public double rtt;
    public double renderDelayMs;
    public double nacksReceived;
    public double plisReceived;
    public double frameRate;
    public double frameHeight;
    public double frameWidth;
    public double audioLevel;
    public String codecName;
    public String codecImplName;
    public int resourceState;

    public StreamStats(String trackId, String userId, String streamTag) {
        this.trackId = trackId;
        this.userId = userId;
        this.streamTag = streamTag;
    }

    /** 制表符分隔的一行 */
    public String toReportString() {
        // The column order is fixed here: user, tag, codec, codec implementation, bitrate, loss,
        // frame rate, width, height, jitter, rtt, render delay, NACKs, PLIs, FIRs, audio level,
        // resource state. trackId is not written. A null string prints as null, and an unmeasured
        // bitrate prints as -1.0.
        Object[] values = {userId, streamTag, codecName, codecImplName, bitRate, packetLostRate, frameRate, frameWidth,
                frameHeight, jitter, rtt, renderDelayMs, nacksReceived, plisReceived, firsReceived, audioLevel, resourceState};
        StringBuilder line = new StringBuilder();
        for (Object value : values) {
            // A tab is added only when the line already holds text, so no tab leads the line.
            line.append(line.length() == 0 ? "" : "\t").append(value);
        }
        return line.toString();
    }
}
