/*
 * Shows one profile chosen by the "userid" Intent extra. onCreate binds the views, then LoadData
 * fetches the record on a worker thread and copies ten fields from its "newslist" object into data
 * in a fixed order. It then sends TITLE to LShandle, which fills the views on the main thread
 * unless the activity is destroyed. Of the two views given the click listener, only DHZX has a
 * case, and it shows a short toast.
 */
package com.garmelix.app.Activity.FragMentONE;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.garmelix.app.Moudle.net.HttpUtils;
import com.garmelix.app.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class LSXianXiActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "LSXianXiActivity";
    private TextView LS_ZXZX;
    private TextView DHZX;
    private TextView LS_BGDZ;
    private TextView LS_ZYZH;
    private TextView LV_Name;
    private ImageView LS_TXJS;
    private TextView ZXCS;
    private TextView WXHP;
    private TextView ZYNX;
    private TextView LSJS;
    private TextView YJMS;
    private TextView WDFW;
    /**
     * Id from the "userid" extra, sent as the userId query parameter.
     */
    private String UserID=null;
    /**
     * msg.what code that marks a loaded profile.
     */
    private final int TITLE=16;
    /**
     * Index layout: 0 avatar URL, 1 name, 2 license id, 3 address, 4 consultation count, 5 praise
     * count, 6 years of practice, 7 introduction, 8 experience, 9 desc. Written by the worker
     * thread before the message is sent, and read by LShandle.
     */
    private String [] data=null;

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lsxianxi_activity);
        UserID=getIntent().getStringExtra("userid");
        Log.d(TAG, "onCreate: ");
        initdata();
        // Runs after initdata, so every view field is bound before the handler can use it.
        LoadData(UserID);
    }
    private void initdata() {
        LS_TXJS=findViewById(R.id.LS_TXJS);
        LV_Name=findViewById(R.id.LV_Name);
        LS_ZYZH=findViewById(R.id.LS_ZYZH);
        LS_BGDZ=findViewById(R.id.LS_BGDZ);

        ZXCS=findViewById(R.id.ZXCS);
        WXHP = findViewById(R.id.WXHP);
        ZYNX = findViewById(R.id.ZYNX);
        LSJS = findViewById(R.id.LSJS);
        YJMS = findViewById(R.id.YJMS);
        WDFW = findViewById(R.id.WDFW);

        LS_ZXZX=findViewById(R.id.LS_ZXZX);
        DHZX=findViewById(R.id.DHZX);
        LS_ZXZX.setOnClickListener(this);
        DHZX.setOnClickListener(this);

    }
    private void LoadData(String userId){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The request is made outside the try; only JSON parsing is guarded.
                String jsonData = HttpUtils.requestHttp("http://203.0.113.1:8081/lawyer/listid?userId="+encodeParam(userId));
                try {
                    JSONObject  jsonObject=new JSONObject(jsonData);
                    // "newslist" is expected to be a single object here, not an array.
                    JSONObject listdata=jsonObject.getJSONObject("newslist");
                        Log.d(TAG, "run: "+listdata);
                        String name=listdata.getString("name");
                        String avatarurl = listdata.getString("avatarurl");
                        String licenseid = listdata.getString("licenseid");
                        String consultationcase=listdata.getString("consultationcase");
                        String Praise = listdata.getString("praise");
                        String address = listdata.getString("address");
                        String Jobage = listdata.getString("jobage");
                        String introduction = listdata.getString("introduction");
                        String experience = listdata.getString("experience");
                        String desc = listdata.getString("desc");
                        // The array is built only after all ten getString calls succeed, so a
                        // missing key leaves data null and no message is sent.
                        data = new String[10];
                        data[0] = avatarurl;
                        data[1] = name;
                        data[2] = licenseid;
                        data[3] = address;
                        data[4]=consultationcase;
                        data[5] = Praise;
                        data[6] = Jobage;
                        data[7] = introduction;
                        data[8] = experience;
                        data[9] = desc;
                        Message msg = Message.obtain();
                        msg.what = TITLE;
                        LShandle.sendMessage(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
    /**
     * URL-encodes a value as UTF-8; null becomes the text "null".
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
    @Override
    public void onClick(View view) {
        // LS_ZXZX is also registered but has no case, so tapping it does nothing.
        switch (view.getId()){
            case R.id.DHZX:
                Toast.makeText(this,"电话咨询",Toast.LENGTH_SHORT).show();
            break;
        }
    }
    @SuppressLint("HandlerLeak")
    Handler LShandle=new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // The view updates run only for TITLE and only while the activity is alive.
            if (msg.what==TITLE && !isDestroyed()){//页面已销毁则不再显示
                Glide.with(LSXianXiActivity.this).load(data[0]).into(LS_TXJS);
                LV_Name.setText(data[1]);
                // Labels are prefixed in code, so the server sends only the bare value.
                LS_ZYZH.setText("执业证号:"+data[2]);
                LS_BGDZ.setText("办公地址:"+data[3]);
                // Counts and years get a unit suffix; a consultation count of "35" shows as "35次".
                ZXCS.setText(data[4]+"次");
                WXHP.setText(data[5]+"次");
                ZYNX.setText(data[6]+"年");
                LSJS.setText(data[7]);
                YJMS.setText(data[8]);
                WDFW.setText(data[9]);
            }
        }
    };
}
