/*
 * Base activity that keeps a connectivity broadcast receiver registered from onCreate to
 * onDestroy. It calls reConnect each time a broadcast finds the network connected; reConnect does
 * nothing here until a subclass overrides it.
 */
package com.garmelix.app.Activity.ChatActivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.garmelix.app.Moudle.net.NetworkChangeEvent;
import com.garmelix.app.Moudle.until.NetUtils;

/**
 * 监听网络变化, 网络恢复时调用 reConnect()
 */
public class BaseActivity extends AppCompatActivity {
    protected Context mContext;
    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Connectivity is read again from the context on each broadcast, not taken from the
            // intent's extras.
            onNetworkChange(new NetworkChangeEvent(NetUtils.isConnected(context)));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Registered for the activity's whole life; onDestroy unregisters it, so the two must stay
        // paired.
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void onNetworkChange(NetworkChangeEvent event) {
        if (event.isConnected) {
            reConnect();
        }
    }

    // 网络恢复后重新连接
    public void reConnect() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(networkReceiver);
    }
}
