/*
 * Asks the app's pay server for order parameters and hands them to the WeChat SDK as a PayReq.
 * Each request runs on its own new thread, so the blocking HTTP call stays off the caller's
 * thread. WxPayThread always goes straight to payment. LTWxPayThread first checks the server's
 * errmsg and, on "success", posts the result to ZYZXHomeActivity's handler instead of paying.
 * WXPayEntryActivity uses the shared app_id constant when it creates its API instance to receive
 * the payment result.
 */
package com.garmelix.app.wxapi;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.garmelix.app.Activity.Personal.ZYZXHomeActivity;
import com.garmelix.app.Moudle.net.HttpUtils;
import com.garmelix.app.jpush.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class PayWx {

    private Context context;
    private static final String TAG = "PayWx";
    private String time;
    private String sf;

    /**
     * Passed to registerApp here and to createWXAPI in WXPayEntryActivity; the appid placed in
     * each PayReq comes from the server response instead.
     */
    public static final String app_id = "YOUR_WX_APP_ID";

    /**
     * Returns at once, before the server replies; a JSONException inside the thread is only
     * printed and never reaches the caller.
     */
    public static void WxPayThread(final IWXAPI iwxapi, final String id,final String Ipone,final String Goodid) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String data = HttpUtils.requestHttp("http://203.0.113.10:8081/custprice/cust?id=" + id +
                            "&mobile="+Ipone+"&goodid="+Goodid);
                    JSONObject jsonObject2 = new JSONObject(data);
                    // getString throws JSONException when a key is missing, which skips sendReq,
                    // so all seven keys must be present for a payment to start.
                    String prepay_id = jsonObject2.getString("prepayid");
                    String nonce_str = jsonObject2.getString("noncestr");
                    String appid = jsonObject2.getString("appid");
                    String sign = jsonObject2.getString("sign");
                    String mch_id = jsonObject2.getString("partnerid");
                    String timestamp = jsonObject2.getString("timestamp");
                    String packagevalue = jsonObject2.getString("package");
                    PayReq request = new PayReq();
                    request.appId = appid;
                    request.packageValue = packagevalue;
                    request.timeStamp = timestamp;
                    Log.d(TAG, "OnRecycleItemClick: " + request.timeStamp);
                    request.prepayId = prepay_id;
                    request.partnerId = mch_id;
                    request.nonceStr = nonce_str;
                    request.sign = sign;
                    // sendReq hands the request to the WeChat app; the payment outcome arrives
                    // later in WXPayEntryActivity.onResp, not here.
                    iwxapi.sendReq(request);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Unlike WxPayThread, the response picks the path: an errmsg of exactly "success" means the
     * screen is notified and no payment starts, while any other value is treated as a payment
     * order.
     */
    public static void LTWxPayThread(final IWXAPI iwxapi, final String pric,final String phone,final String mb,
                                   final String mobile,final String format){

        new Thread(new Runnable() {
            @Override
            public void run() {
                String data = HttpUtils.requestHttp("http://203.0.113.10:8081/wxpay/vido?type="+mb+"&mobile="+mobile+"&phone="+phone+"&pric="+pric+"&member="+format);
                Logger.d(TAG, "run: "+"http://203.0.113.10:8081/wxpay/vido?type="+mb+"&mobile="+mobile+"&phone="+phone+"&pric="+pric+"&member="+format);
                Logger.d(TAG, "run: "+data);
                try {
                    JSONObject jsonObject2 = new JSONObject(data);
                    // errmsg must be present even on the payment path; without it JSONException
                    // skips both branches.
                    String errmsg = jsonObject2.getString("errmsg");
                    Logger.d(TAG, "run: "+errmsg);
                    if(errmsg.equals("success")){

                        String type = jsonObject2.getString("type");
                        // For example, a type of "A" gives obj {"A", phone, format}; the receiver
                        // gets the values in this order.
                        String[] Topmessage = {type,phone,format};
                        // Message.obtain reuses a pooled Message; the what code tags it for the
                        // receiving handler.
                        Message msg = Message.obtain();
                        msg.what = 17;
                        msg.obj = Topmessage;
                        ZYZXHomeActivity.handler.sendMessage(msg);

                    }else{
                        String prepay_id = jsonObject2.getString("prepayid");
                        String nonce_str = jsonObject2.getString("noncestr");
                        String appid = jsonObject2.getString("appid");
                        String sign = jsonObject2.getString("sign");
                        String mch_id = jsonObject2.getString("partnerid");
                        String timestamp = jsonObject2.getString("timestamp");
                        String packagevalue = jsonObject2.getString("package");
                        PayReq request = new PayReq();
                        request.appId = appid;
                        request.packageValue = packagevalue;
                        request.timeStamp = timestamp;
                        Log.d(TAG, "OnRecycleItemClick: " + request.timeStamp);
                        request.prepayId = prepay_id;
                        request.partnerId = mch_id;
                        request.nonceStr = nonce_str;
                        request.sign = sign;
                        iwxapi.sendReq(request);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }


    /**
     * Builds a short-lived IWXAPI without an app id, registers app_id on it and asks whether the
     * WeChat app is installed.
     */
    public static boolean isWxAppInstalled(Context context){
        IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null);
        msgApi.registerApp(app_id);
        return msgApi.isWXAppInstalled();
    }


}
