/*
 * Resets a password in three steps that share the fields Phone, YZM, WILE and time. SetCode looks
 * the number up on a background thread. A reply of "no" shows a toast; any other reply is stored
 * as the code and starts a countdown thread that posts a tick every second and a reset at zero.
 * Next compares the typed code with YZM and the number with Phone, stops the countdown through
 * WILE, and swaps the code panel for the password panel. Btn_TJ sends two matching passwords on
 * another background thread; success posts a message that returns the user to Loggin.
 */
package com.garmelix.app.Activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.garmelix.app.Moudle.net.HttpUtils;
import com.garmelix.app.Moudle.net.ToastClas;
import com.garmelix.app.R;

import org.json.JSONException;
import org.json.JSONObject;

public class Forgetpassword extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "Forgetpassword";
    private Button Btn_TJ;
    private EditText GetCode;
    private Button Next;
    private EditText One_password;
    private Button SetCode;
    private EditText Two_password;
    private EditText UserIPhone;
    private LinearLayout UserYZM;
    private Resources resources;
    private ScrollView scrollView;
    /**
     * Seconds left on the SetCode countdown; it starts at 90 and is restored to 90 only when it
     * reaches zero.
     */
    private int time = 90;
    /**
     * These four codes serve only to tell the handler's cases apart.
     */
    private final int TINEDATA = 48;
    private final int TINEDATATW0 = 49;
    private final int USERBOOLEAN = 50;
    private final int UPDATAPASSWROD = 51;
    /**
     * Holds the lookup reply that Next compares with the typed code; null until a lookup succeeds.
     */
    private String YZM = null;
    private String Phone = null;
    /**
     * The countdown loop runs while this is true; it is set false once the code is verified, and
     * this class never sets it back.
     */
    private boolean WILE = true;
    @SuppressLint({"HandlerLeak"})
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TINEDATA:
                    SetCode.setTextColor(resources.getColor(R.color.colorRed));
                    SetCode.setEnabled(false);
                    // For example, after the first tick time is 89 and the button reads "89s".
                    SetCode.setText(String.valueOf(time) + "s");
                    return;
                case TINEDATATW0:
                    SetCode.setTextColor(resources.getColor(R.color.colorBlack));
                    SetCode.setEnabled(true);
                    SetCode.setText("获取验证码");
                    return;
                case USERBOOLEAN:
                    // A reply of "no" means the number is unregistered; any other string is taken
                    // as the verification code.
                    if (((String) msg.obj).equals("no")) {
                        ToastClas.Center(Forgetpassword.this, "手机号未注册!");
                        return;
                    } else {
                        YZM = (String) msg.obj;
                        // Each successful lookup starts a new countdown thread. The button is
                        // disabled only from the first tick, about one second later.
                        TheradCode();
                        return;
                    }
                case UPDATAPASSWROD:
                    ToastClas.Center(Forgetpassword.this, "修改成功");
                    try {
                        // Waits one second after the toast before opening the login screen.
                        Thread.sleep(1000L);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent();
                    intent.setClass(Forgetpassword.this, Loggin.class);
                    startActivity(intent);
                    finish();
                    return;
                default:
                    return;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgetpassword_activity);
        this.resources = getResources();
        initview();
    }

    private void initview() {
        this.UserIPhone = findViewById(R.id.UserIPhone);
        this.GetCode = findViewById(R.id.GetCode);
        this.One_password = findViewById(R.id.One_password);
        this.Two_password = findViewById(R.id.Two_password);
        this.scrollView = findViewById(R.id.TJPassword);
        this.UserYZM = findViewById(R.id.UserYZM);
        this.SetCode = findViewById(R.id.SetCode);
        this.SetCode.setOnClickListener(this);
        this.Next = findViewById(R.id.Next);
        this.Next.setOnClickListener(this);
        this.Btn_TJ = findViewById(R.id.Btn_TJ);
        this.Btn_TJ.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Read once for all three buttons, so Btn_TJ sends the field's current text, not the
        // stored Phone.
        String user = this.UserIPhone.getText().toString();
        int id = view.getId();
        if (id != R.id.Btn_TJ) {
            if (id != R.id.Next) {
                if (id == R.id.SetCode) {
                    if (HttpUtils.isNetworkConnected(this)) {
                        if (user.length() < 1) {
                            ToastClas.Center(this, "请输入账号");
                        } else {
                            // Clears the previous code first, so an old code cannot pass Next
                            // while the new lookup is still pending.
                            this.YZM = null;
                            this.Phone = user;
                            ShortMessage("http://203.0.113.10:8081/login/findmobile?mobile=" + user);
                        }
                    } else {
                        ToastClas.Center(this, "网络异常,操作失败!");
                    }
                }
            } else {
                String code = this.GetCode.getText().toString();
                // Both fields need at least one character. Because code is then non-empty, it can
                // never equal a null YZM.
                if (user.length() < 1 || code.length() < 1) {
                    ToastClas.Center(this, "操作失败,请正确填写");
                } else if (code.equals(this.YZM) && user.equals(this.Phone)) {
                    // The countdown thread sees this at its next loop check and exits without
                    // sending the reset message.
                    this.WILE = false;
                    try {
                        Thread.sleep(1000L);
                        // Shows the password panel and hides the code-entry panel.
                        this.scrollView.setVisibility(View.VISIBLE);
                        this.UserYZM.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastClas.Center(this, "请填写正确的验证码");
                }
            }
        } else {
            String onepassword = this.One_password.getText().toString();
            String twopassword = this.Two_password.getText().toString();
            if (HttpUtils.isNetworkConnected(this)) {
                // "> 2" means at least three characters: "ab" is rejected and "abc" is accepted.
                if (onepassword.length() > 2 && twopassword.length() > 2) {
                    if (onepassword.equals(twopassword)) {
                        // Uri.encode percent-escapes characters such as & or + so they cannot
                        // split the query string.
                        TheradUpdata("http://203.0.113.10:8081/login/changepassword?mobile=" + Uri.encode(user) + "&password=" + Uri.encode(twopassword));
                    } else {
                        ToastClas.Center(this, "操作失败,两次密码不一致!");
                    }
                } else {
                    ToastClas.Center(this, "请正确填写密码");
                }
            } else {
                ToastClas.Center(this, "网络错误，操作失败!");
            }
        }
    }

    private void TheradUpdata(final String URl) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String response = HttpUtils.requestHttp(URl);
                Log.d(TAG, "TheradUpdata: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String result = jsonObject.getString("data");
                    // Only "success" posts a message; any other result is just logged, and the
                    // user sees nothing.
                    if (result.equals("success")) {
                        Message message = Message.obtain();
                        message.what = UPDATAPASSWROD;
                        handler.sendMessage(message);
                    } else {
                        Log.d(TAG, "run: " + result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void ShortMessage(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // If the reply is not valid JSON or has no "data" field, the exception is only
                // printed and no message reaches the handler.
                String response = HttpUtils.requestHttp(url);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Log.d(TAG, "run: " + jsonObject.getString("data"));
                    Message message = Message.obtain();
                    message.what = USERBOOLEAN;
                    message.obj = jsonObject.getString("data");
                    handler.sendMessage(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void TheradCode() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    if (WILE) {
                        try {
                            // Each pass decrements, sleeps one second, then posts a tick, so a
                            // full countdown from 90 takes about 90 seconds. At zero it resets
                            // time, posts the reset once and exits.
                            if (time != 0) {
                                time--;
                                Thread.sleep(1000L);
                                Message msg = Message.obtain();
                                msg.what = TINEDATA;
                                handler.sendMessage(msg);
                            } else {
                                time = 90;
                                Message msg = Message.obtain();
                                msg.what = TINEDATATW0;
                                handler.sendMessage(msg);
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        return;
                    }
                }
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued messages, but any background thread still running can post new ones after
        // this.
        this.handler.removeCallbacksAndMessages(null);
    }
}
