package com.tencent.extend;

import android.view.View;

/**
 * Scales a view up while it holds the focus and back to its size when it loses it.
 */
public class TVFocusScaleExcuter {

    public static final int DEFAULT_DURATION = 200;

    public static void handleOnFocusChange(View view, boolean hasFocus, float scaleX, float scaleY, int duration) {
        view.animate().cancel();
        view.animate()
                .scaleX(hasFocus ? scaleX : 1f)
                .scaleY(hasFocus ? scaleY : 1f)
                .setDuration(duration)
                .start();
    }
}
