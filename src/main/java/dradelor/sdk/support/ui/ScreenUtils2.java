/*
 * Gives the display density and the screen width and height in pixels for the default display.
 * From API level 17 the size comes from getPoint, which reports the full real display size. Older
 * levels fall back to getMetrics, which can leave out areas used by system decorations.
 */
package dradelor.sdk.support.ui;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class ScreenUtils2 {

    public static float getDensity(Context context) {
        return getDisplayMetrics(context).density;
    }

    private static DisplayMetrics getDisplayMetrics(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics;
    }

    public static int getScreenHeight(Context context) {
        if (Build.VERSION.SDK_INT >= 17) {
            return getPoint(context).y;
        } else {
            return getDisplayMetrics(context).heightPixels;
        }
    }

    public static int getScreenWidth(Context context) {
        if (Build.VERSION.SDK_INT >= 17) {
            return getPoint(context).x;
        } else {
            return getDisplayMetrics(context).widthPixels;
        }
    }

    /**
     * getRealSize exists only from API level 17, so callers on older levels must not reach this
     * method; the two size getters check the level before calling it.
     */
    public static Point getPoint(Context context) {
        WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        display.getRealSize(point);
        return point;
    }

}
