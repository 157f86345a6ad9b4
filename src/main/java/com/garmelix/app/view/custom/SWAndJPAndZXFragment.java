/*
 * Loads a product list for the category in the "key" argument and shows it in a vertical
 * RecyclerView. onCreateView binds the list, the adapter and the item listener, and then
 * initRefreshDatas fetches JSON through CommodityName on a background thread. Each parsed item is
 * posted to SWhandler, which adds it to the list shared with the adapter and then refreshes the
 * adapter, so the list changes only on the handler's thread. Item clicks from the adapter arrive
 * in listener, which shows a buy toast, opens the detail screen or dials support.
 */
package com.garmelix.app.view.custom;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garmelix.app.Activity.FragMentONE.SPJSActivity;
import com.garmelix.app.Moudle.net.CommodityName;
import com.garmelix.app.Moudle.until.GWCData;
import com.garmelix.app.Moudle.until.LSData;
import com.garmelix.app.Moudle.until.SWData;
import com.garmelix.app.R;
import com.garmelix.app.view.Adapter.OnRecycleItemListener;
import com.garmelix.app.view.Adapter.SWJPZXRyviewAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SWAndJPAndZXFragment extends Fragment implements View.OnClickListener {
    private View view;
    private RecyclerView ReView_345;
    private static final String TAG = "SWAndJPAndZXFragment";
    private  String KEY = null;

    private SWJPZXRyviewAdapter RyviewAdapter = null;
    /**
     * Passed to the adapter when it is created; it is changed only through SWhandler posts, so it
     * changes on the same thread as the adapter refresh.
     */
    private ArrayList<SWData> list = null;
    private CommodityName commodityName = null;
    /**
     * What code for the "refresh adapter" message that SWhandler handles.
     */
    private final int  SX = 0x10;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView: "+getArguments().getString("key"));
        // Requires arguments holding "key", which selects the category passed to CommodityName.
        KEY = getArguments().getString("key");
        view = LayoutInflater.from(getContext()).inflate(R.layout.frag_swjpzx_layout, null);
        commodityName = new CommodityName();
        // Must run before initRefreshDatas so the list and adapter exist before any item is
        // posted.
        initview();
        initRefreshDatas(KEY);
        return view;
    }
    private void initview() {
            ReView_345 = view.findViewById(R.id.ReView_345);

            list = new ArrayList<>();
            // The list is handed to the adapter here, and later additions reach the screen through
            // notifyDataSetChanged.
            RyviewAdapter = new SWJPZXRyviewAdapter(getActivity(),list);

            // 布局管理器
            LinearLayoutManager manager = new LinearLayoutManager(getActivity());
            manager.setOrientation(RecyclerView.VERTICAL);
            ReView_345.setLayoutManager(manager);

            // 监听事件
            RyviewAdapter.addRecycleItemListener(listener);

            ReView_345.setAdapter(RyviewAdapter);
    }
    @SuppressLint("HandlerLeak")
    public Handler SWhandler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if(msg.what == SX){
                RyviewAdapter.notifyDataSetChanged();
            }
        }
    };

    private void initRefreshDatas(String key) {
            Log.d(TAG, "initRefreshDatas: "+key);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // A blocking call made on this worker thread; a null result means no data, and
                    // the user sees a maintenance toast.
                    String JsonData = commodityName.Commodity(key);
                    if (JsonData == null) {
                        // Toast 只能在主线程显示
                        SWhandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() != null) {//页面还在时才提示
                                    Toast.makeText(getActivity(), "服务器维护中!", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject(JsonData);
                            Log.d(TAG, "jsonObject: " + jsonObject);
                            // "newslist" is read as a string and parsed again as an object, which
                            // holds the "list" array of items.
                            JSONObject json = new JSONObject(jsonObject.getString("newslist"));
                            Log.d(TAG, "newslist: " + json);
                            JSONArray jsonArray = json.getJSONArray("list");
                            JSONObject json_list;
                            // Each item needs all eight fields; a missing field throws, which
                            // stops the loop and leaves the earlier items in place.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                json_list = jsonArray.getJSONObject(i);
                                String picUrl = json_list.getString("picUrl");
                                String name = json_list.getString("name");
                                String brief = json_list.getString("brief");
                                String retailprice = json_list.getString("retailPrice");
                                String unit = json_list.getString("unit");
                                String sold = json_list.getString("sold");
                                String praise = json_list.getString("praise");
                                String id = json_list.getString("id");
                                Log.d(TAG, "id: " + id);
                                SWData swData = new SWData(picUrl, name, brief, retailprice, unit, sold, praise, id);
                                // The add and the refresh message below go through the same
                                // handler queue in order, so each item is in the list before its
                                // refresh runs; n items lead to n refreshes.
                                SWhandler.post(new Runnable() {// 列表只在UI线程改动
                                    @Override
                                    public void run() {
                                        list.add(swData);
                                    }
                                });
                                Message msg = Message.obtain();
                                msg.what = SX;
                                SWhandler.sendMessage(msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
    }
    OnRecycleItemListener<Integer> listener = new OnRecycleItemListener<Integer>() {
        @Override
        public void OnRecycleItemClick(View v, Integer post, ArrayList<SWData> list) {
            switch (v.getId()){
                case R.id.GM://购买
                    Log.d(TAG, "OnRecycleItemClick: "+ post+"==="+list.get(post).getName());
                    // TODO 添加购买点击方法
                    Toast.makeText(getActivity(), "购买", Toast.LENGTH_SHORT).show();
                    break;
                case R.id.LineDJ://单个头部item点击事件
                    Log.d(TAG, "OnRecycleItemClick: "+ post);
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), SPJSActivity.class);
                    Bundle bundle = new Bundle();
                    // Passes the whole list plus the clicked index as "id" so that SPJSActivity
                    // can show that item, and then the host activity is finished.
                    bundle.putParcelableArrayList("list",list);
                    bundle.putInt("id",post);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    getActivity().finish();
                    break;
                case R.id.LXKF://联系客服
                    // ACTION_DIAL opens the dialer with the number filled in but does not place
                    // the call.
                    Intent intent2 = new Intent(Intent.ACTION_DIAL);
                    Uri data = Uri.parse("tel:4001234567");
                    intent2.setData(data);
                    startActivity(intent2);
                    Toast.makeText(getActivity(), "联系客服", Toast.LENGTH_SHORT).show();
                    break;
            }
        }

        // The cart and lawyer callbacks of the shared listener interface have no work to do here.
        @Override
        public void GWCOnRecycleItemClick(View v, Integer o, ArrayList<GWCData> list) {
        }

        @Override
        public void LSOnRecycleItemClick(View v, Integer o, ArrayList<LSData> list) {

        }
    };

    /**
     * Required by View.OnClickListener; this fragment registers no views with it.
     */
    @Override
    public void onClick(View view) {

    }

}
