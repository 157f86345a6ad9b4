/*
 * Shows one goods item for editing, loaded by the "id" Intent extra, and lets the user take it off
 * the shelf or update its price, type and description. Each network call runs on its own
 * background thread, parses the JSON reply and sends a Message to the shared handler. The handler
 * does all view work on the main thread, keyed by msg.what: 10 for the shelf result, 11 for loaded
 * details, 12 for the update result. Details are fetched again on every onResume and carried
 * across threads in untilData, and onDestroy drops queued messages.
 */
package com.garmelix.app.Activity.FragMentONE;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.garmelix.app.Moudle.net.HttpUtils;
import com.garmelix.app.Moudle.net.ToastClas;
import com.garmelix.app.Moudle.until.UntilData;
import com.garmelix.app.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CommodityActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "CommodityActivity";
    private Button delete;
    private Button update;
    /**
     * These three hold the input values read on the main thread in onClick, so the update thread
     * sends the values as they were at the moment of the tap.
     */
    private String retailPrice;
    private String tepty;
    private String desc;

    private EditText Desc;
    private EditText Price;
    private Spinner Tepy;
    private TextView name;
    private ImageView picture;
    private Context context;
    /**
     * Item id from the "id" Intent extra, sent with every request; if the extra is absent it stays
     * null and encodeParam sends the text "null".
     */
    private String KEY=null;
    /**
     * Written by the fetch thread in Threaddata and read by the handler's case 11 only after the
     * message arrives.
     */
    private UntilData untilData;

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.commodity_activity);
        context=this;
        KEY=getIntent().getStringExtra("id");
        Log.d(TAG, "onCreate: "+KEY);
        untilData=new UntilData();
        initview();
    }

    private void initview() {
        delete=findViewById(R.id.delete);
        delete.setOnClickListener(this);
        update=findViewById(R.id.update);
        update.setOnClickListener(this);
        Desc= findViewById(R.id.Desc);
        Price=findViewById(R.id.Price);
        Tepy=findViewById(R.id.Tepy);
        name=findViewById(R.id.name);
        picture=findViewById(R.id.picture);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate means every return to the screen reloads the item
        // and overwrites any unsaved edits in Price and Desc.
        Threaddata();
    }

    /**
     * URL-encodes as UTF-8, so "a b&c" becomes "a+b%26c"; String.valueOf turns null into "null".
     * UTF-8 is a standard charset, so the checked exception is rewrapped as unchecked rather than
     * declared.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
    /**
     * Loads the item details off the main thread, fills untilData, then signals the handler with
     * what=11.
     */
    private void Threaddata(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                        String url="http://203.0.113.1:8081/mygoods/details?id="+encodeParam(KEY)+"&type=1";
                        String json= HttpUtils.requestHttp(url);
                        Log.d(TAG, "run: "+json);
                        JSONObject jsonObject=new JSONObject(json);
                        Log.d(TAG, "jsonObject: "+jsonObject);
                    // The "data" value is read as text and parsed again into its own object.
                    JSONObject object=new JSONObject(jsonObject.getString("data"));
                    // Server keys map onto the holder as retailPrice to price, detail to content
                    // and picUrl to address; case 11 reads them back under those names.
                    untilData.setName(object.getString("name"));
                    untilData.setPrice(object.getString("retailPrice"));
                    untilData.setContent(object.getString("detail"));
                    untilData.setAddress(object.getString("picUrl"));
                        Message ms=Message.obtain();
                        ms.what=11;
                        handler.sendMessage(ms);
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        })
        .start();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.delete:
                // Off-shelf request; the reply's errmsg is passed to case 10.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                       try{
                           String url="http://203.0.113.1:8081/mygoods/shelf?id="+encodeParam(KEY);
                           String json= HttpUtils.requestHttp(url);
                           JSONObject jsonObject=new JSONObject(json);
                           String err= jsonObject.getString("errmsg");
                           Message message=Message.obtain();
                           message.obj=err;
                           message.what=10;
                           handler.sendMessage(message);
                       } catch (JSONException e) {
                           e.printStackTrace();
                       }
                    }
                }).start();
            break;
            case R.id.update:
                // Inputs are read here on the main thread, because views should not be touched
                // from the worker thread.
                retailPrice=Price.getText().toString();
                desc=Desc.getText().toString();
                tepty=Tepy.getSelectedItem().toString();
                // Each flag is 1 when its field is filled; the type needs at least two characters,
                // not one. Example: price "12", desc "new", type "AB" gives 1&1&1 = 1 and the
                // request goes out; type "A" gives c = 0 and the toast asks for all fields.
                int a=retailPrice.length()>0?1:0;
                int b=desc.length()>0?1:0;
                int c=tepty.length()>1?1:0;
                if((a&b&c)!=0){
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                // All four values are encoded, so spaces or '&' in the description
                                // cannot split the query.
                                String url="http://203.0.113.1:8081/mygoods/upda?id="+encodeParam(KEY)+"&retailPrice="+encodeParam(retailPrice)+"&goodtype="+encodeParam(tepty)+"&detail="+encodeParam(desc);
                                String json= HttpUtils.requestHttp(url);
                                JSONObject jsonObject=new JSONObject(json);
                                String err=jsonObject.getString("errmsg");
                                Log.d(TAG, "run: "+json);
                                Message message=Message.obtain();
                                message.obj=err;
                                message.what=12;
                                handler.sendMessage(message);
                            }catch (JSONException e){
                                e.printStackTrace();
                                Message message=Message.obtain();
                                message.obj="no";
                                message.what=12;
                                handler.sendMessage(message);
                            }
                        }
                    }).start();
                }else {
                    ToastClas.Center(context,"所有信息不可为空!");
                }
            break;
        }
    }
    /**
     * Built with no Looper argument while the activity is constructed on the main thread, so
     * handleMessage runs there and may touch views.
     */
    @SuppressLint("HandlerLeak")
    Handler handler=new Handler(){
        @Override
        public void handleMessage( Message msg) {
            super.handleMessage(msg);
            String err=null;
            switch(msg.what){
                case 10:
                    err=(String)msg.obj;
                        // Only an errmsg of "success", in any letter case, counts as taken off the
                        // shelf.
                        if(err.equalsIgnoreCase("success"))
                            ToastClas.Center(context,"下架成功");
                        else
                            ToastClas.Center(context,"请求下架失败");
                break;
                case 11:
                    // The fetch thread can finish after the activity closes, so views are left
                    // alone once it is destroyed.
                    if (isDestroyed()) {//页面已销毁
                        break;
                    }
                    // Loads the picUrl image into picture and falls back to the sbtp drawable if
                    // loading fails.
                    Glide.with(context).load(untilData.getAddress()).error(R.drawable.sbtp).into(picture);
                    name.setText(untilData.getName());
                    Price.setText(untilData.getPrice());
                    Desc.setText(untilData.getContent());
                    // setTextSize(float) uses sp units, so this is 10sp.
                    Desc.setTextSize(10);
                break;
                case 12:
                    err=(String)msg.obj;
                    // A successful update closes the screen, returning to the one that opened it.
                    if(err.equalsIgnoreCase("success")) {
                        ToastClas.Center(context,"修改成功!");
                        finish();
                    }
                    else
                        ToastClas.Center(context,"修改失败!");
                break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token matches every queued message and runnable, so any result still queued is
        // dropped.
        handler.removeCallbacksAndMessages(null);
    }
}
