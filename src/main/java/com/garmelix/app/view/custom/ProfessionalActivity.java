/*
 * Collects a user's professional certification form and submits it in two network steps. The
 * spinner position kept in TYPE decides which fields are shown and which server type code is sent.
 * Picking images stores local file paths. Next checks the common fields and uploads both images
 * through UploadPicture with message code 10. The handler then builds the query URL from the
 * returned image addresses and the current field texts, and sends it with code 11, whose reply
 * decides whether the screen closes.
 */
package com.garmelix.app.view.custom;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.UriUtils;
import com.bumptech.glide.Glide;
import com.garmelix.app.Moudle.Picture.UploadPicture;
import com.garmelix.app.Moudle.net.Okhttp.Okhttp;
import com.garmelix.app.Moudle.net.SharedPreUtil;
import com.garmelix.app.Moudle.net.ToastClas;
import com.garmelix.app.Moudle.until.UntilData;
import com.garmelix.app.R;
import com.garmelix.app.jpush.Logger;
import com.garmelix.app.view.custom.Dialog.DialogFragment;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfessionalActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView Img_Bace,Img_CYZGZ,WDTXTP,KJtype_img;
    private Button Next,WDTX,CYZGZ;
    private Context context;
    private LinearLayout linner,LinKJtype;
    private Spinner spinner;
    /**
     * MyCYZGZ holds the local path of the chosen qualification-certificate image and stays null
     * until one is picked. UserName and Mobile are read from preferences once in onCreate.
     */
    private String Mobile,UserName,MyCYZGZ;
    /**
     * Local path of the chosen avatar; while it is null, Next stops with a toast.
     */
    private String MyTP = null;
    private EditText ZYZS,NX,YHKH,BGDZ,ZYJG,ZWJJ,BAJY,LSSWS;
    private TextView name,mobile,KJtype;//会计类型
    /**
     * Upload queue for UploadPicture, refilled on each valid Next tap: avatar at index 0,
     * certificate at index 1.
     */
    private List<String> list;
    private ProgressDialog progressDialog;
    private UntilData untilData;
    /**
     * Spinner position of the chosen profession. The handler maps it to the server type code, so
     * it must follow the spinner's item order.
     */
    private int TYPE =1;
    /**
     * Built in the upload callback for the current submission and cleared in onPause.
     */
    private HttpUrl httpUrl = null;
    private static final String TAG = "ProfessionalActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_professional);
        context = this;
        list = new ArrayList<>();
        // Read once, shown in initview, and sent as the name and mobile parameters of every
        // request.
        UserName = (String) SharedPreUtil.getParam(context,"Nickname","名字");
        Mobile = (String) SharedPreUtil.getParam(context,"loginData","电话号码");
        initview();
    }

    private void initview() {
        Img_Bace = findViewById(R.id.Img_Bace);
        Img_Bace.setOnClickListener(this);
        Next = findViewById(R.id.Next);
        Next.setOnClickListener(this);
        Img_CYZGZ = findViewById(R.id.Img_CYZGZ);
        linner = findViewById(R.id.linner);
        spinner = findViewById(R.id.spinner);
        KJtype = findViewById(R.id.KJtype);
        WDTX = findViewById(R.id.WDTX);
        WDTX.setOnClickListener(this);
        CYZGZ = findViewById(R.id.CYZGZ);
        CYZGZ.setOnClickListener(this);
        LinKJtype = findViewById(R.id.LinKJtype);
        LinKJtype.setOnClickListener(this);
        KJtype_img = findViewById(R.id.KJtype_img);
        name = findViewById(R.id.name);
        name.setText(UserName);
        mobile = findViewById(R.id.mobile);
        mobile.setText(Mobile);
        WDTXTP = findViewById(R.id.WDTXTP);
        ZYZS = findViewById(R.id.ZYZS);//执业证书
        NX = findViewById(R.id.NX);//从业年限
        YHKH = findViewById(R.id.YHKH);//银行卡号
        BGDZ = findViewById(R.id.BGDZ);//办公地址
        ZYJG = findViewById(R.id.ZYJG);//执业机构
        ZWJJ = findViewById(R.id.ZWJJ);//职务简介
        LSSWS = findViewById(R.id.LSSWS);//律师事务所
        BAJY = findViewById(R.id.BAJY);//办案经验
        // Toggles field groups by position: 0 shows the law-firm field and linner, 5 shows linner
        // without the law-firm field, 1 shows only the accounting-type row, and 2, 3 and 4 hide
        // both groups. The same positions choose the request parameters in the handler.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                TYPE = position;
                Logger.d(TAG, "onItemSelected: " + TYPE);
                if (position==0){
                    Logger.d(TAG, "律师");
                    LSSWS.setVisibility(View.VISIBLE);
                    linner.setVisibility(View.VISIBLE);
                    LinKJtype.setVisibility(View.GONE);
                }else if (position==5){
                    LSSWS.setVisibility(View.GONE);
                    linner.setVisibility(View.VISIBLE);
                    LinKJtype.setVisibility(View.GONE);
                } else if (position==3) {
                    linner.setVisibility(View.GONE);
                    LinKJtype.setVisibility(View.GONE);
                }else if (position==4){
                    linner.setVisibility(View.GONE);
                    LinKJtype.setVisibility(View.GONE);
                }else if (position==1){//会计
                    LinKJtype.setVisibility(View.VISIBLE);
                    linner.setVisibility(View.GONE);
                } else if (position==2) {
                    linner.setVisibility(View.GONE);
                    LinKJtype.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.Img_Bace:
                finish();
                break;
            case R.id.CYZGZ://从业资格证
                // Request codes 21 and 22 tell onActivityResult which image field the picked file
                // fills.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, 21);
                break;
            case R.id.WDTX://我的头像
                Intent intent1 = new Intent(Intent.ACTION_GET_CONTENT);
                intent1.setType("image/*");
                startActivityForResult(intent1, 22);
                break;
            case R.id.LinKJtype:
                // The arrow image is swapped before the non-cancelable dialog opens. The dialog
                // gets the KJtype label, whose text the handler later sends as cardid for position
                // 1.
                Glide.with(context).load(R.drawable.zkxx).into(KJtype_img);
                DialogFragment dialogFragment =new DialogFragment(KJtype,KJtype_img);
                dialogFragment.setCancelable(false);
                dialogFragment.show(getSupportFragmentManager(),"age");
                break;
            case R.id.Next:
                String ZYZS1 = ZYZS.getText().toString();
                String NX1 = NX.getText().toString();
                String YHKH1 = YHKH.getText().toString();
                String BGDZ1 = BGDZ.getText().toString();
                String ZYJG1 = ZYJG.getText().toString();
                String ZWJJ1 = ZWJJ.getText().toString();
                // Checks run in this order, and the first empty field shows a toast and leaves the
                // switch, so only one problem is reported per tap. The case-experience and
                // law-firm fields are checked later, after the images are uploaded.
                if(ZYZS1.length()<1){
                    ToastClas.Center(context,"执业证号不可为空!");
                    break;
                }
                if (ZYJG1.length()<1){
                    ToastClas.Center(context,"执业机构不可为空!");
                    break;
                }
                if (MyCYZGZ==null){
                    ToastClas.Center(context,"从业资格证必须上传!");
                    break;
                }
                if (MyTP==null){
                    ToastClas.Center(context,"我的头像不可为空!");
                    break;
                }
                if (NX1.length()<1){
                    ToastClas.Center(context,"从业年限不可为空!");
                    break;
                }
                if (YHKH1.length()<1){
                    ToastClas.Center(context,"银行卡号不可为空!");
                    break;
                }
                if (ZWJJ1.length()<1){
                    ToastClas.Center(context,"自我简介不可为空!");
                    break;
                }
                if (BGDZ1.length()<1){
                    ToastClas.Center(context,"办公地址必须填写!");
                    break;
                }
                // Order matters: the upload reply is split on commas, and its first entry is read
                // as the avatar and its second as the certificate. Code 10 routes that reply to
                // the handler below.
                list.clear();
                list.add(0,MyTP);
                list.add(1,MyCYZGZ);
                UploadPicture.postMethod(list,handler,10);
                break;
        }
    }
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 10://图片回调
                    String data = (String) msg.obj;
                    try {
                        // The data field holds a comma-separated list. For example,
                        // "p/a.jpg,p/b.jpg" gives att[0] = "p/a.jpg" for the avatar and att[1] =
                        // "p/b.jpg" for the certificate. A non-JSON reply or a missing data key
                        // throws JSONException, which is only printed, and nothing is sent.
                        String[] att = new JSONObject(data).getString("data").split(",");
                         // 上传后的地址只用于本次提交: 字段仍是本地图片, 补填后重试时再上传
                         String MyTP = att[0];
                         String MyCYZGZ = att[1];
                         String ZYZS1 = ZYZS.getText().toString();
                         String NX1 = NX.getText().toString();
                         String YHKH1 = YHKH.getText().toString();
                         String BGDZ1 = BGDZ.getText().toString();
                         String ZYJG1 = ZYJG.getText().toString();
                         String ZWJJ1 = ZWJJ.getText().toString();
                         String BAJY1 = BAJY.getText().toString();//办案经验
                         String LSSWS1 = LSSWS.getText().toString();//律师事务所
                         // Spinner position maps to server type: 0 sends 3, 1 sends 1, 2 sends 5,
                         // 5 sends 2, 3 sends 6 and 4 sends 7. A break in these checks leaves the
                         // outer switch, so no request goes out.
                         if(TYPE==0){//律师
                             if(BAJY1.length()<1){
                                 ToastClas.Center(context,"办案经验必须填写!");
                                 break;
                             }
                             if(LSSWS1.length()<1){
                                 ToastClas.Center(context,"律师事务所必须填写!");
                                 break;
                             }
                             // Only this lawyer request carries office. It and position 5 are the
                             // only ones with experience, and only position 1 adds cardid.
                             httpUrl = HttpUrl.parse("http://203.0.113.1:8081/user/seletype").newBuilder()
                                     .addQueryParameter("name", UserName)
                                     .addQueryParameter("office",LSSWS1)//事务所名字
                                     .addQueryParameter("licenseid", ZYZS1)//执业证号
                                     .addQueryParameter("avatarUrl", MyTP)//头像
                                     .addQueryParameter("jobAge", NX1)//工龄
                                     .addQueryParameter("introduction", ZWJJ1)//职务简介
                                     .addQueryParameter("experience", BAJY1)//办案经验
                                     .addQueryParameter("mobile", Mobile)//手机号
                                     .addQueryParameter("bankcard", YHKH1)//银行卡
                                     .addQueryParameter("credentials", MyCYZGZ)//从业资格
                                     .addQueryParameter("officeAddress", BGDZ1)//办公地址
                                     .addQueryParameter("professional", ZYJG1)//执业机构
                                     .addQueryParameter("type", "3")//类型
                                     .build();
                         }else if (TYPE==1){
                             // When the label still reads 会计类型, the generic value 会计 is sent as
                             // cardid instead.
                             String KJtype1 =KJtype.getText().toString();
                             if (KJtype.getText().toString().equals("会计类型")){
                                 KJtype1 = "会计";
                             }
                             httpUrl = HttpUrl.parse("http://203.0.113.1:8081/user/seletype").newBuilder()
                                     .addQueryParameter("name", UserName)
                                      .addQueryParameter("licenseid", ZYZS1)//执业证号
                                     .addQueryParameter("avatarUrl", MyTP)//头像
                                     .addQueryParameter("jobAge", NX1)//工龄
                                     .addQueryParameter("introduction", ZWJJ1)//职务简介
                                     .addQueryParameter("mobile", Mobile)//手机号
                                     .addQueryParameter("bankcard", YHKH1)//银行卡
                                     .addQueryParameter("credentials", MyCYZGZ)//从业资格
                                     .addQueryParameter("officeAddress", BGDZ1)//办公地址
                                     .addQueryParameter("professional", ZYJG1)//执业机构
                                     .addQueryParameter("type", "1")//类型
                                     .addQueryParameter("cardid", KJtype1)//会计证类型
                                     .build();
                         } else if (TYPE==2) {
                             httpUrl = HttpUrl.parse("http://203.0.113.1:8081/user/seletype").newBuilder()
                                     .addQueryParameter("name", UserName)
                                     .addQueryParameter("licenseid", ZYZS1)//执业证号
                                     .addQueryParameter("avatarUrl", MyTP)//头像
                                     .addQueryParameter("jobAge", NX1)//工龄
                                     .addQueryParameter("introduction", ZWJJ1)//职务简介
                                     .addQueryParameter("mobile", Mobile)//手机号
                                     .addQueryParameter("bankcard", YHKH1)//银行卡
                                     .addQueryParameter("credentials", MyCYZGZ)//从业资格
                                     .addQueryParameter("officeAddress", BGDZ1)//办公地址
                                     .addQueryParameter("professional", ZYJG1)//执业机构
                                     .addQueryParameter("type", "5")//类型
                                     .build();
                         } else if (TYPE==5) {
                             // Position 5 needs case experience but not a law firm.
                             if(BAJY1.length()<1){
                                 ToastClas.Center(context,"办案经验必须填写!");
                                 break;
                             }
                             httpUrl = HttpUrl.parse("http://203.0.113.1:8081/user/seletype").newBuilder()
                                     .addQueryParameter("name", UserName)
                                     .addQueryParameter("licenseid", ZYZS1)//执业证号
                                     .addQueryParameter("avatarUrl", MyTP)//头像
                                     .addQueryParameter("jobAge", NX1)//工龄
                                     .addQueryParameter("introduction", ZWJJ1)//职务简介
                                     .addQueryParameter("experience", BAJY1)//办案经验
                                     .addQueryParameter("mobile", Mobile)//手机号
                                     .addQueryParameter("bankcard", YHKH1)//银行卡
                                     .addQueryParameter("credentials", MyCYZGZ)//从业资格
                                     .addQueryParameter("officeAddress", BGDZ1)//办公地址
                                     .addQueryParameter("professional", ZYJG1)//执业机构
                                     .addQueryParameter("type", "2")//类型
                                     .build();
                         } else if(TYPE==3){
                             httpUrl = HttpUrl.parse("http://203.0.113.1:8081/user/seletype").newBuilder()
                                     .addQueryParameter("name", UserName)
                                     .addQueryParameter("licenseid", ZYZS1)//执业证号
                                     .addQueryParameter("avatarUrl", MyTP)//头像
                                     .addQueryParameter("jobAge", NX1)//工龄
                                     .addQueryParameter("introduction", ZWJJ1)//职务简介
                                     .addQueryParameter("mobile", Mobile)//手机号
                                     .addQueryParameter("bankcard", YHKH1)//银行卡
                                     .addQueryParameter("credentials", MyCYZGZ)//从业资格
                                     .addQueryParameter("officeAddress", BGDZ1)//办公地址
                                     .addQueryParameter("professional", ZYJG1)//执业机构
                                     .addQueryParameter("type", "6")//类型
                                     .build();
                         } else if(TYPE==4){
                             httpUrl = HttpUrl.parse("http://203.0.113.1:8081/user/seletype").newBuilder()
                                     .addQueryParameter("name", UserName)
                                     .addQueryParameter("licenseid", ZYZS1)//执业证号
                                     .addQueryParameter("avatarUrl", MyTP)//头像
                                     .addQueryParameter("jobAge", NX1)//工龄
                                     .addQueryParameter("introduction", ZWJJ1)//职务简介
                                     .addQueryParameter("mobile", Mobile)//手机号
                                     .addQueryParameter("bankcard", YHKH1)//银行卡
                                     .addQueryParameter("credentials", MyCYZGZ)//从业资格
                                     .addQueryParameter("officeAddress", BGDZ1)//办公地址
                                     .addQueryParameter("professional", ZYJG1)//执业机构
                                     .addQueryParameter("type", "7")//类型
                                     .build();
                         }
                        // The logged copy drops the query, so the form values stay out of the log.
                        // The full URL is sent, and its reply comes back as code 11.
                        String url = httpUrl.toString();
                        Logger.d(TAG, "handleMessage: "+httpUrl.newBuilder().query(null).build());
                        Okhttp.okhttpYB(url,11,handler,true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 11://申请提交返回
                    // An errmsg of success means the application was filed, and failure is
                    // reported as already certified; both close the screen. Any other value keeps
                    // the screen open with a network hint. A reply without errmsg only prints the
                    // exception.
                    String data1 = (String) msg.obj;
                    Log.d(TAG, "handleMessage: "+data1);
                    try {
                        JSONObject obj = new JSONObject(data1);
                        String errmsg = obj.getString("errmsg");
                        if (errmsg.equalsIgnoreCase("success")){
                              finish();
                              ToastClas.Center(context,"已经提交申请,待后台审核!");
                        } else if (errmsg.equalsIgnoreCase("failure")) {
                            finish();
                            ToastClas.Center(context,"您已经认证成为专业人员!");
                        }else {
                            ToastClas.Center(context,"提交失败,请检查网络!");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 21 && resultCode == RESULT_OK) {
            Uri imageuri = data.getData();
            if (imageuri == null) {
                return;
            }
            ToastClas.Center(context,"获得图片");
            MyCYZGZ = UriUtils.uri2File(imageuri).getPath();
            Glide.with(context).load(MyCYZGZ).into(Img_CYZGZ);
        }
        if (requestCode == 22 && resultCode == RESULT_OK) {
            Uri imageuri = data.getData();
            if (imageuri == null) {
                return;
            }
            ToastClas.Center(context,"获得图片");
            MyTP = UriUtils.uri2File(imageuri).getPath();
            Glide.with(context).load(MyTP).into(WDTXTP);
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        if (list.size()>0){
            list.clear();
        }
        httpUrl=null;
    }
}
