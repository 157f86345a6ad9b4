/*
 * Registers a new account in two steps. The code button requests a verification code from the
 * server for the typed phone number and starts a countdown on that button. The Register button
 * checks the typed code and form fields on the device before sending the registration request. The
 * received code is kept in the static CountDownTimerUtils.NumberCode and the number it was
 * requested for in Phone, so Register only passes after a code request for that same number.
 * Network calls run on plain threads and report back through handler, which shows the outcome and
 * opens Loggin on success.
 */
package com.garmelix.app.Activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.garmelix.app.Moudle.net.HttpUtils;
import com.garmelix.app.Moudle.net.ToastClas;
import com.garmelix.app.Moudle.until.CountDownTimerUtils;
import com.garmelix.app.R;
import com.garmelix.app.jpush.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private static final String TAG = "RegisterActivity";
    private Button Register;
    private EditText ZC_user, ZC_password, ZC_name, ZC_yzs;
    private EditText ZC_creditid;
    private Button ZC_setbutton;
    private RadioGroup radioGroup1;
    private Resources resources;
    /**
     * "1" is set by radioButton1 and is the default; it sends certificate=0. "0" is set by
     * radioButton3 and requires an 18-character credit code.
     */
    private String UserType = "1";
    /**
     * Number captured when the code was requested. Register rejects the form if the phone field no
     * longer matches it.
     */
    private String Phone = null;
    private ProgressDialog progressDialog = null;
    /**
     * Taken from the launching intent. The literal value "openid" means there is none, and the
     * openid parameter is then left out of the registration URL.
     */
    private String openid = null;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10:
                    ToastClas.Center(RegisterActivity.this, "注册成功");
                    Intent intent = new Intent();
                    intent.setClass(RegisterActivity.this, Loggin.class);
                    startActivity(intent);
                    // Finishing removes the form from the back stack after a successful
                    // registration.
                    finish();
                    break;
                case 11:
                    ToastClas.Center(RegisterActivity.this, "该账户已经注册");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_activity);
        Bundle bundles = getIntent().getExtras();
        openid = bundles.getString("openid");
        Logger.d(TAG, "onCreate: " + openid);
        resources = getResources();
        initview();
    }

    private void initview() {
        ZC_creditid = findViewById(R.id.ZC_creditid);
        // Hidden to match the default account type "1"; onCheckedChanged shows it for type "0".
        ZC_creditid.setVisibility(View.GONE);
        ZC_user = findViewById(R.id.ZC_user);
        ZC_password = findViewById(R.id.ZC_password);
        ZC_name = findViewById(R.id.ZC_name);
        ZC_yzs = findViewById(R.id.ZC_yzs);
        ZC_setbutton = findViewById(R.id.ZC_setbutton);
        ZC_setbutton.setOnClickListener(this);
        Register = findViewById(R.id.Register);
        Register.setOnClickListener(this);
        radioGroup1 = findViewById(R.id.radioGroup1);
        radioGroup1.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ZC_setbutton:
                Phone = ZC_user.getText().toString();
                // A code is requested only with a connection and a number of exactly 11
                // characters. The countdown starts together with the request, before any reply
                // arrives.
                if (HttpUtils.isNetworkConnected(this)) {
                    if (Phone.length() != 11) {
                        ToastClas.Center(this, "请输入需要注册的电话号码!");
                    } else {
                        setbutton();
                        new CountDownTimerUtils(ZC_setbutton, 90000, 1000).start();
                    }
                } else {
                    ToastClas.Center(this, "网络错误,操作失败!");
                }
                break;
            case R.id.Register:
                String zc_user = ZC_user.getText().toString();
                String zc_password = ZC_password.getText().toString();
                String zc_name = ZC_name.getText().toString();
                String zc_yzs = ZC_yzs.getText().toString();
                String zc_creditid = ZC_creditid.getText().toString();
                // NumberCode stays null until a code reply is parsed, and equals(null) is false,
                // so a missing code falls to the else branch. The field checks run only once both
                // the code and the number match.
                if (zc_yzs.equals(CountDownTimerUtils.NumberCode) && zc_user.equals(Phone)) {
                    if (zc_user.length() != 11) {
                        ToastClas.Center(this, "请输入正确的电话号码!");
                    } else if (zc_password.length() < 6) {
                        ToastClas.Center(this, "密码长度不能低于六位数!");
                    } else if (zc_name.length() < 1) {
                        ToastClas.Center(this, "请填写名称!");
                    } else {
                        if (UserType.equals("0")) {
                            // Type "0" accounts need an 18-character credit code, which is sent
                            // URL-encoded as certificate.
                            if (zc_creditid.length() == 18) {
                                String data;
                                // The four URL variants differ only in certificate (the typed code
                                // or 0) and in whether openid is appended.
                                if (!openid.equals("openid")) {
                                    data = "http://203.0.113.10:8081/login/registered?" +
                                            "" + "mobile=" + Uri.encode(zc_user)
                                            + "&" + "password=" + Uri.encode(zc_password)
                                            + "&" + "nickname=" + Uri.encode(zc_name)
                                            + "&" + "accountype=" + UserType
                                            + "&" + "certificate=" + Uri.encode(zc_creditid) +
                                            "&" + "openid=" + openid;
                                } else {
                                    data = "http://203.0.113.10:8081/login/registered?" +
                                            "" + "mobile=" + Uri.encode(zc_user)
                                            + "&" + "password=" + Uri.encode(zc_password)
                                            + "&" + "nickname=" + Uri.encode(zc_name)
                                            + "&" + "accountype=" + UserType
                                            + "&" + "certificate=" + Uri.encode(zc_creditid);
                                }
                                Logger.d(TAG, UserType + "onClick");
                                register(data);
                            } else {
                                ToastClas.Center(this, "请填写正确的社会信用代码");
                            }
                        } else {
                            // onCheckedChanged only assigns "0" or "1", so this branch covers the
                            // default account type.
                            if (UserType.equals("1")) {
                                String data;
                                if (!openid.equals("openid")) {
                                    data = "http://203.0.113.10:8081/login/registered?" +
                                            "" + "mobile=" + Uri.encode(zc_user)
                                            + "&" + "password=" + Uri.encode(zc_password)
                                            + "&" + "nickname=" + Uri.encode(zc_name)
                                            + "&" + "accountype=" + UserType
                                            + "&" + "certificate=" + 0 +
                                            "&" + "openid=" + openid;
                                } else {
                                    data = "http://203.0.113.10:8081/login/registered?" +
                                            "" + "mobile=" + Uri.encode(zc_user)
                                            + "&" + "password=" + Uri.encode(zc_password)
                                            + "&" + "nickname=" + Uri.encode(zc_name)
                                            + "&" + "accountype=" + UserType
                                            + "&" + "certificate=" + 0;
                                }

                                Logger.d(TAG, UserType + "onClick");
                                register(data);
                            }
                        }
                    }

                } else {
                    // Reports which condition failed, checked in this order: no code yet, wrong
                    // code, then a changed number.
                    if (CountDownTimerUtils.NumberCode == null) {
                        ToastClas.Center(this, "验证码超时或未获取验证码!");
                    } else if (!zc_yzs.equals(CountDownTimerUtils.NumberCode)) {
                        ToastClas.Center(this, "验证码错误!");
                    } else if (!zc_user.equals(Phone)) {
                        ToastClas.Center(this, "两次输入的号码不一致!");
                    }
                }
                break;
            default:
                break;
        }
    }

    private void register(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String data = HttpUtils.requestHttp(url);
                    JSONObject jsonObject = new JSONObject(data);
                    // Reads the reply's "data" field: "success" sends 10 and "registered" sends
                    // 11. Any other value, or a JSON error, shows nothing.
                    String jsdata = jsonObject.getString("data");
                    Logger.d(TAG, "register: " + jsdata);
                    if (jsdata.equals("success")) {
                        Message message = Message.obtain();
                        message.what = 10;
                        handler.sendMessage(message);
                    } else {
                        if (jsdata.equals("registered")) {
                            Message message = Message.obtain();
                            message.what = 11;
                            handler.sendMessage(message);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

    private void setbutton() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Requests a code for the URL-encoded phone field. The reply's data field becomes
                // the value Register compares against, so the code check happens on the device.
                String data = HttpUtils.requestHttp("http://203.0.113.10:8081" +
                        "/lawyer/captcha?phone=" + Uri.encode(ZC_user.getText().toString()));
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // Overwrites any earlier code, so only the most recently received code is
                    // accepted.
                    CountDownTimerUtils.NumberCode = jsonObject.getString("data");
                    Logger.d(TAG, "run: code received");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Keeps UserType and the credit code field's visibility in step; any other id leaves both
        // unchanged.
        switch (checkedId) {
            case R.id.radioButton1:
                UserType = "1";
                ZC_creditid.setVisibility(View.GONE);
                break;
            case R.id.radioButton3:
                UserType = "0";
                ZC_creditid.setVisibility(View.VISIBLE);
                break;
        }
    }
}
