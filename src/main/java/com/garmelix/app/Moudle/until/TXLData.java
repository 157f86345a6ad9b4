/*
 * Keeps one contact or conversation entry as strings, set through setters only since there is just
 * the default constructor. InformationRecyleAdaperter shows nickname, lasttime and unread for each
 * row.
 */
package com.garmelix.app.Moudle.until;

// 联系人或会话
public class TXLData {
    private String mobile;
    private String nickname;
    private String anotherId;
    private String isXiaoxi;
    private String lasttime;
    /**
     * Unread count as text; the adapter hides the badge only when it equals "0" exactly, so null,
     * an empty string or "00" keep it visible.
     */
    private String unread;
    private String avatar;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAnotherId() {
        return anotherId;
    }

    public void setAnotherId(String anotherId) {
        this.anotherId = anotherId;
    }

    public void setIsXiaoxi(String isXiaoxi) {
        this.isXiaoxi = isXiaoxi;
    }

    public String getLasttime() {
        return lasttime;
    }

    public void setLasttime(String lasttime) {
        this.lasttime = lasttime;
    }

    public String getUnread() {
        return unread;
    }

    public void setUnread(String unread) {
        this.unread = unread;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
