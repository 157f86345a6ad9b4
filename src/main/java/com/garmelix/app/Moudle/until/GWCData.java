/*
 * Plain bean for one cart row. Price and number are held as strings, so any arithmetic on them
 * needs parsing first.
 */
package com.garmelix.app.Moudle.until;

// 购物车的一行
public class GWCData {
    private String picurl;
    private String goodsName;
    private String price;
    private String number;
    private boolean select;
    private String id;
    private String goodsId;

    public GWCData() {
    }

    /**
     * The argument order is picture URL, goods name, price, number, select, id, goods id. id and
     * goodsId are adjacent strings, so swapping them still compiles.
     */
    public GWCData(String picurl, String goodsName, String price, String number, boolean select, String id, String goodsId) {
        this.picurl = picurl;
        this.goodsName = goodsName;
        this.price = price;
        this.number = number;
        this.select = select;
        this.id = id;
        this.goodsId = goodsId;
    }

    public String getPicurl() {
        return picurl;
    }

    public void setPicurl(String picurl) {
        this.picurl = picurl;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    // 购物车里这一行的 id (productId)
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * goodsId is kept apart from id; nothing in this class links the two.
     */
    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }
}
