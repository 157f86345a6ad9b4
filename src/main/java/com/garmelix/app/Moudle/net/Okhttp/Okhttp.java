/*
 * Builds requests and enqueues them on the shared client. The response body string goes to the
 * caller's Handler, whose looper decides which thread handles it.
 */
package com.garmelix.app.Moudle.net.Okhttp;

import android.os.Handler;
import android.os.Message;

import com.garmelix.app.Moudle.net.HttpUtils;
import com.garmelix.app.Moudle.until.UntilData;
import com.garmelix.app.jpush.Logger;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

// 异步请求, 响应内容以 Message{what, obj=String} 发给 handler
public class Okhttp {
    private static final String TAG = "Okhttp";

    public static void HttpPost(UntilData untilData, RequestBody requestBody, Handler handler) {
        Request request = new Request.Builder().url(untilData.getURL()).post(requestBody).build();
        // The SIGN value from untilData becomes the message what, so the caller's handler branches
        // on it.
        send(request, untilData.getSIGN(), handler, true);
    }

    // logFailure: 失败时是否记录错误
    public static void okhttpYB(String url, int what, Handler handler, boolean logFailure) {
        send(new Request.Builder().url(url).build(), what, handler, logFailure);
    }

    private static void send(final Request request, final int what, final Handler handler, final boolean logFailure) {
        HttpUtils.client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failure is only logged, and only when asked. Nothing is sent to the handler,
                // so callers hear only about responses.
                if (logFailure) {
                    Logger.e(TAG, "onFailure: " + request.url() + " " + e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message message = Message.obtain();
                message.what = what;
                // Any HTTP status is delivered, error pages included. The body is read in full on
                // OkHttp's callback thread, and string() closes it.
                message.obj = response.body().string();
                handler.sendMessage(message);
            }
        });
    }
}
