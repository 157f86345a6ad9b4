/*
 * Shows accounts related to the stored login as a vertical list, and tapping a row opens a chat
 * screen with that row's phone. onCreateView calls initview to create a fresh list and adapter,
 * then starts one background request. Each parsed entry is appended to the shared list through a
 * runnable posted to the handler, and a final REYVIEW message triggers the adapter refresh. The
 * posts and the message go through one handler in order, so the refresh runs after every append.
 */
package com.garmelix.app.view.custom.fragmentPersonal;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garmelix.app.Activity.ChatActivity.MyChatActivity;
import com.garmelix.app.Moudle.net.HttpUtils;
import com.garmelix.app.Moudle.net.SharedPreUtil;
import com.garmelix.app.Moudle.net.ToastClas;
import com.garmelix.app.Moudle.until.HTData;
import com.garmelix.app.Moudle.until.TXLData;
import com.garmelix.app.R;
import com.garmelix.app.view.Adapter.OnRecycleItem;
import com.garmelix.app.view.Adapter.RecycleAdapter.TXLAdaperterFragment;
import com.garmelix.app.view.custom.SearchView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class  KHZHFragment extends Fragment  {
     private   View  view;
     private   TextView     Title;
     private   SearchView   search;
     private   RecyclerView   TXL_RecyView;
     private   ArrayList<TXLData>  list;
     /**
      * Only read for logging in onCreateView.
      */
     private   String    KEY=null;
     private   TXLAdaperterFragment txlAdaperterFragment;
     private static  final String   TAG="TXLFragment";
     /**
      * The message code that the handler below turns into an adapter refresh.
      */
     private  final int  REYVIEW=32;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view=LayoutInflater.from(getContext()).inflate(R.layout.txl_layout_fragment,null);
          Log.d(TAG, "onCreateView: "+KEY);
          // Must run before the request starts, because the worker posts into the list and the
          // handler refreshes the adapter that initview creates.
          initview();
        // Defaults to "1" when no login is stored, and that value is sent as the mobile parameter.
        String   Moblie=(String) SharedPreUtil.getParam(getActivity(),"loginData","1");
        ThradGR( Moblie);
        return view;
    }
    /*
    初始化布局
  */
    private void initview() {
        Title=view.findViewById(R.id.Title);
        Title.setText("客户账号列表");
        TXL_RecyView=view.findViewById(R.id.TXL_RecyView);
        list=new ArrayList<TXLData>();
        txlAdaperterFragment=new TXLAdaperterFragment(getActivity(),list);
        LinearLayoutManager manager=new LinearLayoutManager(getActivity());
        manager.setOrientation(RecyclerView.VERTICAL);
        TXL_RecyView.setLayoutManager(manager);
        txlAdaperterFragment.addRecycleItemListener(onRecycleItem);
        TXL_RecyView.setAdapter(txlAdaperterFragment);
    }
    OnRecycleItem<Integer> onRecycleItem=new OnRecycleItem<Integer>() {
        @Override
        public void TXLRecycleItemClick(View v, Integer position, ArrayList<TXLData> list) {
            // Only taps on the view with id Linenar open the chat; the phone at that position
            // travels as the "phone" extra.
            if (v.getId()==R.id.Linenar){
                String  Phone=list.get(position).getMobile();
                Log.d(TAG, "TXLRecycleItemClick: "+Phone);
                    ToastClas.Center(getActivity(),"聊天页面");
                Intent  intent=new Intent();
                intent.setClass(getActivity(), MyChatActivity.class);
                Bundle bundle=new Bundle();
                bundle.putString("phone",Phone);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
        @Override
        public void ContractRecycleItemClick(View v, Integer position, ArrayList<HTData> list) {
        }
    };
    /*
     获取客户账号列表
     */
    private void ThradGR(String  Moblie) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The mobile value is concatenated into the URL without encoding.
                    String  data=HttpUtils.requestHttp("http://203.0.113.10:8081/related/findif?mobile="+Moblie);
                    Log.d(TAG, "run: "+data);
                    // If "data" is missing, this throws JSONException, which is caught, so no
                    // entries are added and no refresh is sent.
                    JSONArray  array=new JSONObject(data).getJSONArray("data");
                    for (int i=0;i<array.length();i++){
                        JSONObject   json_list= array.getJSONObject(i);
                        String    mobile=json_list.getString("phone");
                        Log.d(TAG, "run: "+mobile);
                        // A new object is made on each pass, so every posted runnable appends its
                        // own entry.
                        TXLData    txlData=new TXLData();
                        txlData.setMobile(mobile);
                        txlData.setNickname(json_list.getString("nickname"));
                        txlData.setAvatar(json_list.getString("avatar"));
                        handler.post(new Runnable() {// 列表只在UI线程改动
                            @Override
                            public void run() {
                                list.add(txlData);
                            }
                        });
                    }
                    // Queued after every append, so the refresh sees the full list. If a later
                    // entry fails to parse, the earlier entries are still appended but this
                    // message is never sent.
                    Message   ms=Message.obtain();
                    ms.what=REYVIEW;
                    handler.sendMessage(ms);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
    @SuppressLint("HandlerLeak")
    Handler    handler=new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what==REYVIEW){
                txlAdaperterFragment.notifyDataSetChanged();
            }
        }
    };
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending appends and the refresh message so they do not run after destroy.
        handler.removeCallbacksAndMessages(null);
        Log.d(TAG, "onDestroy: ");
    }
}
