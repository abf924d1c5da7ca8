// Stand-in for VirtualAPK's PluginManager (com.didi.virtualapk, a plugin-APK host framework that
// hooks the Android framework and that no registry here serves in this modified form). It does not
// run plugin code: loadPlugin reads the APK's package name, prepares the install folder and
// records the plugin as loaded, so that getLoadedPlugin answers for it.
package com.didi.virtualapk.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.didi.virtualapk.sdk.internal.LoadedPlugin;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PluginManager {

    private static volatile PluginManager instance;

    private final Context context;
    private final Map<String, LoadedPlugin> loadedPlugins = new ConcurrentHashMap<>();

    private PluginManager(Context context) {
        this.context = context;
    }

    public static PluginManager getInstance(Context base) {
        if (instance == null) {
            synchronized (PluginManager.class) {
                if (instance == null) {
                    instance = new PluginManager(base.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * The plugin loaded under this package name, or null if none is.
     */
    public LoadedPlugin getLoadedPlugin(String packageName) {
        return packageName == null ? null : loadedPlugins.get(packageName);
    }

    public void loadPlugin(File apk, File installDir) throws Exception {
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apk.getAbsolutePath(), 0);
        if (info == null || info.packageName == null) {
            throw new IOException("not a plugin apk: " + apk);
        }
        if (!installDir.isDirectory() && !installDir.mkdirs()) {
            throw new IOException("cannot create " + installDir);
        }
        loadedPlugins.put(info.packageName, new LoadedPlugin(context));
    }
}
