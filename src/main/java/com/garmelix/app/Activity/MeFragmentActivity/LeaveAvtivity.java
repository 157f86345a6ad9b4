/*
 * Collects a leave request (start date and time, end date and time, reason) and sends it to the
 * server. Each date or time field opens a picker dialog that writes a zero-padded string back into
 * the tapped TextView. On submit, `onClick` checks the field lengths, URL-encodes them into a
 * query string and passes it to `ThreadLeave`. `ThreadLeave` runs a blocking HTTP GET on a new
 * thread, reads `errmsg` from the JSON reply and posts it to `handler` as message 10. Because
 * `handler` is created on the main thread, the toast and the `finish()` on success run on the UI
 * thread.
 */
package com.garmelix.app.Activity.MeFragmentActivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.garmelix.app.Moudle.net.HttpUtils;
import com.garmelix.app.Moudle.net.SharedPreUtil;
import com.garmelix.app.Moudle.net.ToastClas;
import com.garmelix.app.R;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LeaveAvtivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "LeaveAvtivity";

    private Context context;

    /**
     * Read in `onCreate` from shared preferences key "loginData", falling back to "1", and sent as
     * the `mobile` parameter.
     */
    private  String mobile ;
    private Resources resources ;

    private RecyclerView Recy_leave;
    private Spinner spinner;
    private TextView starttime, stoptime;
    private Button TJSH;

    private EditText timesize, Leave;
    private TextView timestart ,timestop ;
    /**
     * Created once when the activity is built, so both time pickers open at the hour and minute of
     * that moment, not the current time.
     */
    private Calendar calendar = Calendar.getInstance(Locale.CHINA);
    private String type = null;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.leave_activity);
        context = this;
        mobile = (String) SharedPreUtil.getParam(context,"loginData","1");
         // Must be set before `initview()`, which uses it to colour the four picker fields.
         resources  =this.getResources();
        initview();
    }

    private void initview() {
        Recy_leave = findViewById(R.id.Recy_leave);
        spinner = findViewById(R.id.type);
        starttime = findViewById(R.id.starttime);
        starttime.setOnClickListener(this);
        starttime.setTextColor(resources.getColor(R.color.colorzs));
        stoptime = findViewById(R.id.stoptime);
        stoptime.setOnClickListener(this);
        stoptime.setTextColor(resources.getColor(R.color.colorzs));
        timestop = findViewById(R.id.timestop);
        timestop.setOnClickListener(this);
        timestop.setTextColor(resources.getColor(R.color.colorzs));
        timestart = findViewById(R.id.timestart);
        timestart.setOnClickListener(this);
        timestart.setTextColor(resources.getColor(R.color.colorzs));
        timesize = findViewById(R.id.timesize);
        Leave = findViewById(R.id.Leave);
        TJSH = findViewById(R.id.TJSH);
        TJSH.setOnClickListener(this);
    }

    protected void onResume() {
        super.onResume();
       type =  getIntent().getStringExtra("type");
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.starttime:
                showDatePickDlg(starttime);
                break;
            case R.id.stoptime:

                showDatePickDlg(stoptime);
                break;
            case R.id.timestart:
                showTimePickerDialog(this,0,timestart,calendar);

                break;
            case R.id.timestop:
                showTimePickerDialog(this,0,timestop,calendar);
                break;
            case R.id.TJSH:
                // A picked date is "yyyy-MM-dd" (10 characters) and a picked time is "HH:mm"
                // (exactly 5), so any text shorter than 5 counts as not yet picked. The checks run
                // in order; the first failure shows a toast and `break` leaves the switch without
                // sending.
                String ksrq = starttime.getText().toString();
                String kssj = timestart.getText().toString();
                String jsrq = stoptime.getText().toString();
                String jssj = timestop.getText().toString();
                String leave = Leave.getText().toString();
                if (ksrq.length()<5){
                    ToastClas.Center(context,"开始日期不能为空!");
                    break;
                }else if (kssj.length()<5){
                    ToastClas.Center(context,"开始时间不能为空!");
                    break;
                }else if (jsrq.length()<5){
                    ToastClas.Center(context,"结束日期不能为空!");
                    break;
                }else if (jssj.length()<5){
                    ToastClas.Center(context,"结束时间不能为空!");
                    break;
                }else if (leave.length()<1){
                    ToastClas.Center(context,"请假原因不能为空!");
                    break;
                }
                // Date and time are encoded separately and joined with a literal "%20", so the
                // server decodes one "date time" value per end, for example "...-05 09:30".
                String data = "mobile="+Uri.encode(mobile)+"&redidate="+Uri.encode(ksrq)+"%20"+Uri.encode(kssj)+"&overdate="+Uri.encode(jsrq)+"%20"+Uri.encode(jssj)+"&leaves="+Uri.encode(leave);
                Log.d(TAG, "onClick: "+data);
                // Sends off the main thread; the outcome returns through `handler`.
                ThreadLeave(data);
                break;
            default:
                break;
        }
    }

    public void showDatePickDlg(final TextView textView) {
        // This local calendar hides the field, so the date dialog always opens on today's date.
        Calendar calendar = Calendar.getInstance();
        new DatePickerDialog(this, 0, new DatePickerDialog.OnDateSetListener() {
            // `month` is zero-based; for example, month 0 and day 7 are written as "-01-07".
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // DatePicker months are zero-based
                int realMonth = month + 1;
                String daty = String.valueOf(realMonth);
                String day0 = String.valueOf(day);
                if (realMonth < 10) {
                    daty = "0" + String.valueOf(realMonth);
                }
                if (day < 10) {
                    day0 = "0" + String.valueOf(day);
                }
                textView.setText(year + "-" + daty + "-" + day0);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }



    // 弹出时间设置
    public static void showTimePickerDialog(Activity activity, int themeResId, final TextView tv, Calendar calendar) {
        // The `true` argument selects 24-hour mode; the initial hour and minute come from the
        // calendar passed in.
        new TimePickerDialog(activity, themeResId, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                String hour = String.valueOf(hourOfDay);
                String Minute = String.valueOf(minute);
                // Pads single digits so the text is always 5 characters; for example, 9 and 5
                // become "09:05", which passes the length check in `onClick`.
                if (hourOfDay < 10) {
                    hour = "0" + String.valueOf(hourOfDay);
                }
                if (minute < 10) {
                    Minute = "0" + String.valueOf(minute);
                }
                tv.setText(hour + ":" + Minute);
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
    }

@SuppressLint("HandlerLeak")
    Handler  handler = new Handler(){
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Only message 10 from `ThreadLeave` is handled. `errmsg` is compared to "success"
        // ignoring case. On success the screen closes; otherwise it stays open so the user can
        // resubmit.
        if (msg.what == 10){
            String  errmsg = (String) msg.obj;
            if (errmsg.equalsIgnoreCase("success")){
                ToastClas.Center(context,"提交成功");
                finish();
            }else {
                ToastClas.Center(context,"提交失败");
            }
        }
    }
};
    private void ThreadLeave(final String data){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Blocking GET with the encoded form appended as the query string; the reply must
                // be a JSON object.
                String jsonData = HttpUtils.requestHttp("http://203.0.113.10:8081/ask/add?" + data);
                try {
                    JSONObject json = new JSONObject(jsonData);
                    Log.d(TAG, "run: "+json);
                    Message  message =  Message.obtain();
                    message.what = 10;
                    // `getString` throws if `errmsg` is absent. Like a parse failure, that lands
                    // in the catch, so no message is posted and the user sees no result.
                    message.obj = json.getString("errmsg");
                    handler.sendMessage(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

}
