/*
 * Plain holder for one payment order's fields, mirroring the values PayWx reads from the server
 * response. The fields initialised with literals carry the JSON key names, and the value fields
 * are the ones with getters and setters.
 */
package com.garmelix.app.wxapi;

public class WxPayEntityClass {

    private String price;
    /**
     * Each literal matches a key PayWx passes to getString, for example prepayid for the prepay
     * id.
     */
    private String prepayid = "prepayid";
    private String prepay_id;
    private String nonce_str;
    private String noncestr = "noncestr";
    private String appid = "appid";
    private String app_id;
    private String sign_id;
    private String sign = "sign";
    private String partnerid = "partnerid";
    private String mch_id;
    private String timestamp = "timestamp";
    private String timesta_mp;
    /**
     * Capitalised because package is a reserved word in Java; its value is the key PayWx reads
     * into packageValue.
     */
    private String Package = "package";
    private String packagevalue;

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPrepay_id() {
        return prepay_id;
    }

    public void setPrepay_id(String prepay_id) {
        this.prepay_id = prepay_id;
    }

    public String getNonce_str() {
        return nonce_str;
    }

    public void setNonce_str(String nonce_str) {
        this.nonce_str = nonce_str;
    }

    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public String getSign_id() {
        return sign_id;
    }

    public void setSign_id(String sign_id) {
        this.sign_id = sign_id;
    }

    public String getMch_id() {
        return mch_id;
    }

    public void setMch_id(String mch_id) {
        this.mch_id = mch_id;
    }

    public String getTimesta_mp() {
        return timesta_mp;
    }

    public void setTimesta_mp(String timesta_mp) {
        this.timesta_mp = timesta_mp;
    }

    public String getPackagevalue() {
        return packagevalue;
    }

    public void setPackagevalue(String packagevalue) {
        this.packagevalue = packagevalue;
    }
}
