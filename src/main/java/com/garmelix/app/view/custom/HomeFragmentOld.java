/*
 * Home screen that shows goods or video items in a two-column grid, with a search box and two
 * buttons that switch between the two feeds. Data flows from LoadData or LoadVideo on a worker
 * thread, through HMhandler messages and the showRows runnable, into list, which the adapter
 * displays. onResume and each button press clear list and start a new fetch, and the buttons also
 * show a fresh blocking progress dialog. The handler dismisses the dialog as rows arrive, or two
 * seconds after a failed or empty fetch, together with a toast. Tapping a picture opens
 * SearchDetailsActivity with the row's id and type.
 */
package com.garmelix.app.view.custom;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.garmelix.app.Activity.FragMentONE.SearchDetailsActivity;
import com.garmelix.app.Activity.FragMentONE.SearchViewActivity;
import com.garmelix.app.Moudle.net.HttpUtils;
import com.garmelix.app.Moudle.net.ToastClas;
import com.garmelix.app.Moudle.until.GWCData;
import com.garmelix.app.Moudle.until.LSData;
import com.garmelix.app.Moudle.until.SWData;
import com.garmelix.app.R;
import com.garmelix.app.jpush.Logger;
import com.garmelix.app.view.Adapter.OnRecycleItemListener;
import com.garmelix.app.view.Adapter.RecycleAdapter.AdaperHomeFragment;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragmentOld extends Fragment implements View.OnClickListener,SearchView.SearchViewListener {

    private static final String TAG = "HomeFragmentOld";
    /**
     * Stored in onAttach, which runs before onCreateView, so the IWXAPI and the dialog created
     * there get a non-null context.
     */
    private Context context;

    private  View view;     //这个fragment的布局

    /**
     * Null until initView runs in onCreateView; onResume relies on that order, since it clears
     * this list.
     */
    private ArrayList<SWData> list = null;

    private RecyclerView Home_RecyView;

    private AdaperHomeFragment adaperHomeFragment;

    /**
     * Replaced by a new dialog on each button press; the handler dismisses whichever instance the
     * field holds when its message runs.
     */
    private ProgressDialog m_pDialog;

    private IWXAPI iwxapi;      //调用微信

    private Button SP,vodeo;

    private SearchView search;  //搜索

    /**
     * Message code for a parsed data row; code 10 marks a failed or empty fetch.
     */
    private final  int HOME = 16;

    /**
     * Static, so it is shared by every instance; it gates onEditorAction, and nothing in this
     * class sets it back to true.
     */
    public static boolean Old = true;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_home,null);

        iwxapi = WXAPIFactory.createWXAPI(context,null);
        iwxapi.registerApp("YOUR_WECHAT_APP_ID");

        // The dialog is shown before any fetch starts; onResume follows onCreateView and calls
        // LoadData, whose handler messages dismiss it.
        m_pDialog = new ProgressDialog(context);

        m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        m_pDialog.setMessage("请稍等。。。");

        m_pDialog.setIndeterminate(false);

        m_pDialog.setCancelable(false);

        m_pDialog.show();

        initView(view);

        return view;
    }

    @Override
    public void onActivityCreated(@NonNull Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Every resume clears and reloads the goods feed, so returning from a detail or search
        // screen shows goods again even if the video feed was showing.
        list.clear();

        adaperHomeFragment.notifyDataSetChanged();

        LoadData();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Pairs with createWXAPI in onCreateView; a recreated view creates a new instance.
        iwxapi.detach();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // A null token removes all pending messages and runnables, including the two-second
        // failure runnable and any queued showRows post, so none of them runs after destruction.
        HMhandler.removeCallbacksAndMessages(null);

        Log.d(TAG, "onDestroy: ");

    }

    @Override
    public void onDetach() {
        super.onDetach();

        Log.d("homefragment","onDetach");
    }

    /**
     *
     * 网络数据化
     *
     */

    @SuppressLint("HandlerLeak")
    Handler HMhandler = new Handler(){

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Failure path: the dialog stays up for two more seconds, then it is dismissed and
                // the no-data toast appears.
                case 10:
                    Logger.d(TAG, "异常");
                    HMhandler.postDelayed(new Runnable() {// 两秒后提示, 不让UI线程睡眠
                        @Override
                        public void run() {
                            m_pDialog.dismiss();

                            ToastClas.Center(context,"暂无数据,待用户上传!");
                        }
                    }, 2000);
                    break;

                // Sent once per parsed row, so with 3 rows the adapter is notified and the dialog
                // dismissed three times.
                case HOME:

                    adaperHomeFragment.notifyDataSetChanged();

                    m_pDialog.dismiss();    //进度条取消；

                    break;

                default:
                    break;
            }

        }
    };

    /**
     * Fetches the goods feed. An empty data array sends code 10 but does not return, so the loop
     * is skipped and showRows still posts an empty list. Rows are collected in a local list and
     * handed to the UI thread all at once instead of being added to list from this thread.
     */
    private void LoadData(){
        new Thread(new Runnable() {
            @Override
            public void run() {

                String localData = HttpUtils.requestHttp("http://203.0.113.10:8081/mygoods/list");
                try {
                    //解析数据
                    JSONObject jsonObject = new JSONObject(localData);
                    JSONArray json_Array = jsonObject.getJSONArray("data");

                    if (json_Array.length() < 1){

                        Message msg =Message.obtain();

                        msg.what = 10;

                        HMhandler.sendMessage(msg);
                    }

                    final ArrayList<SWData> rows = new ArrayList<>();
                    for (int i=0; i<json_Array.length(); i++){

                        JSONObject json_list = json_Array.getJSONObject(i);
                        String picUrl = json_list.getString("picUrl");
                        String name = json_list.getString("name");  //提取name
                        String brief = json_list.getString("detail");   //提取brief
                        String retailprice = json_list.getString("retailPrice");
                        String id = json_list.getString("id");

                        SWData data = new SWData(picUrl,name,brief,retailprice,id);
                        // Type "1" marks a goods row; the click listener forwards it as the type
                        // extra.
                        data.setType("1");
                        rows.add(data);

                        Message msg =Message.obtain();

                        msg.what = HOME;

                        // These HOME messages are queued before the showRows runnable and the
                        // handler runs them in order, so the dialog is dismissed before the new
                        // rows are swapped in.
                        HMhandler.sendMessage(msg);
                    }
                    showRows(rows);

                } catch (JSONException e) {
                    // A malformed response or a row missing a key ends up here; rows parsed so far
                    // are dropped because showRows is never reached.
                    e.printStackTrace();
                    Message msg =Message.obtain();
                    msg.what = 10;
                    HMhandler.sendMessage(msg);
                }
            }
        }).start();
    }

    // 在UI线程换入列表
    private void showRows(final ArrayList<SWData> rows) {
        // Runs on the handler's thread, the one that also drives the adapter, so the clear, addAll
        // and notify happen in one step there.
        HMhandler.post(new Runnable() {
            @Override
            public void run() {
                list.clear();
                list.addAll(rows);
                adaperHomeFragment.notifyDataSetChanged();
            }
        });
    }

    //视频数据

    private void LoadVideo(){

        // Same flow as LoadData, but against the video list. An empty array returns right after
        // sending code 10, so no empty showRows is posted, and rows are typed "VIDEO".
        new Thread(new Runnable() {
            @Override
            public void run() {
                String videoData = HttpUtils.requestHttp("http://203.0.113.10:8081/mygoods/viod");

                try {

                    JSONObject jsonObject = new JSONObject(videoData);

                    Logger.d(TAG,"run: "+jsonObject);
                    JSONArray json_Array = jsonObject.getJSONArray("data");

                    if (json_Array.length() < 1){

                        Message msg =Message.obtain();

                        msg.what = 10;

                        HMhandler.sendMessage(msg);

                        return;
                    }

                    final ArrayList<SWData> rows = new ArrayList<>();
                    for (int i=0; i<json_Array.length(); i++){

                        JSONObject json_list = json_Array.getJSONObject(i);
                        String picUrl = json_list.getString("picUrl");
                        String name = json_list.getString("name");  //提取name
                        String brief = json_list.getString("detail");   //提取brief
                        String retailprice = json_list.getString("retailPrice");
                        String id = json_list.getString("id");

                        SWData data = new SWData(picUrl,name,brief,retailprice,id);
                        data.setType("VIDEO");
                        rows.add(data);

                        Message msg =Message.obtain();

                        msg.what = HOME;

                        HMhandler.sendMessage(msg);
                    }
                    showRows(rows);

                } catch (JSONException e) {

                    Message msg =Message.obtain();
                    msg.what = 10;
                    HMhandler.sendMessage(msg);

                    e.printStackTrace();

                }



            }
        }).start();

    }

    /**
     * Wires up the grid, the adapter, the search box and the two feed buttons; it must run before
     * onResume, which uses list and adaperHomeFragment.
     */
    private void initView(View view) {

        Home_RecyView = view.findViewById(R.id.Home_RecyView);

        list = new ArrayList<>();

        adaperHomeFragment = new AdaperHomeFragment(getActivity(),list);

        /**
         *   GridLayoutManager 两列表格布局，纵向排列
         */

        GridLayoutManager manager = new GridLayoutManager(getActivity(),2);

        manager.setOrientation(RecyclerView.VERTICAL);

        Home_RecyView.setLayoutManager(manager);

        adaperHomeFragment.addRecycleItemListener(listener);

        Home_RecyView.setAdapter(adaperHomeFragment);

        /**
         *      搜索框搜索
         */
        search = view.findViewById(R.id.search);

        search.setSearchViewListener(this);

        search.setRequestFocsAndEjectInput(true);

        SP = view.findViewById(R.id.SP);

        SP.setOnClickListener(this);

        vodeo = view.findViewById(R.id.vodeo);

        vodeo.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.SP:

                // The field now points to this new dialog, so the handler's later dismiss acts on
                // it and not on an earlier one.
                m_pDialog = new ProgressDialog(context);    //这里每次打开加载等待就会把控件缓存的数据roload

                m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

                m_pDialog.setMessage("请稍等。。。");

                m_pDialog.setIndeterminate(false);

                m_pDialog.setCancelable(false);

                m_pDialog.show();

                // Clearing and notifying first empties the grid while the dialog is up, so the
                // previous feed is not shown under the new one.
                list.clear();

                adaperHomeFragment.notifyDataSetChanged();

                LoadData();

                break;

            case R.id.vodeo:

                m_pDialog = new ProgressDialog(context);

                m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

                m_pDialog.setMessage("请稍等。。。");

                m_pDialog.setIndeterminate(false);

                m_pDialog.setCancelable(false);

                m_pDialog.show();

                list.clear();

                adaperHomeFragment.notifyDataSetChanged();

                LoadVideo();

                break;

            default:
                break;
        }
    }

    //条目监听
    OnRecycleItemListener<Integer> listener = new OnRecycleItemListener<Integer>() {
        @Override
        public void OnRecycleItemClick(View v, Integer o, ArrayList<SWData> list) {
            // Only taps on the Home_SPTP_DJ image open details; o is the position in the list the
            // adapter passes in.
            if (v.getId() == R.id.Home_SPTP_DJ){

                /**
                 * 这里点击图片进入详情
                 */

                Intent intent = new Intent(context, SearchDetailsActivity.class);

                Bundle bundle = new Bundle();

                bundle.putString("id",list.get(o).getId());
                bundle.putString("type",list.get(o).getType());

                intent.putExtras(bundle);

                startActivity(intent);
            }

        }

        @Override
        public void LSOnRecycleItemClick(View v, Integer o, ArrayList<LSData> list) {}

        @Override
        public void GWCOnRecycleItemClick(View v, Integer o, ArrayList<GWCData> list) {}
    };

    //Banner 图片加载器
    public class MyImageLoader extends ImageLoader {
        /**
         * The application context keeps the image load from being tied to the lifecycle of the
         * context passed in.
         */
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            //Glide 加载图片简单用法
            Glide.with(context.getApplicationContext()).load(path).into(imageView);
        }

    }


    /**
     *
     * 下面为键盘，搜索框控件的监听事件
     *
     */

    @SuppressLint("ResourceAsColor")
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        // Only the first submission is handled: Old turns false, the text is sent as the key extra
        // and the box is cleared. Later calls return false, which leaves the editor action
        // unconsumed.
        if (Old){

            Old = false;

            Intent intent = new Intent();

            intent.setClass(context, SearchViewActivity.class);

            Bundle bundle = new Bundle();

            bundle.putString("key",search.getText().toString());

            intent.putExtras(bundle);

            startActivity(intent);

            search.setText("");

            return true;

        }else {

            return false;
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void search() {
        // The search callback only shows a placeholder toast.
        Toast.makeText(getActivity(),"搜索框,完善中!",Toast.LENGTH_SHORT).show();
    }


    /**
     *         处理软键盘的隐藏代码如下
     */
    private void hideKeyboard(View view) {
        // Needs the fragment to be attached, since getActivity() is dereferenced; the given view
        // supplies the window token.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
