package tv.huan.app_update.utils;

import android.app.Activity;
import android.content.Context;

import com.talterio.toolkit.utils.ActivityUtils;

/**
 * The app's top Activity, so the update dialog can be shown without a caller-given Activity. The
 * toolkit's ActivityUtils already tracks it for the whole app.
 */
public class ApActivityUtils {

    public static class Holder {
        public static ApActivityUtils manager = new ApActivityUtils();
    }

    /** The toolkit tracks activities from the app's start; nothing more to register. */
    public void init(Context context) {
    }

    /**
     * Null when no Activity is alive or the last one is finishing.
     */
    public Activity getTop() {
        Activity activity = ActivityUtils.getTopActivity();
        return activity == null || activity.isFinishing() ? null : activity;
    }
}
