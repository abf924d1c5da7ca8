/*
 * Keeps the domain config JSON in a private preferences store, along with its CRC32 checksum, the
 * app version code it was taken for, where it came from, and each group's last switch index.
 * getContent seeds the store from the bundled asset on first use. While the stored text came from
 * the asset, getContent replaces it when an app update brings an asset with a different checksum.
 * Text saved by saveRemote is kept across app updates, and both kinds of replacement reset the api
 * and track switch indexes to 0.
 */
package app.network.config;

import android.content.Context;
import android.text.TextUtils;

import com.talterio.toolkit.utils.AppUtils;
import com.talterio.toolkit.utils.ResourceUtils;
import com.talterio.toolkit.utils.SPUtils;
import com.talterio.toolkit.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

public class ConfigCache {

    private final SPUtils prefs = SPUtils.getInstance("network.cache.domain", Context.MODE_PRIVATE);
    // "from": 1 = content copied from the asset file, 2 = content saved from a remote fetch
    private final int cachedFrom = prefs.getInt("from", -1);

    public static long checksum(String text) {
        CRC32 crc32 = new CRC32();
        // Uses the platform default charset, so the same text must be hashed the same way wherever
        // ids are compared.
        crc32.update(text.getBytes());
        return crc32.getValue();
    }

    public static boolean isAssetAvailable() {
        try {
            InputStream inputStream = Utils.getApp().getAssets().open("eslocal/network.json");
            if (inputStream != null) {
                inputStream.close();
            }
            // Only checks that the asset can be opened; its content isn't read.
            return true;
        } catch (IOException ignored) {
            return false;
        }
    }

    public void saveSwitchIndex(String group, int index) {
        prefs.put("last_switch_index_" + group, index);
    }

    public int getLastSwitchIndex(String group) {
        return prefs.getInt("last_switch_index_" + group, 0);
    }

    String initFromAsset() {
        String assetContent = readAssetContent();
        prefs.put("id", checksum(assetContent));
        prefs.put("ver", AppUtils.getAppVersionCode());
        prefs.put("from", 1);
        prefs.put("content", assetContent);
        return assetContent;
    }

    int getSavedVersion() {
        return prefs.getInt("ver", 0);
    }

    public void saveRemote(String remoteContent) {
        prefs.put("from", 2);
        prefs.put("content", remoteContent);
        clearSwitchIndexes();
    }

    String getSavedContent() {
        return prefs.getString("content", null);
    }

    long getSavedId() {
        return prefs.getLong("id", 0);
    }

    boolean isFromAsset() {
        return cachedFrom == 1;
    }

    public String getContent() {
        String result;
        result = getSavedContent();
        if (TextUtils.isEmpty(result)) {
            result = initFromAsset();
        } else {
            // Content saved from a remote fetch is returned as stored, without any version check.
            if (isFromAsset()) {
                if (checkVersionUpdate()) {
                    result = getSavedContent();
                }
            }
        }
        return result;
    }

    /**
     * A setting can give the config text in place of the asset's.
     */
    String readAssetContent() {
        String content = System.getProperty("dradelor.sdk.network_config");
        return content != null ? content : ResourceUtils.readAssets2String("eslocal/network.json");
    }

    /**
     * Only the api and track indexes are reset; other groups keep whatever index was stored.
     */
    public void clearSwitchIndexes() {
        saveSwitchIndex("api", 0);
        saveSwitchIndex("track", 0);
    }

    /**
     * Example: stored ver 10, app ver 11. If the asset's checksum differs from the stored id, the
     * asset text replaces the stored one and true is returned. If it matches, nothing is written,
     * so ver stays 10 and the asset is read and hashed again on every later call.
     */
    public boolean checkVersionUpdate() {
        int nowVersion = AppUtils.getAppVersionCode();
        int savedVersion = getSavedVersion();
        boolean changed = false;
        if (savedVersion != nowVersion) {
            String content = readAssetContent();
            long newId = checksum(content);
            if (newId != getSavedId()) {
                changed = true;
                prefs.put("id", newId);
                prefs.put("ver", nowVersion);
                prefs.put("content", content);
                prefs.put("from", 1);
                clearSwitchIndexes();
            }
        }
        return changed;
    }

}
