/*
 * Shows whether the logged-in user is a member and lets a non-member buy membership with WeChat
 * Pay. onCreate sends the stored mobile to WHETHER with reply code 10. The handler records that
 * answer in the static SharedPreUtil.MEMBER and, for a non-member only, requests CUST with code
 * 11. That reply fills id and price and makes the buy view visible. A click hands price and id,
 * with the WeChat API, to ZxDialog.ThereDialog.
 */
package com.garmelix.app.view.custom.homepage;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.garmelix.app.Moudle.net.ApiUrl;
import com.garmelix.app.Moudle.net.Okhttp.Okhttp;
import com.garmelix.app.Moudle.net.SharedPreUtil;
import com.garmelix.app.R;
import com.garmelix.app.view.custom.ZxDialog;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员: 是否会员, 会员价格, 微信支付升级会员
 */
public class MemberActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "MemberActivity";
    private TextView Member_state, Member_price;
    private View Member_buy;
    private IWXAPI iwxapi;
    private String id, price;
    /**
     * msg.what selects which request a reply answers, using the codes passed to Okhttp.okhttpYB in
     * onCreate and in case 10. msg.obj is read as JSON text.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            try {
                // A reply that is not JSON, or that lacks a key, is only logged, and the screen
                // keeps its previous text.
                JSONObject jsonObject = new JSONObject((String) msg.obj);
                switch (msg.what) {
                    case 10:
                        // Only an errmsg of "success", in any letter case, counts as membership.
                        SharedPreUtil.MEMBER = jsonObject.getString("errmsg").equalsIgnoreCase("success");
                        if (SharedPreUtil.MEMBER) {
                            Member_state.setText("您已经是会员");
                        } else {
                            Member_state.setText("您还不是会员");
                            Okhttp.okhttpYB(ApiUrl.CUST, 11, handler, true);
                        }
                        break;
                    case 11:
                        // data holds JSON as a string, so it is parsed a second time.
                        JSONObject json = new JSONObject(jsonObject.getString("data"));
                        id = json.getString("id");
                        price = json.getString("price");
                        Member_price.setText("会员价格: ￥" + price);
                        Member_buy.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.member_activity);
        Member_state = findViewById(R.id.Member_state);
        Member_price = findViewById(R.id.Member_price);
        Member_buy = findViewById(R.id.Member_buy);
        Member_buy.setOnClickListener(this);
        iwxapi = WXAPIFactory.createWXAPI(this, null);
        iwxapi.registerApp("YOUR_WECHAT_APP_ID");
        // With nobody logged in this is the default "no", which is still URI-encoded and sent.
        String mobile = (String) SharedPreUtil.getParam(this, "loginData", "no");
        Okhttp.okhttpYB(ApiUrl.WHETHER + Uri.encode(mobile), 10, handler, true);
    }

    // 确认后走微信支付: 会员价格的 id
    @Override
    public void onClick(View v) {
        ZxDialog.ThereDialog(this, iwxapi, price, id, id);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops replies still queued, so none reaches the views after the activity is gone.
        handler.removeCallbacksAndMessages(null);
    }
}
