/*
 * Builds one analytics event. The constructor fills a parameter map with a timestamp and with
 * device, app and SDK identifiers, and callers add their own values with put before calling
 * upload. upload hands the event to a background UploadTask unless reporting is disabled. Device
 * facts that do not change (screen size, total memory, external storage size, MAC addresses) and
 * the developer block are gathered once per process into static fields on the first construction
 * and reused by later events. toMap and toJsonString both nest the same three parts: the action,
 * the shared developer block and this event's data.
 */
package dradelor.sdk.core.count;

import tracking.UploadTask;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.talterio.toolkit.utils.AppUtils;
import com.talterio.toolkit.utils.NetworkUtils;
import com.talterio.toolkit.utils.SDCardUtils;
import com.talterio.toolkit.utils.log.L;
import com.talterio.toolkit.utils.thread.Executors;

import dradelor.sdk.core.internal.EsContext;
import dradelor.sdk.core.utils.DeviceCompat;
import dradelor.sdk.support.args.EsMap;
import dradelor.sdk.support.core.EsProxy;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * 小游提交数据
 */

public class BaseEvent {

    /**
     * Per-event values, sent as the "data" part by toMap and toJsonString.
     */
    private final EsMap params = new EsMap();
    /**
     * SimpleDateFormat is not thread-safe, and this one instance is shared by every event, so
     * each use holds its lock.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Shared by all events; stays null until the first constructor runs initStaticInfo, and its
     * being non-null is what marks that collection as done.
     */
    private static EsMap developerInfo;
    /**
     * Each stays 0 if the step that fills it throws; totalMemory also stays 0 below the Jelly Bean
     * API level.
     */
    private static long screenWidth, screenHeight, totalMemory, externalTotalSize;
    private static String ethMac, wifiMac;
    private String action;

    /**
     * 常规参数
     */
    public BaseEvent() {
        // The class lock lets only one thread run the one-time collection, even when events are
        // created on several threads at once.
        synchronized (BaseEvent.class) {
            initStaticInfo();
        }
        String itime;
        synchronized (dateFormat) {
            itime = dateFormat.format(System.currentTimeMillis());
        }
        params.pushObject("es_itime", itime);
        String model = Build.MODEL;
        params.pushObject("es_clientType", model);
        params.pushObject("es_model", model);
        params.pushObject("es_androidVersion", Build.VERSION.RELEASE);
        params.pushObject("es_manufacturer", Build.MANUFACTURER);
        params.pushObject("es_brand", Build.BRAND);
        // The network type is read fresh for each event, unlike the screen and memory values,
        // which come from the static cache.
        params.pushObject("es_unet", NetworkUtils.getNetworkType().getName());
        params.pushObject("es_mac", ethMac);
        params.pushObject("es_wifimac", wifiMac);
        params.pushObject("es_sw", screenWidth);
        params.pushObject("es_sh", screenHeight);
        params.pushObject("es_totalMemory", totalMemory);
        params.pushObject("es_pflashmem", externalTotalSize);
        params.pushObject("es_pid", android.os.Process.myPid());
        params.pushObject("es_pkg", EsContext.get().getContext().getPackageName());
        params.pushObject("es_ver", AppUtils.getAppVersionName());
        params.pushObject("es_appid", EsContext.get().getAppId());
        params.pushObject("es_chcode", EsContext.get().getAppChannel());
        params.pushObject("es_kit_chcode", "ixvatra");
        params.pushObject("es_sver", EsProxy.get().getSdkVersionName());
        params.pushObject("es_dnum", EsContext.get().getDeviceId());
        params.pushObject("es_cid", EsContext.get().getClientId());
        // If reading ANDROID_ID throws, the empty string is sent instead, so the key is always
        // present.
        String id = "";
        try {
            id = Settings.Secure.getString(EsContext.get().getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Throwable ignored) {
        }
        params.pushString("es_android_id", id);
    }

    /**
     * Sets the action after the common fields are filled; the no-argument constructor leaves
     * action null, and toMap and toJsonString then send null.
     */
    public BaseEvent(String action) {
        this();
        this.action = action;
    }

    private void initStaticInfo() {
        // The check-then-set runs under the BaseEvent class lock held by the caller, so only the
        // first event collects the info.
        if (developerInfo != null) return;
        Context context = EsContext.get().getContext();

        developerInfo = new EsMap();
        // The developer block is attached unchanged to every event under the "developer" key.
        developerInfo.pushString("apikey", "YOUR_API_KEY");
        developerInfo.pushString("secretkey", "YOUR_SECRET_KEY");
        developerInfo.pushString("packagename", context.getPackageName());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            manager.getMemoryInfo(info);
            totalMemory = info.totalMem;
        }

        try {
            externalTotalSize = SDCardUtils.getExternalTotalSize();
        } catch (Throwable t) {
            L.logW("get sdcard size", t);
        }

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        // Both lookups share one try, so if getEthMac throws, wifiMac is never read and both stay
        // null.
        try {
            ethMac = NetworkUtils.getEthMac();
            wifiMac = NetworkUtils.getWifiMac();
        } catch (Throwable t) {
            L.logW("get wifi", t);
        }
    }

    public String getAction() {
        return action;
    }

    /**
     * The send runs on the shared executor, so this returns before anything goes out;
     * uploadDefault passes a null groupName straight through to UploadTask.
     */
    public void upload(String groupName) {
        if (DeviceCompat.isReportDisabled()) {
            return;
        }
        Executors.get().execute(new UploadTask(this, groupName));
    }

    public void put(String key, Object object) {
        // Values are stored as their String.valueOf text, so null becomes the string "null" and
        // numbers lose their type, unlike the raw longs the constructor pushes.
        params.pushObject(key, String.valueOf(object));
    }

    /**
     * Returns plain maps: "developer" and "data" hold the getData() contents of the shared and
     * per-event EsMaps.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("action", getAction());
        map.put("developer", developerInfo.getData());
        map.put("data", params.getData());
        return map;
    }

    /**
     * Returns the same three parts as toMap, nested as EsMaps and serialized to a JSON object
     * string.
     */
    public String toJsonString() {
        EsMap map = new EsMap();
        map.pushString("action", getAction());
        map.pushMap("developer", developerInfo);
        map.pushMap("data", params);
        return map.toJSONObject().toString();
    }

    public void uploadDefault() {
        upload(null);
    }

    @Override
    public String toString() {
        return "BaseEvent{" +
                "mAction='" + action + '\'' +
                ", mParams=" + params +
                '}';
    }

    /**
     * Public key names that other code can use; nothing in this class reads them.
     */
    public static final String[] refererKeys = new String[]{"es_referer", "es_refererex1", "es_refererex2"};
}
