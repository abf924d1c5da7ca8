/*
 * Process-wide singleton that holds the Application and sets up the cache proxy. init must run
 * first: it stores the Application and switches debug logging in CacheLog. initProxy then makes
 * sure the cache directory exists and copies the options into CacheStore's proxy configuration.
 * release asks CacheStore to start its server.
 */
package dradelor.sdk.support.video.cache.control;

import android.app.Application;

import dradelor.sdk.support.video.cache.CacheStore;
import dradelor.sdk.support.video.cache.storage.StorageUtils;
import dradelor.sdk.support.video.cache.utils.CacheLog;

import java.io.File;

/**
 * 使用场景：缓存服务的初始化入口（单例）
 */
public class CacheInitHelper {

	private static volatile CacheInitHelper instance;
	private Application application;

	private CacheInitHelper() {
	}

	public static CacheInitHelper getInstance() {
		// Double-checked locking: the volatile field lets the unsynchronized first check see a
		// fully built instance, and the second check inside the lock stops two threads from both
		// creating one.
		if (instance == null) {
			synchronized (CacheInitHelper.class) {
				if (instance == null) {
					instance = new CacheInitHelper();
				}
			}
		}
		return instance;
	}

	public Application getApplication() {
		return application;
	}

	public void init(Application application, boolean isDebug) {
		this.application = application;
		CacheLog.setDebug(isDebug);
	}

	public void initProxy(CacheOptions mProxyConfig) {
		// Only the stored Application is checked, so calling initProxy before init fails here
		// rather than later inside CacheStore.
		if (application == null) {
			throw new IllegalArgumentException("CacheInitHelper 未调用init方法");
		}
		File cacheFile = StorageUtils.getCacheDir();
		if (!cacheFile.exists()) {
			boolean mkdir = cacheFile.mkdir();
			// If the directory cannot be created, the method returns silently and CacheStore keeps
			// whatever proxy config it had before.
			if (!mkdir) {
				return;
			}
		}

		// Only these seven values reach the proxy config. The buffer, log, force-refresh and
		// user-data settings of CacheOptions are not passed here.
		CacheStore.ProxyConfigBuilder mProxyConfigBuilder = new CacheStore.ProxyConfigBuilder()
				.setConnectTimeout(mProxyConfig.getConnectTimeout())
				.setReadTimeout(mProxyConfig.getReadTimeout())
				.setExpireTime(mProxyConfig.getExpireTime())
				.setMaxCacheSize(mProxyConfig.getMaxCacheSize())
				.setFlags(mProxyConfig.getFlags())
				.setMaxSegments(mProxyConfig.getMaxSegments())
				.setEndIndex(mProxyConfig.getEndIndex());
		CacheStore.getInstance().initProxyConfig(mProxyConfigBuilder.build());
	}

	public void release() {
		CacheStore.getInstance().startServer();
	}
}
