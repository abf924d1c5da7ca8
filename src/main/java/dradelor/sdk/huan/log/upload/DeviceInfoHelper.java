/*
 * Gathers device and app identifiers and writes them into request URLs or a JSON object for the
 * log upload. The identifiers are user id, Android ID, Ethernet and Wi-Fi MAC, package, app
 * version, SDK version and SDK_INT. Three static values are shared: a context reference set once
 * by setContext, a privacy flag, and the user id. Callers must set the context before any fill
 * method; otherwise those methods return the input unchanged or do nothing. While the privacy flag
 * is false, the Android ID and both MACs come back as "". A MAC lookup tries NetworkInterface
 * first and falls back to /sys/class/net when that gives nothing or the placeholder address.
 */
package dradelor.sdk.huan.log.upload;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import dradelor.sdk.huan.log.HLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.NetworkInterface;
import java.util.Enumeration;

import org.json.JSONObject;

/**
 * @file DeviceInfoHelper H端设备信息帮助类。
 * <p>
 * <pre>
 *     {@link #hadAgreePrivate} property to save privacy agreement state
 *     {@link #userId} property to save user id
 *     {@link #contextWeakReference} property to save context weak reference
 * </pre>
 */
public class DeviceInfoHelper {
    public static final String TAG = "DeviceInfoHelper";
    /** whether the user has agreed to the privacy policy */
    private static boolean hadAgreePrivate = true;
    /** user id */
    private static String userId = "";

    /** context weak reference */
    public static WeakReference<Context> contextWeakReference;

    /**
     * fill get config http params
     * <br>
     * <pre>
     *     - user id
     *     - android id
     *     - eth mac
     *     - wifi mac
     *     - apk package name
     *     - application version
     *     - log sdk version
     *     - Android system version
     * </pre>
     *
     * @return filled url
     */
    public static String fillGetConfigParams(String urlFormatString) {
        Context context = getContext();
        // Without a context, the format string is returned with its placeholders still unfilled.
        if (context == null) {
            return urlFormatString;
        }
        // The arguments are positional, so the format string needs eight specifiers in this order.
        // The last one is an int, so its specifier must accept integers, such as %s or %d.
        return String.format(urlFormatString,
                getUserId(),
                getAndId(context),
                getEthMac(),
                getWifiMac(),
                context.getPackageName(),
                getApkVer(context),
                HLog.getVersion(),
                Build.VERSION.SDK_INT);
    }

    public static String fillGetSalvageParams(String urlFormatString) {
        Context context = getContext();
        if (context == null) return urlFormatString;

        // Takes only four positional arguments: user id, Android ID, Ethernet MAC and Wi-Fi MAC.
        return String.format(urlFormatString,
                getUserId(), getAndId(context),
                getEthMac(), getWifiMac());
    }

    /**
     * 填充软件与设备信息
     *
     * @param object 待填充的 json
     */
    public static void fillSoftAndDeviceInfo(JSONObject object) {
        Context context = getContext();
        if (context == null) return;

        // Any exception, either from JSON or from an unknown package, is logged, and keys put
        // before it stay in the object. appVersion is last, so a package lookup failure leaves
        // every other key filled.
        try {
            object.put("uid", getUserId());
            object.put("aid", getAndId(context));
            object.put("ethMac", getEthMac());
            object.put("wifiMac", getWifiMac());
            String pkg = context.getPackageName();
            object.put("pkg", pkg);
            object.put("androidVersion", Build.VERSION.SDK_INT);
            String apkVer = context.getPackageManager().getPackageInfo(pkg, 0).versionName;
            object.put("appVersion", apkVer);
        } catch (Exception e) {
            Log.d(TAG, "fillSoftAndDeviceInfo " + e.getMessage());
        }
    }

    public static String getAndId(Context context) {
        // An empty string, not null, is returned when there is no context or the privacy flag is
        // off.
        if (context == null || !hadAgreePrivate) return "";
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getApkVer(Context context) {
        if (context == null) return "";
        try {
            String pkg = context.getPackageName();
            // versionName comes from the manifest. An unknown package is logged and gives "".
            return context.getPackageManager().getPackageInfo(pkg, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "获取版本号失败 " + e.getMessage());
        }
        return "";
    }

    public static Context getContext() {
        // Null when setContext was never called or the referenced context has been collected.
        return contextWeakReference == null ? null : contextWeakReference.get();
    }

    /**
     * get cpu model
     *
     * @param isLinux  true to read the "Hardware" entry, otherwise the "model name" entry
     * @param property property name, overrides the default entry when not null
     * @return cpu model
     */
    private static String getCpuModel(boolean isLinux, String property) {
        // "Unknown" is kept if the file cannot be read or no line contains the property.
        String cpuModel = "Unknown";
        try {
            FileReader fileReader = new FileReader("/proc/cpuinfo");
            BufferedReader bufferedReader = new BufferedReader(fileReader);
            String line;
            String cpuInfoKey;
            if (isLinux) {
                cpuInfoKey = "Hardware";
            } else {
                cpuInfoKey = "model name";
            }
            if (property == null) {
                property = cpuInfoKey;
            }
            while ((line = bufferedReader.readLine()) != null) {
                // Takes the first line that contains the property and keeps the text after the
                // first colon, trimmed. "Hardware : X" gives "X". A line without a colon throws,
                // is caught, and leaves "Unknown".
                if (line.contains(property)) {
                    cpuModel = line.split(":")[1].trim();
                    break;
                }
            }
            bufferedReader.close();
            fileReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cpuModel;
    }

    public static String getEthMac() {
        if (!hadAgreePrivate) return "";
        String mac = getMacAddressByNetworkInterface("eth0");
        // "02:00:00:00:00:00" is a placeholder address rather than a real one, so it is treated
        // like an empty result and sysfs is tried.
        if (TextUtils.isEmpty(mac) || "02:00:00:00:00:00".equals(mac)) {
            mac = readAddr("eth");
        }
        return mac;
    }

    /**
     * get mac address from java net package
     *
     * @param name networkInterface name
     * @return mac address
     */
    private static String getMacAddressByNetworkInterface(String name) {
        try {
            byte[] bytes;
            Enumeration<NetworkInterface> networkInterfaces =
                    NetworkInterface.getNetworkInterfaces();
            while (networkInterfaces.hasMoreElements()) {
                NetworkInterface networkInterface =
                        networkInterfaces.nextElement();
                if (networkInterface == null) {
                    continue;
                }
                // Names are compared without case, and the first interface that matches and has a
                // hardware address wins.
                if (networkInterface
                        .getName()
                        .equalsIgnoreCase(name)) {
                    bytes = networkInterface.getHardwareAddress();
                    if (bytes != null && bytes.length > 0) {
                        StringBuilder stringBuilder = new StringBuilder();
                        for (byte b : bytes) {
                            // For a byte, %02x prints the unsigned value in lowercase, so -1
                            // becomes "ff". Six bytes give "aa:bb:...:ff:" before the trim below.
                            stringBuilder.append(String.format("%02x:", b));
                        }
                        // Drops the trailing colon left by the loop.
                        return stringBuilder
                                .substring(0, stringBuilder.length() - 1);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Gives "" when no interface matches, none has an address, or enumeration throws.
        return "";
    }

    public static String getUserId() {
        return userId;
    }

    public static String getWifiMac() {
        if(!hadAgreePrivate) return "";
        String mac = getMacAddressByNetworkInterface("wlan0");
        if (TextUtils.isEmpty(mac) || "02:00:00:00:00:00".equals(mac)) {
            mac = readAddr("wlan");
        }
        return mac;
    }

    /**
     * Get device mac address from '/sys/class/net/'
     *
     * @param prefix Prefix of network name (eth, wlan，etc. )
     * @return eg. 'aa:bb:cc:dd:ee:ff'
     */
    public static String readAddr(String prefix) {
        BufferedReader br = null;
        try {
            File[] sysFiles = (new File("/sys/class/net/")).listFiles();
            // listFiles returns null when the directory is missing or unreadable.
            if (sysFiles == null) {
                return "";
            }
            int sysFilesSize = sysFiles.length;
            for (int i = 0; i < sysFilesSize; i++) {
                File file = sysFiles[i];
                // Prefix matching means "eth" also matches "eth1". The first match in listFiles
                // order wins, and that order is not specified. readLine returns null for an empty
                // address file.
                if (file.getName().startsWith(prefix)) {
                    br = new BufferedReader(new FileReader(new File(file, "address")));
                    return br.readLine();
                }
            }
        } catch (IOException e) {
            // Silently
        } finally {
            // The finally block also runs on the return inside the loop, so the reader opened
            // there is closed.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    // Silently
                }
            }
        }
        return "";
    }

    public static void setContext(Context context) {
        // Only the first call stores anything; later calls are ignored even with a different
        // context. The application context is stored, not the one passed in.
        if (contextWeakReference == null) {
            contextWeakReference = new WeakReference<>(context.getApplicationContext());
        }
    }

    public static void setHadAgreePrivate(boolean hadAgreePrivate) {
        // Takes effect on the next Android ID or MAC lookup; values already put into URLs or JSON
        // are unchanged.
        DeviceInfoHelper.hadAgreePrivate = hadAgreePrivate;
    }

    public static void setUserId(String userId) {
        DeviceInfoHelper.userId = userId;
    }
}
