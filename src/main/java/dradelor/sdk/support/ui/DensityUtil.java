/*
 * Scales a dip value by the density ScreenUtils2 reports for the context and rounds the result to
 * whole pixels.
 */
package dradelor.sdk.support.ui;

import android.content.Context;

public class DensityUtil {
    /**
     * 根据手机的分辨率从 dip 的单位 转成为 px(像素)
     */
    public static int dipToPx(Context context, float dipValue) {
        // Adding 0.5 before the cast rounds non-negative results to the nearest integer. For
        // example, 3 dip at density 1.5 gives 4.5 + 0.5 = 5.0, so 5. Java's float-to-int cast
        // clamps at Integer.MAX_VALUE and maps NaN to 0.
        return (int)(dipValue * ScreenUtils2.getDensity(context) + 0.5f);
    }
}
