/*
 * Lists profiles in a vertical RecyclerView. The "key" argument picks the source: two known titles
 * both request the lawyer list, and any other key loads nothing, leaving the list empty. A worker
 * thread turns each entry of the reply's "data" array into an LSData, posts the add to the
 * main-thread handler, then sends ADAPTER to refresh the adapter. Tapping a row's TPZX view opens
 * MyChatActivity with that row's mobile number as "phone".
 */
package com.garmelix.app.Activity.FragMentONE;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garmelix.app.Activity.ChatActivity.MyChatActivity;
import com.garmelix.app.Moudle.net.HttpUtils;
import com.garmelix.app.Moudle.until.GWCData;
import com.garmelix.app.Moudle.until.LSData;
import com.garmelix.app.Moudle.until.SWData;
import com.garmelix.app.R;
import com.garmelix.app.view.Adapter.LawyerRyListAdaper;
import com.garmelix.app.view.Adapter.OnRecycleItemListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LawyerFragment extends Fragment {
    private static final String TAG = "LawyerFragment";
    private RecyclerView rv_list;
    private View view;
    private LawyerRyListAdaper RyAdaper;
    private ArrayList<LSData> list;
    private Context context;
    /**
     * msg.what code that asks the handler to refresh the adapter.
     */
    private final int ADAPTER = 10;
    private String KEY = null;
    private String url = null;

    @Override
    public void onAttach( Context context) {
        super.onAttach(context);
        // Stored here because onAttach runs before onCreateView, where the adapter and layout
        // manager need it.
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = LayoutInflater.from(getContext()).inflate(R.layout.grdpandzyzxfragment, null);
        Bundle arguments = getArguments();
        // Without arguments the key falls back to a title that matches no case below, so nothing
        // is loaded.
        if (arguments != null) {
            KEY = arguments.get("key").toString();
        } else {
            KEY = "律师";
        }
        Log.d(TAG, "onCreateView: " + KEY);
        initview();
        // Both handled titles use the same endpoint; the default branch leaves url null and starts
        // no thread.
        switch (KEY) {
            case "陪聊治愈":
                url = "http://203.0.113.1:8081/lawyer/list";
                initRefreshDatas(url);
                break;
            case "心理咨询师":
                url = "http://203.0.113.1:8081/lawyer/list";
                initRefreshDatas(url);
                break;
            default:

        }

        return view;
    }

    /**
     * The empty list is made here and handed to the adapter; the handler later fills this same
     * instance before calling notifyDataSetChanged.
     */
    private void initview() {
        rv_list = view.findViewById(R.id.GrDP_RecyView);
        list = new ArrayList<>();
        RyAdaper = new LawyerRyListAdaper(context, list);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(RecyclerView.VERTICAL);
        rv_list.setLayoutManager(manager);
        // Registers the row click listener before the adapter is attached, so taps work as soon as
        // rows show.
        RyAdaper.LSOnRecycleItemClick(listener);
        rv_list.setAdapter(RyAdaper);
    }

    private void initRefreshDatas(String Url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The request is made outside the try; only JSON parsing is guarded.
                String jsonData = HttpUtils.requestHttp(Url);
                try {
                    JSONObject jsonObject = new JSONObject(jsonData);
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json_news = jsonArray.getJSONObject(i);
                        Log.d(TAG, "run: " + json_news);
                        String avatarUrl = json_news.getString("avatarUrl");
                        String name = json_news.getString("name");
                        String address = json_news.getString("officeAddress");
                        String licenseid = json_news.getString("licenseid");
                        String jobAge = json_news.getString("jobAge");
                        String consultationcase = json_news.getString("consultationcase");
                        String praise = json_news.getString("praise");
                        // The "mobile" value is stored as the row's user id and is what a TPZX tap
                        // passes on as "phone".
                        String userid = json_news.getString("mobile");
                        String phoneprice = json_news.getString("phoneprice");
                        LSData lsData = new LSData(avatarUrl, name, address, licenseid, jobAge, consultationcase, praise, userid);
                        // lsData is a new local each pass, so every posted runnable adds its own
                        // entry.
                        handler.post(new Runnable() {// 列表只在UI线程改动
                            @Override
                            public void run() {
                                list.add(lsData);
                            }
                        });
                        // The post and this message share one queue in order, so each refresh runs
                        // after its add; three entries give add, refresh, add, refresh, add,
                        // refresh.
                        Message msg = Message.obtain();
                        msg.what = ADAPTER;
                        handler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage( Message msg) {
            super.handleMessage(msg);
            if (msg.what == ADAPTER) {
                RyAdaper.notifyDataSetChanged();
            }
        }
    };
    /**
     * Only the lawyer-row callback acts; the other two callbacks are empty.
     */
    OnRecycleItemListener<Integer> listener=new OnRecycleItemListener<Integer>() {
        @Override
        public void OnRecycleItemClick(View v, Integer o,ArrayList<SWData> list) {

        }

        @Override
        public void LSOnRecycleItemClick(View v, Integer post,ArrayList<LSData> list) {
            // Dispatches on the id of the tapped view inside the row.
            switch (v.getId()){
                case R.id.TPZX:
                    Log.d(TAG, "OnRecycleItemClick: "+post);
                    Intent intent=new Intent();
                    intent.setClass(context,MyChatActivity.class);
                    Bundle bundle=new Bundle();
                    // post is the row index into the list the adapter passes in, and getUserid
                    // returns that row's "mobile" value.
                    bundle.putString("phone",list.get(post).getUserid());
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
            }
        }

        @Override
        public void GWCOnRecycleItemClick(View v, Integer o,ArrayList<GWCData> list) {

        }
    };
}
