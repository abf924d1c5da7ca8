/*
 * Shows a network error screen whose text comes from the launching intent's "msg" extra.
 */
package com.jalrevio.runtime.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import tv.huan.xiaoyoucast.R;

public class EsNetErrorActivity extends Activity {

    private TextView errorMessageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_es_net_error);
        errorMessageView = findViewById(R.id.tv_net_error_msg);
        // Without an intent, or with a missing or empty "msg", the layout's own text stays.
        if (getIntent() != null) {
            String msg = getIntent().getStringExtra("msg");
            if (!TextUtils.isEmpty(msg)) {
                errorMessageView.setText(msg);
            }
        }
    }
}
