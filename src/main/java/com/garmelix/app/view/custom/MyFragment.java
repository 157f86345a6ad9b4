/*
 * Builds the account ("我的") screen. onCreateView inflates the layout, initview binds the views and
 * sends their clicks to this fragment's onClick, and the stored account type picks the label
 * texts. Each onResume calls Findid, which fetches the profile for the stored mobile on a
 * background thread and posts the raw JSON as message 11 to handler, which then sets the nickname
 * and avatar on the main thread. onClick opens feature screens, dials a fixed number, or shows
 * confirm dialogs; confirming sign-out clears the stored login keys and returns to the login
 * screen.
 */
package com.garmelix.app.view.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.garmelix.app.Activity.Loggin;
import com.garmelix.app.Activity.MainActivity;
import com.garmelix.app.Activity.MeFragmentActivity.AddUserActivity;
import com.garmelix.app.Activity.MeFragmentActivity.InvitationActivity;
import com.garmelix.app.Activity.MeFragmentActivity.LeaveAvtivity;
import com.garmelix.app.Activity.MeFragmentActivity.MyDetailsActivity;
import com.garmelix.app.Activity.MeFragmentActivity.WorkActivity;
import com.garmelix.app.Moudle.net.HttpUtils;
import com.garmelix.app.Moudle.net.SharedPreUtil;
import com.garmelix.app.Moudle.net.ToastClas;
import com.garmelix.app.R;
import com.garmelix.app.jpush.Logger;
import com.garmelix.app.view.custom.homepage.MemberActivity;

import io.rong.calllib.RongCallClient;

import okhttp3.HttpUrl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能: “我的”模块
 */
public class MyFragment extends Fragment implements View.OnClickListener
{
    private static final String TAG = "MyFragment";
    private View view1=null;
    private TextView wdtw,wdkc,wykd,dz,signout,username,zj,usertype,Telephone;
    private String GRAndGSUser;
    private ScrollView Scroll;
    private ImageView my_head,vip;
    private Button sjhy;
    /**
     * Set in onAttach and used for Glide, intents and dialogs, so every use here relies on
     * onAttach having run first.
     */
    private Context context;
    /**
     * Sent as the "type" extra when LeaveAvtivity is opened.
     */
    private String ZCUser;
    private LinearLayout LinYQM;
    private TextView qb;
    private String Username;
    /**
     * Read from the "loginData" key in onCreateView, defaulting to "error"; Findid sends it as the
     * mobile query parameter.
     */
    private String mobile;
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler()
    {
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            switch (msg.what){
                case 10:
                    try
                    {
                        // A reply whose "errmsg" key is missing throws JSONException, which is
                        // caught and printed; the "success" check ignores case.
                        String data =(String) msg.obj;
                        JSONObject jsonObject = new JSONObject(data);
                        String reason = jsonObject.getString("errmsg");
                        if (reason.equalsIgnoreCase("success")){
                        }
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    break;
                case 11:
                    try
                    {
                        // msg.obj is the response body from Findid. "data" is read with getString
                        // and parsed again, which works both when it is a nested object (getString
                        // returns its JSON text) and when it is a string holding JSON.
                        String data =(String) msg.obj;
                        JSONObject jsonObject = new JSONObject(data);
                        JSONObject jsonObject1 = new JSONObject(jsonObject.getString("data"));
                        Username=jsonObject1.getString("nickname");
                        username.setText(Username);
                        String avatar=jsonObject1.getString("avatar");
                        // If the avatar URL fails to load, Glide shows R.drawable.head instead.
                        Glide.with(context)
                                    .load(avatar)                      //图片地址
                                    .error(R.drawable.head).into(my_head);
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keeps the host context for the click handlers, Glide and the handler.
        this.context = context;
    }
    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent means the root element's layout parameters are not resolved
        // against container.
        view1 = LayoutInflater.from(getContext()).inflate(R.layout.fragment_my, null);
        // Read here, before onResume, so Findid already has the number when it first runs.
        mobile = (String) SharedPreUtil.getParam(context, "loginData", "error");
        initview();
        // initview hides the scroll view, and it is shown again right after binding finishes.
        Scroll.setVisibility(View.VISIBLE);
        // The default is "2". "0" labels the account as a company account; "1" labels it personal
        // and renames the dz entry to 关联账号. Any other value, the default included, keeps the
        // layout's own texts.
        GRAndGSUser =(String) SharedPreUtil.getParam(getActivity(),"Accountype","2");
        Logger.d(TAG, "GRAndGSUser: "+GRAndGSUser);
        if (GRAndGSUser.equals("0")){
            usertype.setText("公司账号");
        }else if (GRAndGSUser.equals("1")){
            usertype.setText("个人账号");
            dz.setText("关联账号");
        }

        return view1;
    }

    private void initview()
    {
        LinYQM = view1.findViewById(R.id.LinYQM);
        LinYQM.setOnClickListener(this);
        usertype=view1.findViewById(R.id.usertype);
        Telephone=view1.findViewById(R.id.Telephone);
        Telephone.setOnClickListener(this);
        Scroll = view1.findViewById(R.id.Scroll);
        Scroll.setVisibility(View.INVISIBLE);
        username = view1.findViewById(R.id.username);
        my_head = view1.findViewById(R.id.my_head);
        my_head.setOnClickListener(this);
        qb = view1.findViewById(R.id.qianbao);
        qb.setOnClickListener(this);
        wdtw = view1.findViewById(R.id.wdtw);
        wdtw.setOnClickListener(this);
        wdkc = view1.findViewById(R.id.wdkc);
        wdkc.setOnClickListener(this);
        dz = view1.findViewById(R.id.dz);
        dz.setOnClickListener(this);
        zj = view1.findViewById(R.id.zj);
        zj.setOnClickListener(this);
        wykd = view1.findViewById(R.id.wykd);
        wykd.setOnClickListener(this);
        signout = view1.findViewById(R.id.tczh);
        signout.setOnClickListener(this);
        sjhy = view1.findViewById(R.id.sjhy);
        sjhy.setOnClickListener(this);
        vip = view1.findViewById(R.id.vip);
        // SharedPreUtil.MEMBER is a static flag; the vip badge is loaded only when it is true,
        // otherwise the layout's image stays.
        if(SharedPreUtil.MEMBER) {
            Glide.with(context).load(R.drawable.vip).into(vip);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d(TAG, "onResume");
        // Runs on every resume, so the nickname and avatar are fetched again each time the
        // fragment returns to the foreground.
        Findid();
    }
    @Override
    public void onClick(View view) {
            switch (view.getId()){
                case R.id.my_head:
                    startActivity(new Intent(context, MyDetailsActivity.class));
                    break;
                case R.id.wdtw:
                    Intent intent=new Intent();
                    intent.setClass(context, LeaveAvtivity.class);
                    Bundle bundle=new Bundle();
                    bundle.putString("type",ZCUser);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                case R.id.wdkc:
                    Intent intent3=new Intent();
                    intent3.setClass(context, ProfessionalActivity.class);
                    startActivity(intent3);
                    break;
                case R.id.qianbao:
                    Intent intent0=new Intent();
                    intent0.setClass(context, WorkActivity.class);
                    startActivity(intent0);
                    break;
                case R.id.dz:
                    Intent intent2=new Intent();
                    intent2.setClass(context, AddUserActivity.class);
                    startActivity(intent2);
                    break;
                case R.id.wykd:
                    // The positive button only shows a toast; the negative button does nothing
                    // beyond the dialog's default dismissal.
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("提示");
                    builder.setMessage("是否打开定位,打开后将获取你的位置信息!");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ToastClas.Center(context,"您的请求已经上传!");
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.show();
                    break;
                case R.id.tczh:
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
                    builder1.setTitle("提示");
                    builder1.setMessage("是否确认退出当前账号");
                    builder1.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Sign-out order: mark the user logged out and remove loginData,
                            // Nickname and Accountype. The next onCreateView therefore falls back
                            // to "error" and "2". Then stop MainActivity's shared executor, hang
                            // up any call, open Loggin, and finish the host activity so Back
                            // cannot return here.
                            SharedPreUtil.setParam(getContext(),"isLogin",false);
                            SharedPreUtil.removeParam(getContext(),"loginData");
                            SharedPreUtil.removeParam(getContext(),"Nickname");
                            SharedPreUtil.removeParam(getContext(),"Accountype");
                            // shutdownNow interrupts running tasks on the shared executor and
                            // rejects new submissions from then on.
                            MainActivity.executorService.shutdownNow();
                            // Hangs up only when both the client instance and a current session
                            // exist; otherwise the call step is skipped.
                            if (RongCallClient.getInstance() != null && RongCallClient.getInstance().getCallSession() != null)
                            {
                                RongCallClient.getInstance().hangUpCall(RongCallClient.getInstance().getCallSession().getCallId());
                            }
                            Intent intent1 = new Intent();
                            intent1.setClass(context, Loggin.class);
                            startActivity(intent1);
                            // getActivity() is dereferenced directly, so this relies on the
                            // fragment still being attached when the button is pressed.
                            getActivity().finish();
                        }
                    });
                    builder1.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder1.show();
                    break;
                case R.id.Telephone:
                    // ACTION_DIAL only opens the dialer with the number filled in; the user must
                    // place the call.
                    Intent intent1 = new Intent(Intent.ACTION_DIAL);
                    Uri data1 = Uri.parse("tel:" + "4000000000");
                    intent1.setData(data1);
                    startActivity(intent1);
                    break;
                case R.id.sjhy:
                    startActivity(new Intent(context, MemberActivity.class));
                    break;
                case R.id.LinYQM:
                    startActivity(new Intent(context, InvitationActivity.class));
                    break;
                default:
                    break;
            }
    }

    /**
     *  按手机号获取用户昵称与头像
     */
    private void Findid(){
        new Thread() {
            @Override
            public void run()
            {
                super.run();
                // addQueryParameter percent-encodes the mobile value. After sign-out, or before
                // login, that value is "error" and is still sent as-is.
                HttpUrl apiUrl = HttpUrl.parse("http://203.0.113.10:8081/user/findid").newBuilder()
                        .addQueryParameter("mobile", mobile)
                        .build();
                // Runs on this worker thread, keeping network I/O off the main thread; the result
                // is forwarded unchanged as the message object.
                String data = HttpUtils.requestHttp(apiUrl.toString());
                // Message.obtain takes a message from the global pool instead of allocating a new
                // one.
                Message message = Message.obtain();
                message.what = 11;
                message.obj = data;
                handler.sendMessage(message);
            }
        }.start();
    }
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Passing null removes every message and callback queued on this handler at this moment,
        // so queued profile replies are not applied to a destroyed fragment.
        handler.removeCallbacksAndMessages(null);
    }
}
