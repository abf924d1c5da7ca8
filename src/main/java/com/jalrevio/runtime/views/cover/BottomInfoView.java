/*
 * Fills a diagnostic panel with a tip about slow loading, the app and SDK versions, device model
 * and brand, channel, current time and, when available, the device's public IP. After inflation it
 * starts an HTTP request on a background executor. The response text, or null on any failure, is
 * handed back on the UI thread to bindInfo, which then writes every field. Until that happens,
 * each text view keeps whatever the layout set.
 */
package com.jalrevio.runtime.views.cover;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrevio.runtime.api.ability.function.Consumer;
import com.talterio.toolkit.utils.ThreadUtils;
import com.talterio.toolkit.utils.thread.Executors;

import dradelor.sdk.support.core.EsProxy;

import java.text.SimpleDateFormat;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import tv.huan.xiaoyoucast.R;

public class BottomInfoView extends LinearLayout {

    public BottomInfoView(Context context) {
        super(context);
    }

    public BottomInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BottomInfoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // All fields, not just the IP, are filled only after the request completes or fails.
        loadIp(this::bindInfo);
    }

    private void bindInfo(String ip) {
        setInfoText(R.id.tv_tip_desc, "加载时间过长, 请检查网络是否正常");
        setInfoText(R.id.tv_tip_versionname, "版本: " + getVersionInfo());
        setInfoText(R.id.tv_tip_models, "机型: " + Build.MODEL);
        setInfoText(R.id.tv_tip_brand, "品牌: " + Build.BRAND);
        setInfoText(R.id.tv_tip_channel, "渠道: GENERAL");
        setInfoText(R.id.tv_tip_time, "时间: " + getFormatTime());
        // The IP row is written and made visible only when an address arrived. Otherwise it keeps
        // its visibility from the layout.
        if (!TextUtils.isEmpty(ip)) {
            setInfoView(R.id.tv_tip_ip, "IP: " + ip, true);
        }
    }

    private void setInfoText(int bindId, String text) {
        setInfoView(bindId, text, false);
    }

    private void setInfoView(int bindId, String text, boolean inverseVisible) {
        // A non-positive id or empty text is skipped without error.
        if (bindId <= 0) return;
        if (TextUtils.isEmpty(text)) return;
        // Each id must exist among this view's children, because the result is used without a null
        // check.
        TextView view = findViewById(bindId);
        view.setText(text);
        if (inverseVisible) {
            view.setVisibility(VISIBLE);
        }
    }

    private String getFormatTime() {
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(System.currentTimeMillis());
    }

    private String getVersionInfo() {
        // Joins the fixed app version text and the SDK version name with " | ".
        return "2.11.1695 | " + EsProxy.get().getDradeLorVersionName();
    }

    private void loadIp(Consumer<String> callback) {
        Executors.get().execute(() -> fetchIp(callback));
    }

    private static void fetchIp(Consumer<String> callback) {
        try {
            // A new client is built for each call.
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    // A setting can name another address service (the host points it at loopback).
                    .url(System.getProperty("dradelor.sdk.checkip", "https://checkip.amazonaws.com/"))
                    .build();
            try (Response response = client.newCall(request).execute()) {
                // Line breaks are removed so the address fits on one row. A null body raises an
                // exception that is caught below like any other failure.
                String ip = response.body().string().replace("\n", "");
                ThreadUtils.runOnUiThread(() -> deliverIp(callback, ip));
            }
        } catch (Throwable e) {
            // Any failure, such as no network, delivers null, so bindInfo still runs and only the
            // IP row is left out.
            ThreadUtils.runOnUiThread(() -> deliverFallback(callback));
        }
    }

    private static void deliverFallback(Consumer<String> callback) {
        callback.accept(null);
    }

    private static void deliverIp(Consumer<String> callback, String ip) {
        callback.accept(ip);
    }

}
