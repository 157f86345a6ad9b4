/*
 * Lets the logged-in user look up another account by mobile number and link it to their own as a
 * sub-account. A lookup can start from the search button or from tapping an entry in the
 * phone-contacts list. It runs on a worker thread, stores the found account's mobile, avatar and
 * type in fields, and signals the main-thread handler to show a result card. The add button then
 * sends the stored mobile with a type code derived from both account types. The contacts list is
 * reloaded on every resume and cleared on every pause, and all worker results reach the UI through
 * numbered handler messages.
 */
package com.garmelix.app.Activity.MeFragmentActivity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garmelix.app.Moudle.net.HttpUtils;
import com.garmelix.app.Moudle.net.SharedPreUtil;
import com.garmelix.app.Moudle.net.ToastClas;
import com.garmelix.app.Moudle.until.PhoneUtil;
import com.garmelix.app.Moudle.until.UntilData;
import com.garmelix.app.R;
import com.garmelix.app.jpush.Logger;
import com.garmelix.app.view.Adapter.RecycleAdapter.AdduserReyViewAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddUserActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "AddUserActivity";
    private EditText user;
    private Button search, add;
    private String usertype;
    private TextView name, Texttype;
    private ImageView image;
    /**
     * Filled by the lookup worker and read later by the handler and ADDThreadUser; TYPE_USER is
     * the type code sent when adding.
     */
    String avatar, type, mobile, TYPE_USER;
    private Context context;
    private RecyclerView RecyID;
    private ArrayList<UntilData> list;
    private AdduserReyViewAdapter reyViewAdapter;
    private String modle = null;
    private LinearLayout linear = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adduser_activity);
        context = this;
        // Own account type, defaulting to "5" when nothing is stored; "0" is treated as a company
        // account by the dialog and by the add logic.
        usertype = (String) SharedPreUtil.getParam(this, "Accountype", "5");
        // Stored loginData value, sent as the mobile parameter of the add request.
        modle = (String) SharedPreUtil.getParam(this, "loginData", "5");

        if (usertype.equals("0")) {
            Diaotk("您的账号类型为公司账号,可添加员工账户和客户账号");
        } else {
            Diaotk("您的账号类型为个人账号,可关联账号!");
        }
        initview();

    }

    private void initview() {
        search = findViewById(R.id.search);
        add = findViewById(R.id.add);
        add.setOnClickListener(this);
        search.setOnClickListener(this);
        user = findViewById(R.id.user);
        linear = findViewById(R.id.linear);
        // The result card stays hidden until a lookup succeeds.
        linear.setVisibility(View.GONE);
        name = findViewById(R.id.name);
        Texttype = findViewById(R.id.Texttype);
        image = findViewById(R.id.image);

        RecyID = findViewById(R.id.RecyID);
        list = new ArrayList<>();
        reyViewAdapter = new AdduserReyViewAdapter(context, list);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);    //设置纵向显示.
        RecyID.setLayoutManager(manager);
        RecyID.setAdapter(reyViewAdapter);   //*********************设置适配器
        reyViewAdapter.OnClik(onRecycleItemEvent);
    }

    /**
     * Tapping a contact row looks up that contact's mobile with all spaces removed, for example
     * "12 34 56" becomes "123456".
     */
    AdduserReyViewAdapter.OnRecycleItemEvent<Integer> onRecycleItemEvent = new AdduserReyViewAdapter.OnRecycleItemEvent<Integer>() {
        @Override
        public void UntilData(View v, Integer o, List<UntilData> list) {
            if (v.getId() == R.id.Linyout) {
                String MobID = list.get(o).getMobile();
                ThreadData(MobID.replaceAll(" ", ""));

            }
        }
    };


    /**
     * Shows a dialog the user cannot cancel; the confirm button's empty listener leaves closing to
     * the dialog's default dismissal.
     */
    private void Diaotk(String contant) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage(contant);
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.add:
                ADDThreadUser();
                break;

            case R.id.search:
                //进行查询用户操作
                linear.setVisibility(View.GONE);
                // EditText.length() counts characters, so a single character is rejected the same
                // as empty input; for example "5" shows the toast.
                if (user.length() > 1) {
                    ThreadData(user.getText().toString());
                } else {
                    ToastClas.Center(this, "搜索账号不能为空");
                }
                break;
        }

    }


    /**
     * Looks up Mob and reports through the handler: what 10 carries the nickname when found, and
     * what 14 carries a message text when nothing is found or parsing fails.
     */
    private void ThreadData(final String Mob) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Mob is URI-encoded, so spaces or symbols reach the server as part of a single
                // parameter value.
                String jsonData = HttpUtils.requestHttp("http://203.0.113.10:8081/user/findid?mobile=" + Uri.encode(Mob));

                try {
                    JSONObject object = new JSONObject(jsonData);
                    String data = object.getString("data");

                    // The data field is read as a string, and only one longer than 6 characters is
                    // parsed as an account object. Short values such as "{}" count as not found.
                    if (data.length() > 6) {
                        JSONObject json = new JSONObject(data);
                        Logger.d(TAG, "run: " + json);

                        // These fields are written before sendMessage, so the handler sees them
                        // when it handles what 10.
                        mobile = json.getString("mobile");
                        avatar = json.getString("avatar");
                        type = json.getString("accountype");
                        String username = json.getString("nickname");

                        Message message = Message.obtain();
                        message.what = 10;
                        message.obj = username;
                        handler.sendMessage(message);
                    } else {
                        Message message = Message.obtain();
                        message.what = 14;
                        message.obj = "查无此账号!";
                        handler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Message message = Message.obtain();
                    message.what = 14;
                    message.obj = "查询失败,请稍后再试!";
                    handler.sendMessage(message);
                }
            }
        }).start();
    }


    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message codes: 10 lookup found, 11 status string, 12 add result, 13 contacts list,
            // 14 plain toast text.
            switch (msg.what) {
                case 14:
                    String finds = (String) msg.obj;
                    ToastClas.Center(context, finds);
                    break;
                case 10:
                    String username = (String) msg.obj;
                    linear.setVisibility(View.VISIBLE);
                    Glide.with(context).load(avatar).error(R.drawable.sbtp).into(image);
                    name.setText(username);
                    // Account type "0" is labelled as a company account and any other value as
                    // personal.
                    if (type.equals("0")) {
                        Texttype.setText("企业账户");
                    } else {
                        Texttype.setText("个人账号");
                    }

                    break;
                case 11:
                    String msgdata = (String) msg.obj;
                    // Compared ignoring case: "error" means the account types differ, and anything
                    // else means the user does not exist.
                    if (msgdata.equalsIgnoreCase("error")) {
                        //类型不一致
                        ToastClas.Center(context, "账号类型不一致!");
                    } else {
                        //未查询到用户
                        ToastClas.Center(context, "此用户不存在!");
                    }

                    break;

                case 12:
                    String addmsg = (String) msg.obj;
                    // Only "success", in any case, counts as added and hides the card; any other
                    // errmsg shows the failure toast.
                    if (addmsg.equalsIgnoreCase("success")) {
                        ToastClas.Center(context, "添加成功");
                        linear.setVisibility(View.GONE);
                    } else {
                        ToastClas.Center(context, "添加失败");
                    }
                    break;
                case 13:
                    // Copies only name and mobile from each contact into new items appended to the
                    // shared list, then refreshes the adapter.
                    ArrayList<UntilData> dataList = (ArrayList<UntilData>) msg.obj;
                    for (int i = 0; i < dataList.size(); i++) {
                        UntilData untilData = new UntilData();
                        untilData.setName(dataList.get(i).getName());
                        untilData.setMobile(dataList.get(i).getMobile());
                        list.add(untilData);
                    }
                    reyViewAdapter.notifyDataSetChanged();
                    break;
            }

        }
    };

    /**
     * Expects a prior successful lookup to have set type and mobile.
     */
    private void ADDThreadUser() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Type code mapping: own "0" with found "0" gives "1", own "0" with found "1"
                // gives "2", and anything else gives "3". For example, own "1" with any found type
                // sends "3".
                if (usertype.equals("0") && type.equals("0")) {
                    //添加企业账号
                    TYPE_USER = "1";
                } else if (usertype.equals("0") && type.equals("1")) {
                    //添加个人账号
                    TYPE_USER = "2";
                } else {
                    //添加客户账号
                    TYPE_USER = "3";
                }


                // Sends the stored own value, the found mobile and the code. The parsed errmsg
                // goes to the handler as what 12, while a parse failure sends nothing.
                String jsonData = HttpUtils.requestHttp("http://203.0.113.10:8081/user/subaccount?mobile=" + modle + "&phone=" + mobile + "&type=" + TYPE_USER);
                Log.d(TAG, "ADDThreadUser: " + jsonData);
                try {
                    JSONObject object = new JSONObject(jsonData);
                    String errmsg = object.getString("errmsg");
                    Log.d(TAG, "ADDThreadUser: " + errmsg);
                    Message message = Message.obtain();
                    message.what = 12;
                    message.obj = errmsg;
                    handler.sendMessage(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }


    /**
     * Reads contacts through PhoneUtil on a worker thread and passes the resulting list to the
     * handler as what 13.
     */
    private void PhoneTXLAddUser() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                PhoneUtil phoneUtil = new PhoneUtil(context);
                Message message = Message.obtain();
                message.obj = phoneUtil.getPhone();
                message.what = 13;
                handler.sendMessage(message);
            }
        }).start();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume pairs with the clear in onPause, so the contacts are not
        // appended twice across a pause and resume.
        PhoneTXLAddUser();
    }

    @Override
    protected void onPause() {
        super.onPause();
        list.clear();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued messages so none touch the views after destruction.
        handler.removeCallbacksAndMessages(null);
    }
}
