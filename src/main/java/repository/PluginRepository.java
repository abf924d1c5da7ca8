package repository;

import android.text.TextUtils;

import com.talterio.toolkit.utils.SPUtils;
import com.talterio.toolkit.utils.log.L;

import dradelor.sdk.core.entity.Plugin;
import dradelor.sdk.core.internal.EsContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import reflect.ParameterizedTypeImpl;

/**
 * The plugin versions taken from the server, kept per package (SharedPreferences es_plugin, one
 * JSON list per package), the last one taken first.
 */
public class PluginRepository {

    private static final PluginRepository INSTANCE = new PluginRepository();

    private final SPUtils store = SPUtils.getInstance("es_plugin");

    public static PluginRepository getInstance() {
        return INSTANCE;
    }

    /**
     * Records a plugin version at the head of its package's list; an earlier record of the same
     * version is replaced.
     */
    public synchronized void install(Plugin plugin) {
        List<Plugin> plugins = getInstalled(plugin.getPackageName());
        Iterator<Plugin> it = plugins.iterator();
        while (it.hasNext()) {
            if (it.next().getVersionCode() == plugin.getVersionCode()) {
                it.remove();
            }
        }
        plugins.add(0, plugin);
        store.put(plugin.getPackageName(), EsContext.get().getGson().toJson(plugins));
    }

    /**
     * The recorded versions of a package, the last one taken first; empty when there are none.
     */
    public synchronized List<Plugin> getInstalled(String packageName) {
        String json = store.getString(packageName, null);
        if (!TextUtils.isEmpty(json)) {
            try {
                List<Plugin> plugins = EsContext.get().getGson().fromJson(json,
                        new ParameterizedTypeImpl(List.class, new Class[]{Plugin.class}));
                if (plugins != null) {
                    return new ArrayList<>(plugins);
                }
            } catch (RuntimeException e) {
                L.logW("read installed plugins " + packageName, e);
            }
        }
        return new ArrayList<>();
    }
}
