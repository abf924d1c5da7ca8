/*
 * Hippy native module registered as "CacheModule" that exposes cache control to JavaScript. init
 * builds a CacheOptions from the JS map and hands it to CacheInitHelper.initProxy, then optionally
 * starts the server. The start methods forward URLs and numbers to the VideoCacheImpl singleton,
 * which owns the promises and the listener. CacheInitHelper.init must already have been called
 * natively, or init throws.
 */
package dradelor.sdk.support.video.cache.control.modules;

import com.tencent.mtt.hippy.HippyEngineContext;
import com.tencent.mtt.hippy.annotation.HippyMethod;
import com.tencent.mtt.hippy.annotation.HippyNativeModule;
import com.tencent.mtt.hippy.common.HippyArray;
import com.tencent.mtt.hippy.common.HippyMap;
import com.tencent.mtt.hippy.modules.Promise;
import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;

import dradelor.sdk.support.video.cache.control.CacheInitHelper;
import dradelor.sdk.support.video.cache.control.CacheOptions;
import dradelor.sdk.support.video.cache.storage.StorageUtils;

/**
 * 使用场景：基于 Hippy 的原生模块，用于向 JavaScript 层提供缓存管理功能。
 * 主要职责：
 * - 将底层的缓存操作封装为 Hippy 方法，供 JS 层调用；
 * - 提供初始化、删除缓存、开始缓存等功能接口；
 * - 通过 Promise 向 JS 层返回缓存结果。
 */
@SuppressWarnings("unused")
@HippyNativeModule(name = "CacheModule")
public class CacheModule extends HippyNativeModuleBase {

  /** 缓存实现实例，负责处理具体的缓存逻辑 */
  private final CacheOperations cacheImpl;

  /**
   * 构造函数
   * @param context       Hippy 引擎上下文
   */
  public CacheModule(HippyEngineContext context) {
    // Every module instance gets the same singleton, so promises registered from different engine
    // contexts share one map and one listener.
    super(context);
    // 获取缓存实现实例
    this.cacheImpl = VideoCacheImpl.getInstance();
  }

  /**
   * 配置中 startServer 为 true 时，调用 CacheInitHelper 的 release()
   * @param hippyMap             Hippy 映射，包含配置信息
   */
  private void startServerIfRequested(HippyMap hippyMap) {
    // The key must be present and true to start the server; a missing key or a false value does
    // nothing.
    if (hippyMap.containsKey("startServer")) {
      Boolean startServer = hippyMap.getBoolean("startServer");
      if (startServer) {
        CacheInitHelper.getInstance().release();
      }
    }
  }

  /**
   * 删除所有缓存文件的 Hippy 方法
   */
  @HippyMethod(name = "deleteAll")
  public void deleteAll() {
    StorageUtils.deleteCacheFiles(StorageUtils.getCacheDir(), -1L);
  }

  /**
   * 初始化缓存的 Hippy 方法
   * @param hippyMap                 Hippy 映射，包含初始化参数
   */
  @HippyMethod(name = "init")
  public void initCache(HippyMap hippyMap) {
    // 设置缓存选项
    CacheOptions cacheOptions = setCacheOption(hippyMap);
    // 初始化代理
    CacheInitHelper.getInstance().initProxy(cacheOptions);
    // 处理 startServer 选项
    startServerIfRequested(hippyMap);
  }

  /**
   * 设置缓存选项
   * @param hippyMap        Hippy 映射，包含配置参数
   * @return CacheOptions             缓存配置选项对象
   */
  public CacheOptions setCacheOption(HippyMap hippyMap) {
    // A fresh object is built on each call, so keys missing from the map keep the CacheOptions
    // defaults. For example, with no connTimeOut the value stays 60000, and maxSegments, endIndex
    // and flags stay -1, -1 and 0 because they are never read from the map.
    CacheOptions cacheOptions = new CacheOptions();
    // 设置连接超时时间
    if (hippyMap.containsKey("connTimeOut")) {
      cacheOptions.setConnectTimeout(hippyMap.getInt("connTimeOut"));
    }
    // 设置读取超时时间
    if (hippyMap.containsKey("readTimeOut")) {
      cacheOptions.setReadTimeout(hippyMap.getInt("readTimeOut"));
    }
    // 设置过期时间
    if (hippyMap.containsKey("expireTime")) {
      cacheOptions.setExpireTime(hippyMap.getLong("expireTime"));
    }
    // 设置最大缓存大小
    if (hippyMap.containsKey("maxCacheSize")) {
      cacheOptions.setMaxCacheSize(hippyMap.getLong("maxCacheSize"));
    }
    return cacheOptions;
  }

  /**
   * Exposed to JS as startCacheCount; beginPos is forwarded as the target cached segment count,
   * not as a byte or time position.
   */
  @HippyMethod(name = "startCacheCount")
  public void startCache(String url, int beginPos) {
    cacheImpl.startCacheCount(url,beginPos);
  }


  /**
   * The promise is settled later by the shared listener: it resolves when the task finishes and
   * rejects when the task is forbidden or fails.
   */
  @HippyMethod(name = "startCache")
  public void startCache(String url, Promise promise) {
    cacheImpl.startCacheWithPromise(url, promise);
  }

  /**
   * endIndex ends up in the task parameters under the targetCachedSegEndIndex key.
   */
  @HippyMethod(name = "startCacheEndIndex")
  public void startCacheIfNeed(String url, int endIndex) {
    cacheImpl.startCacheFromIndex(url, endIndex);
  }


  /**
   * A null or empty array is ignored; each entry starts a task with no header, no extra parameters
   * and no promise.
   */
  @HippyMethod(name = "startCaches")
  public void startCaches(HippyArray array) {
    cacheImpl.startCacheBatch(array);
  }

  /**
   * Every non-null URL in the array is started with the same segment count.
   */
  @HippyMethod(name = "startCachesCount")
  public void startCaches(HippyArray array, int beginPos) {
    cacheImpl.startCacheBatchCount(array,beginPos);
  }



}
