/*
 * Loads the logged-in user's chat sessions into a vertical list and opens a chat screen when a row
 * is tapped. onCreateView builds the list and adapter, reads the stored loginData value and passes
 * it to TheradData, which fetches and parses sessions on a worker thread. Each parsed TXLData is
 * posted to handler to be appended on its thread. One INFORMATION message queued after all of them
 * triggers the redraw. The row listener passes the other party's id and nickname to
 * MyChatActivity.
 */
package com.garmelix.app.view.custom;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.garmelix.app.Moudle.net.SharedPreUtil;
import com.garmelix.app.Moudle.until.HTData;
import com.garmelix.app.Moudle.until.TXLData;
import com.garmelix.app.R;
import com.garmelix.app.view.Adapter.InformationRecyleAdaperter;
import com.garmelix.app.view.Adapter.OnRecycleItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InformationFragment extends Fragment {

    private static final String TAG = "InformationFragment";

    private View view;

    private RecyclerView Information_RecyView;

    private InformationRecyleAdaperter informationRecyleAdaperter;

    /**
     * Message code matched by handler, separate from the row posts, which are plain runnables.
     */
    private final int INFORMATION = 32 ;

    private ArrayList<TXLData> list;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = LayoutInflater.from(getContext()).inflate(R.layout.information_fram,null);
        // initview comes first so that list and the adapter exist before the fetch posts rows into
        // them.
        initview();
        // Value stored under loginData, with "1" as the fallback argument; it becomes the mobile
        // query parameter.
        String Moblie = (String) SharedPreUtil.getParam(getActivity(),"loginData","1");

        TheradData(Moblie);
        return view;
    }
    private void initview(){

        Information_RecyView = view.findViewById(R.id.Information_RecyView);

        list = new ArrayList<>();

        informationRecyleAdaperter = new InformationRecyleAdaperter(getActivity(),list);

        informationRecyleAdaperter.addRecycleItemListener(onRecycleItem);

        LinearLayoutManager manager = new LinearLayoutManager(getActivity());

        manager.setOrientation(LinearLayoutManager.VERTICAL);

        Information_RecyView.setLayoutManager(manager);

        informationRecyleAdaperter.addRecycleItemListener(onRecycleItem);

        Information_RecyView.setAdapter(informationRecyleAdaperter);

    }
    OnRecycleItem<Integer>  onRecycleItem = new OnRecycleItem<Integer>() {
        @Override
        public void ContractRecycleItemClick(View v, Integer o, ArrayList<HTData> list) {}

        @Override
        public void TXLRecycleItemClick(View v, Integer o, ArrayList<TXLData> list) {

            // Only taps on the Linerout view open a chat; the phone extra carries anotherId, not
            // the user's own mobile.
            if (v.getId() == R.id.Linerout){


                Intent intent = new Intent();

                intent.setClass(getActivity(), MyChatActivity.class);

                Bundle bundle = new Bundle();

                bundle.putString("phone",list.get(o).getAnotherId());
                bundle.putString("NAME",list.get(o).getNickname());

                intent.putExtras(bundle);

                startActivity(intent);
            }

        }
    };

    //子线程的相关数据

    private void TheradData(String Moblie){
        // Runs the request off the main thread. A JSONException from a malformed response or a row
        // missing any of the six keys is caught with no redraw message sent, and rows already
        // posted are still appended.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String allData = HttpUtils.requestHttp("http://203.0.113.10:8081/chatmaster/list?mobile="+Moblie);

                try {

                    JSONObject jsonObject = new JSONObject(allData);

                    JSONArray array = jsonObject.getJSONArray("data");

                    for (int i=0;i<array.length();i++){
                        JSONObject json = array.getJSONObject(i);

                        String anotherId = json.getString("anotherId");
                        String isXiaoxi = json.getString("isXiaoxi");
                        String lasttime = json.getString("lasttime");
                        // The userId value is stored as the mobile field.
                        String mobile = json.getString("userId");
                        String unread = json.getString("unread");
                        String nickname = json.getString("nickname");

                        TXLData txlData = new TXLData();

                        txlData.setMobile(mobile);
                        txlData.setNickname(nickname);
                        txlData.setAnotherId(anotherId);
                        txlData.setIsXiaoxi(isXiaoxi);
                        txlData.setLasttime(lasttime);
                        txlData.setUnread(unread);
                        // The add runs on the handler's thread. The posts and the later message
                        // share one queue in order, so with 4 rows all 4 adds run before the
                        // single INFORMATION redraw.
                        handler.post(new Runnable() {// 列表只在UI线程改动
                            @Override
                            public void run() {
                                list.add(txlData);
                            }
                        });
                    }

                    Message ms = Message.obtain();

                    ms.what = INFORMATION;

                    handler.sendMessage(ms);

                } catch (JSONException e){
                }
            }
        }).start();
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case INFORMATION:

                    informationRecyleAdaperter.notifyDataSetChanged();

                    break;
                default:
                    break;
            }
        }
    };

}
