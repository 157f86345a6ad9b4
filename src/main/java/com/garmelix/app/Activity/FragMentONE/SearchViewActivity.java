/*
 * Runs a keyword search against the server and lists the matching items. The first search uses the
 * term passed in the launching intent under "key", and a new one runs whenever the user submits
 * the search box. Each search runs on a new worker thread that parses the JSON "data" array into
 * UntilData rows and hands them to the main-thread handler. The handler swaps the rows into the
 * list the adapter shows and switches between the result list and the no-results text. Tapping a
 * row's name opens SearchDetailsActivity with that row's id and type.
 */
package com.garmelix.app.Activity.FragMentONE;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garmelix.app.Activity.ContractActivity;
import com.garmelix.app.Moudle.net.HttpUtils;
import com.garmelix.app.Moudle.net.ToastClas;
import com.garmelix.app.Moudle.until.UntilData;
import com.garmelix.app.R;
import com.garmelix.app.view.Adapter.RecycleAdapter.AdapterReySearchView;
import com.garmelix.app.view.custom.HomeFragmentOld;
import com.garmelix.app.view.custom.SearchView;
import com.garmelix.app.view.custom.homepage.HomeFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchViewActivity extends AppCompatActivity implements SearchView.SearchViewListener {
    private static final String TAG = "SearchViewActivity";
    /**
     * Initial search term from the intent; it is shown in the search box and searched once in
     * initview.
     */
    private String KEY = null;
    private SearchView searchView;
    TextView TextNR;
    private RecyclerView recyclerView;
    /**
     * The same list object the adapter displays; its contents are replaced in place rather than by
     * assigning a new list, so the adapter keeps seeing the updates.
     */
    private ArrayList<UntilData> list;
    private AdapterReySearchView adapterReySearchView;
    /**
     * Message code for search outcomes; obj is true when rows were found and false for an empty
     * result.
     */
    private final int ADAPTER = 16;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.searchview_activity);
        HomeFragment.Old = true;
        HomeFragmentOld.Old = true;
        ContractActivity.Old = true;
        KEY = getIntent().getStringExtra("key");
        Log.d(TAG, "onCreate: " + KEY);
        initview();
    }

    private void initview() {
        TextNR = findViewById(R.id.TextNR);
        searchView = findViewById(R.id.search);
        searchView.setSearchViewListener(this);
        searchView.setRequestFocsAndEjectInput(true);
        searchView.setText(KEY);

        recyclerView = findViewById(R.id.SearchId);
        list = new ArrayList<>();

        adapterReySearchView = new AdapterReySearchView(this, list);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);    //设置纵向显示.
        recyclerView.setLayoutManager(manager);
        adapterReySearchView.addRecycleItemListener(itemListener);
        recyclerView.setAdapter(adapterReySearchView);   //*********************设置适配器

        // Runs the first search immediately with the incoming term, so results appear without the
        // user submitting anything.
        DataThread(KEY);
    }


    /**
     * Fetches and parses results for name off the main thread, with name appended to the query
     * string as given. On a JSONException nothing is sent to the handler, so the views keep their
     * previous state.
     */
    private void DataThread(final String name) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                String jsonData = HttpUtils.requestHttp("http://203.0.113.10:8081/mygoods/chado?name=" + name);
                try {
                    JSONObject object = new JSONObject(jsonData);
                    JSONArray array = object.getJSONArray("data");
                    if (array.length() > 0) {
                        // Rows are collected in a local list first so the shared list is not
                        // touched from the worker thread.
                        final ArrayList<UntilData> rows = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject json_news = array.getJSONObject(i);
                            String name = json_news.getString("name");
                            String id = json_news.getString("id");
                            String type = json_news.getString("type");
                            UntilData untilData = new UntilData();
                            untilData.setName(name);
                            untilData.setId(id);
                            untilData.setType(type);
                            rows.add(untilData);
                        }
                        // The swap is posted before the ADAPTER message is sent, and both go to
                        // the same handler queue in that order. The list therefore already holds
                        // the new rows when handleMessage calls notifyDataSetChanged.
                        handler.post(new Runnable() {// 在UI线程换入列表
                            @Override
                            public void run() {
                                list.clear();
                                list.addAll(rows);
                            }
                        });
                        Message message = Message.obtain();
                        message.what = ADAPTER;
                        message.obj = true;
                        handler.sendMessage(message);

                    } else {
                        // Empty result: only visibility is switched and the list is not cleared
                        // here, so the hidden RecyclerView keeps whatever it held.
                        Message message = Message.obtain();
                        message.what = ADAPTER;
                        message.obj = false;
                        handler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == ADAPTER) {
                // true hides the no-results text, shows the list and refreshes it; false does the
                // reverse without refreshing.
                if ((boolean) msg.obj) {
                    TextNR.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    adapterReySearchView.notifyDataSetChanged();
                } else {
                    TextNR.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            }

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending list swaps and ADAPTER messages so none reach the views after destruction.
        handler.removeCallbacksAndMessages(null);
        list.clear();
    }


    // 监听点击事件,调接口
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        // Empty input shows a toast instead of searching; any non-empty text, for example a single
        // space, starts a new search.
        if (v.getText().toString().length() > 0) {
            if (list.size() > 0) {
                // Existing rows are cleared before the new request, but the adapter is not
                // notified until the result message arrives.
                list.clear();
            }
            DataThread(v.getText().toString());
        } else {
            ToastClas.Center(this, "请输入内容!");
        }

        Log.d(TAG, "onEditorAction: ");

        // The keyboard is hidden in both branches.
        hideKeyboard(v);
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        Log.d(TAG, "beforeTextChanged: ");
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Log.d(TAG, "onTextChanged: ");
    }

    @Override
    public void afterTextChanged(Editable s) {
        Log.d(TAG, "afterTextChanged: ");
    }

    /**
     * This callback only shows a toast; searching is driven by onEditorAction.
     */
    @Override
    public void search() {
        Toast.makeText(this, "搜索框,完善中!", Toast.LENGTH_SHORT).show();
    }

    //  隐藏键盘
    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * The adapter passes the tapped view, the row position o and its list. Only taps on the Name
     * view open details, using o as the index into that list.
     */
    AdapterReySearchView.OnRecycleItemEvent<Integer> itemListener = new AdapterReySearchView.OnRecycleItemEvent<Integer>() {
        @Override
        public void UntilData(View v, Integer o, ArrayList<UntilData> list) {
            if (v.getId() == R.id.Name) {
                Intent intent = new Intent();
                intent.setClass(SearchViewActivity.this, SearchDetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("id", list.get(o).getId());
                bundle.putString("type", list.get(o).getType());
                intent.putExtras(bundle);
                startActivity(intent);
            }

        }
    };
}
