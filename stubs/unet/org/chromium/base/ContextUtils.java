package unet.org.chromium.base;

import android.content.Context;

/**
 * Stand-in for the Chromium base library's context holder bundled with the native engine
 * (outside code, not rebuilt): keeps the application context for the other stand-ins.
 */
public class ContextUtils {
    private static volatile Context applicationContext;

    public static void initApplicationContext(Context context) {
        applicationContext = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }
}
