package dradelor.sdk.support.component.rangeseekbar;

import android.graphics.Bitmap;

final class BitmapUtils {

    private BitmapUtils() {
    }

    /** A bitmap that can be drawn: there, and not recycled. */
    static boolean isValid(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }
}
