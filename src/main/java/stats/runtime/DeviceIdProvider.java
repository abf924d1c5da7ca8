package stats.runtime;

import android.content.Context;

import java.io.File;

/**
 * Where the device keeps its records for the analytics.
 */
public final class DeviceIdProvider {

    private DeviceIdProvider() {
    }

    /** The file of the runtime records, in the app's files folder; "" without a context. */
    public static String getRuntimeFilePath(Context context) {
        return context == null ? "" : new File(context.getFilesDir(), "service_running_time").getPath();
    }
}
