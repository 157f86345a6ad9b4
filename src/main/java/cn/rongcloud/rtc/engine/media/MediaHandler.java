/*
 * Passes each IM message received for one room straight to that room's events listener after
 * logging it with the room id. It does this on the calling thread, with no thread switch.
 */
package cn.rongcloud.rtc.engine.media;

import cn.rongcloud.rtc.engine.InRoomState;
import cn.rongcloud.rtc.room.RoomSession;
import cn.rongcloud.rtc.utils.FinLog;

import io.rong.imlib.model.Message;

/**
 * 一个房间里收到的 IM 消息
 */
public class MediaHandler {
    private static final String TAG = "MediaHandler";
    private final InRoomState state;
    private final RoomSession room;

    public MediaHandler(InRoomState state, RoomSession room) {
        this.state = state;
        this.room = room;
    }

    public void onMessage(Message message) {
        FinLog.d(TAG, "room " + room.getRoomId() + " message " + message);
        room.getEventsListener().onReceiveMessage(message);
    }
}
