/*
 * Holds the parsed domain groups (api, track, cdn) as a process-wide singleton, starting from the
 * cached or bundled config text. refresh fetches new text through the loader, at most once per
 * ten-second window, parses it, and tells each group's listeners when that group's checksum id
 * differs from the current one. Only when some group changed does the new map replace the current
 * one and the text go into the cache. Listener registration and refresh share one lock, and
 * listeners run while it is held.
 */
package app.network.config;

import reflect.ParameterizedTypeImpl;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talterio.toolkit.utils.log.L;

import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class ConfigManager {

    private final Map<String, Set<ConfigListener>> listeners = new LinkedHashMap<>(2);
    private final Object lock = new Object();
    private final ConfigCache configCache;
    private final ConfigLoader fetcher;
    private final Type mapType;
    private final Gson gson;

    private Map<String, DomainGroup> config;
    private long lastFetchTime;
    private String cachedContent;

    private ConfigManager() {
        configCache = new ConfigCache();
        fetcher = new ConfigLoader();
        mapType = new ParameterizedTypeImpl(Map.class, new Class[]{String.class, DomainGroup.class});
        gson = new GsonBuilder()
                .registerTypeAdapter(mapType, new ConfigTypeAdapter())
                .create();
        config = parseConfig(configCache.getContent());
    }

    public static ConfigManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static final class SingletonHolder {
        static final ConfigManager INSTANCE = new ConfigManager();
    }

    /**
     * A group missing from the current map counts as changed; a group missing from the new map
     * counts as unchanged. Otherwise the CRC32 ids set by the type adapter are compared.
     */
    private boolean hasChanged(Map<String, DomainGroup> newConfig, String group) {
        DomainGroup oldGroup = config.get(group);
        if (oldGroup == null) {
            return true;
        }
        DomainGroup newGroup = newConfig.get(group);
        if (newGroup == null) {
            return false;
        }
        return oldGroup.getGroupId() != newGroup.getGroupId();
    }

    private Map<String, DomainGroup> parseConfig(String config) {
        // Gson returns null for null text, which refresh checks for.
        return gson.fromJson(config, mapType);
    }

    private void notifyListeners(Map<String, DomainGroup> newConfig, String group) {
        synchronized (lock) {
            DomainGroup groupItem = newConfig.get(group);
            if (groupItem == null) {
                return;
            }
            Set<ConfigListener> set = listeners.get(group);
            if (set != null) {
                for (ConfigListener listener : set) {
                    listener.onConfigUpdated(groupItem);
                }
            }
        }

    }

    public DomainGroup getGroup(String group) {
        return config.get(group);
    }

    public void register(String group, ConfigListener configListener) {
        synchronized (lock) {
            Set<ConfigListener> set = listeners.get(group);
            if (set == null) {
                set = new HashSet<>();
                listeners.put(group, set);
            }
            set.add(configListener);
            // The new listener is called at once with the current group, which is null if the
            // config lacks it.
            configListener.onConfigUpdated(config.get(group));
        }
    }

    public ConfigCache getCache() {
        return configCache;
    }

    public boolean refresh(String group) {
        synchronized (lock) {
            if (L.DEBUG) {
                L.logD("update config from " + group);
            }
            String content;
            long nowTime = System.currentTimeMillis();
            // lastFetchTime is updated on cached calls too, so calls at 0 s, 8 s and 15 s fetch
            // only at 0 s, since each gap from the previous call is under ten seconds.
            if (nowTime - lastFetchTime >= 10 * 1000) {
                if (L.DEBUG) {
                    L.logD("fetch");
                }
                content = fetcher.getApiContent();
                cachedContent = content;
            } else {
                if (L.DEBUG) {
                    L.logD("cache");
                }
                content = cachedContent;
            }
            lastFetchTime = nowTime;
            Map<String, DomainGroup> newConfig = parseConfig(content);
            if (newConfig != null) {
                boolean hasChanged = false;
                // Listeners run before config is replaced, so getGroup still returns the old group
                // during their callbacks.
                for (String groupItem : newConfig.keySet()) {
                    if (hasChanged(newConfig, groupItem)) {
                        hasChanged = true;
                        notifyListeners(newConfig, groupItem);
                    }
                }
                if (hasChanged) {
                    // Computed before config is swapped, because afterwards the old group is gone
                    // and the comparison would be against the new map itself.
                    boolean changed = hasChanged(newConfig, group);
                    config = newConfig;
                    // saveRemote also resets the api and track switch indexes.
                    configCache.saveRemote(content);
                    return changed;
                }
            }

        }
        return false;
    }

    public interface ConfigListener {

        void onConfigUpdated(DomainGroup newConfig);

    }
}
