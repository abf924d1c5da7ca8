package dradelor.sdk.core.utils;

import android.text.TextUtils;

import java.util.LinkedList;

/**
 * Helpers shared by the native-library and plugin installers.
 */
public class SoUtils {

    /**
     * The addresses to try in order: the main one first, then each backup. Empty and repeated
     * addresses are left out.
     */
    public static LinkedList<String> buildUrlList(String url, LinkedList<String> backupUrls) {
        LinkedList<String> urls = new LinkedList<>();
        if (!TextUtils.isEmpty(url)) {
            urls.add(url);
        }
        if (backupUrls != null) {
            for (String backup : backupUrls) {
                if (!TextUtils.isEmpty(backup) && !urls.contains(backup)) {
                    urls.add(backup);
                }
            }
        }
        return urls;
    }

    /**
     * The same list as {@link #buildUrlList}.
     */
    public static LinkedList<String> mergeUrls(String url, LinkedList<String> backupUrls) {
        return buildUrlList(url, backupUrls);
    }

    /**
     * Whether this app checks for and offers its own update. A host that runs the runtime as its
     * plugin updates it itself.
     */
    public static boolean isUpgradeSupported() {
        return !RuntimeUtils.isPluginMode();
    }

    /**
     * Whether the so manager must start in hack mode: {@link DeviceCompat#needsSoHack}.
     */
    public static boolean isHackRequired() {
        return DeviceCompat.needsSoHack();
    }
}
