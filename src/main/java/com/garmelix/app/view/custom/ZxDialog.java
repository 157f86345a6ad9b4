/*
 * Builds several dialogs: a spinner progress dialog, a name and avatar editor, an email entry
 * dialog that submits through a background request, and three confirm dialogs that check a stored
 * login value before calling pay helpers. The instance methods build new ZxDialog windows from the
 * context captured by the one-argument constructor, so callers create an instance that way before
 * using them. The static methods take their own context. The email dialog reports back by posting
 * a message to the search details screen's static handler.
 */
package com.garmelix.app.view.custom;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.garmelix.app.Activity.FragMentONE.SearchDetailsActivity;
import com.garmelix.app.Moudle.net.HttpUtils;
import com.garmelix.app.Moudle.net.SharedPreUtil;
import com.garmelix.app.Moudle.net.ToastClas;
import com.garmelix.app.R;
import com.garmelix.app.jpush.Logger;
import com.garmelix.app.wxapi.PayWx;

import okhttp3.HttpUrl;

import org.json.JSONException;
import org.json.JSONObject;

public class ZxDialog extends Dialog {
    private  Context  context;
    private  EditText  EditIphone;
    private  Button ZF;
    private  String email;
    private  ImageView ImgGB;
    /**
     * Static, so it is shared across every instance. Each showDialog call overwrites it, and the
     * close and submit handlers act on the most recently built dialog.
     */
    private  static  ZxDialog dialog;
    private static final String TAG ="ZxDialog";
    /**
     * Kept so the returned progress dialog can be dismissed later by the caller.
     */
    private ProgressDialog m_pDialog;
     public ZxDialog(@NonNull Context context) {
        super(context);
        this.context=context;
    }
    public ZxDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }
    /**
     * Shows the dialog immediately and makes it non-cancelable, so only a dismiss call on the
     * returned object closes it. A fixed suffix is appended to the message.
     */
    public ProgressDialog Prodialog(String content){
         m_pDialog = new ProgressDialog(context);
        m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        m_pDialog.setMessage(content+"。。。");
        m_pDialog.setIndeterminate(false);
        m_pDialog.setCancelable(false);
        m_pDialog.show();
         return m_pDialog;
     }
    /*
       弹出修改头像姓名Dialog
     */
    public ZxDialog HeadAndName(String name,String  Imgurl){
        Log.d(TAG, "HeadAndName: "+name);
        // Built from the captured context and returned without being shown, so the caller must
        // call show().
        ZxDialog dialog =new ZxDialog(context,R.style.LoadDialog);
        dialog.setContentView(R.layout.headname_layout);
        dialog.setCanceledOnTouchOutside(false);//点击外面取消

        EditText EditName=dialog.findViewById(R.id.EditName);
        ImageView  ImgHead=dialog.findViewById(R.id.ImgHead);
        Button ButUpdata=dialog.findViewById(R.id.ButUpdata);
        ButUpdata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 String  NameAndHead=EditName.getText().toString();
                 int Lengh=NameAndHead.length();
                 // Accepts 2 to 8 characters inclusive. For example, "ab" (length 2) passes, while
                 // a 9-character name shows the range toast.
                 if (Lengh>8||Lengh<2){
                     ToastClas.Center(context,"名称长度范围为2~8");
                 }
            }
        });

        return dialog;
    }
    /*
        普通Dialog用于展示
     */


    public   ZxDialog showDialog(String id){
        // Assigns the static field rather than a local, because the listeners below read it to
        // dismiss the dialog.
        dialog =new ZxDialog(context,R.style.LoadDialog);
        dialog.setContentView(R.layout.zxdialoglayout);
        ZF= dialog.findViewById(R.id.ZF);
        ImgGB=dialog.findViewById(R.id.ImgGB);
        EditIphone=dialog.findViewById(R.id.EditIphone);
        //关闭Dialog
        ImgGB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                  dialog.dismiss();
            }
        });
        ZF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               email=EditIphone.getText().toString();//获取填写的邮箱
                Logger.d(TAG, "showDialog: "+ email.length());
                // Any text of two or more characters is accepted with no format check: "a" gets
                // the toast, "ab" is submitted. The dialog is closed before the request thread
                // starts.
                if (email.length()>1){
                    dialog.dismiss();
                    HttpThread(id,email);
                }else {
                    Toast.makeText(context, "请正确填写邮箱!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        return   dialog;
      }
    /*
         提示Dialog类
     */
    public static void  HomePicture(Context context, IWXAPI api){
        AlertDialog.Builder builder = new AlertDialog.Builder (context);
        builder. setTitle ("提示" );
        builder. setMessage ("确认支付99元,商品将优先在首页推广" );
        builder. setPositiveButton ("确定" , new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // getParam returns the default "no" when no login is stored, and that value is
                // treated as signed out.
                String   Iphone=(String)SharedPreUtil.getParam(context,"loginData","no");
                if (Iphone.equals("no")){
                    ToastClas.Center(context,"获取账号失败,请登录!");
                }
            }
        });
        builder. setNegativeButton ("取消" , new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ToastClas.Center(context,"已经取消");
            }
        });
        builder.show();

    }
    /*
      弹出支付确认Dialog，确认后发起微信支付
     */
    public static void ThereDialog(Context context, IWXAPI api, String price, String id,String
                                   goodid){
        AlertDialog.Builder builder = new AlertDialog.Builder (context);
        builder. setTitle ("提示" );
        builder. setMessage ("确认支付"+price+"元");
        builder. setPositiveButton ("确定" , new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // When signed in, the stored login value is passed to the pay helper as the
                // account, together with the item id and goodid.
                String   Iphone=(String)SharedPreUtil.getParam(context,"loginData","no");
                if (Iphone.equals("no")){
                    ToastClas.Center(context,"获取账号失败,请登录!");
                }else {
                       PayWx.WxPayThread(api,id,Iphone,goodid);
                }
            }
        });
        builder. setNegativeButton ("取消" , new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ToastClas.Center(context,"已经取消");
            }
        });
        builder.show();
    }
    /*
       弹出支付确认Dialog，确认后发起微信支付
    */
    public static void WXSPDialog(Context context, IWXAPI api, String price, String phone,
                                  String type,String member){
        AlertDialog.Builder builder = new AlertDialog.Builder (context);
        builder. setTitle ("提示" );
        builder. setMessage ("确认支付"+price+"元");
        builder. setPositiveButton ("确定" , new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Uses the same signed-out check as above; the price shown in the message is also
                // the one passed to the pay helper.
                String   Iphone=(String)SharedPreUtil.getParam(context,"loginData","no");
                if (Iphone.equals("no")){
                    ToastClas.Center(context,"获取账号失败,请登录!");
                }else {
                    PayWx.LTWxPayThread(api,price,phone,type,Iphone,member);
                }
            }
        });
        builder. setNegativeButton ("取消" , new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ToastClas.Center(context,"已经取消");
            }
        });
        builder.show();
    }

    /**
     * The request runs on a new thread because the platform rejects network calls on the main
     * thread. HttpUrl's builder encodes the id and email query values.
     */
    private     void  HttpThread(String id,String email){
        new Thread(new Runnable() {
                public  void   run(){
                    String    RequestUrl="http://203.0.113.10:8081/contract/recipient";
                    try {
                        HttpUrl url=HttpUrl.parse(RequestUrl)
                                .newBuilder()
                                .addQueryParameter("id",id)
                                .addQueryParameter("email",email)
                                .build();
                        String   data=HttpUtils.requestHttp(url.toString());
                        Log.d(TAG, "onClick: "+data);
                        // A null response sends no message, so the search details screen is never
                        // notified.
                        if (data!=null){
                            JSONObject  jsonObject=new JSONObject(data);
                            // errmsg is only logged. MEL is posted whatever its value is, but if
                            // the field is missing, getString throws and no message is sent.
                            String errmsg=jsonObject.getString("errmsg");
                            Log.d(TAG, "onClick: "+errmsg);
                            Message  msg= Message.obtain();
                            msg.what=SearchDetailsActivity.MEL;
                            SearchDetailsActivity.handler_st.sendMessage(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
        }).start();
    }
}
