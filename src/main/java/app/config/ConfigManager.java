/*
 * Holds the process-wide domain configuration, a map from group key to DomainGroup, starting from
 * the text store.getContent() returns and replacing it when a refresh brings different groups.
 * Every parse goes through the Gson instance wired to ConfigTypeAdapter. refreshConfig gets text
 * from HostFetcher, compares each group's id with the current one, notifies the listeners
 * registered for each changed key, then swaps and saves the whole map. The lock object guards the
 * listener sets and the refresh, and listener callbacks run while it is held.
 */
package app.config;

import app.network.config.ConfigCache;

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
    private final Object lock = new Object();

    private Map<String, DomainGroup> currentConfig;

    /**
     * Insertion-ordered by group key; each key's HashSet ignores a listener that is already
     * registered.
     */
    private final Map<String, Set<ConfigListener>> listeners = new LinkedHashMap<>(2);
    private final ConfigCache store = new ConfigCache();
    private final HostFetcher fetcher = new HostFetcher();

    /**
     * Runtime form of Map<String, DomainGroup>; the adapter is registered for exactly this type,
     * so fromJson must be given it to reach ConfigTypeAdapter.
     */
    private final Type configType = new ParameterizedTypeImpl(Map.class, new Class[]{String.class, DomainGroup.class});
    private final Gson gson = new GsonBuilder()
            .registerTypeAdapter(configType, new ConfigTypeAdapter())
            .create();

    public interface ConfigListener {
        void onConfigChanged(DomainGroup group);
    }

    private static final class SingletonHolder {
        private static final ConfigManager INSTANCE = new ConfigManager();
    }

    public static ConfigManager getInstance() {
        return ConfigManager.SingletonHolder.INSTANCE;
    }

    private ConfigManager() {
        String json = store.getContent();
        currentConfig = parseConfig(json);
    }

    public DomainGroup getGroup(String type) {
        return currentConfig.get(type);
    }

    public void addListener(String cdn, ConfigListener configListener) {
        synchronized (lock) {
            Set<ConfigListener> set = listeners.get(cdn);
            if (set == null) {
                set = new HashSet<>();
                listeners.put(cdn, set);
            }
            set.add(configListener);
            // The new listener gets the current group at once, inside the lock, and receives null
            // if the current map has no group for that key.
            configListener.onConfigChanged(currentConfig.get(cdn));
        }
    }

    private long lastFetchTime; // 上次拉取的时间
    private String cachedConfig; // 缓存的配置内容

    public ConfigCache getStore() {
        return store;
    }

    public boolean refreshConfig(String type) {
        synchronized (lock) {

            if (L.DEBUG) {
                L.logD("update config from " + type);
            }

            long currentTime = System.currentTimeMillis();
            String json;

            // 检查上次拉取时间与当前时间的差值是否大于等于10秒
            if (currentTime - lastFetchTime >= 10000) {
                // 超过10秒，执行常规的网络拉取和解析操作
                if (L.DEBUG) {
                    L.logD("fetch");
                }
                json = fetcher.fetchApiContent();
                cachedConfig = json; // 缓存更新后的配置
            } else {
                // 在10秒内，使用缓存的配置
                if (L.DEBUG) {
                    L.logD("cache");
                }
                json = cachedConfig;
            }

            // Also updated on cached passes, so calls spaced under 10 s apart keep reusing
            // cachedConfig; the first call always fetches because lastFetchTime starts at 0.
            lastFetchTime = currentTime; // 更新上次拉取时间

            Map<String, DomainGroup> newConfig = parseConfig(json);

            if (newConfig != null) {
                boolean needChange = false;
                for (String key : newConfig.keySet()) {
                    // Example: current api id 5, new api id 7, so api's listeners get the new
                    // group. Notification happens before currentConfig is swapped, while isChanged
                    // still compares against the old map.
                    if (isChanged(newConfig, key)) {
                        needChange = true;
                        notifyListeners(newConfig, key);
                    }
                }

                if (needChange) {
                    // Computed before the swap so the result tells the caller whether its own key
                    // changed; with the example above, refreshConfig("api") returns true.
                    boolean post = isChanged(newConfig, type);

                    currentConfig = newConfig;
                    store.saveRemote(json); // 存储配置数据
                    return post;
                }
            }

            return false;
        }
    }

    /**
     * A key missing from the current map counts as changed, a key missing from the new map as
     * unchanged; otherwise only differing checksum ids count.
     */
    private boolean isChanged(Map<String, DomainGroup> newConfig, String key) {
        DomainGroup currentGroup = currentConfig.get(key);
        if (currentGroup == null) {
            return true;
        } else {
            DomainGroup newGroup = newConfig.get(key);
            if (newGroup == null) {
                return false;
            }
            return currentGroup.getId() != (newGroup.getId());
        }
    }

    private Map<String, DomainGroup> parseConfig(String json) {
        return gson.fromJson(json, configType);
    }

    private void notifyListeners(Map<String, DomainGroup> config, String changedType) {
        synchronized (lock) {
            DomainGroup updatedGroup = config.get(changedType);
            if (updatedGroup != null) {
                Set<ConfigListener> set = listeners.get(changedType);
                if (set != null) {
                    for (ConfigListener listener : set) {
                        listener.onConfigChanged(updatedGroup);
                    }
                }
            }
        }
    }
}
