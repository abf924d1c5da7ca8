package dradelor.sdk.support.video.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One lock object per cache key. Readers wait on it for the key's files; CacheStore notifies it
 * when the key's cache changes.
 */
public final class CacheLockManager {

    private static final CacheLockManager INSTANCE = new CacheLockManager();

    private final Map<String, Object> locks = new ConcurrentHashMap<>();

    private CacheLockManager() {
    }

    public static CacheLockManager getInstance() {
        return INSTANCE;
    }

    public Object getLock(String key) {
        return locks.computeIfAbsent(key, k -> new Object());
    }
}
