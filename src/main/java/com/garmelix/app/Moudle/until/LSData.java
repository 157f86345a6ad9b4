/*
 * Keeps one professional's details as strings, filled either by the eight-argument constructor or
 * by the no-argument one plus setters. LawyerRyListAdaper reads it per row: counts such as jobAge,
 * consultationcase and praise stay text and are joined into labels there. Whether graphicprice is
 * null decides if the row's price line shows at all.
 */
package com.garmelix.app.Moudle.until;

// 专业人员(律师, 会计等)
public class LSData {
    private String avatarUrl;
    private String name;
    private String address;
    private String licenseid;
    private String jobAge;
    private String consultationcase;
    private String praise;
    private String userid;
    private String member;
    /**
     * These stay null unless their setters run, since no constructor takes a price or member
     * value.
     */
    private String graphicprice;
    private String phoneprice;
    private String videoprice;

    public LSData() {
    }

    /**
     * Leaves member and the three prices null, so rows built only from this constructor have their
     * price line hidden in LawyerRyListAdaper.
     */
    public LSData(String avatarUrl, String name, String address, String licenseid, String jobAge,
                  String consultationcase, String praise, String userid) {
        this.avatarUrl = avatarUrl;
        this.name = name;
        this.address = address;
        this.licenseid = licenseid;
        this.jobAge = jobAge;
        this.consultationcase = consultationcase;
        this.praise = praise;
        this.userid = userid;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Kept as text; the adapter appends 年, so "8" is shown as 8年.
     */
    public String getJobAge() {
        return jobAge;
    }

    public String getConsultationcase() {
        return consultationcase;
    }

    public String getPraise() {
        return praise;
    }

    // 手机号
    public String getUserid() {
        return userid;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setJobAge(String jobAge) {
        this.jobAge = jobAge;
    }

    public void setConsultationcase(String consultationcase) {
        this.consultationcase = consultationcase;
    }

    public void setPraise(String praise) {
        this.praise = praise;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getMember() {
        return member;
    }

    public void setMember(String member) {
        this.member = member;
    }

    public String getGraphicprice() {
        return graphicprice;
    }

    public void setGraphicprice(String graphicprice) {
        this.graphicprice = graphicprice;
    }

    public String getPhoneprice() {
        return phoneprice;
    }

    public void setPhoneprice(String phoneprice) {
        this.phoneprice = phoneprice;
    }

    public String getVideoprice() {
        return videoprice;
    }

    public void setVideoprice(String videoprice) {
        this.videoprice = videoprice;
    }
}
