/*
 * Shows a connection prompt naming the casting device and turns the user's button choice into one
 * broadcast to this app's own package, then closes. onCreate routes all three buttons to the same
 * onClick.
 */
package com.jalrevio.runtime.dlna.cast;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalrevio.runtime.dlna.bean.HuaWeiCastConfig;

import tv.huan.xiaoyoucast.R;

/**
 * Asks whether the casting device (extra "devicename") may connect, and answers the Cast+ sink by
 * broadcast: allow always, allow this time, or reject.
 */
public class AlertActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert);
        TextView deviceName = findViewById(R.id.device_name_textview);
        deviceName.setText(getIntent().getStringExtra("devicename"));
        findViewById(R.id.confirm_button_always).setOnClickListener(this);
        findViewById(R.id.confirm_button_once).setOnClickListener(this);
        findViewById(R.id.reject_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String action;
        int id = v.getId();
        // Any view id other than the two allow buttons falls through to reject, so only these two
        // ids grant a connection.
        if (id == R.id.confirm_button_always) {
            action = HuaWeiCastConfig.BROADCAST_ACTION_ALLOW_CONNECTION_ALWAYS;
        } else if (id == R.id.confirm_button_once) {
            action = HuaWeiCastConfig.BROADCAST_ACTION_ALLOW_CONNECTION_ONCE;
        } else {
            action = HuaWeiCastConfig.BROADCAST_ACTION_REJECT_CONNECTION;
        }
        // setPackage limits delivery to receivers in this app's package. Calling finish right
        // after means the prompt answers exactly once per tap.
        sendBroadcast(new Intent(action).setPackage(getPackageName()));
        finish();
    }
}
