/*
 * A cover shown while content loads. It consumes taps, animates a loading drawable, and on an
 * error swaps the animation for the bottom info panel. Two flags drive it: errorShown limits the
 * panel to one inflation until the next dismiss, and suppressHide, set by hold and cleared by
 * release, blocks the delayed self-removal. dismiss removes the view from its parent 1.3 seconds
 * later unless it is held.
 */
package com.jalrevio.runtime.views.cover;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalrevio.runtime.utils.ViewScaleUtil;

import dradelor.sdk.support.EsException;
import dradelor.sdk.support.component.loading.LoadingDrawable;
import dradelor.sdk.support.cover.CoverView;

import java.io.Serializable;

import tv.huan.xiaoyoucast.R;

public class CustomCoverView extends FrameLayout implements CoverView {

    private boolean suppressHide = false;
    private boolean errorShown = false;

    public CustomCoverView(@NonNull Context context) {
        super(context);
    }

    public CustomCoverView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomCoverView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomCoverView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ViewScaleUtil.scaleView(this);

        setOnClickListener(CustomCoverView::onTapView);
        ImageView ivLoading = findViewById(R.id.iv_loading);
        // The loading drawable is given the image view it animates in.
        ivLoading.setImageDrawable(new LoadingDrawable(ivLoading));
    }

    private static void onTapView(View v) {
        // 仅拦截点击，不做处理
    }

    @Override
    public void dismiss() {
        errorShown = false;
        // Removal runs 1300 ms later. suppressHide is checked when it runs, not now, so a hold
        // during the delay still keeps the cover.
        postDelayed(this::removeSelf, 1300);
    }

    @Override
    public void hold(String s) {
        // The argument is ignored; any hold blocks all pending and later removals until release.
        suppressHide = true;
    }

    @Override
    public void onError(EsException e) {
        if (errorShown) {
            return;// 仅展示一次错误即可
        }
        errorShown = true;

        // 隐藏加载动画, 显示底部信息
        View loadingContainer = findViewById(R.id.loading_container);
        loadingContainer.setVisibility(INVISIBLE);

        // With this cover as root, inflate attaches the panel and returns the cover itself, so the
        // scale call below is applied to the whole cover.
        View view = View.inflate(getContext(), R.layout.view_bottom_info, this);
        ViewScaleUtil.scaleView(view);
    }

    @Override
    public void release() {
        suppressHide = false;
        // suppressHide is cleared first so that the following dismiss actually removes the view.
        dismiss();
    }

    @Override
    public void setData(Serializable data) {

    }

    private void removeSelf() {
        if (suppressHide) {
            return;
        }
        try {
            this.setBackground(null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            ((ViewGroup) this.getParent()).removeView(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
