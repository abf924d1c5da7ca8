// Stand-in for the Hippy JS engine: converts design pixels (dp) to device pixels.
package com.tencent.mtt.hippy.utils;

import android.content.res.Resources;

public class PixelUtil {

    public static float dp2px(float value) {
        return value * Resources.getSystem().getDisplayMetrics().density;
    }
}
