/*
 * Shows one product from a parcelable list handed over in the launching Intent, picking the entry
 * at the index passed as "id", and handles every tap through one onClick switch. The GWC tap sends
 * an add-to-cart GET request on a worker thread and reports the outcome on the UI thread, with the
 * JRGWC flag blocking repeat requests. The JS_GGSL tap opens a bottom dialog whose minus and plus
 * buttons are routed back into the same onClick to change a quantity kept only as the dialog's
 * text. Tapping BACE opens SWServerActivity with the key 法律服务 and finishes this activity.
 */
package com.garmelix.app.Activity.FragMentONE;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.garmelix.app.Moudle.net.HttpUtils;
import com.garmelix.app.Moudle.net.SharedPreUtil;
import com.garmelix.app.Moudle.until.SWData;
import com.garmelix.app.R;

import java.util.ArrayList;

import q.rorbin.badgeview.QBadgeView;

//=========================商品介绍
public class SPJSActivity extends AppCompatActivity implements View.OnClickListener{

    private static final String TAG = "SPJSActivity";
    private Button Dialog_JS,Dialog_Number,Dialog_ZJ,JS_FX;
    private Context context;
    private ImageView JS_SPTP, BACE, SC,JS_GGSL;
    private TextView JS_JJ, GWC,JS_YJ,JS_XJ,SJ,LJGM;
    /**
     * True while an add-to-cart request may be sent; it is cleared when a request starts and set
     * again only if the response lacks "success".
     */
    private boolean JRGWC;
    private ArrayList<SWData> list =null ;
    /**
     * Index into list of the product shown; initview, the dialog and the cart request's goodsId
     * all read list.get(Post).
     */
    private int Post=0;
    private QBadgeView badgeView=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=this;
        setContentView(R.layout.spjs_activity);
        JRGWC=true;
        // initview indexes list at once, so the launching Intent must carry the "list" array and a
        // valid "id" index; getInt falls back to 0 when "id" is absent.
        Bundle bundle = getIntent().getExtras();//取出数据
        list=bundle.getParcelableArrayList("list");
        Post=bundle.getInt("id");
        initview();


    }

    private void initview() {
        JS_SPTP = findViewById(R.id.JS_SPTP);
        Glide.with(context).load(list.get(Post).getPicurl()).into(JS_SPTP);
        JS_YJ=findViewById(R.id.JS_YJ);
        JS_YJ.setText(list.get(Post).getCounterPrice());
        JS_YJ.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中间横线
        JS_XJ=findViewById(R.id.JS_XJ);
        JS_XJ.setText("￥"+list.get(Post).getRetailprice());
        BACE = findViewById(R.id.BACE);
        BACE.setOnClickListener(this);
        SC = findViewById(R.id.SC);
        JS_FX = findViewById(R.id.JS_FX);
        JS_FX.setOnClickListener(this);
        JS_JJ = findViewById(R.id.JS_JJ);
        JS_JJ.setText(list.get(Post).getBrief());
        SJ=findViewById(R.id.SJ);//商家
        JS_GGSL=findViewById(R.id.JS_GGSL);
        JS_GGSL.setOnClickListener(this);
        GWC = findViewById(R.id.GWC);
        GWC.setOnClickListener(this);
         LJGM=findViewById(R.id.LJGM);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.GWC:
                if(JRGWC){
                    // Cleared before the thread starts, so taps made while the request is in
                    // flight fall into the else branch instead of sending a second request.
                    JRGWC=false;
                    new Thread(new Runnable() {
                    @Override
                    public void run() {
                        //用户商品id
                        String url ="mobile="+SharedPreUtil.getParam(context,"loginData","no")+
                                "&number=1"+
                                "&goodsId="+list.get(Post).getId();
                        Log.d(TAG, "GWC: http://203.0.113.10:8081/cart/add?"+url);
                        // requestHttp blocks until the reply arrives, which is why it runs on this
                        // worker thread and the result is handed back through runOnUiThread.
                        final String data = HttpUtils.requestHttp("http://203.0.113.10:8081/cart/add?"+url);
                        runOnUiThread(new Runnable() {//请求结束后再告知结果
                            @Override
                            public void run() {
                                // A null response counts as failure. A body containing "success"
                                // sets added true, leaving JRGWC false so later taps show the
                                // already-in-cart toast, while any other body sets JRGWC true
                                // again so the user can retry.
                                boolean added = data != null && data.contains("success");
                                JRGWC = !added;
                                Toast toast = Toast.makeText(getApplicationContext(), added ? "加入成功" : "加入失败", Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                        });
                    }
                }).start();
                }else {
                    Toast toast = Toast.makeText(getApplicationContext(), "已经在购物车中等您啦!", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                break;
            case R.id.BACE:
                Intent intentBACE = new Intent(this, SWServerActivity.class);
                Bundle bundleBACE = new Bundle();
                bundleBACE.putString("key","法律服务");
                intentBACE.putExtras(bundleBACE);
                startActivity(intentBACE);
                // finish() removes this screen from the back stack, so leaving SWServerActivity
                // does not return here.
                finish();
                break;
            case R.id.JS_FX:
                Toast.makeText(context,"分享到微信朋友圈",Toast.LENGTH_SHORT).show();
                break;
            case R.id.JS_GGSL:
                showQuantityDialog();
                break;
            // Dialog_JS and Dialog_ZJ exist only after showQuantityDialog has run and use this
            // activity as their listener, so the dialog's taps arrive here.
            case R.id.Dialog_JS:
                onSubtraction();
                break;
            case R.id.Dialog_ZJ:
                onAddition();
                break;
            default:
                break;
        }
    }
    //弹出窗
    private void showQuantityDialog() {
        //创建dialog
        final Dialog bottomDialog = new Dialog(this, R.style.BottomDialog);
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_content_normal, null);
        //顶上的图片和价格
        ImageView TP= contentView.findViewById(R.id.Dialog_SPTP);
        Glide.with(context).load(list.get(Post).getPicurl()).into(TP);
        TextView Dialog_JG=contentView.findViewById(R.id.Dialog_JG);
        Dialog_JG.setText("价格:￥"+list.get(Post).getRetailprice());
        //减号按钮
        Dialog_JS=contentView.findViewById(R.id.Dialog_JS);
        Dialog_JS.setOnClickListener(this);
        //中间 数字
        Dialog_Number=contentView.findViewById(R.id.Dialog_Number);
        //加 号
        Dialog_ZJ=contentView.findViewById(R.id.Dialog_ZJ);
        Dialog_ZJ.setOnClickListener(this);
        bottomDialog.setContentView(contentView);
        // Inflating with a null parent leaves the view without layout params; setContentView
        // supplies them, so this must come after it. Widening to the screen width makes the sheet
        // span edge to edge.
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        contentView.setLayoutParams(layoutParams);
        bottomDialog.getWindow().setGravity(Gravity.BOTTOM);
        bottomDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        bottomDialog.show();

    }

    //    数量减
    private synchronized void onSubtraction(){
        // Decrements only while the value is above zero, so the count floors at 0: "3" becomes
        // "2", "1" becomes "0", and "0" stays unchanged.
        if (Integer.valueOf(Dialog_Number.getText().toString())>0){
            int count=Integer.valueOf(Dialog_Number.getText().toString());
            if (count-1==0){
                Dialog_Number.setText("0");
            }else{
                Dialog_Number.setText(""+(count-1));
            }
        }
    }
    //     数量加
    private synchronized void  onAddition(){
        // There is no upper bound: "4" becomes "5". The count lives only in the dialog's text and
        // starts over from the layout because each showQuantityDialog call inflates a new view.
        int count=Integer.valueOf(Dialog_Number.getText().toString());
        Dialog_Number.setText(""+(count+1));
    }
}
