/*
 * Stores runtime flags and per-package license strings in one preferences store named
 * "app_runtime", which every getter and setter reaches through getPrefs. Each license key is the
 * package name followed by "_app_license".
 */
package com.jalrevio.runtime.utils;

import com.talterio.toolkit.utils.SPUtils;

import java.lang.ref.SoftReference;

/**
 * 写入规则：在key前面加上包名，以作区分
 * <p>
 * xxx_app_license 存 app 的 license
 */
public class AppRuntimePrefs {

    /**
     * 当前 pp 是否先 show 出来了
     */
    public static boolean isPpShown() {
        return getPrefs().getBoolean("pp_show", false);
    }

    /**
     * 是否完整展示过一次 pp
     */
    public static boolean isPpShownOnce() {
        return getPrefs().getBoolean("pp_show_once", false);
    }

    public static String getAppLicense(String pkg) {
        // Returns "NONE" when no license has been saved for that package.
        return getPrefs().getString(pkg + "_app_license", "NONE");
    }

    private static SoftReference<SPUtils> sharedPrefsRef;

    /**
     * Reuses the cached SPUtils while the soft reference still holds it. Once the reference has
     * been cleared, a fresh instance is fetched and cached again.
     */
    public static SPUtils getPrefs() {
        SPUtils utils = null;
        if (sharedPrefsRef != null) {
            utils = sharedPrefsRef.get();
            if (utils != null) {
                return utils;
            }
        }
        utils = SPUtils.getInstance("app_runtime");
        sharedPrefsRef = new SoftReference<>(utils);
        return utils;
    }

    public static void setAppLicense(String pkg, String license) {
        getPrefs().put(pkg + "_app_license", license);
    }

    public static void setPpShow(String pkg, boolean show) {
        // Hiding stores an empty package name, so "pp_pkg" names a package only while "pp_show" is
        // true.
        if (!show) {
            pkg = "";
        }
        getPrefs().put("pp_pkg", pkg);
        getPrefs().put("pp_show", show);
    }

    public static void setPpShowOnce(boolean show) {
        getPrefs().put("pp_show_once", show);
    }
}
