/* Stand-in for RongCloud's RTC SDK type cn.rongcloud.rtc.report.RoomReportManager, which no registry serves. */
package cn.rongcloud.rtc.report;

/**
 * Keeps the id of the room that reports are made for.
 */
public class RoomReportManager {

    public static final RoomReportManager instance = new RoomReportManager();

    private volatile String roomId;

    private RoomReportManager() {
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }
}
