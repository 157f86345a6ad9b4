/*
 * Reports network connectivity by passing the context straight to HttpUtils.isNetworkConnected and
 * returning its answer.
 */
package com.garmelix.app.Moudle.until;

import android.content.Context;

import com.garmelix.app.Moudle.net.HttpUtils;

public class NetUtils {
    public static boolean isConnected(Context context) {
        return HttpUtils.isNetworkConnected(context);
    }
}
