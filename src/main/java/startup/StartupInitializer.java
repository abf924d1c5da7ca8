package startup;

import android.app.Application;
import android.util.Pair;

import com.jalrevio.runtime.PluginAssetConfig;
import com.jalrevio.runtime.debug.DebugBroadcastReceiver;
import com.tencent.mmkv.MMKV;

import dradelor.sdk.core.plugin.PluginInstaller;

/**
 * Start-up work that every process of the app does once its SDK config is built.
 */
public class StartupInitializer {

    public static void init(Application application) {
        // RuntimeStore keeps the privacy, licence and activity state of all processes in MMKV.
        MMKV.initialize(application);
        // The plugins shipped in the assets, used when the server gives no plugin of that name.
        for (Pair<String, String> plugin : PluginAssetConfig.pluginAssets) {
            PluginInstaller.getInstance().addBuiltinPlugin(plugin.first, plugin.second);
        }
        // The debug receiver switches the servers of the ES SDK, whose EsContext each process
        // holds (ServerUrls reads it in the main process too).
        DebugBroadcastReceiver.register(application);
    }
}
