package glideloader;

import android.content.Context;
import android.content.SharedPreferences;

import com.talterio.toolkit.utils.Utils;

import loader.ImageLoader;

/**
 * The SDK's image loader over Glide. It keeps whether YUV detection is on, across starts.
 */
public class GlideImageLoader implements ImageLoader {

    private static final String PREFS = "es_glide_image_loader";
    private static final String KEY_YUV_DETECT = "yuv_detect";

    private volatile Boolean yuvDetect;

    public void setYuvDetect(Context context, boolean open) {
        yuvDetect = open;
        if (context != null) {
            prefs(context).edit().putBoolean(KEY_YUV_DETECT, open).apply();
        }
    }

    /** Off until it is turned on; after a restart, as it was last set. */
    public boolean isYuvDetectEnabled() {
        Boolean set = yuvDetect;
        if (set != null) {
            return set;
        }
        Context app = Utils.getApp();
        return app != null && prefs(app).getBoolean(KEY_YUV_DETECT, false);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
