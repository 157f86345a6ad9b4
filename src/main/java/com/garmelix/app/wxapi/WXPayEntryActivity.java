/*
 * Receives the WeChat SDK callbacks for payments started by PayWx. onCreate and onNewIntent pass
 * the incoming intent to handleIntent, which calls back onReq or onResp. For payment responses,
 * onResp maps the result code to a status, reports it to the server on a background thread and
 * closes the activity.
 */
package com.garmelix.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.garmelix.app.Moudle.net.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "WXPayEntryActivity";

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        api = WXAPIFactory.createWXAPI(this, PayWx.app_id, false);
        api.handleIntent(getIntent(), this);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest callback when the activity is reused
        // instead of recreated.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        Log.d(TAG, "进来了"+req.toString());
    }

    @Override
    public void onResp(BaseResp resp) {

        // Non-payment responses are ignored and leave the activity open; only payment responses
        // reach finish.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Code 0 is reported as status "1"; -1 (error) and -2 (user cancelled) are both
            // reported as "2"; any other code sends nothing but still finishes.
            switch (resp.errCode) {
                case 0:
                    Log.d(TAG, "onResp: resp.errCode = 0   支付成功");
                    WXPayStateThread("1");
                    break;
                case -1:
                    Log.d(TAG, "onResp: resp.errCode = -1  支付错误");
                    WXPayStateThread("2");
                    break;
                case -2:
                    Log.d(TAG, "onResp: resp.errCode = -2  用户取消");
                    WXPayStateThread("2");
                    break;
            }
            finish();
        }

    }

    /**
     * The server's reply is parsed only to log it; a JSONException is printed and the status is
     * not sent again.
     */
    private void WXPayStateThread(final String type){
        new Thread(new Runnable() {
            @Override
            public void run() {
                 try {
                String jsonData = HttpUtils.requestHttp("http://203.0.113.10:8081/wxpay/videowhe?type="+type);
                JSONObject jsonObject = new JSONObject(jsonData);
                    Log.d(TAG, "run: "+jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            }
        }).start();

    }
}
