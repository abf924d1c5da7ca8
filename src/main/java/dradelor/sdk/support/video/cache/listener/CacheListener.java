package dradelor.sdk.support.video.cache.listener;

import dradelor.sdk.support.video.cache.model.CacheTaskParams;

/**
 * What happens to the cache task of a URL (CacheStore.addCacheListener).
 */
public interface CacheListener {

    void onCacheStart(CacheTaskParams params);

    void onCacheProgress(CacheTaskParams params);

    /** The requested part of the URL is cached. */
    void onCacheFinished(CacheTaskParams params);

    /** The URL cannot be cached here: its length is unknown, it is an HLS playlist, or it is larger than the cache. */
    void onCacheForbidden(CacheTaskParams params);

    void onCacheError(CacheTaskParams params, int errorCode);
}
