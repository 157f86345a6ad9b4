/*
 * Lets a logged-in user list a product with up to five images or one video, and separately pick a
 * paid video for the home page. Button clicks launch system pickers, onActivityResult stores the
 * chosen paths, and the upload button sends the form through UploadPicture with the static
 * handler. The handler then turns upload replies into a request to the goods add endpoint and
 * resets the form when that succeeds. Views, form values, the mobile number and the NFSC flag are
 * static fields, so the static handler and the instance methods share one copy.
 */
package com.garmelix.app.view.custom.fragmentPersonal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.UriUtils;
import com.bumptech.glide.Glide;
import com.garmelix.app.Moudle.Picture.UploadPicture;
import com.garmelix.app.Moudle.net.HttpUtils;
import com.garmelix.app.Moudle.net.Okhttp.Okhttp;
import com.garmelix.app.Moudle.net.SharedPreUtil;
import com.garmelix.app.Moudle.net.ToastClas;
import com.garmelix.app.R;
import com.garmelix.app.jpush.Logger;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so one onClick switch on view id serves all three buttons and
 * all five image slots.
 */
public class SPSCFragment extends Fragment implements View.OnClickListener {
    private View view;
    private Button UploadBut, UploadSPVideo,Uploadvideo;
    /**
     * Request code for picking the product video; the home-page video picker uses the literal 1
     * and the image slots use 22 to 26.
     */
    public static final int UPLOADPICTURE = 2;
    /**
     * The five image slots are static so the static handler can reset them to the placeholder
     * after a successful add.
     */
    private static ImageView uploadtp, uploadtp1, uploadtp2, uploadtp3, uploadtp4;
    private static EditText UploadSpDesc, UploadSpType, UploadSpPrice, UploadSpName;
    /**
     * The form values are copied here when the user confirms an upload, because the handler builds
     * the add request later from these statics, not from the EditTexts.
     */
    private static String name, price, type, desc, url, url1, url2, url3, url4;
    /**
     * Holds the stored login value and is sent as the mobile query parameter on every add request
     * and on the daily-limit check.
     */
    private static String moble = null;
    /**
     * Set in onAttach and read by the static handler for toasts and Glide, which have no fragment
     * instance to ask.
     */
    private static Context context;
    private static ProgressDialog progressDialog = null;
    /**
     * True when the last daily-limit check returned success, and set false after a home-page video
     * reply or a successful add; onResume refreshes it from the server.
     */
    private  static  boolean  NFSC=true;
    private static  ProgressDialog  m_pDialog;
    private static final String TAG = "SPSCFragment";

    @Override
    public void onAttach(Context context) {
        // Stored before super.onAttach so any handler message arriving after attach finds a
        // context.
        this.context = context;
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated with a null parent, so the layout's root layout params are not applied to the
        // container.
        view = LayoutInflater.from(getContext()).inflate(R.layout.spsc_fragment, null);
        // Falls back to "no" when no login has been saved, and that text is then sent as the
        // mobile value.
        moble = (String) SharedPreUtil.getParam(getActivity(), "loginData", "no");
        Logger.d(TAG, "onCreateView: " + moble);
        initview();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d(TAG, "onResume:"+NFSC);
                 // Runs on every resume, so the flag is re-read from the server each time the user
                 // returns to this screen.
                 CanSP();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
         // Clears every pending message on the shared static handler so replies that arrive after
         // the fragment is destroyed are not handled.
         handler.removeCallbacksAndMessages(null);
    }

    private void initview() {
        // The list is created here, so it is replaced each time the view is rebuilt and the image
        // paths picked before are dropped.
        list = new ArrayList<>();
        UploadSPVideo = view.findViewById(R.id.UploadSPVideo);
        UploadSPVideo.setOnClickListener(this);
        UploadBut = view.findViewById(R.id.UploadBut);
        UploadBut.setOnClickListener(this);
        Uploadvideo=view.findViewById(R.id.UploadVideo);
        Uploadvideo.setOnClickListener(this);

        UploadSpDesc = view.findViewById(R.id.UploadSpDesc);
        UploadSpType = view.findViewById(R.id.UploadSpType);
        UploadSpPrice = view.findViewById(R.id.UploadSpPrice);
        UploadSpName = view.findViewById(R.id.UploadSpName);


        uploadtp = view.findViewById(R.id.uploadtp);
        uploadtp.setOnClickListener(this);
        uploadtp1 = view.findViewById(R.id.uploadtp1);
        uploadtp1.setOnClickListener(this);
        uploadtp2 = view.findViewById(R.id.uploadtp2);
        uploadtp2.setOnClickListener(this);
        uploadtp3 = view.findViewById(R.id.uploadtp3);
        uploadtp3.setOnClickListener(this);
        uploadtp4 = view.findViewById(R.id.uploadtp4);
        uploadtp4.setOnClickListener(this);
    }

    /**
     * Runs on the main thread, so its cases can touch views directly; each case number matches a
     * code passed to Okhttp.okhttpYB, UploadPicture.postMethod or UploadPicture.UpdataName.
     */
    @SuppressLint("HandlerLeak")
    public static Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            String da;
            switch (msg.what) {

                // Matches the code passed with the home-page video upload in onActivityResult: it
                // only clears the four text fields and marks the free upload as used, whatever the
                // reply says.
                case 24:
                    da = (String) msg.obj;
                    NFSC = false;
                    UploadSpName.setText("");
                    UploadSpPrice.setText("");
                    UploadSpType.setText("");
                    UploadSpDesc.setText("");
                    break;

                // Reads data.url from the reply, but only when errmsg is "success" in any letter
                // case; a missing key throws JSONException, which is only logged, so the user sees
                // no message.
                case  2:
                    da = (String) msg.obj;
                    try {
                        JSONObject  jsonObject1=new JSONObject(da);
                        String  errmsg=jsonObject1.getString("errmsg");
                        if (errmsg.equalsIgnoreCase("success")){
                            String  data=jsonObject1.getString("data");
                            JSONObject  jsonObject=new JSONObject(data);
                            String url = jsonObject.getString("url");
                            Log.d(TAG, "handleMessage: "+url);
                            // OkHttp's HttpUrl builder percent-encodes each value, so names or
                            // descriptions with spaces or non-ASCII text are still valid in the
                            // query.
                            String  FWQdata=HttpUrl.parse("http://203.0.113.1:8081/mygoods/add").newBuilder()
                                    .addQueryParameter("name", name)
                                    .addQueryParameter("retailPrice", price)
                                    .addQueryParameter("goodtype", type)
                                    .addQueryParameter("detail", desc)
                                    .addQueryParameter("mobile", moble)
                                    .addQueryParameter("picUrl", url)
                                    .build().toString();
                            // The add reply comes back as message 23, which is what resets the
                            // form.
                            Okhttp.okhttpYB(FWQdata, 23, handler, true);

                        }else {
                            ToastClas.Center(context,"网络错误,后台上传失败");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;


                // Matches the 22 passed to postMethod from the upload button: the whole data field
                // of the reply is forwarded as multipleUrl without checking errmsg first.
                case 22:
                    da = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(da);
                        String url1 = jsonObject.getString("data");
                        // Uses the name, price, type and description copied into the statics in
                        // the dialog click, so they must be set before postMethod is called.
                        String data = HttpUrl.parse("http://203.0.113.1:8081/mygoods/add").newBuilder()
                                .addQueryParameter("name", name)
                                .addQueryParameter("retailPrice", price)
                                .addQueryParameter("goodtype", type)
                                .addQueryParameter("detail", desc)
                                .addQueryParameter("mobile", moble)
                                .addQueryParameter("multipleUrl", url1)
                                .build().toString();
                        Okhttp.okhttpYB(data, 23, handler, true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                // Final step of both the image path and the picUrl path: the form is reset only
                // when errmsg equals "success".
                case 23:
                    da = (String) msg.obj;

                    Log.d(TAG, "handleMessage: "+da);
                    try {
                        JSONObject jsonObject = new JSONObject(da);
                        String   errmsg=jsonObject.getString("errmsg");
                          if (errmsg.equalsIgnoreCase("success")){
                              ToastClas.Center(context, "后台上传成功");
                              NFSC=false;
                              // Clearing the list means the next upload starts with no images
                              // until new ones are picked, matching the slots being reset to the
                              // placeholder just below.
                              list.clear();
                              UploadSpName.setText("");
                              UploadSpPrice.setText("");
                              UploadSpType.setText("");
                              UploadSpDesc.setText("");
                              Glide.with(context).load(R.drawable.sctb).into(uploadtp);
                              Glide.with(context).load(R.drawable.sctb).into(uploadtp1);
                              Glide.with(context).load(R.drawable.sctb).into(uploadtp2);
                              Glide.with(context).load(R.drawable.sctb).into(uploadtp3);
                              Glide.with(context).load(R.drawable.sctb).into(uploadtp4);

                          }else {
                              ToastClas.Center(context, "网络错误,后台上传失败");
                          }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

            }
        }
    };


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Opens any app that can return a video; the result comes back under UPLOADPICTURE and
            // fills disp_path.
            case R.id.UploadSPVideo:
                Intent intent1 = new Intent();
                intent1.setType("video/*");
                intent1.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(intent1, UPLOADPICTURE);
                break;
            // The picker only opens if the user confirms the dialog; cancelling just shows a
            // message and nothing else changes.
            case R.id.UploadVideo:
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("提示");
                builder.setMessage("此为投放到首页视频,只需上传视频后便可在首页查看,不需要填写商品信息.需付费后才能上传,默认购买一小时");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent1 = new Intent();
                        intent1.setType("video/*");
                        intent1.setAction(Intent.ACTION_GET_CONTENT);
                        // Request code 1 sends the chosen file straight to the video update upload
                        // in onActivityResult, with no product fields needed.
                        startActivityForResult(intent1,  1);

                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ToastClas.Center(context, "已经取消");
                    }
                });
                 builder.show();
                break;
            case  R.id.UploadBut:
                // length() on an EditText counts characters, so a field holding only spaces still
                // passes this check.
                if (UploadSpDesc.length() > 0 && UploadSpType.length() > 0 && UploadSpPrice.length() > 0 && UploadSpName.length() > 0) {
                    // Only an exact match on the video type label takes the video path; any other
                    // type text is treated as an image product.
                    if (UploadSpType.getText().toString().equals("视频")) {
                        // disp_path is set only by a video pick (request 1 or UPLOADPICTURE);
                        // without one, the user is sent to the picker instead of uploading.
                        if (disp_path != null) {
                            AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
                            builder1.setTitle("提示");
                            builder1.setMessage("将要上传视频到服务器,请保持网路通畅!");
                            builder1.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ToastClas.Center(context, "正在后台进行上传");
                                    // Copies the fields only after the user confirms, so edits
                                    // made while the dialog is open are included.
                                    name = UploadSpName.getText().toString();
                                    price = UploadSpPrice.getText().toString();
                                    type = UploadSpType.getText().toString();
                                    desc = UploadSpDesc.getText().toString();
                                    // No handler is passed here, so this branch sends no follow-up
                                    // add request from this class.
                                    UploadPicture.UploadPictrue(disp_path, "http://203.0.113.1:8081/storage/upload");
                                }
                            });
                            builder1.show();
                        }else if (disp_path==null){
                                AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
                                builder1.setTitle("提示");
                                builder1.setMessage("请选择普通视频本地路径");
                                builder1.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    // Shows the video button again, since tapping any image slot
                                    // hides it.
                                    UploadSPVideo.setVisibility(View.VISIBLE);
                                        Intent intent1 = new Intent();
                                        intent1.setType("video/*");
                                        intent1.setAction(Intent.ACTION_GET_CONTENT);
                                        startActivityForResult(intent1,  UPLOADPICTURE);
                                    }
                                });
                                builder1.show();
                            }

                        else {
                            if (NFSC==false){
                               ToastClas.Center(context, "一天只能免费上传一次");
                            }
                        }
                    } else{
                            AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
                            builder1.setTitle("提示");
                            builder1.setCancelable(false);
                            builder1.setMessage("商品图片是否投放到首页广告界面?");
                            // Cancelable is false, so the user must pick one of the two buttons;
                            // both copy the fields and post the same list with code 22.
                            builder1.setPositiveButton("投放", new DialogInterface.OnClickListener() {
                            @Override
                                public void onClick(DialogInterface dialog, int which) {
                              Log.d(TAG, "onClick: "+list.size());
                                        name = UploadSpName.getText().toString();
                                        price = UploadSpPrice.getText().toString();
                                        type = UploadSpType.getText().toString();
                                        desc = UploadSpDesc.getText().toString();
                                        // For example, with three slots picked the list holds
                                        // three paths in pick order, and all of them go in one
                                        // postMethod call.
                                        UploadPicture.postMethod(list, handler, 22);
                                }
                            });
                            builder1.setNegativeButton("不用投放", new DialogInterface.OnClickListener() {
                            @Override
                               public void onClick(DialogInterface dialog, int which) {
                                   name = UploadSpName.getText().toString();
                                        price = UploadSpPrice.getText().toString();
                                        type = UploadSpType.getText().toString();
                                        desc = UploadSpDesc.getText().toString();
                                        UploadPicture.postMethod(list, handler, 22);
                               }
                            });
                            builder1.show();
                        }

                } else {
                    ToastClas.Center(getActivity(), "所有信息不能为空!");
                }
                break;
            // Choosing an image hides the video button, and each slot passes its own request code
            // (22 to 26) so the result lands in the right ImageView.
            case R.id.uploadtp:
                UploadSPVideo.setVisibility(View.INVISIBLE);
                ImgPicture(uploadtp, 22);
                break;
            case R.id.uploadtp1:
                UploadSPVideo.setVisibility(View.INVISIBLE);
                ImgPicture(uploadtp1, 23);
                break;
            case R.id.uploadtp2:
                UploadSPVideo.setVisibility(View.INVISIBLE);
                ImgPicture(uploadtp2, 24);
                break;
            case R.id.uploadtp3:
                UploadSPVideo.setVisibility(View.INVISIBLE);
                ImgPicture(uploadtp3, 25);
                break;
            case R.id.uploadtp4:
                UploadSPVideo.setVisibility(View.INVISIBLE);
                ImgPicture(uploadtp4, 26);
                break;
        }
    }

    private void ImgPicture(ImageView imageView, int requestCode) {
        // Clears the slot at once, so a cancelled pick leaves it blank while its tag and list
        // entry stay unchanged.
        imageView.setImageDrawable(null);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, requestCode);

    }

    /**
     * Paths of the picked images in the order they were picked; each slot adds at most one entry,
     * because its tag marks which entry to replace.
     */
    private static List<String> list;
    /**
     * Not static, unlike the other form state, so the video path is not shared with the handler
     * and resets when a new fragment instance is made.
     */
    String disp_path = null;

    /**
     * Returns early when the picker gives back no URI, leaving the slot blank.
     */
    private void ImgFilepath(Intent data, ImageView imageView) {
        Uri imageuri = data.getData();
        if (imageuri == null) {
            return;
        }
        ToastClas.Center(context, "获得图片");
        // Turns the content URI into a file path with UriUtils, so Glide and the upload both use a
        // local path rather than the URI.
        String picturePath = UriUtils.uri2File(imageuri).getPath();
        Logger.d(TAG, "onActivityResult: " + picturePath);
        Glide.with(context).load(picturePath).into(imageView);
        // For example, picking a.jpg then b.jpg in the first slot: the list goes [a.jpg], then
        // a.jpg is removed by tag, then it becomes [b.jpg]; on a slot's first pick the tag is null
        // and nothing is removed.
        list.remove(imageView.getTag());//同一位置重选时换掉原来的图片
        imageView.setTag(picturePath);
        list.add(picturePath);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every case acts only on RESULT_OK, so backing out of a picker changes no state.
        switch (requestCode) {
            // Starts the home-page video upload at once, and its reply arrives as handler message
            // 24.
            case  1:
                if (resultCode == Activity.RESULT_OK) {
                    ToastClas.Center(context, "正在后台上传");
                    Uri imageuri =  data.getData();
                    disp_path = UriUtils.uri2File(imageuri).getPath();
                    String url="http://203.0.113.1:8081/video/update";
                    // disp_path is also set here, so a later product upload of type video would
                    // reuse this file unless another is picked.
                    UploadPicture.UpdataName(disp_path, url, handler, 24);

                }
                break;

            // Picking a product video swaps the first slot to a video placeholder and hides the
            // other four, so the form shows one video instead of images.
            case UPLOADPICTURE:

                if (resultCode == Activity.RESULT_OK) {
                    ToastClas.Center(context, "已经选择路径");
                    Uri imageuri = data.getData();
                    disp_path = UriUtils.uri2File(imageuri).getPath();
                    // The list is not cleared here, so images picked earlier stay in it.
                    Glide.with(context).load(R.drawable.sbtp).into(uploadtp);
                    uploadtp1.setVisibility(View.GONE);
                    uploadtp2.setVisibility(View.GONE);
                    uploadtp3.setVisibility(View.GONE);
                    uploadtp4.setVisibility(View.GONE);
                    Log.d(TAG, "视频onActivityResult: " + disp_path);

                }
                break;

            // Codes 22 to 26 here are activity request codes, a separate channel from the
            // handler's message codes of the same values.
            case 22:
                if (resultCode == Activity.RESULT_OK) {
                    ImgFilepath(data, uploadtp);
                }
                break;
            case 23:
                if (resultCode == Activity.RESULT_OK) {
                    ImgFilepath(data, uploadtp1);
                }
                break;
            case 24:
                if (resultCode == Activity.RESULT_OK) {
                    ImgFilepath(data, uploadtp2);
                }
                break;
            case 25:
                if (resultCode == Activity.RESULT_OK) {
                    ImgFilepath(data, uploadtp3);
                }
                break;
            case 26:
                if (resultCode == Activity.RESULT_OK) {
                    ImgFilepath(data, uploadtp4);
                }

                break;

        }
    }

    // Asks the server whether this account may still upload today
    private void CanSP() {
        // Runs the HTTP call on a new thread, so onResume does not wait for the network and NFSC
        // changes some time after the screen appears.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpUrl.Builder urlBuilder = HttpUrl.parse("http://203.0.113.1:8081/mygoods/upnumber").newBuilder()
                            .addQueryParameter("mobile", moble);
                    HttpUrl url = urlBuilder.build();
                    String jsonData = HttpUtils.requestHttp(url.toString());
                    JSONObject jsonObject = new JSONObject(jsonData);
                    String errmsg = jsonObject.getString("errmsg");
                    // Any errmsg other than "success" in any letter case clears the flag.
                    if (errmsg.equalsIgnoreCase("success"))
                         NFSC = true;
                         else
                        NFSC=false;

                } catch (Exception e) {
                    // On a network or JSON failure the flag keeps its previous value.
                    e.printStackTrace();
                }
            }
        }).start();
    }

}
