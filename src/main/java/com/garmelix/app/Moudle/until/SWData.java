/*
 * Carries one product between Android components as a Parcelable. writeToParcel writes its eleven
 * string fields and the Parcel constructor reads them back in the same order, with CREATOR as the
 * entry point Android uses to rebuild instances and arrays. The two public constructors fill only
 * part of the fields; counterPrice is set only when rebuilding from a Parcel, while name, id,
 * retailprice, detail and type can also be changed later by setters.
 */
package com.garmelix.app.Moudle.until;

import android.os.Parcel;
import android.os.Parcelable;

// 商品
public class SWData implements Parcelable {
    private String picurl;
    private String name;
    private String brief;
    private String retailprice;
    private String unit;
    private String sold;
    private String praise;
    private String id;
    private String counterPrice;
    private String detail;
    private String type;

    public SWData() {
    }

    // brief: 简介
    public SWData(String picurl, String name, String brief, String retailprice, String id) {
        this.picurl = picurl;
        this.name = name;
        this.brief = brief;
        this.retailprice = retailprice;
        this.id = id;
    }

    /**
     * Fills everything except counterPrice, detail and type, which stay null until set.
     */
    public SWData(String picurl, String name, String brief, String retailprice, String unit, String sold,
                  String praise, String id) {
        this.picurl = picurl;
        this.name = name;
        this.brief = brief;
        this.retailprice = retailprice;
        this.unit = unit;
        this.sold = sold;
        this.praise = praise;
        this.id = id;
    }

    /**
     * Must read fields in exactly the order writeToParcel writes them; a swap or an extra field on
     * one side shifts every later value into the wrong field. readString returns null where null
     * was written.
     */
    protected SWData(Parcel in) {
        picurl = in.readString();
        name = in.readString();
        brief = in.readString();
        retailprice = in.readString();
        unit = in.readString();
        sold = in.readString();
        praise = in.readString();
        id = in.readString();
        counterPrice = in.readString();
        detail = in.readString();
        type = in.readString();
    }

    public static final Creator<SWData> CREATOR = new Creator<SWData>() {
        @Override
        public SWData createFromParcel(Parcel in) {
            return new SWData(in);
        }

        @Override
        public SWData[] newArray(int size) {
            return new SWData[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(picurl);
        dest.writeString(name);
        dest.writeString(brief);
        dest.writeString(retailprice);
        dest.writeString(unit);
        dest.writeString(sold);
        dest.writeString(praise);
        dest.writeString(id);
        dest.writeString(counterPrice);
        dest.writeString(detail);
        dest.writeString(type);
    }

    public String getPicurl() {
        return picurl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBrief() {
        return brief;
    }

    public String getRetailprice() {
        return retailprice;
    }

    public void setRetailprice(String retailprice) {
        this.retailprice = retailprice;
    }

    public String getUnit() {
        return unit;
    }

    public String getSold() {
        return sold;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    // "VIDEO": 视频商品
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    // 原价
    public String getCounterPrice() {
        return counterPrice;
    }
}
