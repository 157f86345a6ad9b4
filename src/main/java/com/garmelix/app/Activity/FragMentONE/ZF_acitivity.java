/*
 * Shows the zf_layout_activity layout and adds no behaviour beyond the base activity lifecycle.
 */
package com.garmelix.app.Activity.FragMentONE;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.garmelix.app.R;

public class ZF_acitivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zf_layout_activity);

    }
}
