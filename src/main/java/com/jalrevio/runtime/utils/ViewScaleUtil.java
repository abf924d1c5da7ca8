/*
 * Scales hard-coded view sizes from a design width to the current screen width. All methods share
 * one static factor: screen width divided by 1920, unless setDesignWidth replaces it. scaleView
 * walks a view tree and applies layout-param, padding and text-size scaling to each leaf. Calling
 * it twice on the same tree multiplies the sizes twice.
 */
package com.jalrevio.runtime.utils;

import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talterio.toolkit.utils.ScreenUtils;

/**
 * 按设计稿宽度（默认 1920）缩放 View 的尺寸、边距、内边距和字号
 */
public class ViewScaleUtil {

    // 放大倍数
    private static float scaleFactor = 1.0f;

    static {
        // On a screen 1280 px wide this gives 1280 / 1920 ≈ 0.667, and on 3840 px it gives 2.0.
        scaleFactor = ScreenUtils.getAppScreenWidth() / 1920.0f;
    }

    /**
     * 放大字体, 设置字体大小、行距的地方才能用
     */
    private static void scaleTextSize(View v) {
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            // getTextSize is in pixels, so setting it back with COMPLEX_UNIT_PX does not apply
            // density or font scale again.
            float textSize = tv.getTextSize();
            float lineHeight = tv.getLineHeight();
            textSize *= scaleFactor;
            lineHeight *= scaleFactor;
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            // setLineHeight needs API 28. Older versions approximate the line height as extra
            // spacing of lineHeight minus textSize, floored at zero.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                tv.setLineHeight((int) lineHeight);
            } else {
                // fontScale = 1 for now
                tv.setLineSpacing(Math.max(lineHeight - textSize, 0), 1);
            }
        }
    }

    /**
     * 放大方法：
     * 仅布局中有写死数值（可能为float也可能为int）的地方才能用
     */
    private static void scaleLayoutParams(View v) {
        ViewGroup.LayoutParams params = v.getLayoutParams();
        // Only positive sizes are scaled, which skips MATCH_PARENT (-1) and WRAP_CONTENT (-2). The
        // compound *= truncates back to int, so 100 × 0.667 becomes 66.
        if (params.width > 0) {
            params.width *= scaleFactor;
        }
        if (params.height > 0) {
            params.height *= scaleFactor;
        }

        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) params;
            // Start and end margins are stored apart from left and right, so both sets are scaled.
            if (marginParams.isMarginRelative()) {
                int marginStart = marginParams.getMarginStart();
                int marginEnd = marginParams.getMarginEnd();
                marginParams.setMarginEnd((int) (marginEnd * scaleFactor));
                marginParams.setMarginStart((int) (marginStart * scaleFactor));
            }
            if (marginParams.leftMargin != 0) {
                marginParams.leftMargin *= scaleFactor;
            }
            if (marginParams.topMargin != 0) {
                marginParams.topMargin *= scaleFactor;
            }
            if (marginParams.rightMargin != 0) {
                marginParams.rightMargin *= scaleFactor;
            }
            if (marginParams.bottomMargin != 0) {
                marginParams.bottomMargin *= scaleFactor;
            }
        }
    }

    /**
     * 放大方法：
     * 仅布局中有写死数值（可能为float也可能为int）的地方才能用
     */
    private static void scalePadding(View v) {
        int l = v.getPaddingLeft() != 0 ? (int) (v.getPaddingLeft() * scaleFactor) : 0;
        int r = v.getPaddingRight() != 0 ? (int) (v.getPaddingRight() * scaleFactor) : 0;
        int t = v.getPaddingTop() != 0 ? (int) (v.getPaddingTop() * scaleFactor) : 0;
        int b = v.getPaddingBottom() != 0 ? (int) (v.getPaddingBottom() * scaleFactor) : 0;
        v.setPadding(l, t, r, b);
    }

    public static void scaleTextViewSize(View v) {
        // Uses the measured width and height, which are 0 before layout, and pins them as fixed
        // layout sizes.
        if (scaleFactor == 1.0f) {
            return;
        }
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            ViewGroup.LayoutParams layoutParams = tv.getLayoutParams();
            layoutParams.width = (int) (tv.getWidth() * scaleFactor);
            layoutParams.height = (int) (tv.getHeight() * scaleFactor);
            tv.setLayoutParams(layoutParams);
        }
    }

    public static void scaleView(View view) {
        // Only leaf views change. A ViewGroup's own size, margins and padding are left as they
        // are.
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                scaleView(child);
            }
        } else {
            // 只缩放非 ViewGroup 的 View 本身
            scaleLayoutParams(view);
            scalePadding(view);
            scaleTextSize(view);
        }
    }

    /**
     * 设置设计稿宽度（不设置的话默认用1920）
     */
    public static void setDesignWidth(float designWidth) {
        // Affects only later scaling calls. For example, a design width of 1280 on a 1920 px
        // screen gives a factor of 1.5.
        scaleFactor = ScreenUtils.getAppScreenWidth() / designWidth;
    }
}
