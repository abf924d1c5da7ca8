/*
 * Every getter runs on the calling thread and reads system services through the application
 * context that init sets. The result is resolved only after it is fully built; when anything
 * before that throws, fail logs the Throwable and rejects, so a partly built map is never sent.
 * Values a device cannot report are either left out or stored as a placeholder (0, -1, "unknown"
 * or null), as each step notes.
 */
package dradelor.sdk.support.device.info;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.FeatureInfo;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.hardware.display.DisplayManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ProxyInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.util.Range;
import android.util.SizeF;
import android.view.Display;

import com.talterio.toolkit.utils.log.L;

import dradelor.sdk.support.EsPromise;
import dradelor.sdk.support.args.EsArray;
import dradelor.sdk.support.args.EsMap;
import dradelor.sdk.support.module.IEsModule;

import java.io.File;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;

/**
 * JS module with the device's details, one group a call: system, battery, net, store, usb and
 * camera. Each group resolves an EsMap (usb and camera an EsArray, one EsMap per device) whose
 * keys are the names of this package's R$string labels without the group prefix (system_brand is
 * "brand"), so JS can show each value with its label.
 */
public class ESDeviceInfoModule implements IEsModule {

    /**
     * The application context, so the module never holds on to an activity. It stays null until
     * init runs, and any getter called before then throws on it and rejects.
     */
    private Context context;

    @Override
    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void getSystemInfo(EsPromise promise) {
        try {
            EsMap map = new EsMap();
            // Keys are put in this order and EsMap keeps that order, so JS sees them as listed.
            map.pushString("brand", Build.BRAND);
            map.pushString("manufacture", Build.MANUFACTURER);
            map.pushString("model", Build.MODEL);
            map.pushString("device", Build.DEVICE);
            map.pushString("board", Build.BOARD);
            map.pushString("product", Build.PRODUCT);
            map.pushString("platform", Build.HARDWARE);
            map.pushString("code_name", Build.VERSION.CODENAME);
            map.pushString("release", Build.VERSION.RELEASE);
            // api is SDK_INT as a number; the other build values are strings.
            map.pushInt("api", Build.VERSION.SDK_INT);
            map.pushString("security", Build.VERSION.SECURITY_PATCH);
            map.pushString("incremental", Build.VERSION.INCREMENTAL);
            map.pushString("build", Build.DISPLAY);
            map.pushString("build_type", Build.TYPE);
            // Who built the image, written as user@host.
            map.pushString("builder", Build.USER + "@" + Build.HOST);
            map.pushString("tags", Build.TAGS);
            map.pushString("fingerprint", Build.FINGERPRINT);
            // Rebuilt from the build fields in the form product-type release id incremental tags,
            // e.g. "sdk-user 11 RP1A 1234 release-keys".
            map.pushString("description", Build.PRODUCT + "-" + Build.TYPE + " " + Build.VERSION.RELEASE
                    + " " + Build.ID + " " + Build.VERSION.INCREMENTAL + " " + Build.TAGS);
            // getRadioVersion gives null when the device has no radio; the key is then kept with a
            // null value.
            map.pushString("baseband", Build.getRadioVersion());
            map.pushInt("density", context.getResources().getDisplayMetrics().densityDpi);
            DisplayManager dm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
            Display display = dm.getDisplay(Display.DEFAULT_DISPLAY);
            // With no default display, the refresh rate is 0.
            map.pushDouble("refresh_rate", display != null ? display.getRefreshRate() : 0);
            map.pushString("language", Locale.getDefault().toString());
            map.pushString("timezone", TimeZone.getDefault().getID());
            // Milliseconds since boot, counting deep sleep.
            map.pushLong("uptime", SystemClock.elapsedRealtime());
            map.pushString("vm", System.getProperty("java.vm.name") + " " + System.getProperty("java.vm.version"));
            EsArray features = new EsArray();
            FeatureInfo[] infos = context.getPackageManager().getSystemAvailableFeatures();
            if (infos != null) {
                for (FeatureInfo info : infos) {
                    // The OpenGL ES entry of the feature list has a null name and is skipped; the
                    // other features are pushed in the order the package manager returns them.
                    if (info.name != null) {
                        features.pushString(info.name);
                    }
                }
            }
            map.pushArray("device_features", features);
            promise.resolve(map);
        } catch (Throwable t) {
            fail(promise, "getSystemInfo", t);
        }
    }

    public void getBatteryInfo(EsPromise promise) {
        try {
            EsMap map = new EsMap();
            // Registering a null receiver only returns the last sticky battery broadcast, so
            // nothing stays registered and nothing needs unregistering; null means no such
            // broadcast has been sent.
            Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (battery != null) {
                int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                // Percent of the scale, rounded down: level 45 of scale 50 gives 90. A missing
                // level or a scale of 0 gives -1.
                map.pushInt("level", scale > 0 && level >= 0 ? level * 100 / scale : -1);
                map.pushString("status", statusName(battery.getIntExtra(BatteryManager.EXTRA_STATUS, 0)));
                map.pushString("health", healthName(battery.getIntExtra(BatteryManager.EXTRA_HEALTH, 0)));
                // A plugged value of 0, which is also the default when the extra is absent, maps
                // to "battery".
                map.pushString("power_source", sourceName(battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0)));
                map.pushBoolean("present", battery.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false));
                map.pushString("technology", battery.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY));
                // tenths of a degree Celsius, millivolts
                map.pushDouble("temperature", battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10.0);
                map.pushInt("voltage", battery.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0));
            } else {
                // Without the broadcast, only present=false is sent; the other battery keys are
                // left out.
                map.pushBoolean("present", false);
            }
            // With no battery service, the value falls to MIN_VALUE, so the average key is left
            // out in that case too.
            BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            int average = bm != null ? bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_AVERAGE) : Integer.MIN_VALUE;
            if (average != Integer.MIN_VALUE) {
                // microamperes; MIN_VALUE means the device doesn't report it
                map.pushInt("average", average);
            }
            promise.resolve(map);
        } catch (Throwable t) {
            fail(promise, "getBatteryInfo", t);
        }
    }

    public void getNetInfo(EsPromise promise) {
        try {
            EsMap map = new EsMap();
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo active = cm != null ? cm.getActiveNetworkInfo() : null;
            // Type and state joined by a space, e.g. "WIFI CONNECTED"; with no active network the
            // value is "DISCONNECTED".
            map.pushString("state", active != null ? active.getTypeName() + " " + active.getState() : "DISCONNECTED");
            boolean wifi = active != null && active.getType() == ConnectivityManager.TYPE_WIFI;
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // Wi-Fi details are added only when the active network is Wi-Fi; otherwise none of
            // these keys exist.
            if (wifi && wm != null) {
                WifiInfo info = wm.getConnectionInfo();
                if (info != null) {
                    map.pushString("ssid", info.getSSID());
                    map.pushString("bssid", info.getBSSID());
                    map.pushInt("id", info.getNetworkId());
                    map.pushInt("rssi", info.getRssi());
                    // Signal bars from 0 to 4, out of 5 levels.
                    map.pushInt("level", WifiManager.calculateSignalLevel(info.getRssi(), 5));
                    // Link speed in Mbps and frequency in MHz, the units WifiInfo uses.
                    map.pushInt("link_speed", info.getLinkSpeed());
                    map.pushInt("frequency", info.getFrequency());
                }
            }
            StringBuilder ipv4 = new StringBuilder();
            StringBuilder ipv6 = new StringBuilder();
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    StringBuilder sb = address instanceof Inet4Address ? ipv4
                            : address instanceof Inet6Address ? ipv6 : null;
                    if (sb != null) {
                        if (sb.length() > 0) {
                            sb.append(',');
                        }
                        String host = address.getHostAddress();
                        int zone = host.indexOf('%');
                        // The scope after % is cut off: "fe80::1%wlan0" becomes "fe80::1".
                        sb.append(zone > 0 ? host.substring(0, zone) : host);
                    }
                }
            }
            map.pushString("ipv4", ipv4.toString());
            map.pushString("ipv6", ipv6.toString());
            ProxyInfo proxy = cm != null ? cm.getDefaultProxy() : null;
            // proxy is true only when a default proxy has a host, and only then are the host and
            // port added.
            map.pushBoolean("proxy", proxy != null && proxy.getHost() != null);
            if (proxy != null && proxy.getHost() != null) {
                map.pushString("proxy_host", proxy.getHost());
                map.pushInt("proxy_port", proxy.getPort());
            }
            promise.resolve(map);
        } catch (Throwable t) {
            fail(promise, "getNetInfo", t);
        }
    }

    public void getStoreInfo(EsPromise promise) {
        try {
            EsMap map = new EsMap();
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(memoryInfo);
            EsMap mem = new EsMap();
            // Total and available RAM, in bytes.
            mem.pushLong("total", memoryInfo.totalMem);
            mem.pushLong("free", memoryInfo.availMem);
            map.pushMap("mem", mem);
            // The data partition is always reported. External app storage is reported only when
            // getExternalFilesDir gives a dir, which it does not while shared storage is
            // unavailable.
            map.pushMap("data", space(Environment.getDataDirectory()));
            File external = context.getExternalFilesDir(null);
            if (external != null) {
                map.pushMap("sd", space(external));
            }
            promise.resolve(map);
        } catch (Throwable t) {
            fail(promise, "getStoreInfo", t);
        }
    }

    public void getUsbInfo(EsPromise promise) {
        try {
            EsArray devices = new EsArray();
            UsbManager um = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            if (um != null) {
                // One map per attached USB device, in the manager's iteration order; with no
                // devices, or no USB service, the array is resolved empty.
                for (UsbDevice device : um.getDeviceList().values()) {
                    EsMap map = new EsMap();
                    map.pushString("path", device.getDeviceName());
                    map.pushInt("device_id", device.getDeviceId());
                    map.pushInt("vendor_id", device.getVendorId());
                    map.pushInt("product_id", device.getProductId());
                    // Manufacturer and product names are null when the device does not report
                    // them; the keys are kept with null.
                    map.pushString("vendor", device.getManufacturerName());
                    map.pushString("model", device.getProductName());
                    map.pushString("version", device.getVersion());
                    String serial = null;
                    try {
                        serial = device.getSerialNumber();
                    } catch (SecurityException e) {
                        // readable only with permission for this device
                    }
                    // A serial that cannot be read is stored as null, so the device is still
                    // listed.
                    map.pushString("serial", serial);
                    devices.pushMap(map);
                }
            }
            promise.resolve(devices);
        } catch (Throwable t) {
            fail(promise, "getUsbInfo", t);
        }
    }

    public void getCameraInfo(EsPromise promise) {
        try {
            EsArray cameras = new EsArray();
            CameraManager cm = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            if (cm != null) {
                // One map per camera id, in the order getCameraIdList gives. An exception from any
                // camera rejects the whole call, not just that camera.
                for (String id : cm.getCameraIdList()) {
                    CameraCharacteristics c = cm.getCameraCharacteristics(id);
                    EsMap map = new EsMap();
                    map.pushString("id", id);
                    Integer facing = c.get(CameraCharacteristics.LENS_FACING);
                    // Any facing other than front or back is "external"; an unreported facing is
                    // "unknown".
                    map.pushString("facing", facing == null ? "unknown"
                            : facing == CameraCharacteristics.LENS_FACING_FRONT ? "front"
                            : facing == CameraCharacteristics.LENS_FACING_BACK ? "back" : "external");
                    Integer orientation = c.get(CameraCharacteristics.SENSOR_ORIENTATION);
                    // An unreported orientation becomes 0, the same as a sensor mounted at 0
                    // degrees.
                    map.pushInt("orientation", orientation != null ? orientation : 0);
                    Boolean flash = c.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                    map.pushBoolean("flash", flash != null && flash);
                    Integer colorFilter = c.get(CameraCharacteristics.SENSOR_INFO_COLOR_FILTER_ARRANGEMENT);
                    if (colorFilter != null) {
                        // The arrangement is pushed as the raw framework int; when it is absent,
                        // the key is omitted.
                        map.pushInt("color_filter", colorFilter);
                    }
                    int[] afModes = c.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
                    // AF modes and output formats stay as raw framework ints; when none are
                    // reported, the array is empty.
                    map.pushArray("af_modes", ints(afModes));
                    StreamConfigurationMap streams = c.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                    map.pushArray("formats", ints(streams != null ? streams.getOutputFormats() : null));
                    Range<Integer> iso = c.get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE);
                    if (iso != null) {
                        // The sensitivity range as lower-upper, e.g. "100-3200".
                        map.pushString("iso", iso.getLower() + "-" + iso.getUpper());
                    }
                    float[] apertures = c.get(CameraCharacteristics.LENS_INFO_AVAILABLE_APERTURES);
                    if (apertures != null && apertures.length > 0) {
                        // Only the first listed aperture and the first listed focal length are
                        // used.
                        map.pushDouble("aperture", apertures[0]);
                    }
                    float[] focals = c.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);
                    // focal stays 0 when no focal length is listed, which also keeps focal_length
                    // and view_angle out.
                    float focal = focals != null && focals.length > 0 ? focals[0] : 0;
                    if (focal > 0) {
                        map.pushDouble("focal_length", focal);
                    }
                    android.util.Size pixels = c.get(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE);
                    if (pixels != null) {
                        map.pushString("resolution", pixels.getWidth() + "x" + pixels.getHeight());
                    }
                    SizeF size = c.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);
                    if (size != null) {
                        // millimetres; pixel size in micrometres; view angle in degrees
                        map.pushString("size", size.getWidth() + "x" + size.getHeight());
                        if (pixels != null && pixels.getWidth() > 0) {
                            // Sensor width in mm times 1000, divided by the pixel columns, gives
                            // micrometres per pixel: 6.4 mm over 4000 px gives 1.6.
                            map.pushDouble("pixel_size", size.getWidth() * 1000 / pixels.getWidth());
                        }
                        if (focal > 0) {
                            // Horizontal view angle from sensor width w and focal length f, as
                            // 2·atan(w/2f): w 6.4 mm and f 4 mm give 2·atan(0.8), about 77.3
                            // degrees.
                            map.pushDouble("view_angle", Math.toDegrees(2 * Math.atan(size.getWidth() / (2 * focal))));
                        }
                    }
                    cameras.pushMap(map);
                }
            }
            promise.resolve(cameras);
        } catch (Throwable t) {
            fail(promise, "getCameraInfo", t);
        }
    }

    private static EsMap space(File dir) {
        // Total and available bytes of the file system that holds the dir; available is the space
        // the app may use.
        StatFs stat = new StatFs(dir.getPath());
        EsMap map = new EsMap();
        map.pushString("path", dir.getPath());
        map.pushLong("total", stat.getTotalBytes());
        map.pushLong("free", stat.getAvailableBytes());
        return map;
    }

    private static EsArray ints(int[] values) {
        EsArray array = new EsArray();
        // A null array gives an empty EsArray, so JS always gets an array.
        if (values != null) {
            for (int v : values) {
                array.pushInt(v);
            }
        }
        return array;
    }

    private static String statusName(int status) {
        // Codes not listed here, and the 0 default when the extra is missing, give "unknown".
        switch (status) {
            case BatteryManager.BATTERY_STATUS_CHARGING:
                return "charging";
            case BatteryManager.BATTERY_STATUS_DISCHARGING:
                return "discharging";
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                return "not_charging";
            case BatteryManager.BATTERY_STATUS_FULL:
                return "full";
            default:
                return "unknown";
        }
    }

    private static String healthName(int health) {
        // Any other code, including the 0 default, gives "unknown".
        switch (health) {
            case BatteryManager.BATTERY_HEALTH_GOOD:
                return "good";
            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                return "overheat";
            case BatteryManager.BATTERY_HEALTH_DEAD:
                return "dead";
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                return "over_voltage";
            case BatteryManager.BATTERY_HEALTH_COLD:
                return "cold";
            case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                return "failure";
            default:
                return "unknown";
        }
    }

    private static String sourceName(int plugged) {
        // Plugged is a set of flags, so a value that is neither 0 nor exactly one listed flag
        // gives "other".
        switch (plugged) {
            case BatteryManager.BATTERY_PLUGGED_AC:
                return "ac";
            case BatteryManager.BATTERY_PLUGGED_USB:
                return "usb";
            case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                return "wireless";
            case 0:
                return "battery";
            default:
                return "other";
        }
    }

    private static void fail(EsPromise promise, String method, Throwable t) {
        // Logs under the method's name, then rejects with text, e.g. "getNetInfo failed: null"
        // when the Throwable has no message.
        L.logE("ESDeviceInfoModule " + method, t);
        promise.reject(method + " failed: " + t.getMessage());
    }

    /**
     * Nothing is released here; the context stays set, so the getters keep working after destroy.
     */
    @Override
    public void destroy() {
    }
}
