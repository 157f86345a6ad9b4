/*
 * Turns a service name shown to the user into its fixed product ID, fetches that product's JSON
 * through HttpUtils.requestHttp by appending the ID to SPXX, and returns the text. The result is
 * kept in the goodsJson field, which lives across calls on the same instance. So a name with no
 * matching case gets back the previous call's JSON, or "0" if nothing has been fetched yet.
 */
package com.garmelix.app.Moudle.net;

import android.util.Log;

public class CommodityName implements ApiUrl {
    /**
     * Product IDs appended after SPXX's trailing slash; for example 合同审查 selects HTSC, so the
     * request goes to SPXX followed by 1036018.
     */
    private String FLWSDX="1036016",HTSC="1036018",YJLS="1036019",SRFLGW="1036020",
            DXQSZ="1036021",DFLSH="1036022",
            XSHJ="1036023",FLGW="1036024",SSAJWT="1036025",FLJZDCWT="1036026",
            HWSSFLFD="1036027",GNSSFLFD="1036028",PCBH="1036076",FS="1036077",
            DLQYDJZC="1036056",DLQYNSSB="1036057",SJ="1036059",SY="1036060",HJJZ="1036061",
            HFJS="1036062",DLSJCWKJZD="1036058",KJLGW="1036079",
            YHHYBY="1036051",RHHYBY="1036052",HHHYBY="1036053",TSFY="1036054",ZFFY="1036078",
            SWZZ="1036071",SWZR="1036072",GJSWNZ="1036075";

    private static final String TAG = "CommodityName";
    /**
     * Holds the body from the latest matched request; it is written only inside the switch.
     */
    private String goodsJson="0";

    public CommodityName() {
    }

    /**
     * Each matched case makes exactly one request, and the same three steps repeat: pick the ID,
     * fetch, break.
     */
    @Override
    public String Commodity(String Name) {
        Log.d(TAG, "Commodity: "+Name);
        // A String switch compares with equals, so a label must match exactly, whitespace
        // included; a null Name gets past the log line but throws NullPointerException here.
        switch (Name){
            case "法律文书代写":
                goodsJson=HttpUtils.requestHttp(SPXX+FLWSDX);
                break;
            case "合同审查":
                goodsJson=HttpUtils.requestHttp(SPXX+HTSC);
                break;
            case "约见律师":
                goodsJson=HttpUtils.requestHttp(SPXX+YJLS);
                break;
            case "私人法律顾问":
                goodsJson=HttpUtils.requestHttp(SPXX+SRFLGW);
                break;
            case "代写起诉状":
                goodsJson=HttpUtils.requestHttp(SPXX+DXQSZ);
                break;
            case "代发律师函":
                goodsJson=HttpUtils.requestHttp(SPXX+DFLSH);
                break;
            case "刑事会见 ":
                goodsJson=HttpUtils.requestHttp(SPXX+XSHJ);
                break;
            case "法律顾问":
                goodsJson=HttpUtils.requestHttp(SPXX+FLGW);
                break;
            case "诉讼案件委托":
                goodsJson=HttpUtils.requestHttp(SPXX+SSAJWT);
                break;
            case "法律尽职调查委托":
                goodsJson=HttpUtils.requestHttp(SPXX+FLJZDCWT);
                break;
            case "海外上市法律辅导":
                goodsJson=HttpUtils.requestHttp(SPXX+HWSSFLFD);
                break;
            case "国内上市法律辅导":
                goodsJson=HttpUtils.requestHttp(SPXX+GNSSFLFD);
                break;
            case "破产保护":
                goodsJson=HttpUtils.requestHttp(SPXX+PCBH);
                break;
            case "代理企业登记注册":
                // Logs the full request address for this one product only, before the fetch, using
                // the product name as the tag.
                Log.d("代理企业登记注册", "Commodity: "+SPXX+DLQYDJZC);
                goodsJson=HttpUtils.requestHttp(SPXX+DLQYDJZC);
                break;
            case "代理企业纳税申报":
                goodsJson=HttpUtils.requestHttp(SPXX+DLQYNSSB);
                break;
            case "审计":
                goodsJson=HttpUtils.requestHttp(SPXX+SJ);
                break;
            case "审阅":
                goodsJson=HttpUtils.requestHttp(SPXX+SY);
                break;
            case "会计鉴证":
                goodsJson=HttpUtils.requestHttp(SPXX+HJJZ);
                break;
            case "合法节税":
                goodsJson=HttpUtils.requestHttp(SPXX+HFJS);
                break;
            case "代理设计财务块计制度":
                goodsJson=HttpUtils.requestHttp(SPXX+DLSJCWKJZD);
                break;
            case "会计类顾问":
                goodsJson=HttpUtils.requestHttp(SPXX+KJLGW);
                break;
            case "英汉互译笔译":
                goodsJson=HttpUtils.requestHttp(SPXX+YHHYBY);
                break;
            case "日汉互译笔译":
                goodsJson=HttpUtils.requestHttp(SPXX+RHHYBY);
                break;
            case "韩汉互译笔译":
                goodsJson=HttpUtils.requestHttp(SPXX+HHHYBY);
                break;
            case "同声翻译":
                goodsJson=HttpUtils.requestHttp(SPXX+TSFY);
                break;
            case "中法翻译":
                goodsJson=HttpUtils.requestHttp(SPXX+ZFFY);
                break;
            case "高级商务女装":
                goodsJson=HttpUtils.requestHttp(SPXX+GJSWNZ);
                break;
            case "商务着装":
                goodsJson=HttpUtils.requestHttp(SPXX+SWZZ);
                break;
            case "商务妆容":
                goodsJson=HttpUtils.requestHttp(SPXX+SWZR);
                break;
            // Leaves goodsJson untouched, so the method returns the earlier value without making
            // any request.
            default:
                break;
        }
        return goodsJson;

    }
}
