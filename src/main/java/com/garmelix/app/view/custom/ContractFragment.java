/*
 * Shows a vertical list of contract entries fetched from the server and opens a detail screen when
 * an entry's button is tapped. onCreateView inflates the layout, then initview binds the adapter
 * to an empty list, and then fragmentChange fills that same list on a worker thread. When parsing
 * finishes, a message with what 16 goes to contracthandler, which tells the adapter to redraw on
 * the handler's thread. The click listener reads the tapped HTData's id from the list the adapter
 * passes in, and launches with context, which onAttach stores before onCreateView runs.
 */
package com.garmelix.app.view.custom;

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

import com.garmelix.app.Activity.FragMentONE.SearchDetailsActivity;
import com.garmelix.app.Moudle.net.HttpUtils;
import com.garmelix.app.Moudle.until.HTData;
import com.garmelix.app.Moudle.until.TXLData;
import com.garmelix.app.R;
import com.garmelix.app.jpush.Logger;
import com.garmelix.app.view.Adapter.ContractReycleAdapter;
import com.garmelix.app.view.Adapter.OnRecycleItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContractFragment extends Fragment {

    private static final String TAG = "ContractFragment";

    /**
     * Set in onAttach and used as the launch context for the detail Intent.
     */
    private  Context context;

    private  View view;     //这个fragment的布局

    private RecyclerView recyclerView;

    private ArrayList<HTData> list;

    private ContractReycleAdapter contractReycleAdapter;

    /**
     * Message code that fragmentChange sends and contracthandler matches; any other code is
     * ignored.
     */
    private final  int RECYVIEWADAPTER = 16;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the container argument is not used and the root
        // element's layout attributes are not applied.
        view = LayoutInflater.from(getContext()).inflate(R.layout.frament_ht,null);
        Log.d("gamefragment", "onCreateView");
        // initview must run before fragmentChange, because it creates list and the adapter that
        // the worker thread and contracthandler use.
        initview();
        fragmentChange();
        return view;
    }
    private void initview(){
        recyclerView = view.findViewById(R.id.HT_RecyView);

        // A fresh list is made on each onCreateView; fragmentChange appends to this field.
        list = new ArrayList<>();

        contractReycleAdapter = new ContractReycleAdapter(getActivity(),list);

        LinearLayoutManager manager = new LinearLayoutManager(getActivity());

        manager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(manager);

        contractReycleAdapter.addRecycleItemListener(listener);

        recyclerView.setAdapter(contractReycleAdapter);


    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }
    /**
     * Runs the request and parse off the main thread. If the response is not a JSON object with a
     * data array, or an entry lacks any of the five keys, the JSONException is printed and no
     * redraw message is sent, while entries added before the failing one stay in list.
     */
    private void fragmentChange(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                String stringData = HttpUtils.requestHttp("http://203.0.113.10:8081/contract/list");

                try {
                    JSONObject jsonObject = new JSONObject(stringData);

                    Logger.d(TAG,"fragmentChange "+jsonObject);
                    JSONArray jsonArray = jsonObject.getJSONArray("data");

                    for(int i=0;i<jsonArray.length();i++){

                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                        String id = jsonObject1.getString("id");
                        String name = jsonObject1.getString("name");
                        Log.d(TAG, "run: "+name);
                        String downloadUrl = jsonObject1.getString("downloadUrl");
                        String price = jsonObject1.getString("price");
                        String desc = jsonObject1.getString("descs");

                        // The id is set separately because this HTData constructor takes only the
                        // four display fields.
                        HTData htData = new HTData(name,downloadUrl,price,desc);
                        htData.setId(id);
                        list.add(htData);
                    }

                    Message msg = Message.obtain();

                    msg.what = RECYVIEWADAPTER;

                    // The redraw is requested once, after the whole array is parsed: with 5
                    // entries there are five adds and then a single notifyDataSetChanged.
                    contracthandler.sendMessage(msg);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

    /**
     * Created without a Looper argument, so it handles messages on the thread that constructs the
     * fragment.
     */
    @SuppressLint("HandlerLeak")
    Handler contracthandler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);

            if (msg.what == RECYVIEWADAPTER){

                contractReycleAdapter.notifyDataSetChanged();

            }
        }
    };

    //条目监听
    OnRecycleItem<Integer> listener = new OnRecycleItem<Integer>() {
        @Override
        public void TXLRecycleItemClick(View v, Integer o, ArrayList<TXLData> list) {}

        @Override
        public void ContractRecycleItemClick(View v, Integer o, ArrayList<HTData> list) {
            // Only taps on the HT_Adapter_QB view open details; o is the position in the list the
            // adapter passes in.
            if (v.getId() == R.id.HT_Adapter_QB ) {

                Log.d(TAG, "UntilData: " + list.get(o).getId());

                Intent intent = new Intent();

                intent.setClass(context,SearchDetailsActivity.class);

                Bundle bundle = new Bundle();

                bundle.putString("id",list.get(o).getId());
                // Contracts always send type "2", while the home grid sends the row's own type
                // ("1" or "VIDEO") to the same activity.
                bundle.putString("type","2");

                intent.putExtras(bundle);

                startActivity(intent);

            }

        }
    };

}
