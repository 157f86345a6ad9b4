/* Stand-in for RongCloud's RTC SDK type cn.rongcloud.rtc.monitor.NetworkConnectChangedReceiver, which no registry serves. */
package cn.rongcloud.rtc.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.rongcloud.rtc.engine.RTCEngineImpl;
import cn.rongcloud.rtc.utils.NetState;

/**
 * Registered by the engine for connectivity changes, "action_reconnect" and user-present. On each
 * broadcast it asks the ConnectivityManager which network is active and tells the engine, which
 * itself ignores repeats of the same state.
 */
public class NetworkConnectChangedReceiver extends BroadcastReceiver {

    public NetworkConnectChangedReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null) {
            return;
        }
        RTCEngineImpl.getInstance().onNetStateChanged(currentState(context));
    }

    private static NetState currentState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        if (info == null || !info.isConnected()) {
            return NetState.NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
            case ConnectivityManager.TYPE_ETHERNET:
                return NetState.WIFI;
            default:
                return NetState.MOBILE;
        }
    }
}
