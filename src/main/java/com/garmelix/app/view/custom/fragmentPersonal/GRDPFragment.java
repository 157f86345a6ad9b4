/*
 * Lists the signed-in user's own goods in a two-column grid and opens the product screen when an
 * item is tapped. initview creates the list in onCreateView. onPause empties it, and each onResume
 * refills it through a background request keyed by the stored login value. The worker builds rows
 * off the main thread, swaps them into the shared list through a posted runnable, then sends
 * SELECTSP so the handler refreshes the adapter.
 */
package com.garmelix.app.view.custom.fragmentPersonal;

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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garmelix.app.Activity.FragMentONE.CommodityActivity;
import com.garmelix.app.Moudle.net.HttpUtils;
import com.garmelix.app.Moudle.net.SharedPreUtil;
import com.garmelix.app.Moudle.until.GWCData;
import com.garmelix.app.Moudle.until.LSData;
import com.garmelix.app.Moudle.until.SWData;
import com.garmelix.app.R;
import com.garmelix.app.view.Adapter.OnRecycleItemListener;
import com.garmelix.app.view.Adapter.RecycleAdapter.AdaperGRSPFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GRDPFragment extends Fragment {
    private   View    view;
    /**
     * The same object is handed to the adapter, so it must only change on the main thread and each
     * change must be followed by a notify.
     */
    private   ArrayList<SWData>   list=null;
    private   RecyclerView   GRSPReview;
    private   AdaperGRSPFragment  grspFragment;
    private   Context   context;
    private static  final  String  TAG="GRDPFragment";
    /**
     * The message code that the handler below turns into an adapter refresh.
     */
    private  final int  SELECTSP=1;
    private  String    type=null;
    String  moble;
    /*
      上下文被持有
     */
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context=context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
         view= LayoutInflater.from(getContext()).inflate(R.layout.grdpandzyzxfragment,null);
         // Falls back to "no" when nothing is stored, and that string is then sent as the mobile
         // parameter.
         moble=(String) SharedPreUtil.getParam(getActivity(),"loginData","no");
         initview();
          return view;
    }
    @Override
    public void onResume() {
        super.onResume();
        // The fragment lifecycle runs onCreateView before onResume, so initview has already
        // created the list here.
        Log.d(TAG, "onResume: "+list.size());
        // onPause already empties the list, so this only clears leftovers of more than one item.
        // The request below runs on every resume either way.
        if (list.size()>1){
            list.clear();
            grspFragment.notifyDataSetChanged();
        }
        SelectGRSP(moble);
    }
    /*
      RecyclerView 初始化布局
     */
    private void initview() {
        GRSPReview=view.findViewById(R.id.GrDP_RecyView);
        list=new ArrayList<SWData>();
        grspFragment=new AdaperGRSPFragment(getActivity(),list);
        // Span count 2 gives two items per row.
        GridLayoutManager manager=new GridLayoutManager(getActivity(),2);
        manager.setOrientation(RecyclerView.VERTICAL);
        GRSPReview.setLayoutManager(manager);
        grspFragment.addRecycleItemListener(onRecycleItemListener);
        GRSPReview.setAdapter(grspFragment);
    }

    @Override
    public void onPause() {
        super.onPause();

        Log.d(TAG, "onPause: "+list.size());
        // Clearing on pause means a return to this screen shows an empty grid until the new
        // response arrives, and repeated resumes do not stack duplicate rows.
        list.clear();
        grspFragment.notifyDataSetChanged();
    }

    /*
     商品点击事件
     */
    OnRecycleItemListener onRecycleItemListener = new OnRecycleItemListener<Integer>() {
        @Override
        public void LSOnRecycleItemClick(View v, Integer position, ArrayList<LSData> list) {
        }

        /*
  商品点击事件
  */
        @Override
        public void OnRecycleItemClick(View v, Integer position, ArrayList<SWData> list) {
            // Only taps on the view with id linear open details. The position indexes the list the
            // adapter passes in, and its id travels as the "id" extra.
            if (v.getId()==R.id.linear){
                Intent  intent=new Intent();
                intent.setClass(context, CommodityActivity.class);
                Bundle bundle=new Bundle();
                bundle.putString("id",list.get(position).getId());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }

        @Override
        public void GWCOnRecycleItemClick(View v, Integer o, ArrayList<GWCData> list) {
        }
    };
    @SuppressLint("HandlerLeak")
    Handler   handler =new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what==SELECTSP){
                grspFragment.notifyDataSetChanged();
            }
        }
    };
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the pending swap runnable and refresh message, so neither touches the list or
        // adapter after destroy.
        handler.removeCallbacksAndMessages(null);
    }
    /*
      请求网络 获取我的商品
     */
    private  void  SelectGRSP(String Mobile){
          new Thread(new Runnable() {
              @Override
              public void run() {
                  try {
                     // The mobile value is concatenated into the URL without encoding.
                     String    request="http://203.0.113.10:8081/mygoods/listid?mobile="+Mobile;
                      String  data= HttpUtils.requestHttp(request);
                      JSONObject jsonObject=new JSONObject(data);
                      JSONArray   array=jsonObject.getJSONArray("data");
                      // Rows collect in a local list so the shared list is never touched from the
                      // worker thread.
                      final ArrayList<SWData> rows=new ArrayList<>();
                      for (int   i=0;i<array.length();i++){
                          JSONObject   json_list= array.getJSONObject(i);
                          String    name=json_list.getString("name");//商品标题
                          String    id=json_list.getString("id");
                          String    retailPrice=json_list.getString("retailPrice");//商品单价
                          String    detail=json_list.getString("detail");//商品简介
                          SWData     swdata=new SWData();
                          swdata.setName(name);
                          swdata.setId(id);
                          swdata.setRetailprice(retailPrice);
                          swdata.setDetail(detail);
                          rows.add(swdata);
                      }
                      // The runnable and the message below go to the same handler at the same
                      // time, so the queue runs the swap before the SELECTSP refresh.
                      handler.post(new Runnable() {// 在UI线程换入列表
                          @Override
                          public void run() {
                              list.clear();
                              list.addAll(rows);
                          }
                      });
                      Message  msg = Message.obtain();
                      msg.what=SELECTSP;
                      handler.sendMessage(msg);
                      Log.d(TAG, "run: "+jsonObject);
                  } catch (JSONException e) {
                      e.printStackTrace();
                  }
              }
          }).start();
    }
}
