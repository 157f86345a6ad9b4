/*
 * Wraps one value of any type, set in the constructor and read through getKey; nothing changes it
 * afterwards.
 */
package com.garmelix.app.Moudle.net;

import okhttp3.HttpUrl;

public class NetEntity <T>{
    private T key;


    private void  GetSplicing(String url) {
        HttpUrl.Builder builder = HttpUrl.parse(url).newBuilder();
        //拼出数据尖
        builder.addQueryParameter("id","1");
        String s = builder.build().toString();
    }

    public NetEntity(T key){
        this.key=key;
    }

    public T getKey() {
        return key;
    }
}
