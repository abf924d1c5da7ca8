package startup;

import android.app.Application;
import android.util.Pair;

import com.jalrevio.runtime.PluginAssetConfig;
import com.jalrevio.runtime.debug.DebugBroadcastReceiver;
import com.jalrevio.runtime.dlna.DlnaInitHelper;
import com.talterio.toolkit.utils.ProcessUtils;
import com.talterio.toolkit.utils.log.L;
import com.tencent.mmkv.MMKV;

import dradelor.sdk.core.InitConfig;
import dradelor.sdk.core.plugin.PluginInstaller;
import dradelor.sdk.support.core.EsProxy;

import xcrash.XCrashHelper;

/**
 * Start-up work that every process of the app does once its SDK config is built.
 */
public class StartupInitializer {

    public static void init(Application application) {
        // RuntimeStore keeps the privacy, licence and activity state of all processes in MMKV.
        MMKV.initialize(application);
        // Crash capture: each uncaught exception is written to a tombstone, with the ES app in
        // front, and handed on; the tombstones of earlier runs are told of in the log.
        XCrashHelper.getInstance().init(application,
                crashFile -> L.logEF("crash of an earlier run: " + crashFile.getName()));
        // The plugins and native libraries shipped in the assets, used when the server gives none.
        for (Pair<String, String> plugin : PluginAssetConfig.pluginAssets) {
            PluginInstaller.getInstance().addBuiltinPlugin(plugin.first, plugin.second);
        }
        for (Pair<String, Pair<String, String>[]> so : PluginAssetConfig.soAssets) {
            for (Pair<String, String> abi : so.second) {
                EsProxy.get().getSoManager().addBuiltinSo(so.first, abi.first, abi.second);
            }
        }
        // The debug receiver switches the servers of the ES SDK, whose EsContext each process
        // holds (ServerUrls reads it in the main process too).
        DebugBroadcastReceiver.register(application);
        // The DLNA/AirPlay receiver runs beside the JS apps, which get its events and drive its
        // IP filter (DlnaModule). Its engines are native: without them it stays off.
        if (ProcessUtils.getCurrentProcessName().contains(":dradelor_process")) {
            try {
                DlnaInitHelper.getInstance().init(application, InitConfig.getDefault().getAppId());
            } catch (UnsatisfiedLinkError e) {
                L.logEF("dlna receiver not started: " + e.getMessage());
            }
        }
    }
}
