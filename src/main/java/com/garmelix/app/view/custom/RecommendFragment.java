/*
 * Shows up to three recommended professionals for the category passed in the "key" argument, and
 * lets the user open one of them or the full list. onCreateView reads the key, binds the views and
 * starts initdata. initdata turns the key into query parameters on a background thread, fetches
 * JSON through HttpUtils and hands the result to parseJSON. parseJSON fills the shared TpUrl, Name
 * and UserID arrays and then messages handler, which loads the avatars with Glide and sets the
 * names on the main thread. Clicks read the same arrays, so a profile opens only after its user id
 * has been parsed.
 */
package com.garmelix.app.view.custom;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.garmelix.app.Activity.FragMentONE.LSXianXiActivity;
import com.garmelix.app.Activity.FragMentONE.LawyerActivity;
import com.garmelix.app.Moudle.net.ApiUrl;
import com.garmelix.app.Moudle.net.HttpUtils;
import com.garmelix.app.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendFragment extends Fragment implements View.OnClickListener {
    private View view = null;
    private static final String TAG = "RecommendFragment";
    /**
     * What code for the "data ready" message that parseJSON sends and handler checks.
     */
    private static final int URLNUM = 16;
    private String  TpUrl[] = null;
    private String Name[] =null;
    private String UserID[] = null;
    private String KEY = null;
    /**
     * Upper bound on how many response entries parseJSON reads; it starts at three to match the
     * three slots and is lowered when the response has fewer.
     */
    private int num = 3;
    private TextView JS_text1;
    private TextView JS_text2;
    private TextView JS_text3;
    private Button but_gd;
    private ImageView JS_tp1;
    private ImageView JS_tp2;
    private ImageView JS_tp3;
    private RelativeLayout LS_TXONE;
    private RelativeLayout LS_TXTWO;
    private RelativeLayout LS_TXTHERE;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Requires arguments holding "key"; the same string later picks the request and is
        // forwarded to LawyerActivity.
        Log.d(TAG, "onCreateView: "+getArguments().getString("key"));
        KEY = getArguments().getString("key");
        // Inflated without a parent; the fragment container attaches the returned view.
        view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_recommend, null);
        /*
         * 界面组件初始化
         */
        initview();
        /*
         * 调用数据加载控件
         */
        initdata();
        return view;
    }
    /**
     * Binds the three clickable rows, three avatar images, three name labels and the "more"
     * button, with this fragment as the click listener for the rows and the button.
     */
    private void initview(){
        LS_TXONE = view.findViewById(R.id.LS_TXONE);
        LS_TXTWO = view.findViewById(R.id.LS_TXTWO);
        LS_TXTHERE = view.findViewById(R.id.LS_TXTHERE);

        LS_TXONE.setOnClickListener(this);
        LS_TXTWO.setOnClickListener(this);
        LS_TXTHERE.setOnClickListener(this);

        JS_tp1 = view.findViewById(R.id.JS_tp1);
        JS_tp2 = view.findViewById(R.id.JS_tp2);
        JS_tp3 = view.findViewById(R.id.JS_tp3);
        but_gd = view.findViewById(R.id.gd);
        but_gd.setOnClickListener(this);
        JS_text1 = view.findViewById(R.id.JS_text1);
        JS_text2 = view.findViewById(R.id.JS_text2);
        JS_text3 = view.findViewById(R.id.JS_text3);

    }
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // The getActivity check skips Glide and the text updates once the fragment is
            // detached, because Glide.with needs a live activity.
            if(msg.what == URLNUM && getActivity() != null){// 页面已离开时不再加载图片

                    // A failed image load shows the sbtp drawable instead.
                    Glide.with(getActivity()).load(TpUrl[0]).error(R.drawable.sbtp).into(JS_tp1);
                    Glide.with(getActivity()).load(TpUrl[1]).error(R.drawable.sbtp).into(JS_tp2);
                    Glide.with(getActivity()).load(TpUrl[2]).error(R.drawable.sbtp).into(JS_tp3);

                    // Slots beyond the number of parsed entries hold null, so their labels show
                    // empty text.
                    JS_text1.setText(Name[0]);
                    JS_text2.setText(Name[1]);
                    JS_text3.setText(Name[2]);
                }

        }
    };

    /**
     * Network work runs off the main thread, and results come back only through parseJSON and the
     * handler.
     */
    private void initdata(){
            new Thread(new Runnable() {
            @Override
            public void run() {
                int KEYint = -1;
                // Maps the six accepted category labels to 0 through 5; any other key leaves
                // KEYint at -1, which matches no case below, so nothing is fetched.
                switch (KEY)
                {
                    case "全部律师":
                        KEYint = 0;
                        break;
                    case "专家律师":
                        KEYint = 1;
                        break;
                    case "高级专家律师":
                        KEYint = 2;
                        break;
                    case "全部会计":
                        KEYint = 3;
                        break;
                    case "专家会计":
                        KEYint = 4;
                        break;
                    case "高级专家会计":
                        KEYint = 5;
                        break;
                }
                // Each case builds LSURL with jobage and typeid: cases 0, 1 and 2 send jobage 1, 2
                // and 3 with typeid 10, and cases 3, 4 and 5 send the same jobage values with
                // typeid 20, so case 4 gives "?jobage=2&typeid=20".
                switch (KEYint)
                    {
                        case 0:

                            String requestURLONE = new StringBuilder().append(ApiUrl.LSURL).append("?jobage=1").append("&typeid=10").toString();
                            Log.d(TAG, "run: "+requestURLONE);
                            parseJSON(HttpUtils.requestHttp(requestURLONE));
                            break;
                        case 1:
                            parseJSON(HttpUtils.requestHttp(new StringBuilder().append(ApiUrl.LSURL).append("?jobage=2").append("&typeid=10").toString()));
                            break;
                        case 2:
                            parseJSON(HttpUtils.requestHttp(new StringBuilder().append(ApiUrl.LSURL).append("?jobage=3").append("&typeid=10").toString()));
                            break;
                        case 3:
                            parseJSON(HttpUtils.requestHttp(new StringBuilder().append(ApiUrl.LSURL).append("?jobage=1").append("&typeid=20").toString()));
                            break;
                        case 4:
                            parseJSON(HttpUtils.requestHttp(new StringBuilder().append(ApiUrl.LSURL).append("?jobage=2").append("&typeid=20").toString()));
                            break;
                        case 5:
                            parseJSON(HttpUtils.requestHttp(new StringBuilder().append(ApiUrl.LSURL).append("?jobage=3").append("&typeid=20").toString()));
                            break;
                    }
            }
        }).start();
    }


    /**
     * Expects an object with a "newslist" array whose entries carry avatarurl, name and userid.
     */
    private void parseJSON(String JSONString) {
        try {
            JSONArray jsonArray = new JSONObject(JSONString).getJSONArray("newslist");
            // New three-slot arrays are built on each parse, and the click handler treats a null
            // slot as "no entry yet".
            TpUrl = new String[3];
            Name = new String[3];
            UserID = new String[3];
            // With two entries num becomes 2, the loop fills indexes 0 and 1, and index 2 stays
            // null.
            if(jsonArray.length() < 3) num = jsonArray.length();
            JSONObject json_ts;
            for (int i = 0; i < num; i++) {
                json_ts = jsonArray.getJSONObject(i);
                Log.d(TAG, "parseJSONWithJSON: "+json_ts);
                TpUrl[i] = json_ts.getString("avatarurl");
                Name[i] = json_ts.getString("name");
                UserID[i] = json_ts.getString("userid");
            }
            // Sent only after all the arrays are filled, so the handler sees a complete set.
            Message message = Message.obtain();
            message.what = URLNUM;
            handler.sendMessage(message);
            } catch (Exception e) {
                e.printStackTrace();
                }
    }
    @Override
    public void onClick(View view) {
        // The "more" button opens LawyerActivity with the same key, and each row opens
        // LSXianXiActivity with the user id at its index.
        switch (view.getId()){
            case R.id.gd:
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("key",KEY);
                intent.setClass(getActivity(), LawyerActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.LS_TXONE:
                // Ignores clicks that come before parsing has finished or that land on a slot the
                // response did not fill.
                if (UserID == null || UserID[0] == null) break;// 还没有这位律师
                Log.d(TAG, "onClick: "+UserID[0]);
                Intent intent1 = new Intent(getActivity(), LSXianXiActivity.class);
                Bundle bundle1 = new Bundle();
                bundle1.putString("userid",UserID[0]);
                intent1.putExtras(bundle1);
                startActivity(intent1);
                break;
            case R.id.LS_TXTWO:
                if (UserID == null || UserID[1] == null) break;
                Log.d(TAG, "onClick: "+UserID[1]);
                Intent intent2 = new Intent(getActivity(), LSXianXiActivity.class);
                Bundle bundle2 = new Bundle();
                bundle2.putString("userid",UserID[1]);
                intent2.putExtras(bundle2);
                startActivity(intent2);
                break;
            case R.id.LS_TXTHERE:
                if (UserID == null || UserID[2] == null) break;
                Log.d(TAG, "onClick: "+UserID[2]);
                Intent intent3 = new Intent(getActivity(), LSXianXiActivity.class);
                Bundle bundle3 = new Bundle();
                bundle3.putString("userid",UserID[2]);
                intent3.putExtras(bundle3);
                startActivity(intent3);
                break;
        }
    }
}
