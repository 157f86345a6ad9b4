/*
 * Sends the entered invitation code and the stored mobile as query parameters in an asynchronous
 * GET, then shows the response's data field in the answer view. The response arrives on the
 * main-thread handler as message what 10. onDestroy drops any messages still queued for it.
 */
package com.garmelix.app.Activity.MeFragmentActivity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.garmelix.app.Moudle.net.ApiUrl;
import com.garmelix.app.Moudle.net.Okhttp.Okhttp;
import com.garmelix.app.Moudle.net.SharedPreUtil;
import com.garmelix.app.Moudle.net.ToastClas;
import com.garmelix.app.R;

import okhttp3.HttpUrl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邀请码: 提交邀请人的邀请码, 显示服务器的答复
 */
public class InvitationActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "InvitationActivity";
    private EditText Invitation_code;
    private TextView Invitation_answer;
    private String mobile;
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 10) {
                try {
                    // Only data is read and shown as it stands. A body that is not JSON, or has no
                    // data, throws JSONException, which is printed and leaves the previous answer
                    // in place.
                    Invitation_answer.setText(new JSONObject((String) msg.obj).getString("data"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invitation_activity);
        // If no login has been stored, the fallback text no is sent as the mobile.
        mobile = (String) SharedPreUtil.getParam(this, "loginData", "no");
        Invitation_code = findViewById(R.id.Invitation_code);
        Invitation_answer = findViewById(R.id.Invitation_answer);
        findViewById(R.id.Invitation_send).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String code = Invitation_code.getText().toString();
        if (code.length() < 1) {
            ToastClas.Center(this, "邀请码不能为空!");
            return;
        }
        // addQueryParameter percent-encodes both values, so any characters typed into the code
        // reach the server intact.
        HttpUrl url = HttpUrl.parse(ApiUrl.YQM).newBuilder()
                .addQueryParameter("mobile", mobile)
                .addQueryParameter("code", code)
                .build();
        Okhttp.okhttpYB(url.toString(), 10, handler, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }
}
