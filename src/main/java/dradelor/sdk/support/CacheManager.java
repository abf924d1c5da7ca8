/*
 * Clears chosen kinds of local cache and reports cache info through a single callback.
 */
package dradelor.sdk.support;

import dradelor.sdk.support.model.LocalCacheInfo;

public interface CacheManager {
    void clearCache(LocalCacheInfo.CacheKind... cacheKinds);

    void getEsCacheInfo(EsSingleCallback<LocalCacheInfo> callback);
}
