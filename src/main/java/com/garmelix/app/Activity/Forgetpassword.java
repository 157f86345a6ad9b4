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
    private int time = 90;
    private final int TINEDATA = 48;
    private final int TINEDATATW0 = 49;
    private final int USERBOOLEAN = 50;
    private final int UPDATAPASSWROD = 51;
    private String YZM = null;
    private String Phone = null;
    private boolean WILE = true;
    @SuppressLint({"HandlerLeak"})
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 48:
                    Forgetpassword.this.SetCode.setTextColor(Forgetpassword.this.resources.getColor(R.color.colorRed));
                    Forgetpassword.this.SetCode.setEnabled(false);
                    Forgetpassword.this.SetCode.setText(String.valueOf(Forgetpassword.this.time) + "s");
                    return;
                case 49:
                    Forgetpassword.this.SetCode.setTextColor(Forgetpassword.this.resources.getColor(R.color.colorBlack));
                    Forgetpassword.this.SetCode.setEnabled(true);
                    Forgetpassword.this.SetCode.setText("获取验证码");
                    return;
                case 50:
                    if (((String) msg.obj).equals("no")) {
                        ToastClas.Center(Forgetpassword.this, "手机号未注册!");
                        return;
                    } else {
                        Forgetpassword.this.YZM = (String) msg.obj;
                        Forgetpassword.this.TheradCode();
                        return;
                    }
                case 51:
                    ToastClas.Center(Forgetpassword.this, "修改成功");
                    try {
                        Thread.sleep(1000L);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent();
                    intent.setClass(Forgetpassword.this, Loggin.class);
                    Forgetpassword.this.startActivity(intent);
                    Forgetpassword.this.finish();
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
        this.UserIPhone = (EditText) findViewById(R.id.UserIPhone);
        this.GetCode = (EditText) findViewById(R.id.GetCode);
        this.One_password = (EditText) findViewById(R.id.One_password);
        this.Two_password = (EditText) findViewById(R.id.Two_password);
        this.scrollView = (ScrollView) findViewById(R.id.TJPassword);
        this.UserYZM = (LinearLayout) findViewById(R.id.UserYZM);
        this.SetCode = (Button) findViewById(R.id.SetCode);
        this.SetCode.setOnClickListener(this);
        this.Next = (Button) findViewById(R.id.Next);
        this.Next.setOnClickListener(this);
        this.Btn_TJ = (Button) findViewById(R.id.Btn_TJ);
        this.Btn_TJ.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        String user = this.UserIPhone.getText().toString();
        int id = view.getId();
        if (id != R.id.Btn_TJ) {
            if (id != R.id.Next) {
                if (id == R.id.SetCode) {
                    if (HttpUtils.isNetworkConnected(this)) {
                        if (user.length() < 1) {
                            ToastClas.Center(this, "请输入账号");
                        } else {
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
                if (user.length() < 1 || code.length() < 1) {
                    ToastClas.Center(this, "操作失败,请正确填写");
                } else if (code.equals(this.YZM) && user.equals(this.Phone)) {
                    this.WILE = false;
                    try {
                        Thread.sleep(1000L);
                        this.scrollView.setVisibility(0);
                        this.UserYZM.setVisibility(8);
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
                if (onepassword.length() > 2 && twopassword.length() > 2) {
                    if (onepassword.equals(twopassword)) {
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
                String IPhone = HttpUtils.requestHttp(URl);
                Log.d(Forgetpassword.TAG, "TheradUpdata: " + IPhone);
                try {
                    JSONObject jsonObject = new JSONObject(IPhone);
                    String string = jsonObject.getString("data");
                    if (string.equals("success")) {
                        Message message = Message.obtain();
                        message.what = 51;
                        Forgetpassword.this.handler.sendMessage(message);
                    } else {
                        Log.d(Forgetpassword.TAG, "run: " + string);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void ShortMessage(final String user) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String IPhone = HttpUtils.requestHttp(user);
                try {
                    JSONObject jsonObject = new JSONObject(IPhone);
                    Log.d(Forgetpassword.TAG, "run: " + jsonObject.getString("data"));
                    Message message = Message.obtain();
                    message.what = 50;
                    message.obj = jsonObject.getString("data");
                    Forgetpassword.this.handler.sendMessage(message);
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
                    if (Forgetpassword.this.WILE) {
                        try {
                            if (Forgetpassword.this.time != 0) {
                                Forgetpassword.this.time--;
                                Thread.sleep(1000L);
                                Message msg = Message.obtain();
                                msg.what = 48;
                                Forgetpassword.this.handler.sendMessage(msg);
                            } else {
                                Forgetpassword.this.time = 90;
                                Message msg2 = Message.obtain();
                                msg2.what = 49;
                                Forgetpassword.this.handler.sendMessage(msg2);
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
        this.handler.removeCallbacksAndMessages(null);
    }
}
