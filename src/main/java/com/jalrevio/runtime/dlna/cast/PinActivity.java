/*
 * Displays a pairing code one character per box across six text views, plus the casting device
 * name. The screen stays open until a finish broadcast arrives. The receiver registered in
 * onCreate is removed in onDestroy, so the two calls must stay paired.
 */
package com.jalrevio.runtime.dlna.cast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import com.jalrevio.runtime.dlna.bean.HuaWeiCastConfig;

import tv.huan.xiaoyoucast.R;

/**
 * Shows the pairing PIN (extra "pincode", one digit a box) and the casting device (extra
 * "devicename") until the Cast+ sink broadcasts that the PIN is done with.
 */
public class PinActivity extends Activity {

    /**
     * Array order decides the box each character lands in: box i shows pin.charAt(i).
     */
    private static final int[] PIN_VIEW_IDS = {
            R.id.pin_1_textview, R.id.pin_2_textview, R.id.pin_3_textview,
            R.id.pin_4_textview, R.id.pin_5_textview, R.id.pin_6_textview
    };

    private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin);
        String pin = getIntent().getStringExtra("pincode");
        for (int i = 0; i < PIN_VIEW_IDS.length; i++) {
            TextView digit = findViewById(PIN_VIEW_IDS[i]);
            // A null code blanks every box. A shorter code leaves the trailing boxes empty: "1234"
            // fills four and leaves two blank. Characters past the sixth are never shown.
            digit.setText(pin != null && i < pin.length() ? String.valueOf(pin.charAt(i)) : "");
        }
        TextView deviceName = findViewById(R.id.pin_textview);
        deviceName.setText(getIntent().getStringExtra("devicename"));
        IntentFilter filter = new IntentFilter(HuaWeiCastConfig.BROADCAST_ACTION_FINISH_PIN_ACTIVITY);
        // From API 33 a runtime-registered receiver must declare its export state. Not exported
        // keeps broadcasts from other apps from closing this screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(finishReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(finishReceiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(finishReceiver);
        super.onDestroy();
    }
}
