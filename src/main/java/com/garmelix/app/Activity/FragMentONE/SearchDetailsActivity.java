/*
 * Shows a product's details, fetched by the id in the launching Intent, either as a video or as a
 * picture banner. onCreate stores the id and type extras, binds the views and starts ThreadData,
 * which downloads and parses the product on a worker thread and posts five fields to handler. The
 * handler fills the text views and chooses video or banner. Static fields hold the context, the
 * ids, the IWXAPI instance and the parsed array, so the static handler_st can open a ZxDialog
 * whenever a MEL message is posted to it.
 */
package com.garmelix.app.Activity.FragMentONE;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.garmelix.app.Moudle.VideoPlay.MediaControllerListener;
import com.garmelix.app.Moudle.VideoPlay.MediaView;
import com.garmelix.app.Moudle.net.HttpUtils;
import com.garmelix.app.R;
import com.garmelix.app.jpush.Logger;
import com.garmelix.app.view.custom.Image.TouchImageView;
import com.garmelix.app.view.custom.ZxDialog;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchDetailsActivity extends AppCompatActivity implements View.OnClickListener, MediaControllerListener {

    /**
     * Message code handled by handler_st; posting it opens ThereDialog with the loaded price.
     */
    public static final int MEL = 17;
    private static final String TAG = "SearchDetailsActivity";
    TextView name, Price, Type, Desc, Bace, Purchase;
    private static Context context;
    private MediaView SP_video;
    private LinearLayout linyout, TESt;
    Banner PicUrl;
    private Dialog dialog;
    private MyImageLoader myImageLoader;
    /**
     * These are static so handler_st, which has no outer instance, can reach them; each new
     * instance of this activity overwrites them.
     */
    private static String id, type;
    private static IWXAPI iwxapi;
    private static String[] array = null;
    private TouchImageView touchImageView;

    @SuppressLint("HandlerLeak")
    public static Handler handler_st = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MEL) {
                // array[1] is the retailPrice filled by ThreadData, so this expects the details to
                // have loaded first.
                ZxDialog.ThereDialog(context, iwxapi, array[1], "23", id);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.searchdetails_activity);
        context = this;
        //商品详情
        iwxapi = WXAPIFactory.createWXAPI(this, null);
        iwxapi.registerApp("YOUR_WECHAT_APP_ID");
        //创建集合
        list = new ArrayList<>();
        Intent intent = getIntent();
        if (intent != null) {
            id = intent.getStringExtra("id");
            type = intent.getStringExtra("type");
            Logger.d(TAG, "onCreate: " + id + "======" + type);
        }
        myImageLoader = new MyImageLoader();
        initview();
        ThreadData();
    }


    /**
     * 初始化数据
     */
    private void initview() {
        name = findViewById(R.id.name);
        Price = findViewById(R.id.Price);
        Type = findViewById(R.id.Type);
        Desc = findViewById(R.id.Desc);
        Bace = findViewById(R.id.Bace);
        Bace.setOnClickListener(this);
        Purchase = findViewById(R.id.Purchase);
        Purchase.setOnClickListener(this);
        //轮播图listData
        PicUrl = findViewById(R.id.PicUrl);
        PicUrl.setBannerStyle(1);
        PicUrl.setImageLoader(myImageLoader);
        PicUrl.setBannerAnimation(Transformer.ZoomOutSlide);
        // With auto-play on, the banner advances every 3000 ms.
        PicUrl.setDelayTime(3000);
        PicUrl.isAutoPlay(true);
        PicUrl.setIndicatorGravity(6);
        //视频
        SP_video = findViewById(R.id.SP_video);
        SP_video.setFullScreenListener(this);
        //标题栏
        TESt = findViewById(R.id.TESt);
        linyout = findViewById(R.id.linyout);

    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.d(TAG, "onResume: ");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause: " + list.size());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending TYPE messages so the handler does not touch views after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        list.clear();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Purchase:
                // A type of "2" opens the ZxDialog built from the id; any other value opens
                // ThereDialog with the loaded price array[1] and "22".
                if (type.equals("2")) {
                    Logger.d(TAG, "onClick: " + type);
                    new ZxDialog(SearchDetailsActivity.this).showDialog(id).show();
                } else {
                    ZxDialog.ThereDialog(SearchDetailsActivity.this, iwxapi, array[1], "22", id);
                }
                break;
            case R.id.my_image:
                // The enlarged banner image in the dialog has this id and this activity as its
                // listener, so tapping it closes the dialog.
                dialog.dismiss();
                break;
            case R.id.Bace:
                finish();
                break;
        }
    }

    @Override
    public void isFullScreen() {
        // Hides the TESt bar while the video is full screen; isLittleScreen shows it again.
        TESt.setVisibility(View.GONE);

    }

    @Override
    public void isLittleScreen() {
        TESt.setVisibility(View.VISIBLE);
    }

    @Override
    public void ActivityScreen() {

    }

    /**
     * 图片ImageLoader
     */
    public class MyImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            Log.d(TAG, "displayImage: " + path);
            // Loading with the application context keeps these Glide requests from being bound to
            // one activity's lifecycle.
            Glide.with(context.getApplicationContext()).load(path).into(imageView);
        }

    }

    private final int TYPE = 0X10;
    private String[] details = null;
    private List list = null;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // details holds name, retailPrice, goodtype, the media URL field and detail at indexes
            // 0 to 4, in the order ThreadData fills them.
            if (msg.what == TYPE) {
                details = (String[]) msg.obj;
                name.setText(details[0] + "详情");
                Price.setText("价格:" + details[1] + "元");
                Type.setText("商品分类:" + details[2]);
                Desc.setText(details[4]);
                // The layout is chosen by the intent's type extra, while ThreadData chose picUrl
                // or multipleUrl from the server's goodtype; details[3] is played as the video
                // source, and list feeds the banner.
                if (type.equals("VIDEO")) {
                    PicUrl.setVisibility(View.GONE);
                    linyout.setVisibility(View.VISIBLE);
                    SP_video.start(details[3]);
                } else {
                    PicUrl.setVisibility(View.VISIBLE);
                    linyout.setVisibility(View.GONE);
                    PicUrl.setImages(list).setOnBannerListener(new OnBannerListener() {
                        @Override
                        public void OnBannerClick(int position) {
                            // Each banner tap builds a new full-screen dialog showing the URL at
                            // the tapped position in list.
                            dialog = new Dialog(context, R.style.PrivacyDialogTheme);
                            dialog.setContentView(R.layout.my_dialog);
                            touchImageView = dialog.findViewById(R.id.my_image);
                            Glide.with(SearchDetailsActivity.this).load(list.get(position).toString()).into(touchImageView);
                            dialog.show();
                            touchImageView.setOnClickListener(SearchDetailsActivity.this);
                        }
                    }).start();
                }
            }
        }
    };

    /**
     * 网络商品页面
     */
    private void ThreadData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                //获取请求
                String getdata = HttpUtils.requestHttp("http://203.0.113.10:8081/mygoods/deta?id=" + id);
                JSONObject jsnObject = null;
                try {
                    // array is replaced before parsing, so handler_st and Purchase read the newest
                    // fetch, whose fields stay null until parsing reaches them.
                    array = new String[5];
                    jsnObject = new JSONObject(getdata);
                    // The "data" field is read as a string and then parsed again as its own JSON
                    // object.
                    String data = jsnObject.getString("data");
                    JSONObject json_news = new JSONObject(data);
                    array[0] = json_news.getString("name");
                    array[1] = json_news.getString("retailPrice");
                    String goodtype = json_news.getString("goodtype");
                    array[2] = goodtype;
                    // For goodtype 视频 the single picUrl is kept. Otherwise multipleUrl is split on
                    // commas, so "a.jpg,b.jpg" adds two entries to list for the banner.
                    if (goodtype.equals("视频")) {
                        array[3] = json_news.getString("picUrl");
                    } else {
                        array[3] = json_news.getString("multipleUrl");
                        //以逗号分割    多张图片
                        String[] line = array[3].split(",");
                        for (String s : line) {
                            list.add(s);
                        }
                    }

                    array[4] = json_news.getString("detail");
                    // Posting to handler moves the view updates to the UI thread. On a
                    // JSONException no message is sent, and the views keep their layout text.
                    Message message = Message.obtain();
                    message.what = TYPE;
                    message.obj = array;
                    handler.sendMessage(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

}
