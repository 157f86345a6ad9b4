/*
 * Activity that shows the zf_layout_activity layout; onCreate runs nothing beyond setContentView.
 */
package com.garmelix.app.wxapi;

import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.garmelix.app.R;

public class WxPayHome extends AppCompatActivity {

    private static final String TAG = "WxPayHome";

    private Button Next;
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zf_layout_activity);
    }


}
