/*
 * Shows a vertical list of professionals loaded from a JSON list endpoint and lets the user buy a
 * text, video or voice consultation with one of them. initRefreshDatas fetches and parses rows on
 * a worker thread, then hands each row to the static handler, which appends it and refreshes the
 * adapter on the handler's thread. Item clicks open price dialogs that store the chosen row's
 * mobile in the static Phpne and pass a type code of 1, 2 or 3 to ZxDialog.WXSPDialog. A TYPE
 * message carrying that code then makes the handler start a RongCallKit video or audio call, or
 * open MyChatActivity, for Phpne.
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
import com.garmelix.app.view.Adapter.LawyerRyListAdaper;
import com.garmelix.app.view.Adapter.OnRecycleItemListener;
import com.garmelix.app.view.custom.ZxDialog;

import io.rong.callkit.RongCallKit;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZYDLSFragment extends Fragment {

    /**
     * Static so the static handler can reach it; set in onAttach, which the framework calls before
     * onCreateView, and overwritten by each instance that attaches.
     */
    private static Context context=null;

    private View view;

    /**
     * Static for the same reason; each initview call replaces it, so ADAPTER messages refresh
     * whichever adapter was built last.
     */
    private static LawyerRyListAdaper RyAdaper;
    private RecyclerView rv_list;
    private ArrayList<LSData> list;

    /**
     * Message code asking the handler to refresh RyAdaper after a row has been queued for
     * insertion.
     */
    private static final int ADAPTER=16;
    private static String url;


    private IWXAPI iwxapi;

    /**
     * Mobile of the professional last chosen in a purchase dialog; the TYPE branch uses it as call
     * target or chat partner, so it must be set before a TYPE message arrives.
     */
    private static String Phpne=null;

    private static final String TAG = "ZYDLSFragment";

    /**
     * Public so code outside the class can send the message that starts the paid session; obj must
     * hold the same type string that was handed to WXSPDialog.
     */
    public static final int TYPE=17;

    private String KEY=null;

    /**
     * Built with the no-argument constructor during class initialization, so it runs on the looper
     * of the thread that first loads this class. Runnables sent with post run through their own
     * callback and never reach handleMessage, so only ADAPTER and TYPE messages arrive here; any
     * other what value throws.
     */
    @SuppressLint("HandlerLeak")
    public static Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
                switch (msg.what){
                    case ADAPTER:
                        RyAdaper.notifyDataSetChanged();
                        break;

                    case TYPE:
                        // obj carries the consultation type: 1 video call, 2 voice call, 3 text chat
                        String type = (String) msg.obj;
                        // Strings other than 1, 2 and 3 match no branch and do nothing.
                        if (type.equals("1")){
                            RongCallKit.startSingleCall(context, Phpne, RongCallKit.CallMediaType.CALL_MEDIA_TYPE_VIDEO);
                        }else if (type.equals("2")){
                            RongCallKit.startSingleCall(context, Phpne, RongCallKit.CallMediaType.CALL_MEDIA_TYPE_AUDIO);
                        }else if (type.equals("3")){
                            // The chat screen receives the professional's mobile under the key
                            // phone.
                            Intent intent=new Intent();
                            intent.setClass(context,MyChatActivity.class);
                            Bundle bundle=new Bundle();
                            bundle.putString("phone",Phpne);
                            intent.putExtras(bundle);
                            context.startActivity(intent);
                        }
                            break;

                    default:
                        throw new IllegalStateException("Unexpected value: " + msg.what);
                }
        }
    };
    /**
     * Set on each call-button click and written to the log.
     */
    private String iPhone=null;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        ZYDLSFragment.context =context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so layout attributes on the root element are not applied;
        // initview must run after this because it looks up the RecyclerView inside view.
        view = LayoutInflater.from(getContext()).inflate(R.layout.grdpandzyzxfragment,null);

        // This API object is passed into every purchase dialog opened from the list.
        iwxapi = WXAPIFactory.createWXAPI(context,null);
        iwxapi.registerApp("YOUR_WECHAT_APP_ID");

        initview();
        Log.d(TAG, "onCreateView: "+KEY);
        url="http://203.0.113.10:8081/patent/list";
        // Starts the background load and returns at once; the list stays empty until the handler
        // processes the queued rows.
        initRefreshDatas(url);
        return view;
    }
    /**
     * Builds the adapter over the empty list that the handler later fills, registers the click
     * listener, then attaches layout manager and adapter. The listener field is initialised when
     * the fragment is constructed, so it is already set when this runs.
     */
    private void initview(){

        rv_list = view.findViewById(R.id.GrDP_RecyView);
        list=new ArrayList<>();
        RyAdaper=new LawyerRyListAdaper(context,list);
        LinearLayoutManager manager=new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_list.setLayoutManager(manager);

        RyAdaper.LSOnRecycleItemClick(listener);

        rv_list.setAdapter(RyAdaper);
    }

    private void initRefreshDatas(final String Url){

        new Thread(new Runnable() {
            @Override
            public void run() {

                // Runs on the worker thread; the response is expected to be a JSON object whose
                // data array holds one object per professional.
                String jsonData= HttpUtils.requestHttp(Url);

                Log.d(TAG, "jsonData: "+jsonData);
                try {
                    // A missing data key or unparsable text throws JSONException and leaves the
                    // list empty.
                    JSONArray jsonArray=new JSONObject(jsonData).getJSONArray("data");

                    // The catch wraps the whole loop, so the first row lacking any required key
                    // stops parsing: with five rows where the third has no member, only the first
                    // two are shown.
                    for (int i=0;i< jsonArray.length();i++){
                        JSONObject json_news=jsonArray.getJSONObject(i);
                        Log.d(TAG, "全部数据: "+json_news);

                        String avatarUrl=json_news.getString("avatarUrl");
                        Log.d(TAG, "avatarUrl: "+avatarUrl);
                        String name=json_news.getString("name");
                        String jobAge=json_news.getString("jobAge");
                        String consultationcase=json_news.getString("consultationcase");
                        String praise=json_news.getString("praise");
                        // The mobile value is stored as the user id; it later becomes the call
                        // target or the chat partner.
                        String userid=json_news.getString("mobile");

                        String phoneprice=json_news.getString("phoneprice");
                        String graphicprice=json_news.getString("graphicprice");
                        String videoprice=json_news.getString("videoprice");
                        String member=json_news.getString("member");

                        LSData lsData=new LSData();
                        lsData.setAvatarUrl(avatarUrl);
                        lsData.setName(name);
                        lsData.setJobAge(jobAge);
                        lsData.setConsultationcase(consultationcase);
                        lsData.setPraise(praise);
                        lsData.setUserid(userid);
                        lsData.setMember(member);

                        lsData.setGraphicprice(graphicprice);
                        lsData.setPhoneprice(phoneprice);
                        lsData.setVideoprice(videoprice);

                        handler.post(new Runnable() {// 列表只在UI线程改动
                            @Override
                            public void run() {
                                list.add(lsData);
                            }
                        });

                        // Sent after the post above to the same handler, so each add runs before
                        // the refresh that follows it; one refresh is sent per row.
                        Message msg=Message.obtain();
                        msg.what=ADAPTER;
                        handler.sendMessage(msg);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }).start();   // 开启线程


    }
    /**
     * Adapter callback; only the LSData variant acts, the SWData and GWCData variants are empty.
     */
    OnRecycleItemListener<Integer> listener=new OnRecycleItemListener<Integer>() {
        @Override
        public void OnRecycleItemClick(View v, Integer o, ArrayList<SWData> list) {

        }

        @Override
        public void LSOnRecycleItemClick(View v, final Integer post, final ArrayList<LSData> list) {
            // post is the clicked row's index into the adapter's list; TPZX buys one text message
            // at graphicprice, IPhone offers video at videoprice or voice at phoneprice.
            switch (v.getId()){
                case R.id.TPZX:
                    Log.d(TAG, "OnRecycleItemClick: "+post);
                    AlertDialog.Builder builder=new AlertDialog.Builder(context);
                    builder.setTitle("提示");
                    // The message states the 100-character limit and the per-message price of this
                    // row.
                    builder.setMessage("您所购买的是一条文字信息字数最大限制为100字,该专业人员咨询售价为(￥:"+list.get(post).getGraphicprice()+"/条)");

                    builder.setPositiveButton("请求支付", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Phpne is written before the payment dialog opens so a later TYPE
                            // message targets this row's mobile; the code 3 selects the chat
                            // branch.
                            Phpne=list.get(post).getUserid();
                            ZxDialog.WXSPDialog(context,iwxapi, list.get(post).getGraphicprice(),Phpne,"3",list.get(post).getMember());

                        }
                    });

                    // Cancel only dismisses the dialog.
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.show();
                    break;


                case R.id.IPhone:
                    iPhone=list.get(post).getUserid();
                    Log.d(TAG, "LSOnRecycleItemClick: "+iPhone);
                    AlertDialog.Builder builder_A=new AlertDialog.Builder(context);
                    builder_A.setTitle("提示");
                    builder_A.setMessage("请选择通话类型!");
                    builder_A.setPositiveButton("视频通话", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Video passes type 1 with videoprice; the voice button below passes
                            // type 2 with phoneprice.
                            Phpne=list.get(post).getUserid();
                            ZxDialog.WXSPDialog(context,iwxapi,list.get(post).getVideoprice(),list.get(post).getUserid(),"1",list.get(post).getMember());
                        }
                    });
                    builder_A.setNegativeButton("语音通话", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Phpne=list.get(post).getUserid();
                            ZxDialog.WXSPDialog(context,iwxapi,list.get(post).getPhoneprice(),list.get(post).getUserid(),"2",list.get(post).getMember());
                        }
                    });
                    builder_A.show();
                    break;


            }

        }

        @Override
        public void GWCOnRecycleItemClick(View v, Integer o, ArrayList<GWCData> list) {

        }
    };
}
