/* Stand-in for RongCloud's RTC SDK type cn.rongcloud.rtc.api.report.ReportUserInfo, which no registry serves. */
package cn.rongcloud.rtc.api.report;

/** Who a tracked stream belongs to: its user and stream tag. */
public class ReportUserInfo {

    public final String userId;
    public final String streamTag;

    public ReportUserInfo(String userId, String streamTag) {
        this.userId = userId;
        this.streamTag = streamTag;
    }
}
