/*
 * Hosts six consultation tabs in a ViewPager and a static Handler that starts a paid call or chat,
 * then watches the call on a timer. A TYPE message stores the type, phone and member values in
 * static fields, notifies the server through HWJpush, and starts a video call, voice call or chat
 * screen. onResume loads the login value into mobile and, when RongCallProxy.THREADPOOL is set,
 * schedules a monitor every 10 seconds. The monitor reads RongCallProxy flags: CONNECT reports the
 * order once, TIME counts ticks and hangs up after 180, and HANGUP resets the count and stops the
 * monitor. The static fields are shared by the handler, the monitor and whichever instance ran
 * onCreate last.
 */
package com.garmelix.app.Activity.Personal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.garmelix.app.Activity.ChatActivity.MyChatActivity;
import com.garmelix.app.Activity.MainActivity;
import com.garmelix.app.Moudle.net.HttpUtils;
import com.garmelix.app.Moudle.net.SharedPreUtil;
import com.garmelix.app.R;
import com.garmelix.app.jpush.Logger;
import com.garmelix.app.view.Adapter.FragmentAdapter;
import com.garmelix.app.view.custom.ProfessionalActivity;

import io.rong.callkit.RongCallKit;
import io.rong.callkit.RongCallProxy;
import io.rong.calllib.RongCallClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class ZYZXHomeActivity extends AppCompatActivity implements View.OnClickListener{
    private static final String TAG = "ZYZXHomeActivity";
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private List<String>titleList;
    private FragmentAdapter fragmentAdapter;
    private List<Fragment>fragmentList;
    private Button ZYRZ;
    private Button ZXQZ;
    /**
     * Set in onCreate to the newest instance; the static handler uses it to start calls, open the
     * chat screen and show the time-up dialog.
     */
    private   static Context context;
    private static String phone =null;
    private static String mobile =null;// 用户登录凭证
    private static String type =null;  // 通话方式  视频//语音//文字
    /**
     * Counts monitor ticks while RongCallProxy.TIME is true, one per 10-second period, so the
     * limit of 180 is passed on the 181st counted tick, about 30 minutes in.
     */
    private int time = 0;
    /**
     * Handle returned by scheduleAtFixedRate; onResume cancels it before rescheduling, and the
     * monitor cancels it itself on hang-up.
     */
    private static ScheduledFuture<?> monitor;// 通话监控, 同一时间只跑一个
    private static String member =null;//成交订单标识

    /**
     * For this handler, msg.obj must be a String[] of at least three entries: call type code,
     * callee phone and order member value.
     */
    public static final int TYPE=17;
    @SuppressLint("HandlerLeak")
    public static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TYPE: //通话类型 准备是否接通
                    // An array shorter than three entries throws here, and a null type throws on
                    // the equals checks below.
                    String[] Object = (String[]) msg.obj;
                    member=Object[2];
                    phone=Object[1];
                    type=Object[0];
                    Logger.d(TAG, Object[0]+"!="+Object[1]+"=="+member);
                    // The server is notified before the call starts, using the mobile value loaded
                    // in onResume; before any onResume has run, mobile is still null.
                    HWJpush(phone, type);
                    // Type codes are "1" video, "2" voice, "3" text chat; any other code only
                    // stores the fields and notifies the server.
                    if (type.equals("1")){ //视频通话
                        RongCallKit.startSingleCall(context, phone,RongCallKit.CallMediaType.CALL_MEDIA_TYPE_VIDEO);
                    }else if (type.equals("2")){//语音通话

                        RongCallKit.startSingleCall(context, phone,RongCallKit.CallMediaType.CALL_MEDIA_TYPE_AUDIO);
                    }else if (type.equals("3")){//文字咨询
                       Intent intent =new Intent();
                       intent.setClass(context,MyChatActivity.class);
                       Bundle bundle =new Bundle();
                       bundle.putString("phone",phone);
                       intent.putExtras(bundle);
                       context.startActivity(intent);
                    }
                    break;
                // Message 10 is sent by the monitor runnable once the counted time passes its
                // limit.
                case 10: //通话时间已到,提示用户
                    Log.d(TAG, "handleMessage: ");
                    // Showing a dialog on a finishing or destroyed activity's window would fail,
                    // so only the dialog is skipped; the monitor still hangs up the call.
                    if (((Activity) context).isFinishing() || ((Activity) context).isDestroyed()) {
                        break;//页面已关闭, 通话照常挂断
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("提示");
                    builder.setMessage("通话时间已到达");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.show();
                    break;
                // Any other message code throws, ending the handler's thread with an uncaught
                // exception.
                default:
                    throw new IllegalStateException("Unexpected value: " + msg.what);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_home_activity);
        // Must be set before the handler receives TYPE or 10, since both cases dereference
        // context.
        context = this;
        Logger.d(TAG, String.valueOf(RongCallProxy.CONNECT));
        Logger.d(TAG, String.valueOf(RongCallProxy.HANGUP));
        initview();
        FragmentContract();
    }
    private void initview() {
         tabLayout = findViewById(R.id.Personal_tab);
         viewPager = findViewById(R.id.Personal_viewpager);
        ZYRZ = findViewById(R.id.ZYRZ);
        ZXQZ = findViewById(R.id.ZXQZ);
        ZXQZ.setOnClickListener(this);
        ZYRZ.setOnClickListener(this);
    }

    private void FragmentContract() {
        // The number of tabs comes from the string array; indices 0 to 5 each get one fragment, in
        // index order, and any index above 5 gets none, leaving fewer fragments than titles.
        titleList= Arrays.asList(getResources().getStringArray(R.array.ZYTepy));
        fragmentList = new ArrayList<>();
        for (int i=0;i<titleList.size();i++){
            if(i==0) {
                LSHomeFragment lsHomeFragment = new LSHomeFragment();
                fragmentList.add(lsHomeFragment);
            }else if(i==2){
                SWHomefragment swHomefragment = new SWHomefragment();
                fragmentList.add(swHomefragment);
            }else if(i==1) {
                KJFragment kjFragment = new KJFragment();
                fragmentList.add(kjFragment);
            }else if(i==5){
                ZYZXHomeFragment zyzxHomeFragment = new ZYZXHomeFragment();
                fragmentList.add(zyzxHomeFragment);
            }else if(i==3){
                ZYYSFragment zyysFragment = new ZYYSFragment();
                fragmentList.add(zyysFragment);
            }else if(i==4){
                ZYDLSFragment zydlsFragment = new ZYDLSFragment();
                fragmentList.add(zydlsFragment);
            }
        }
        fragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), fragmentList, titleList);
        viewPager.setAdapter(fragmentAdapter);
        // Tab labels come from the adapter's page titles, so titleList and fragmentList must line
        // up index by index.
        tabLayout.setupWithViewPager(viewPager);

    }

    /**
     * Runs a GET on a new thread and logs the response's errmsg field. The query is built by plain
     * concatenation, so values go out unencoded, and a JSONException is only printed.
     */
    private static void HWJpush(String phone, String type) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = "http://203.0.113.10:8081/jpush/index?" + "mobile=" + mobile + "&phone=" + phone + "&type=" + type;
                    String data = HttpUtils.requestHttp(url);
                    Logger.d(TAG, "http://203.0.113.10:8081/jpush/index?"+"mobile=" + phone);
                    JSONObject jsonObject = new JSONObject(data);
                    Logger.d(TAG, jsonObject.getString("errmsg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Builds the monitor task run by MainActivity.executorService off the main thread. It talks to
     * the UI only through handler and shares state with the rest of the app through static flags
     * on RongCallProxy.
     */
    private Runnable ThreadPool() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                Logger.d(TAG,"run:再跑 ");
                if (RongCallProxy.CONNECT){
                    // The flag is cleared before the upload so later ticks do not report the same
                    // connection again.
                    RongCallProxy.CONNECT =false;
                    Logger.d(TAG,time+"ThreadPool接通上传到服务器,只上传一次");
                    // Builds a query such as "&mobile=A&phone=B&type=1&member=C", which ThreadCall
                    // appends after the "?" of its URL.
                    StringBuilder builder =new StringBuilder();
                    builder.append("&mobile=" + mobile);
                    builder.append("&phone=" + phone);
                    builder.append("&type=" + type);
                    builder.append("&member=" + member);
                    String data =new String(builder);
                    ThreadCall(data);
                }
                if (RongCallProxy.TIME){//判断时间是否已经超出
                    time++;
                    Logger.d(TAG,time+"M判断时间是否超出");
                    if (time>180){
                        Logger.d(TAG,time+"M当前时间");
                        // While TIME stays true and time is above 180, every later tick sends
                        // message 10 and hangs up again until HANGUP resets the count.
                        Message message = Message.obtain();
                        message.what = 10;
                        handler.sendMessage(message);
                        // The client or its session can be absent once the call has already ended,
                        // so both are checked before hangUpCall.
                        if (RongCallClient.getInstance() != null && RongCallClient.getInstance().getCallSession() != null) {
                            RongCallClient.getInstance().hangUpCall(RongCallClient.getInstance().getCallSession().getCallId());
                        }
                    }
                }
                if (RongCallProxy.HANGUP){//挂断动作,只执行一次,重置计时, 监控随通话结束
                    RongCallProxy.HANGUP =false;
                    time=0 ;
                    // cancel(false) lets the current run finish but stops later ticks; a new
                    // monitor starts only on a later onResume that finds THREADPOOL set.
                    monitor.cancel(false);
                    Logger.d(TAG,"ThreadPool挂断");
                }
            }
        };
        return runnable;
    }

    /**通话接通后上传订单信息*/
    private void ThreadCall( String date) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String URL = "http://203.0.113.10:8081/myorder/call?";
                    Logger.d(TAG, "ThreadCall: "+URL+date);
                    String jsonData = HttpUtils.requestHttp(URL+date);
                    JSONObject jsonObject = new JSONObject(jsonData);
                    Logger.d(TAG, "ThreadCall: " + jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.d(TAG, "onResume");
        // Reloaded on every resume, with "no" as the default when the stored key is absent.
        mobile = (String) SharedPreUtil.getParam(context, "loginData", "no");//获取信息
        if (RongCallProxy.THREADPOOL) {
            Logger.d(TAG, "executorService:开启 ");
            // THREADPOOL is cleared as it is consumed, so repeated resumes schedule only once per
            // time the flag is set.
            RongCallProxy.THREADPOOL = false;
            if (monitor != null) {
                monitor.cancel(false);
            }
            // First tick after 1 second, then every 10 seconds on the executor shared through
            // MainActivity.
            monitor = MainActivity.executorService.scheduleAtFixedRate(ThreadPool(), 1, 10, TimeUnit.SECONDS);
        }

    }
    @Override
    protected void onPause() {
        super.onPause();
        Logger.d(TAG, "onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.d(TAG, "onStop: ");
        // Only logs; the scheduled monitor keeps running after the activity stops.
        if (RongCallProxy.THREADPOOL){
            Logger.d(TAG, "executorService: 结束");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.d(TAG, "onDestroy");
    }

    @Override
    public void onClick(View v) {
        // Only the ZYRZ button has a case here; it opens ProfessionalActivity.
        switch (v.getId()){
            case R.id.ZYRZ:
                Intent intent =new Intent();
                intent.setClass(context, ProfessionalActivity.class);
                startActivity(intent);
                break;
        }
    }
}
