package com.garmelix.app.view.custom.homepage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.garmelix.app.Activity.ContractActivity;
import com.garmelix.app.Activity.FragMentONE.SearchDetailsActivity;
import com.garmelix.app.Activity.FragMentONE.SearchViewActivity;
import com.garmelix.app.Activity.MainActivity;
import com.garmelix.app.Activity.Personal.PersonalHomeActivity;
import com.garmelix.app.Activity.Personal.ZYZXHomeActivity;
import com.garmelix.app.Moudle.VideoPlay.MediaView;
import com.garmelix.app.Moudle.net.HttpUtils;
import com.garmelix.app.Moudle.net.Okhttp.Okhttp;
import com.garmelix.app.Moudle.net.SharedPreUtil;
import com.garmelix.app.Moudle.net.ToastClas;
import com.garmelix.app.Moudle.until.UntilData;
import com.garmelix.app.R;
import com.garmelix.app.jpush.Logger;
import com.garmelix.app.view.custom.SearchView;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements View.OnClickListener, SearchView.SearchViewListener {
    private View view;
    private ImageView image1, image2, image3, image4, image5, image6;
    private Context context;
    private SearchView search;
    public static boolean Old = true;
    private Banner mbanner;
    private MyImageLoader myImageLoader;

    private VideoView videoView;
    private MediaController mediaControls;
    private MediaView mediaView;

    private static final String TAG = "HomeFragment";
    private ScheduledFuture<?> unreadPoll;// 未读消息轮询, 暂停时停, 恢复时再开

    private String UserType, mobile = null;
    private int position = 0;
    private ArrayList<Object> imagePath;
    private ArrayList<UntilData> imageIdType;
    private TextView fit_xy;

    private TextView textView;

    private String videoUri = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mobile = (String) SharedPreUtil.getParam(context, "loginData", "error");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = LayoutInflater.from(getContext()).inflate(R.layout.home_fragment_layout, null);
        UserType = (String) SharedPreUtil.getParam(context, "Accountype", "1");
        Logger.d(TAG, "onCreateView: " + UserType);
        imagePath = new ArrayList<>();
        imageIdType = new ArrayList<>();

        if (mediaControls == null) {
            mediaControls = new MediaController(context);
        }
        initview();

        return view;
    }

    private void initview() {
        search = view.findViewById(R.id.search);
        search.setSearchViewListener(this);
        search.setRequestFocsAndEjectInput(true);
        image1 = view.findViewById(R.id.image1);
        image1.setOnClickListener(this);
        image2 = view.findViewById(R.id.image2);
        image2.setOnClickListener(this);
        image3 = view.findViewById(R.id.image3);
        image3.setOnClickListener(this);
        image4 = view.findViewById(R.id.image4);
        image4.setOnClickListener(this);

        textView = view.findViewById(R.id.text_view);
        textView.requestFocus();

        mbanner = view.findViewById(R.id.home_banner);
        myImageLoader = new MyImageLoader();
        mbanner.setBannerStyle(1);
        mbanner.setImageLoader(myImageLoader);
        mbanner.setBannerAnimation(Transformer.ZoomOutSlide);
        mbanner.setDelayTime(3000);
        mbanner.isAutoPlay(true);
        mbanner.setIndicatorGravity(6);

        videoView = view.findViewById(R.id.videoView);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mPlayer) {
                mPlayer.start();
                mPlayer.setLooping(true);
            }
        });
    }

    public class MyImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            Glide.with(context.getApplicationContext())
                    .load(path)
                    .into(imageView);

        }
    }

    @Override
    public void onStop() {
        Logger.d(TAG, "onStop: ");
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.d(TAG, "onPause: ");
        unreadPoll.cancel(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        imagePath.clear();
        imageIdType.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        unreadPoll = MainActivity.executorService.scheduleAtFixedRate(Show(mobile), 1, 3, TimeUnit.MINUTES);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String jsonData = HttpUtils.requestHttp("http://203.0.113.10:8081/imagead/list");
                try {
                    if (jsonData == null) {
                        HttpUtils.requestHttp("http://203.0.113.10:8081/imagead/list");
                    } else {
                        JSONObject jsonObject = new JSONObject(jsonData);
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        if (jsonArray.length() > 0) {
                            imagePath.clear();
                            imageIdType.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject json_news = jsonArray.getJSONObject(i);
                                String image = json_news.getString("image");
                                String id = json_news.getString("id");
                                UntilData untilData = new UntilData();
                                untilData.setId(id);
                                untilData.setType("1");
                                imageIdType.add(untilData);
                                imagePath.add(image);
                            }

                        }

                        String request = HttpUtils.requestHttp("http://203.0.113.10:8081/video/list");
                        if (request == null) {// 与解析失败一样不再往下
                            return;
                        }
                        JSONObject json = new JSONObject(request);
                        String data = json.getString("data");
                        Logger.d(TAG, "run: " + data);
                        JSONObject js = new JSONObject(data);
                        videoUri = js.getString("url");
                        Logger.d(TAG, "videoUri-run: " + videoUri);
                        Message message = Message.obtain();
                        message.what = 10;
                        handler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private Runnable Show(String mobile) {
        Log.d(TAG, "Show:Runnable ");
        return new Runnable() {
            @Override
            public void run() {
                Okhttp.okhttpYB("http://203.0.113.10:8081/chatmaster/numberof?mobile=" + mobile, 1, handler, false);
            }
        };
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 10) {

                videoView.setVideoURI(Uri.parse(videoUri));
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        videoView.seekTo(position);
                        if (position == 0) {
                            videoView.start();
                        } else {
                            videoView.pause();
                        }
                    }
                });
                mbanner.setImages(imagePath)
                        .setOnBannerListener(new OnBannerListener() {
                            @Override
                            public void OnBannerClick(int position) {
                                Intent intent = new Intent();
                                intent.setClass(context, SearchDetailsActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("id", imageIdType.get(position).getId());
                                bundle.putString("type", imageIdType.get(position).getType());
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        }).start();
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image1:
                if (UserType.equals("0")) {
                    Intent intent0 = new Intent();
                    intent0.setClass(context, PersonalHomeActivity.class);
                    Bundle bundle0 = new Bundle();
                    bundle0.putString("key", "办公账号");
                    intent0.putExtras(bundle0);
                    startActivity(intent0);
                } else {
                    ToastClas.Center(context, "您不是办公账号!");
                }
                break;
            case R.id.image2:
                if (UserType.equals("1")) {
                    Intent intent = new Intent();
                    intent.setClass(context, PersonalHomeActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("key", "个人账号");
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    ToastClas.Center(context, "您不是个人账号!");
                }
                break;
            case R.id.image3:
                Intent intent2 = new Intent();
                intent2.setClass(context, ZYZXHomeActivity.class);
                startActivity(intent2);
                break;
            case R.id.image4:
                Intent intent4 = new Intent();
                intent4.setClass(context, ContractActivity.class);
                startActivity(intent4);
                break;

            default:
                break;
        }
    }

    /**
     * 监听键盘搜索事件
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        Logger.d(TAG, "onEditorAction231: " + actionId);
        if (Old) {
            Old = false;
            Logger.d(TAG, "onEditorAction: ");
            Intent intent = new Intent();
            intent.setClass(context, SearchViewActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("key", search.getText().toString());
            intent.putExtras(bundle);
            startActivity(intent);
            search.setText("");
            return true;
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        Logger.d(TAG, "beforeTextChanged: ");
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Logger.d(TAG, "onTextChanged: ");
    }

    @Override
    public void afterTextChanged(Editable s) {
        Logger.d(TAG, "afterTextChanged: ");
    }

    @Override
    public void search() {
        Toast.makeText(getActivity(), "搜索框,完善中!", Toast.LENGTH_SHORT).show();
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard(View view) {
        // 隐藏软键盘
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

}
