/*
 * Submits a free-text work report. `initview` shows the stored login value in `name`, and
 * `onClick` requires more than one character of content. It builds an encoded query from that
 * login value and the text, then `ThreadData` performs a blocking GET on a new thread. The reply's
 * `errmsg` is posted to `handler` as message 16, which shows a success or failure toast and closes
 * the screen in both cases.
 */
package com.garmelix.app.Activity.MeFragmentActivity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.garmelix.app.Moudle.net.HttpUtils;
import com.garmelix.app.Moudle.net.SharedPreUtil;
import com.garmelix.app.Moudle.net.ToastClas;
import com.garmelix.app.Moudle.until.UntilData;
import com.garmelix.app.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "WorkActivity";
    private Context  context ;
    private TextView name;
    private final int SELECTSP = 1;
    /**
     * Message code shared by `ThreadData` and `handler`.
     */
    private final int BACE  =16;
    private EditText content;
    private Button button;

    private ArrayList<UntilData> list =  null;
    private RecyclerView Recy ;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.work_activity);
      context =this;
        initview();
    }


    private void initview() {
        name = findViewById(R.id.name);
        // Shown to the user and later read back from this view as the `mobile` parameter.
        String data = (String) SharedPreUtil.getParam(this,"loginData","获取错误");
       name.setText(data);
        content =findViewById(R.id.content);
       button = findViewById(R.id.submit);
       button.setOnClickListener(this);
    }

    @SuppressLint("HandlerLeak")
    Handler handler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The reply is compared to "success" ignoring case; the activity finishes whichever
            // toast is shown.
            if (msg.what == BACE){
       String  data = (String) msg.obj;
       if (data.equalsIgnoreCase("success")){
           ToastClas.Center(context,"提交成功");
       }else {
           ToastClas.Center(context,"网络错误");
       }
       finish();
            }
        }
    };

    public void onClick(View v) {
        switch (v.getId()){
            case R.id.submit:
                String cont = content.getText().toString();
                // Needs at least two characters; a single character is rejected like an empty
                // field.
                if (cont.length()>1){
                    // Uses the displayed login value as `mobile`; both values are URL-encoded.
                    String data = "mobile="+Uri.encode(name.getText().toString())+"&tests="+Uri.encode(cont);
                    ThreadData(data);
                }else {
                    ToastClas.Center(this,"请填写工作内容!");
                }
                break;
                default:
                    break;
        }
    }
    private void ThreadData (final String data){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Blocking request; must stay on this worker thread, not the UI thread.
                    String jsonData = HttpUtils.requestHttp("http://203.0.113.10:8081/work/add?" + data);
                        JSONObject json = new JSONObject(jsonData);
                        String  errmsg = json.getString("errmsg");
                        Message message = Message.obtain();
                        message.what= BACE;
                        message.obj = errmsg;
                        handler.sendMessage(message);
                        Log.d(TAG, "run: "+json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    protected void onDestroy() {
        super.onDestroy();
        // Removes queued messages so `finish()` and toasts are not triggered after destruction.
        handler.removeCallbacksAndMessages(null);
    }
}
