/*
 * A loading cover that switches its message to the load-error text when loading takes too long or
 * an error is reported. The view is itself the Runnable posted to its handler: 10 seconds after
 * inflation, or straight away from onError. Every pending post is dropped on dismiss or detach.
 */
package com.jalrevio.runtime.views.cover;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dradelor.sdk.support.EsException;
import dradelor.sdk.support.cover.CoverView;

import java.io.Serializable;

import tv.huan.xiaoyoucast.R;

public class LoadingCoverView extends RelativeLayout implements CoverView, Runnable {

    private final int timeoutMs = 10000; // 10seconds
    /**
     * Bound to the looper of the thread that constructs the view.
     */
    private final Handler handler = new Handler();

    public LoadingCoverView(Context context) {
        this(context, null);
    }

    public LoadingCoverView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingCoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LoadingCoverView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        handler.postDelayed(this, timeoutMs);// 10 seconds
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the pending timeout so it cannot update a view that is no longer shown.
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    @Override
    public void run() {
        showError();
    }

    private void showError() {
        TextView tvInfo = findViewById(R.id.tv_info);
        // If the layout has no tv_info, the timeout changes nothing.
        if (tvInfo == null) return;

        tvInfo.setText(R.string.es_load_err_msg);
    }

    @Override
    public void dismiss() {
        handler.removeCallbacksAndMessages(null);
        ViewGroup parent = ((ViewGroup) this.getParent());
        // dismiss must be called while the view is attached; with no parent this line throws.
        parent.removeView(this);
    }

    @Override
    public void hold(String s) {
    }

    @Override
    public void onError(EsException e) {
        // Posted rather than run directly, so the text change happens on the handler's thread.
        handler.post(this);
    }

    @Override
    public void release() {
    }

    @Override
    public void setData(Serializable data) {
    }

}
