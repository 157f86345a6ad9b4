/*
 * Uploads local files to a server as multipart HTTP POSTs on background threads and passes the
 * server's reply text to the UI through Android Handler messages. UploadPictrue and UpdataName
 * each start a thread that runs uploadLogFile. uploadLogFile sends one file under the part "file"
 * and its path under "folderPath", and returns the reply body, or null after any exception.
 * uploadLogFiles sends every listed path as repeated "files" parts, and postMethod sends images as
 * repeated "fileimg" parts to ApiUrl.DZTP with 10-second timeouts. The static field result is set
 * by uploadLogFile, and uploadLogFiles returns whatever it holds at that moment, because its own
 * upload runs on a thread it does not wait for.
 */
package com.garmelix.app.Moudle.Picture;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.garmelix.app.Moudle.net.ApiUrl;
import com.garmelix.app.jpush.Logger;
import com.garmelix.app.view.custom.fragmentPersonal.SPSCFragment;

import java.io.File;
import java.net.ProxySelector;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SystemDefaultRoutePlanner;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

//上传图片
public class UploadPicture {
    /**
     * Set to null at the start of each uploadLogFile call and to the reply body on success; being
     * static, it is shared by every caller and thread.
     */
    private static String result;
    private static String data = null;
    private static final String TAG = "UploadPicture";

    /**
     * Runs the upload on a new thread, because Android forbids network calls on the main thread.
     * The reply, or null on failure, is posted to SPSCFragment.handler with what set to 2. The
     * parameters are passed to uploadLogFile in the reverse order: URL first, then path.
     */
    public static void UploadPictrue(String fileurl, String requestURL){
        new Thread(new Runnable() {
            @Override
            public void run() {
                data = uploadLogFile(requestURL,fileurl);
                Message message = Message.obtain();
                message.what = 2;
                message.obj =data;
                SPSCFragment.handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Works like UploadPictrue, but the caller chooses the Handler and the message's what code,
     * and the reply is kept in a local variable rather than the static data field.
     */
    public static void UpdataName(String filePath, String apiurl, Handler handler, int post){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A null apiurl falls back to ApiUrl.HCUPLOAD; any non-null value, even an empty
                // string, replaces it.
                String url=ApiUrl.HCUPLOAD;
                if(apiurl!=null){
                    url=apiurl;
                }
                String data = uploadLogFile(url,filePath);
                Message message = Message.obtain();
                message.what = post;
                message.obj =data;
                handler.sendMessage(message);
            }
        }).start();
    }
    /*
    * 使用apache提供的API实现
    * */
    public static String uploadLogFile(String uploadUrl, String filePath) {
        // Cleared first so that a failed request returns null instead of the previous call's
        // reply.
        result = null;
        try {
            DefaultHttpClient hc = new DefaultHttpClient();
            // 走系统的代理设置 (http.proxyHost/http.proxyPort)
            hc.setRoutePlanner(new SystemDefaultRoutePlanner(ProxySelector.getDefault()));
            // Makes the request use HTTP/1.1.
            hc.getParams().setParameter(
                    CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            HttpPost hp = new HttpPost(uploadUrl);

            File file = new File(filePath);
            MultipartEntity entity = new MultipartEntity();
            ContentBody contentBody = new FileBody(file);
            entity.addPart("file", contentBody);
            // The bytes travel only in the file part; folderPath carries the full local path as
            // UTF-8 text.
            entity.addPart("folderPath",new StringBody(filePath, Charset.forName("UTF-8")));
            // 给entity添加文件
            hp.setEntity(entity);// 发送请求
            HttpResponse hr = hc.execute(hp);// 请求返回值
            HttpEntity he = hr.getEntity();// 返回值
            // The status code is only logged: a non-2xx reply still has its body read and returned
            // like a success.
            int statusCode = hr.getStatusLine().getStatusCode();
            Logger.d(TAG, "uploadLogFile: "+statusCode);
            result = EntityUtils.toString(he, "UTF-8");
            Logger.d(TAG, "uploadLogFile: "+result);
        } catch (Exception e) {// 请求失败
            // Any failure ends here, from a missing file to a network error, and result stays
            // null, so callers receive null.
            e.printStackTrace();
            Logger.e("TAG", "文件上传失败！上传文件为：" + filePath);
            Logger.e("TAG", "报错信息toString：" + e.toString());
        }
        return result;
    }
    /*
    * 上传多个文件
    * */
    public static String uploadLogFiles(final String uploadUrl, final List<String> filePaths, String folderPath) {
        // The request runs on its own thread; this method returns at once and never sees that
        // thread's outcome.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpClient hc = new DefaultHttpClient();
                    hc.getParams().setParameter(
                            CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
                    HttpPost hp = new HttpPost(uploadUrl);
                    MultipartEntity entity = new MultipartEntity();
                    // Each path adds one more part under the same name "files", so an empty list
                    // sends a multipart body with no parts.
                    for (String filePath : filePaths) {
                        File file = new File(filePath);
                        ContentBody contentBody = new FileBody(file);
                        entity.addPart("files", contentBody);
                    }
                    // 给entity添加文件
                    hp.setEntity(entity);// 发送请求
                    HttpResponse hr = hc.execute(hp);// 请求返回值
                    HttpEntity he = hr.getEntity();// 返回值
                    int statusCode = hr.getStatusLine().getStatusCode();
                    // On a non-200 status the body is read and its text discarded; nothing about
                    // the reply reaches the caller.
                    if (statusCode != 200) {
                        EntityUtils.toString(he, "UTF-8");
                    }
                    Logger.d(TAG, "uploadLogFiles: ");
                } catch (Exception e) {// 请求失败
                    e.printStackTrace();
                    Log.e("TAG", "文件上传失败！上传文件为：" + filePaths.toString());
                    Log.e("TAG", "报错信息toString：" + e.toString());
                }
            }
        }).start();

        return result;
    }
    /*
    * 使用apache的HttpClient上传多张图片
    * */
    public static synchronized void postMethod(final List<String> imageUrlList, final Handler handler, final int what) {
        // synchronized covers only starting the thread, not the upload, so two calls can still
        // upload at the same time.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //开启线程
                try {
                    // Copies the list into an array before the request is built, so the parts come
                    // from the list as it was at that point.
                    String[] filePath = new String[imageUrlList.size()];
                    for (int i = 0, size = imageUrlList.size(); i < size; i++) {
                        filePath[i] = imageUrlList.get(i);
                        Logger.d(TAG, "postMethod: "+filePath[i]);
                    }
                    BasicHttpParams httpParams = new BasicHttpParams();
                    // 10000 ms: connecting and each wait for data from the server give up after 10
                    // seconds.
                    HttpConnectionParams.setConnectionTimeout(httpParams, 10000);//设置连接超时
                    HttpConnectionParams.setSoTimeout(httpParams, 10000);//设置请求超时
                    DefaultHttpClient client = new DefaultHttpClient(httpParams);
                    client.setRoutePlanner(new SystemDefaultRoutePlanner(ProxySelector.getDefault()));
                    HttpPost post = new HttpPost(ApiUrl.DZTP);
                    MultipartEntity entity = new MultipartEntity();
                    for (String p : filePath) {
                        Logger.d(TAG, "run: " + p);
                        entity.addPart("fileimg", new FileBody(new File(p), "image/*"));
                        Logger.d(TAG, "run: " + entity);
                    }
                    post.setEntity(entity);
                    //获取服务器响应
                    HttpResponse resp = client.execute(post);
                    // No charset is given, so the reply is decoded with the charset it declares,
                    // else ISO-8859-1; the status code is not checked.
                    String data = EntityUtils.toString(resp.getEntity());
                    Log.d(TAG, "run: " + data);
                    Message message = Message.obtain();
                    message.what = what;
                    message.obj =data;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
