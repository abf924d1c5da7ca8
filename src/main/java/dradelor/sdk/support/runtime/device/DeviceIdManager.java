package dradelor.sdk.support.runtime.device;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.talterio.toolkit.utils.Utils;
import com.talterio.toolkit.utils.log.L;

import java.util.UUID;

/**
 * The device id of this install: made once (a random UUID without dashes), stored in the app's
 * preferences and given back unchanged from then on, until the app's data is cleared.
 */
public final class DeviceIdManager {

    private static final String PREFS_NAME = "dradelor_device";
    private static final String KEY_DEVICE_ID = "device_id";

    private static final DeviceIdManager INSTANCE = new DeviceIdManager();

    private Context context;
    private String deviceId;

    private DeviceIdManager() {
    }

    public static DeviceIdManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Application application, String channel) {
        this.context = application;
        L.logD("DeviceIdManager init, channel=" + channel + ", deviceId=" + getDeviceId());
    }

    /**
     * Works before init too: the process's Application is used then.
     */
    public synchronized String getDeviceId() {
        if (deviceId == null) {
            Context ctx = context != null ? context : Utils.getApp();
            SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String stored = prefs.getString(KEY_DEVICE_ID, null);
            if (stored == null || stored.isEmpty()) {
                stored = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString(KEY_DEVICE_ID, stored).commit();
            }
            deviceId = stored;
        }
        return deviceId;
    }
}
