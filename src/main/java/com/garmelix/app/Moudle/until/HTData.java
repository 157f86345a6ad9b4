/*
 * Holds one contract's name, download URL, price and description as plain strings, all fixed by
 * the constructor; only the id is filled in afterwards through setId. ContractReycleAdapter shows
 * the name, the description and the price with a ￥ prefix.
 */
package com.garmelix.app.Moudle.until;

// 合同
public class HTData {
    private String name;
    private String downloadUrl;
    private String price;
    private String desc;
    private String id;

    public HTData(String name, String downloadUrl, String price, String desc) {
        this.name = name;
        this.downloadUrl = downloadUrl;
        this.price = price;
        this.desc = desc;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getDesc() {
        return desc;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
