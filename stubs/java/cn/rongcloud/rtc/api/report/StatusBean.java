/* Stand-in for RongCloud's RTC SDK type cn.rongcloud.rtc.api.report.StatusBean, which no registry serves. */
package cn.rongcloud.rtc.api.report;

/** Statistics of one track in one stats sample. bitRate is in kbit/s, packetLostRate in percent. */
public class StatusBean {

    public String id;
    public String userId;
    public String streamTag;
    public String mediaType;
    public boolean isSend;

    public float bitRate;
    public int packetLostRate;
    public int googJitterReceived;
    public int googFirsReceived;
    public int rtt;
    public int googRenderDelayMs;
    public int googNacksReceived;
    public int googPlisReceived;
    public int frameRate;
    public int frameHeight;
    public int frameWidth;
    public int audioOutputLevel;
    public String codecName;
    public String codecImplementationName;
}
