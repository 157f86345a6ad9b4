/*
 * Shows a vertical list of professionals fetched as JSON and turns a tap on a row into a paid
 * text, video or audio consultation. A worker thread downloads and parses the rows, then hands
 * each one to the static handler so that the list changes only on the UI thread, followed by a
 * redraw. A click opens a dialog that stores the row's mobile number in the static Phpne and
 * starts payment through ZxDialog with a type code: "1" for video, "2" for audio, "3" for text. A
 * later TYPE message carrying that code makes the handler start the matching call, or open the
 * chat screen, for Phpne.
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

public class KJFragment  extends Fragment {
    private View view;
    private RecyclerView rv_list;
    /**
     * Static so that the static handler can reach it; each onCreateView replaces it, so redraws go
     * to the adapter of the most recently created view.
     */
    private static LawyerRyListAdaper RyAdaper;
    private ArrayList<LSData> list;
    private static final String TAG = "KJFragment";
    /**
     * Set in onAttach and read by the static handler and the dialogs, so it holds whatever context
     * attached last.
     */
    private static Context context;
    /**
     * Handler what-codes: ADAPTER redraws the list and TYPE starts a call or chat; any other code
     * makes handleMessage throw.
     */
    private static final int ADAPTER = 16;
    /**
     * Mobile number of the row whose payment was last requested; the TYPE branch reads it, so it
     * must be set before that message arrives.
     */
    private static String Phpne = null;
    /**
     * Public so that a TYPE message, with the type code string as obj, can be sent from outside
     * this class.
     */
    public static final int TYPE = 17;
    private static String url;
    private  String KEY = null;
    private String iPhone = null;
    private IWXAPI iwxapi;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        KJFragment.context = context;
    }

    @Nullable
    @Override
    public android.view.View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = LayoutInflater.from(getContext()).inflate(R.layout.grdpandzyzxfragment, null);

        // Relies on onAttach having already stored context, which the fragment lifecycle
        // guarantees before onCreateView.
        iwxapi = WXAPIFactory.createWXAPI(context,null);
        iwxapi.registerApp("YOUR_WECHAT_APP_ID");
        url = "http://203.0.113.10:8081/accounting/list";
        // The fetch starts before initview creates list; this works because each row is added by a
        // runnable on the UI thread that reads the list field only when it runs, after this method
        // has returned.
        initRefreshDatas(url);

        initview();

        return view;
    }

    private void initview() {
        rv_list = view.findViewById(R.id.GrDP_RecyView);
        // The adapter keeps this same list object, so rows added to it later appear once
        // notifyDataSetChanged runs.
        list = new ArrayList<>();
        RyAdaper = new LawyerRyListAdaper(context,list);
        // LinearLayoutManager 传入当前布局的上下文
        LinearLayoutManager manager = new LinearLayoutManager(context);
        // 设置纵向布局，
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        // 为当前布局设置 LinearLayoutManager
        rv_list.setLayoutManager(manager);
        // The adapter calls back with the tapped view, the row position and its own list, which
        // shadows the field inside the listener.
        RyAdaper.LSOnRecycleItemClick(listener);
        // 为 RecyclerView 设置适配器
        rv_list.setAdapter(RyAdaper);
    }

    OnRecycleItemListener<Integer> listener = new OnRecycleItemListener<Integer>() {

        @Override
        public void LSOnRecycleItemClick(View v, final Integer post, ArrayList<LSData> list) {
            // Only the TPZX and IPhone views are handled; a tap on any other view id does nothing.
            switch (v.getId()) {
                case R.id.TPZX:
                    Log.d(TAG, "OnRecycleItemClick: " + post);
                    AlertDialog.Builder Tp_diago = new AlertDialog.Builder(context);
                    Tp_diago.setTitle("提示");
                    // post indexes the adapter's list; a graphicprice of "50" gives "(￥:50/条)" at
                    // the end of the message.
                    Tp_diago.setMessage("您所购买的是一条文字信息字数最大限制为100字,该专业人员咨询售价为(￥:"+""+list.get(post).getGraphicprice()+"/条)");
                    Tp_diago.setPositiveButton("请求支付", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Stored before payment starts so that the later TYPE message with
                            // code "3" opens the chat for this number.
                            Phpne = list.get(post).getUserid();
                            ZxDialog.WXSPDialog(context, iwxapi , list.get(post).getGraphicprice(), Phpne,"3",list.get(post).getMember());
                        }
                    });
                    Tp_diago.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    Tp_diago.show();
                    break;
                case R.id.IPhone:
                    // Used only in the log below; each call button reads the row's userid again.
                    iPhone = list.get(post).getUserid();
                    Log.d(TAG, "LSOnRecycleItemClick: "+iPhone);
                    AlertDialog.Builder diago = new AlertDialog.Builder(context);
                    diago.setTitle("提示");
                    diago.setMessage("请选择通话类型!");
                    //视频和语音通话类型选择

                    diago.setPositiveButton("视频通话", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Phpne = list.get(post).getUserid();
                            // Code "1" becomes a video call in the handler, priced with the row's
                            // video price.
                            ZxDialog.WXSPDialog(context, iwxapi , list.get(post).getVideoprice(), list.get(post).getUserid(),"1",list.get(post).getMember());
                        }
                    });
                    diago.setNegativeButton("语音通话", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Phpne = list.get(post).getUserid();
                            Logger.d(TAG,Phpne);
                            // Code "2" becomes an audio call, priced with the row's phone price.
                            ZxDialog.WXSPDialog(context, iwxapi , list.get(post).getPhoneprice(), list.get(post).getUserid(),"2",list.get(post).getMember());
                        }
                    });
                    diago.show();
                    break;
            }
        }

        @Override
        public void OnRecycleItemClick(View v, Integer o, ArrayList<SWData> list) {

        }

        @Override
        public void GWCOnRecycleItemClick(View v, Integer o, ArrayList<GWCData> list) {

        }
    };

    /**
     * 处理列表刷新和通话类型的消息
     */
    @SuppressLint("HandlerLeak")
    public static Handler handler = new Handler(){
        // The no-argument Handler binds to the Looper of the thread that loads this class; row
        // additions, redraws and TYPE messages are all handled there, one at a time.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case ADAPTER:
                    RyAdaper.notifyDataSetChanged();
                    break;
                case TYPE:
                    // obj must be a String: any other type fails the cast, and a null obj fails at
                    // equals.
                    String type = (String) msg.obj;
                    if (type.equals("1")){
                        RongCallKit.startSingleCall(context,Phpne, RongCallKit.CallMediaType.CALL_MEDIA_TYPE_VIDEO);
                    }else if (type.equals("2")){
                        RongCallKit.startSingleCall(context,Phpne, RongCallKit.CallMediaType.CALL_MEDIA_TYPE_AUDIO);
                    }else if (type.equals("3")){
                        // Codes other than "1", "2" and "3" fall through silently; code "3" sends
                        // Phpne to MyChatActivity under the key "phone".
                        Intent intent3 = new Intent();
                        intent3.setClass(context, MyChatActivity.class);
                        Bundle bundle3 = new Bundle();
                        bundle3.putString("phone",Phpne);
                        intent3.putExtras(bundle3);
                        context.startActivity(intent3);
                    }
                    break;
                default:
                    // Any what-code other than ADAPTER or TYPE crashes the handler's thread.
                    throw new IllegalStateException("Unexpected value: " + msg.what);
            }
        }
    };
    /***
     * 获取网络数据
     * @param Url 列表接口地址
     */
    private void initRefreshDatas(String Url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A blocking network call, which is why it runs on this worker thread.
                String jsonData = HttpUtils.requestHttp(Url);
                Log.d(TAG, "jsonData: " + jsonData);
                try {
                    JSONObject jsonObject = new JSONObject(jsonData);
                    // The body must be an object holding a "data" array; a missing key or a wrong
                    // type throws JSONException and stops parsing.
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json_news = jsonArray.getJSONObject(i);
                                Log.d(TAG, "全部数据"+": " + json_news);
                        // getString throws when a key is absent and turns numbers into text, so
                        // every row needs all the keys read below.
                        String avatarUrl = json_news.getString("avatarUrl");
                        Log.d(TAG, "avatarUrl"+": " + avatarUrl);
                        String name = json_news.getString("name");
                        String address = json_news.getString("officeAddress");
                        String licenseid = json_news.getString("licenseid");
                        String jobAge = json_news.getString("jobAge");
                        String consultationcase = json_news.getString("consultationcase");
                        String praise = json_news.getString("praise");
                        // The mobile field becomes the userid, later used as the call or chat
                        // target.
                        String userid = json_news.getString("mobile");
                        Log.d(TAG, "run: "+userid);
                        String phoneprice = json_news.getString("phoneprice");
                        String graphicprice = json_news.getString("graphicprice");
                        String videoprice = json_news.getString("videoprice");
                        String member = json_news.getString("member");
                                LSData data = new LSData(avatarUrl, name, address, licenseid, jobAge, consultationcase, praise,userid);
                        data.setMember(member);
                        data.setGraphicprice(graphicprice);
                        data.setPhoneprice(phoneprice);
                        data.setVideoprice(videoprice);
                                // post and sendMessage enter the same queue in order, so each add
                                // runs before its redraw; three rows give add, redraw, add,
                                // redraw, add, redraw.
                                handler.post(new Runnable() {// 列表只在UI线程改动
                                    @Override
                                    public void run() {
                                        list.add(data);
                                    }
                                });
                                Message message  = Message.obtain();
                                message.what = ADAPTER;
                                handler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    // Rows queued before the failing row stay in the list.
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
