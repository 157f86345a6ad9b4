/*
 * Shows a list of consultation providers loaded from a server as JSON and lets the user buy a
 * video, voice or text consultation through a payment dialog. onCreateView registers a WeChat API
 * object, builds the RecyclerView and adapter, and loads the list on a background thread that
 * posts each parsed entry to the static handler and asks it to refresh the adapter. An item click
 * stores the provider's mobile in the static Phpne and opens ZxDialog.WXSPDialog with the matching
 * price, the type code "1", "2" or "3", and the member value. The handler's TYPE case later starts
 * a call or chat with Phpne.
 */
package com.garmelix.app.Activity.Personal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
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
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.garmelix.app.Activity.ChatActivity.MyChatActivity;
import com.garmelix.app.Moudle.net.HttpUtils;
import com.garmelix.app.Moudle.until.GWCData;
import com.garmelix.app.Moudle.until.LSData;
import com.garmelix.app.Moudle.until.SWData;
import com.garmelix.app.R;
import com.garmelix.app.jpush.Logger;
import com.garmelix.app.view.Adapter.LawyerRyListAdaper;
import com.garmelix.app.view.Adapter.OnRecycleItemListener;
import com.garmelix.app.view.custom.ZxDialog;

import io.rong.callkit.RongCallKit;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZYZXHomeFragment extends Fragment {
    /**
     * Message code that refreshes the list adapter; sent once per parsed entry.
     */
    private static final int ADAPTER = 16;
    private RecyclerView rv_list;
    private View view;
    /**
     * Static so the static handler can refresh it; each initview replaces it, so the most recently
     * created view's adapter is the one refreshed.
     */
    private static LawyerRyListAdaper RyAdaper;
    private static final String TAG = "ZYZXHomeFragment";
    private IWXAPI iwxapi;
    private ArrayList<LSData> list;
    private static Context context;
    private static String url = null;
    private String KEY = null;
    private String iPhone = null;
    /**
     * Mobile of the provider chosen most recently; set by the dialog buttons before payment and
     * read by the handler's TYPE case.
     */
    private static String Phpne = null;
    /**
     * Unlike ZYZXHomeActivity's handler, here msg.obj is a single String type code, and the callee
     * comes from Phpne.
     */
    public static final int TYPE=17;
    @SuppressLint("HandlerLeak")
    public static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ADAPTER:
                    RyAdaper.notifyDataSetChanged();
                    break;
                case TYPE: //通话类型 准备是否接通
                  String type=(String) msg.obj;
                  if (type.equals("1")){ //视频通话
                      RongCallKit.startSingleCall(context, Phpne,RongCallKit.CallMediaType.CALL_MEDIA_TYPE_VIDEO);
                  }else if (type.equals("2")){//语音通话

                     RongCallKit.startSingleCall(context, Phpne,RongCallKit.CallMediaType.CALL_MEDIA_TYPE_AUDIO);
                   }else if (type.equals("3")){//文字咨询
                     Intent intent =new Intent();
                     intent.setClass(context, MyChatActivity.class);
                     Bundle bundle =new Bundle();
                     bundle.putString("phone",Phpne);
                     intent.putExtras(bundle);
                     context.startActivity(intent);
                 }
                    break;
                // Any other message code throws, ending the handler's thread with an uncaught
                // exception.
                default:
                    throw new IllegalStateException("Unexpected value: " + msg.what);
            }
        }
    };
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored statically because the static handler and listener build dialogs and intents from
        // it.
        ZYZXHomeFragment.context = context;

    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = LayoutInflater.from(getContext()).inflate(R.layout.grdpandzyzxfragment, null);
        // The WeChat API object is later passed to ZxDialog.WXSPDialog to handle payment.
        iwxapi = WXAPIFactory.createWXAPI(context, null);
        iwxapi.registerApp("YOUR_WECHAT_APP_ID");
        initview();
        url = "http://203.0.113.10:8081/advisoy/list";
        // Runs on every view creation; initview has just made a new empty list, so reloading does
        // not duplicate entries.
        initRefreshDatas(url);
        return view;
    }

    private void initview() {
        rv_list = view.findViewById(R.id.GrDP_RecyView);
        list = new ArrayList<>();
        // The adapter keeps this same list, so entries added later show up once the adapter is
        // notified.
        RyAdaper = new LawyerRyListAdaper(context, list);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_list.setLayoutManager(manager);
        RyAdaper.LSOnRecycleItemClick(listener);
        rv_list.setAdapter(RyAdaper);
    }

    /**解析JSon 数据*/
    private void  initRefreshDatas( String  Url){
        // The request runs off the main thread, since Android rejects network calls on the main
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String jsonData = HttpUtils.requestHttp(Url);
                Log.d(TAG, "jsonData: "+jsonData);
                try {
                    JSONObject jsonObject = new JSONObject(jsonData);
                    // Every entry must contain all the keys read below; a missing one throws
                    // JSONException, which stops the loop while entries already posted stay in the
                    // list.
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json_news = jsonArray.getJSONObject(i);
                        Log.d(TAG, "全部数据: " + json_news);
                        String avatarUrl = json_news.getString("avatarUrl");
                        Log.d(TAG, "avatarUrl: " + avatarUrl);
                        String name = json_news.getString("name");
                        String address = json_news.getString("officeAddress");
                        String licenseid = json_news.getString("licenseid");
                        String jobAge = json_news.getString("jobAge");
                        String consultationcase = json_news.getString("consultationcase");
                        String praise = json_news.getString("praise");
                        String  userid=json_news.getString("mobile");
                        Log.d(TAG, "run: "+userid);
                        String Price2 = json_news.getString("phoneprice");
                        String Price3 = json_news.getString("graphicprice");
                        String Price1 = json_news.getString("videoprice");
                        String GmUser = json_news.getString("member");
                        // The provider's "mobile" value becomes the userid used as the call or
                        // chat target; phoneprice serves voice, graphicprice text and videoprice
                        // video.
                        LSData data = new LSData(
                                avatarUrl, name, address, licenseid, jobAge, consultationcase, praise,userid);
                        data.setMember(GmUser);
                        data.setGraphicprice(Price3);
                        data.setPhoneprice(Price2);
                        data.setVideoprice(Price1);
                        // The add is posted to the handler's queue ahead of the refresh message,
                        // so the refresh runs after the new entry is in the list; for three
                        // entries there are three adds and three refreshes.
                        handler.post(new Runnable() {// 列表只在UI线程改动
                            @Override
                            public void run() {
                                list.add(data);
                            }
                        });
                        // 通知UI线程刷新列表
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
    /**
     * The adapter calls this with the clicked view, the row position and its list; only the first
     * callback does any work in this list.
     */
    OnRecycleItemListener<Integer> listener = new OnRecycleItemListener<Integer>() {
        @Override
        public void LSOnRecycleItemClick(View v, Integer post, ArrayList<LSData> list) {
            //根据接口回调的ID区分是哪一个条目发生的点击事件
            switch (v.getId()) {
                case R.id.IPhone://语音通话/视频通话 发起
                    iPhone = list.get(post).getUserid();
                    Log.d(TAG, "LSOnRecycleItemClick: "+iPhone);
                    // Positive button buys video with the video price and code "1"; negative
                    // button buys voice with the phone price and code "2".
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("提示");
                    builder.setMessage("请选择通话类型!");
                    builder.setPositiveButton("视频通话", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Phpne must be set before the payment dialog, because the handler's
                            // TYPE case calls whoever Phpne holds at that moment.
                            Phpne = list.get(post).getUserid();
                            ZxDialog.WXSPDialog(context, iwxapi, list.get(post).getVideoprice(), list.get(post).getUserid(), "1", list.get(post).getMember());
                        }
                    });
                    builder.setNegativeButton("语音通话", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Phpne = list.get(post).getUserid();
                            Logger.d(TAG, Phpne);
                            ZxDialog.WXSPDialog(context, iwxapi, list.get(post).getPhoneprice(), list.get(post).getUserid(), "2", list.get(post).getMember());
                        }
                    });
                    builder.show();
                    break;
                // Text consultation shows the per-message graphic price and 100-character limit,
                // then pays with code "3" or cancels.
                case R.id.TPZX://图文咨询
                    Log.d(TAG, "OnRecycleItemClick: " + post);
                    AlertDialog.Builder drr = new AlertDialog.Builder(context);
                    drr.setTitle("提示");
                    drr.setMessage("您所购买的是一条文字信息字数最大限制为100字,该专业人员咨询售价为(￥:" + list.get(post).getGraphicprice() + "/条)");
                    drr.setPositiveButton("请求支付", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Phpne =list.get(post).getUserid();
                            ZxDialog.WXSPDialog(context, iwxapi, list.get(post).getGraphicprice(), Phpne, "3", list.get(post).getMember());

                        }
                    });
                    drr.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    drr.show();
                    break;
            }
        }
        // No action for this list type.
        @Override
        public void OnRecycleItemClick(View v, Integer post, ArrayList<SWData> list) {
        }

        // No action for this list type.
        @Override
        public void GWCOnRecycleItemClick(View v, Integer o, ArrayList<GWCData> list) {

        }
    };
}
