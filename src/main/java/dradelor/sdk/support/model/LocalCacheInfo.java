package dradelor.sdk.support.model;

/**
 * What a CacheManager tells of the ES caches, and the kinds of cache it clears. No cache manager
 * is in this build, so nothing fills it yet.
 */
public class LocalCacheInfo {

    public enum CacheKind {
    }
}
