/*
 * A shared OkHttp client, a blocking GET and a connectivity check. Okhttp sends its asynchronous
 * calls through the same client, so they share its connection pool and dispatcher.
 */
package com.garmelix.app.Moudle.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.garmelix.app.jpush.Logger;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpUtils {
    private static final String TAG = "HttpUtils";
    public static final OkHttpClient client = new OkHttpClient();

    // 同步GET(在子线程调用), 返回响应内容, 失败返回null
    public static String requestHttp(String url) {
        // execute blocks the calling thread, and try-with-resources closes the response. A non-2xx
        // status still returns its body. Any exception, a missing body included, is logged and
        // gives null.
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            return response.body().string();
        } catch (Exception e) {
            Logger.e(TAG, "requestHttp: " + url + " " + e);
            return null;
        }
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
