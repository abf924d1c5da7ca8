package dradelor.sdk.support;

/**
 * Takes the one result of an asynchronous request (CacheManager.getEsCacheInfo). Nothing in this
 * build answers through it yet.
 */
public interface EsSingleCallback<T> {
}
