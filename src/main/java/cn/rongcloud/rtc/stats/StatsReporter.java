/*
 * Holds, fixed at construction, the room id, Android context and stats config used for one room's
 * stats reporting.
 */
package cn.rongcloud.rtc.stats;

import android.content.Context;

/**
 * 一个房间的统计上报设置: 房间, 上下文和引擎的统计配置
 */
public class StatsReporter {
    private final String roomId;
    private final Context context;
    private final Object config;

    public StatsReporter(String roomId, Context context, Object config) {
        this.roomId = roomId;
        this.context = context;
        this.config = config;
    }
}
