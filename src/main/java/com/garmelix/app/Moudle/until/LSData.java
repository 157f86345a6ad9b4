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
}
