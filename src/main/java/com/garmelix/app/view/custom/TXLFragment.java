/*
 * Shows a contact list and opens a chat screen for a tapped contact. The "key" argument picks the
 * source: "个人" loads the friend list, "企业" the child accounts, and "0" or "1" the address book;
 * any other value, including no arguments, loads nothing. Each loader fetches and parses JSON on a
 * worker thread and posts every parsed contact to handler, so list only changes on the main
 * thread. It then sends REYVIEW so the adapter redraws after all posts. Pending posts are dropped
 * in onDestroy.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garmelix.app.Activity.ChatActivity.MyChatActivity;
import com.garmelix.app.Moudle.net.HttpUtils;
import com.garmelix.app.Moudle.net.SharedPreUtil;
import com.garmelix.app.Moudle.until.HTData;
import com.garmelix.app.Moudle.until.TXLData;
import com.garmelix.app.R;
import com.garmelix.app.view.Adapter.OnRecycleItem;
import com.garmelix.app.view.Adapter.RecycleAdapter.TXLAdaperterFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TXLFragment extends Fragment {
    private static final String TAG = "TXLFragment";
    /**
     * Message code telling handler to redraw the list.
     */
    private final int REYVIEW = 32;
    private SearchView search;
    private View view;
    private LinearLayout BackGround;
    private TextView Title;
    private RecyclerView TXL_RecyView;
    private ArrayList<TXLData> list;
    private TXLAdaperterFragment txlAdaperterFragment;
    /**
     * Mode argument; it is set in onCreateView before initview runs, because initview reads it.
     */
    private String KEY = null;

    /**
     * Only taps on the row's Linenar view act; they pass the contact's phone as "phone" and its
     * nickname as "NAME" to MyChatActivity.
     */
    OnRecycleItem<Integer> onRecycleItem = new OnRecycleItem<Integer>() {
        @Override
        public void TXLRecycleItemClick(View v, Integer o, ArrayList<TXLData> arrayList) {
            if (v.getId() == R.id.Linenar) {
                //列表项点击打开聊天界面
                String Phone = arrayList.get(o).getMobile();
                Intent intent = new Intent();
                intent.setClass(getActivity(), MyChatActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("phone", Phone);
                bundle.putString("NAME", arrayList.get(o).getNickname());
                intent.putExtras(bundle);
                startActivity(intent);

            }
        }

        @Override
        public void ContractRecycleItemClick(View v, Integer integer, ArrayList<HTData> arrayList) {

        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = LayoutInflater.from(getContext()).inflate(R.layout.txl_layout_fragment, null);
        Bundle bundle = getArguments();
        if (bundle != null) {
            Log.d(TAG, "onCreateView: ");
            KEY = bundle.get("key").toString();
        } else {
            // With no arguments the switch below reaches its default case, so no list is loaded.
            KEY = "无";
        }
        Log.d(TAG, "onCreateView: " + KEY);
        initview();
        // Logged-in phone from shared preferences, with "1" when none is stored; it is sent as the
        // mobile query parameter.
        String Moblie = (String) SharedPreUtil.getParam(getActivity(), "loginData", "1");
        switch (KEY) {
            case "个人":
                ThradGR(Moblie);
                break;
            case "企业":
                ThradQY(Moblie);
                break;
            case "0":
                TheradData(Moblie);
                break;
            case "1":
                TheradData(Moblie);
                break;
            default:
                break;
        }
        return view;
    }


    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == REYVIEW) {
                txlAdaperterFragment.notifyDataSetChanged();
            }
        }

    };

    private void initview() {
        BackGround = view.findViewById(R.id.BackGround);
        BackGround.setBackgroundResource(R.color.colordls);
        Title = view.findViewById(R.id.Title);
        // In "个人" mode the Title view is removed from the layout.
        if (KEY.equals("个人")) {
            Title.setVisibility(View.GONE);
        }
        TXL_RecyView = view.findViewById(R.id.TXL_RecyView);
        // The adapter keeps this list instance; loaders add to it and then notify rather than
        // replacing it.
        list = new ArrayList<>();
        txlAdaperterFragment = new TXLAdaperterFragment(getActivity(), list);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(RecyclerView.VERTICAL);
        TXL_RecyView.setLayoutManager(manager);
        txlAdaperterFragment.addRecycleItemListener(onRecycleItem);
        TXL_RecyView.setAdapter(txlAdaperterFragment);
    }

    //通讯录列表数据
    private void TheradData(String Moblie) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The address book reply keeps its contacts in the newslist array, while the other
                // two loaders read data.
                String data = HttpUtils.requestHttp("http://203.0.113.10:8081/book/list?mobile=" + Moblie);
                // If parsing fails partway, contacts already posted stay in list, but no redraw
                // message is sent.
                try {
                    JSONObject object = new JSONObject(data);
                    JSONArray array = object.getJSONArray("newslist");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject json = array.getJSONObject(i);
                        String mobile = json.getString("mobile");
                        String name = json.getString("nickname");
                        String avatar = json.getString("avatar");
                        TXLData txlData = new TXLData();
                        txlData.setMobile(mobile);
                        txlData.setNickname(name);
                        txlData.setAvatar(avatar);
                        // Each contact is posted separately; the REYVIEW message below is queued
                        // after all of them, so the redraw sees every added row.
                        handler.post(new Runnable() {// 列表只在UI线程改动
                            @Override
                            public void run() {
                                list.add(txlData);
                            }
                        });
                    }
                    Message ms = Message.obtain();
                    ms.what = REYVIEW;
                    handler.sendMessage(ms);
                } catch (JSONException e) {
                }
            }
        }).start();
    }

    //企业方法实现
    private void ThradQY(String Moblie) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Child accounts of this phone number, parsed the same way as the address
                    // book.
                    String data = HttpUtils.requestHttp("http://203.0.113.10:8081/user/child?mobile=" + Moblie);
                    JSONObject jsonObject = new JSONObject(data);
                    JSONArray array = jsonObject.getJSONArray("data");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject1 = array.getJSONObject(i);
                        String mobile = jsonObject1.getString("mobile");
                        Log.d(TAG, "run: " + mobile);
                        //创建对象
                        TXLData txlData = new TXLData();
                        txlData.setMobile(mobile);
                        txlData.setNickname(jsonObject1.getString("nickname"));
                        txlData.setAvatar(jsonObject1.getString("avatar"));
                        handler.post(new Runnable() {// 列表只在UI线程改动
                            @Override
                            public void run() {
                                list.add(txlData);
                            }
                        });
                    }
                    Message ms = Message.obtain();
                    ms.what = REYVIEW;
                    handler.sendMessage(ms);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued list additions and any pending REYVIEW so that none of them run after the
        // fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    //个人
    private void ThradGR(String Moblie) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Friend list for this phone number; a JSONException ends parsing, keeping
                    // only the contacts already posted, and no REYVIEW is sent.
                    String data = HttpUtils.requestHttp("http://203.0.113.10:8081/friend/listid?mobile=" + Moblie);
                    JSONObject jsonObject = new JSONObject(data);
                    JSONArray array = jsonObject.getJSONArray("data");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject1 = array.getJSONObject(i);
                        String nickname = jsonObject1.getString("nickname");
                        TXLData txlData = new TXLData();
                        txlData.setNickname(nickname);
                        txlData.setMobile(jsonObject1.getString("mobile"));
                        txlData.setAvatar(jsonObject1.getString("avatar"));
                        handler.post(new Runnable() {// 列表只在UI线程改动
                            @Override
                            public void run() {
                                list.add(txlData);
                            }
                        });
                    }
                    Message ms = Message.obtain();
                    ms.what = REYVIEW;
                    handler.sendMessage(ms);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }
}
