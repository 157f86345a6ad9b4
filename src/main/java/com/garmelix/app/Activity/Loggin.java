/*
 * Login screen. A stored isLogin flag skips straight to MainActivity. Otherwise the user enters an
 * 11-character mobile and a password, which are sent as query parameters in an asynchronous GET.
 * The response returns to the handler as message what 10. Code 200 stores the mobile, account
 * type, nickname and isLogin in shared preferences and opens MainActivity; any other code shows an
 * error toast.
 */
package com.garmelix.app.Activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.garmelix.app.Moudle.net.ApiUrl;
import com.garmelix.app.Moudle.net.Okhttp.Okhttp;
import com.garmelix.app.Moudle.net.SharedPreUtil;
import com.garmelix.app.Moudle.net.ToastClas;
import com.garmelix.app.R;
import com.garmelix.app.jpush.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class Loggin extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "Loggin";
    private EditText Loggin_user;
    private EditText Loggin_password;
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 10) {
                try {
                    // A body that is not JSON, or that lacks code, data or any of the three
                    // profile fields, throws JSONException. That exception is only printed: no
                    // toast, no navigation.
                    JSONObject jsonObject = new JSONObject((String) msg.obj);
                    // getString turns a numeric code into text, so both 200 and "200" match.
                    if (jsonObject.getString("code").equals("200")) {
                        // data is read as a string and parsed again, which works whether it
                        // arrives as a nested object or as encoded JSON text.
                        JSONObject json = new JSONObject(jsonObject.getString("data"));
                        SharedPreUtil.setParam(Loggin.this, "loginData", json.getString("mobile"));
                        SharedPreUtil.setParam(Loggin.this, "Accountype", json.getString("accountype"));
                        SharedPreUtil.setParam(Loggin.this, "Nickname", json.getString("nickname"));
                        // isLogin is written after the profile values; onCreate checks it to skip
                        // this screen next time.
                        SharedPreUtil.setParam(Loggin.this, "isLogin", true);
                        toMain();
                    } else {
                        ToastClas.Center(Loggin.this, "账号或密码错误!");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getParam returns a Boolean here because the default is Boolean. The return stops a
        // finishing activity from inflating the layout.
        if ((Boolean) SharedPreUtil.getParam(this, "isLogin", false)) {
            toMain();
            return;
        }
        setContentView(R.layout.loggin_activity);
        Loggin_user = findViewById(R.id.Loggin_user);
        Loggin_password = findViewById(R.id.Loggin_password);
        findViewById(R.id.Btn_Loggin).setOnClickListener(this);
        findViewById(R.id.Btn_Register).setOnClickListener(this);
        findViewById(R.id.Btn_Forget).setOnClickListener(this);
    }

    private void toMain() {
        startActivity(new Intent(this, MainActivity.class));
        // finish takes the login screen off the back stack, so Back from MainActivity does not
        // come here.
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Btn_Loggin:
                String user = Loggin_user.getText().toString();
                String password = Loggin_password.getText().toString();
                // Exactly 11 characters are required, so 10 or 12 fail; digits are not checked.
                if (user.length() != 11) {
                    ToastClas.Center(this, "请输入正确的电话号码!");
                } else if (password.length() < 1) {
                    ToastClas.Center(this, "请输入密码!");
                } else {
                    Logger.d(TAG, "onClick: login " + user);
                    // Uri.encode escapes each value, so an & or = in the password cannot split the
                    // query. A failed request sends no message, so the screen shows nothing then.
                    Okhttp.okhttpYB(ApiUrl.Loggin + "mobile=" + Uri.encode(user)
                            + "&password=" + Uri.encode(password), 10, handler, true);
                }
                break;
            case R.id.Btn_Register:
                Intent intent = new Intent(this, RegisterActivity.class);
                // "openid": 不是微信注册
                intent.putExtra("openid", "openid");
                startActivity(intent);
                break;
            case R.id.Btn_Forget:
                startActivity(new Intent(this, Forgetpassword.class));
                break;
            default:
                break;
        }
    }
}
