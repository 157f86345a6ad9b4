/*
 * Shows a two-party chat between the logged-in account and the contact passed in the launching
 * intent, and keeps it in step with the chat server. History is fetched on a background thread and
 * parsed into Msg rows, which are handed to the main-thread handler. The handler swaps those rows
 * into the list the adapter wraps. Sending posts the text, and on a success reply the handler
 * clears the list and reloads the whole history. While the screen is visible, a scheduled task
 * triggers the same reload; onResume starts it and onStop cancels it.
 */
package com.garmelix.app.Activity.ChatActivity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.garmelix.app.Moudle.net.HttpUtils;
import com.garmelix.app.Moudle.net.SharedPreUtil;
import com.garmelix.app.Moudle.net.ToastClas;
import com.garmelix.app.Moudle.until.Msg;
import com.garmelix.app.Moudle.until.NetUtils;
import com.garmelix.app.R;
import com.garmelix.app.jpush.Logger;
import com.garmelix.app.view.Adapter.RecycleAdapter.MsgAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyChatActivity extends BaseActivity {
    private static final String TAG = "MyChatActivity";
    /**
     * This is the same list instance the adapter was built with, so it is only changed in place
     * (clear/addAll) on the main thread, followed by an adapter notify.
     */
    private List<Msg> msgList = new ArrayList<>();
    private EditText inputText;
    private Button send;
    private RecyclerView recyclerView;
    private TextView textView;
    private MsgAdapter adapter;
    /**
     * phone is the contact's number from the intent, Name is the contact's display name, and
     * mobile is the logged-in account from shared preferences. name is not read here.
     */
    private String phone, Name, name, mobile;
    private int type;
    /**
     * These are handler message codes: NOTIFl carries freshly parsed rows, SETXX follows a
     * successful send, and REFRESH comes from the periodic timer.
     */
    private final int NOTIFl = 16;
    private final int SETXX = 17;

    private final int REFRESH = 18;

    /**
     * Single worker thread whose only job is posting REFRESH messages; it never touches views.
     */
    private ScheduledExecutorService executorService = Executors.newScheduledThreadPool(1);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mychat);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        phone = bundle.getString("phone");
        Name = bundle.getString("NAME");
        Log.d(TAG, "onCreate: " + phone + "===" + Name);
        // Falls back to "我" when no login data is stored, and that value is then sent as the
        // mobile query parameter.
        mobile = (String) SharedPreUtil.getParam(this, "loginData", "我");
        Logger.d(TAG, "onCreate: " + mobile);
        send = findViewById(R.id.send);
        inputText = findViewById(R.id.input_text);
        // Caps typed messages at 100 characters.
        InputFilter[] filters = {new InputFilter.LengthFilter(100)};
        inputText.setFilters(filters);
        recyclerView = findViewById(R.id.recycler_view);
        textView = findViewById(R.id.textiphone);
        textView.setText(Name);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MsgAdapter(msgList);
        recyclerView.setAdapter(adapter);
        // Initial history load; later loads are triggered by a successful send and by the timer.
        TheredData();
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = inputText.getText().toString();
                // Only an exact empty string is rejected, so whitespace-only text is still sent.
                // The box is cleared before the request starts.
                if (!("").equals(content)) {
                    inputText.setText("");
                    AddData(content);
                } else {
                    ToastClas.Center(MyChatActivity.this, "不能发送空内容!");
                }
            }
        });
    }

    /**
     * 刷新数据
     */
    private Runnable RefreshData() {
        // Runs on the executor thread, so it only posts REFRESH and leaves list and view work to
        // the main-thread handler.
        return new Runnable() {
            @Override
            public void run() {
                Message message = Message.obtain();
                message.what = REFRESH;
                handler.sendMessage(message);
            }
        };
    }

    @Override
    public void reConnect() {
        super.reConnect();
        Logger.i(TAG, "------MyChatActivity/" + "NetUtils.isConnected(mContext)=" + NetUtils.isConnected(mContext));
    }

    private void AddData(final String text) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only the message text is URL-encoded; mobile and phone are appended as they are.
                String data = HttpUtils.requestHttp("http://203.0.113.10:8081/chatmaster/add?" + "mobile=" + mobile
                        + "&" + "phone=" + phone
                        + "&" + "content=" + Uri.encode(text));
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    Log.d(TAG, "AddData: " + jsonObject);
                    String result = jsonObject.getString("errmsg");
                    // Any other errmsg leaves the screen unchanged. Even on success, the sent text
                    // appears only once the reload returns it from the server.
                    if (result.equals("success")) {
                        try {
                            // Waits one second on this worker thread, not the main thread, before
                            // asking for a reload.
                            Thread.sleep(1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Message message = Message.obtain();
                        message.what = SETXX;
                        handler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 申请所有消息数据
     */

    private void TheredData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String data = HttpUtils.requestHttp("http://203.0.113.10:8081/chatmaster/find?" + "mobile=" + mobile
                        + "&" + "phone=" + phone);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    Logger.d(TAG, "TheredData: " + jsonObject);
                    JSONArray array = jsonObject.getJSONArray("data");
                    // Built on the worker thread and passed whole through the message, so msgList
                    // is only modified on the main thread.
                    final List<Msg> rows = new ArrayList<>();// 在UI线程换入列表
                    if (array.length() >= 1) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject json = array.getJSONObject(i);
                            // A type of "1" marks rows sent by this account. For example,
                            // [{"type":"1","content":"hi"},{"type":"2","content":"ok"}] yields
                            // Msg("hi",1,"我") then Msg("ok",0,Name); any value other than 1 counts
                            // as the contact.
                            int type = Integer.valueOf(json.getString("type"));
                            String content = json.getString("content");
                            Msg msg;
                            if (type == 1) {
                                msg = new Msg(content, 1, "我");
                                rows.add(msg);
                            } else {
                                msg = new Msg(content, 0, Name);
                                rows.add(msg);
                            }

                        }
                    }
                    // Sent even when the array is empty, so an empty history clears the list.
                    Message ms = Message.obtain();
                    ms.what = NOTIFl;
                    ms.obj = rows;
                    handler.sendMessage(ms);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case NOTIFl:
                    // Replaces the whole list rather than appending, so repeated reloads do not
                    // duplicate rows; it then scrolls to the newest row.
                    msgList.clear();
                    msgList.addAll((List<Msg>) msg.obj);
                    adapter.notifyDataSetChanged();
                    recyclerView.scrollToPosition(msgList.size() - 1);
                    break;
                case SETXX:
                    Log.d(TAG, "handleMessage: ");
                    // SETXX and REFRESH run the same steps. Clearing first leaves the list empty
                    // until the NOTIFl from the reload arrives, and change animations are switched
                    // off for these updates.
                    if (msgList.size() > 0) {
                        msgList.clear();
                        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
                        adapter.notifyDataSetChanged();
                    }
                    TheredData();
                    break;
                case REFRESH:
                    if (msgList.size() > 0) {
                        Logger.d(TAG, "handleMessage: 18");
                        msgList.clear();
                        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
                        adapter.notifyDataSetChanged();
                    }
                    TheredData();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        Logger.d(TAG, "onResume: ");
        // the executor is shut down in onStop, so a returning activity needs a fresh one
        if (executorService.isShutdown()) {
            executorService = Executors.newScheduledThreadPool(1);
        }
        // Each call schedules a task whose first tick is 3 s after resume and then every 10 s; the
        // executor is shut down only in onStop.
        executorService.scheduleAtFixedRate(RefreshData(), 3, 10, TimeUnit.SECONDS);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.d(TAG, "onPause: ");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.d(TAG, "onStop: ");
        // Cancels the periodic task. Reloads already running on their own threads are not
        // affected.
        executorService.shutdownNow();
    }

    @Override
    protected void onDestroy() {
        Logger.d(TAG, "onDestroy: ");
        super.onDestroy();
        // Drops queued messages so pending reload results or refresh requests are not handled
        // after the activity is gone.
        handler.removeCallbacksAndMessages(null);
    }
}
