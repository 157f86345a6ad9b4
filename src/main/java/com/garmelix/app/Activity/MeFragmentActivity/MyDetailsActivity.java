/*
 * Edits the user's profile, with a professional variant. Each `onResume` posts the stored mobile
 * to a lookup, and `handler` case 10 either records the `member` type code and shows its label, or
 * hides the three professional fields. Submitting needs a picked image: `onActivityResult` stores
 * its local path in `imgPath`, and `UploadPicture.UpdataName` uploads it and reports back as
 * message 11. Case 11 swaps `imgPath` for the returned URL and posts either an avatar-and-nickname
 * update (`member` null) or a full professional update. Case 12 reports that result and closes the
 * screen.
 */
package com.garmelix.app.Activity.MeFragmentActivity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.garmelix.app.Moudle.Picture.UploadPicture;
import com.garmelix.app.Moudle.net.Okhttp.Okhttp;
import com.garmelix.app.Moudle.net.SharedPreUtil;
import com.garmelix.app.Moudle.net.ToastClas;
import com.garmelix.app.Moudle.until.AlbumUtil;
import com.garmelix.app.Moudle.until.UntilData;
import com.garmelix.app.R;
import com.garmelix.app.jpush.Logger;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class MyDetailsActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG ="MyDetailsActivity" ;
    /**
     * Stays null until a lookup returns "success". While null, the user is treated as
     * non-professional, which selects the shorter validation in `onClick` and the avatar-only
     * request in case 11.
     */
    private  String member = null;
    private String mobile;
    private Button But_TP, NextUpdata;
    /**
     * Maps the server's `member` code to the label shown in `TextType`; a code with no entry gives
     * `null`.
     */
    private Map<String,String> map;
    private TextView TextType ;
    private ImageView Img_Bace, ImgTP;
    private EditText Username, Etbankcard, EtBGDZ, EtZYJG;
    /**
     * Holds the local file path after picking, the uploaded URL after case 11, and `null` again
     * after case 12.
     */
    private String imgPath;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_details);
         map = new HashMap<>();
        map.put("1","会计");
        map.put("2","心理咨询师");
        map.put("3","律师");
        map.put("5","税务人员");
        map.put("6","执业医师");
        map.put("7","专利代理师");
        // Stored login value with fallback "error"; sent as `mobile` in every request here.
        mobile = (String) SharedPreUtil.getParam(this,"loginData","error");
        init();
    }
    private void init() {
        TextType = findViewById(R.id.TextType);
        Img_Bace = findViewById(R.id.Img_Bace);
        Img_Bace.setOnClickListener(this);
        ImgTP = findViewById(R.id.ImgTP);
        ImgTP.setOnClickListener(this);
        NextUpdata = findViewById(R.id.NextUpdata);
        NextUpdata.setOnClickListener(this);
        But_TP = findViewById(R.id.But_TP);
        But_TP.setOnClickListener(this);
        Username = findViewById(R.id.Username);
        Etbankcard = findViewById(R.id.Etbankcard);
        EtBGDZ = findViewById(R.id.EtBGDZ);
        EtZYJG = findViewById(R.id.EtZYJG);
    }

    private void openAlbum() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // Request code 20 is the one `onActivityResult` checks for.
        startActivityForResult(intent, 20);
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 10:
                    try {
                        String data = (String) msg.obj;
                        Logger.d(TAG,data);
                        JSONObject jsonObject = new JSONObject(data);
                        String errmsg =jsonObject.getString("errmsg");
                        if (errmsg.equalsIgnoreCase("success")){
                            // The `data` field is read as a string and parsed again as its own
                            // JSON object.
                            JSONObject json = new JSONObject(jsonObject.getString("data"));
                            member = json.getString("member");
                            TextType.setText(map.get(member));
                        }else {
                            // Without a successful lookup, only the name and avatar stay editable,
                            // matching the non-professional path in `onClick`.
                            Etbankcard.setVisibility(View.GONE);
                            EtBGDZ.setVisibility(View.GONE);
                            EtZYJG.setVisibility(View.GONE);
                            TextType.setText("非专业人员");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 11:
                    String uploadResult = (String) msg.obj;
                    Log.d(TAG, "handleMessage-11: "+uploadResult);
                    try {
                        JSONObject js = new JSONObject(uploadResult);
                        // Overwrites the local path with the server URL, so the update request
                        // carries the uploaded image's address.
                        JSONObject json = new JSONObject(js.getString("data"));
                         imgPath = json.getString("url");
                        String username = Username.getText().toString();
                        String yhkh = Etbankcard.getText().toString();
                        String bgdz = EtBGDZ.getText().toString();
                        String zyjg = EtZYJG.getText().toString();
                        UntilData untilData = new UntilData();
                        untilData.setSIGN(12);
                        RequestBody requestBody;
                        // A null `member` sends only mobile, URL and nickname. Otherwise the type
                        // code and all professional fields go to the other endpoint.
                        if (member == null) {
                            untilData.setURL("http://203.0.113.10:8081/user/updateavater");
                            requestBody = new MultipartBody.Builder()
                                    .addFormDataPart("mobile", mobile)
                                    .addFormDataPart("url", imgPath)
                                    .addFormDataPart("nickname", username).build();
                        } else {
                            untilData.setURL("http://203.0.113.10:8081/user/updafity");
                            requestBody = new MultipartBody.Builder()
                                    .addFormDataPart("mobile", mobile)
                                    .addFormDataPart("type", member)
                                    .addFormDataPart("name", username).addFormDataPart("avatarUrl", imgPath)
                                    .addFormDataPart("bankcard", yhkh).addFormDataPart("officeAddress", bgdz)
                                    .addFormDataPart("professional", zyjg).build();


                        }
                        // The reply comes back as case 12 because SIGN was set to 12 above.
                        Okhttp.HttpPost(untilData, requestBody, handler);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastClas.Center(MyDetailsActivity.this,"修改失败,请稍后再试！");
                    }

                    break;
                case 12:

                    String  updateResult  = (String) msg.obj;
                    // Cleared so a later submit requires picking an image again.
                    imgPath = null;
                    Log.d(TAG, "handleMessage-okt: "+updateResult);
                    try {
                        JSONObject json = new JSONObject(updateResult);
                        String  errmsg =json.getString("errmsg");
                        if (errmsg.equalsIgnoreCase("success")){
                            ToastClas.Center(MyDetailsActivity.this,"修改成功!");
                        }else {
                            ToastClas.Center(MyDetailsActivity.this,"修改失败,请稍后再试！");
                        }
                        // Closes the screen after a readable reply, whether it succeeded or
                        // failed; only a JSON error keeps it open.
                        finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    // onClick 点击事件
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.Img_Bace:
                finish();
                break;

            case R.id.ImgTP:
            case R.id.But_TP:
                openAlbum();
                break;
            case R.id.NextUpdata:
                String username = Username.getText().toString();
                String yhkh = Etbankcard.getText().toString();
                String bgdz = EtBGDZ.getText().toString();
                String zyjg = EtZYJG.getText().toString();
                // Non-professionals need only a name and a picked image. Professionals also need
                // bank card, office address and institution, checked in that order, with the first
                // empty field's toast stopping the submit.
                if (member == null){
                    if ( username.length()<1 ){
                        ToastClas.Center(this,"名字不能为空");
                        break;
                    }else if (imgPath == null){
                        ToastClas.Center(this,"上传头像不能为空");
                        break;
                    }
                    // Uploads the local image; `handler` receives the server reply as message 11.
                    UploadPicture.UpdataName(imgPath,null,handler,11);
                    break;
                }
                if ( username.length()<1 ){
                    ToastClas.Center(this,"名字不能为空");
                    break;
                }else if (yhkh.length()<1 ){
                    ToastClas.Center(this,"银行卡号不能为空");
                    break;
                }else if ( bgdz.length()<1 ){
                    ToastClas.Center(this,"办公地址不能为空");
                    break;
                }else if (zyjg.length()<1 ){
                    ToastClas.Center(this,"执业机构不能为空");
                    break;
                }else if (imgPath == null) {
                    ToastClas.Center(this, "上传头像不能为空");
                    break;
                }
                UploadPicture.UpdataName(imgPath,null,handler,11);
                break;
            default:
                break;
        }
    }

    // activity 返回监听事件
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on the album request (20) when the user actually picked something.
        if ((requestCode == 20) && (resultCode == RESULT_OK)) {
            // Resolves the returned content URI to a path and previews it in `ImgTP`, falling back
            // to `sbtp` if loading fails.
            imgPath = AlbumUtil.handleImageOnKitKat(this, data);
            Logger.d(TAG, imgPath);
            Glide.with(this).load(imgPath).
                    error(R.drawable.sbtp).
                    into(ImgTP);
        }
    }


    // activity onResume生命
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the album picker, so `member` and the
        // field visibility are refreshed each time.
        UntilData untilData = new UntilData();
        untilData.setURL("http://203.0.113.10:8081/user/selemobile");
        untilData.setSIGN(10);
        RequestBody requestBody = new MultipartBody.Builder().addFormDataPart("mobile", mobile).build();
        Okhttp.HttpPost(untilData, requestBody, handler);
    }

    //  activity  ondestroy 生命
    protected void onDestroy() {
        super.onDestroy();
        // Drops messages still queued on `handler` so none are handled after the activity is gone.
        handler.removeCallbacksAndMessages(null);
    }
}
