/*
 * Keeps general string fields plus one int, filled by setters since there is only the default
 * constructor. PhoneUtil sets only name and mobile on each entry, and AdapterReySearchView reads
 * only the name.
 */
package com.garmelix.app.Moudle.until;

public class UntilData {
    private String name;
    private String mobile;
    private String id;
    private String type;
    private String price;
    private String content;
    private String address;
    private String URL;
    /**
     * Primitive int, so it reads 0 until setSIGN runs, while the String fields read null.
     */
    private int SIGN;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getURL() {
        return URL;
    }

    public void setURL(String URL) {
        this.URL = URL;
    }

    public int getSIGN() {
        return SIGN;
    }

    public void setSIGN(int SIGN) {
        this.SIGN = SIGN;
    }
}
