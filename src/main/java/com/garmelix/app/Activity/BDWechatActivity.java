/*
 * Links a WeChat openId, passed in the launching intent's "openId" extra, to a phone number
 * confirmed by an SMS code. Tapping ButYzm records the typed number in Phone, requests a code that
 * comes back on the handler as message 10, and starts a 60-second countdown on that button. The
 * handler stores the returned code in the static CountDownTimerUtils.NumberCode. Tapping ButWX
 * checks the current number against Phone and the typed code against NumberCode, then posts the
 * binding as message 11. The reply then logs the user in, reports a conflict, or sends them to
 * registration. ButYzm therefore has to succeed before ButWX can do anything.
 */
package com.garmelix.app.Activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.garmelix.app.Moudle.net.Okhttp.Okhttp;
import com.garmelix.app.Moudle.net.SharedPreUtil;
import com.garmelix.app.Moudle.net.ToastClas;
import com.garmelix.app.Moudle.until.CountDownTimerUtils;
import com.garmelix.app.Moudle.until.UntilData;
import com.garmelix.app.R;
import com.garmelix.app.jpush.Logger;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class BDWechatActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "BDWechatActivity";
    private Button ButWX;
    private Button ButYzm;
    private EditText EtxYzm;
    private EditText Mobile;
    /**
     * Number captured when the code was requested; binding is refused if the number field was
     * edited afterwards.
     */
    private String Phone;
    /**
     * Sent as "openid" in the binding request, and forwarded to RegisterActivity when the server
     * answers 303.
     */
    private String openId;
    @SuppressLint({"HandlerLeak"})
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // 10: verification code response, 11: binding response
            int what = msg.what;
            // Any message other than 10 or 11 falls through both branches and is ignored.
            if (what != 10) {
                if (what == 11) {
                    String data = (String) msg.obj;
                    Log.d(TAG, "handleMessage: " + data);
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        String code = jsonObject.getString("code");
                        // getString turns a numeric JSON code such as 200 into "200", so the
                        // comparison works whether the server sends a number or a string.
                        if (code.equals("200")) {
                            // "data" is fetched as text and parsed again, which works both for a
                            // nested object and for a JSON string containing one.
                            JSONObject json = new JSONObject(jsonObject.getString("data"));
                            SharedPreUtil.setParam(BDWechatActivity.this, "loginData", json.getString("mobile"));
                            SharedPreUtil.setParam(BDWechatActivity.this, "Accountype", json.getString("accountype"));
                            SharedPreUtil.setParam(BDWechatActivity.this, "Nickname", json.getString("nickname"));
                            // The login flag is written only after the three profile values above
                            // are stored.
                            SharedPreUtil.setParam(BDWechatActivity.this, "isLogin", true);
                            Intent intent = new Intent(BDWechatActivity.this, MainActivity.class);
                            startActivity(intent);
                            // Finishing removes the binding screen, so Back from MainActivity does
                            // not return here.
                            finish();
                        } else if (code.equals("301")) {
                            ToastClas.Center(BDWechatActivity.this, "该号码已绑定其他微信");
                        } else if (code.equals("303")) {
                            ToastClas.Center(BDWechatActivity.this, "您还没有注册本平台,需要先注册!");
                            // On 303 this screen is not finished, so leaving registration returns
                            // to it. Codes other than 200, 301 and 303 produce no feedback at all.
                            Intent intent = new Intent();
                            intent.setClass(BDWechatActivity.this, RegisterActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("openid", openId);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                String data = (String) msg.obj;
                Log.d(TAG, "handleMessage: " + data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // Writes the server-issued code into the static field that the ButWX check
                    // reads; a parse failure leaves the previous value in place.
                    CountDownTimerUtils.NumberCode = jsonObject.getString("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_b_d_wechat);
        // Assumes extras are present; starting this activity without any throws a
        // NullPointerException here.
        this.openId = getIntent().getExtras().getString("openId");
        Logger.d(TAG, "onCreate: " + this.openId);
        init();
    }

    private void init() {
        this.ButYzm = findViewById(R.id.ButYzm);
        this.ButYzm.setOnClickListener(this);
        this.ButWX = findViewById(R.id.ButWX);
        this.ButWX.setOnClickListener(this);
        this.EtxYzm = findViewById(R.id.EtxYzm);
        this.Mobile = findViewById(R.id.Mobile);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ButWX:
                String phone = this.Mobile.getText().toString();
                String code = this.EtxYzm.getText().toString();
                // The null check comes first so the equals calls below cannot fail on a missing
                // code.
                if (CountDownTimerUtils.NumberCode == null) {
                    ToastClas.Center(this, "验证码超时或未获取验证码!");
                    return;
                } else if (phone.equals(this.Phone) && CountDownTimerUtils.NumberCode.equals(code)) {
                    // Multipart form with exactly two parts, openid and mobile.
                    RequestBody requestBody = new MultipartBody.Builder().addFormDataPart("openid", this.openId).addFormDataPart("mobile", phone).build();
                    UntilData untilData = new UntilData();
                    untilData.setURL("http://203.0.113.10:8081/login/binding");
                    untilData.setSIGN(11);
                    Okhttp.HttpPost(untilData, requestBody, this.handler);
                    return;
                } else if (!phone.equals(this.Phone)) {
                    ToastClas.Center(this, "绑定号码与获取验证码号码不一致,请核对!");
                    return;
                } else if (!CountDownTimerUtils.NumberCode.equals(code)) {
                    ToastClas.Center(this, "验证码输入错误!");
                    return;
                } else {
                    // Unreachable in practice, because the two checks above cover every way the
                    // combined condition can fail.
                    return;
                }
            case R.id.ButYzm:
                this.Phone = this.Mobile.getText().toString();
                // Only the length is checked: "1380000000" (10 characters) is rejected, and any 11
                // characters, digits or not, pass.
                if (this.Phone.length() != 11) {
                    ToastClas.Center(this, "请输入正确的电话号码!");
                    return;
                }
                Okhttp.okhttpYB("http://203.0.113.10:8081/lawyer/captcha?phone=" + this.Phone, 10, this.handler, true);
                // 60000 ms in 1000 ms ticks gives a 60-second countdown on ButYzm, started right
                // after the request is sent.
                new CountDownTimerUtils(this.ButYzm, 60000L, 1000L).start();
                return;
            default:
                return;
        }
    }
}
