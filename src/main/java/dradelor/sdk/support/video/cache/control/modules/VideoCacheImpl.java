/*
 * Singleton that turns JS-level cache requests into CacheStore tasks and reports outcomes back
 * through Hippy promises. Every start path ends in startCacheInternal, which may record a promise
 * for the URL, registers the shared listener for that URL, and asks CacheStore to start the task.
 * The count and end-index variants first put a target key into the extra-parameter map. The
 * listener removes the URL's promise on finish, forbidden or error, so each stored promise settles
 * at most once. The promise map is a plain HashMap used by both start calls and listener
 * callbacks.
 */
package dradelor.sdk.support.video.cache.control.modules;

import com.tencent.mtt.hippy.common.HippyArray;
import com.tencent.mtt.hippy.common.HippyMap;
import com.tencent.mtt.hippy.modules.Promise;

import dradelor.sdk.support.video.cache.CacheStore;
import dradelor.sdk.support.video.cache.listener.CacheListener;
import dradelor.sdk.support.video.cache.model.CacheTaskParams;
import dradelor.sdk.support.video.cache.utils.CacheLog;

import java.util.HashMap;
import java.util.Map;

public class VideoCacheImpl implements CacheOperations {

  /**
   * Each URL holds one promise. A later start for the same URL while the first waits joins it
   * (both settle with the task's result), and a start without a promise keeps the waiting one.
   */
  private final Map<String, Promise> promises = new HashMap<>();
  // 缓存回调对象（用于监听缓存状态变化）
  private final CacheListener cacheListener = new CacheListener() {
    // Removing before resolving means a later event for the same URL finds no promise. The size
    // goes out as a string, for example 1048576 becomes "1048576".
    @Override
    public void onCacheFinished(CacheTaskParams info) {
      CacheLog.log("VideoCacheImpl", "onCacheFinished " + info.toString());
      // 缓存完成时，通过promise通知JS层
      Promise tempPromise = promises.remove(info.getUrl());
      if (tempPromise != null) {
        HippyMap tmpHippyMap = createEventMap("onCacheFinished");
        tmpHippyMap.pushString("cache_size", String.valueOf(info.getCachedSize()));
        tempPromise.resolve(tmpHippyMap);
      }
    }
    // The rejection carries only the event name and no details from info.
    @Override
    public void onCacheForbidden(CacheTaskParams info) {
      CacheLog.log("VideoCacheImpl", "onCacheForbidden " + info.toString());
      // 缓存禁止时，通过promise通知JS层
      Promise tmpPronmise = promises.remove(info.getUrl());
      if (tmpPronmise != null) {
        HippyMap tmpHippyMap = createEventMap("onCacheForbidden");
        tmpPronmise.reject(tmpHippyMap);
      }
    }
    // Progress and start events only log, so a waiting promise stays pending until finish,
    // forbidden or error.
    @Override
    public void onCacheProgress(CacheTaskParams info) {
      CacheLog.log("VideoCacheImpl", "onCacheProgress " + info.toString());
      // 缓存进度更新时的日志记录
    }
    @Override
    public void onCacheStart(CacheTaskParams info) {
      CacheLog.log("VideoCacheImpl", "onCacheStart " + info.toString());
      // 缓存开始时的日志记录
    }
    @Override
    public void onCacheError(CacheTaskParams info, int errorCode) {
      CacheLog.log("VideoCacheImpl", "onCacheError " + info.toString() + " errorCode " + errorCode);
      // 缓存错误时，通过promise通知JS层
      Promise tempPromise = promises.remove(info.getUrl());
      if (tempPromise != null) {
        HippyMap tmpHippyMap = createEventMap("onCacheError");
        tempPromise.reject(tmpHippyMap);
      }
    }
  };

  /**
   * The private constructor forces access through getInstance.
   */
  private VideoCacheImpl() {
  }

  @SuppressWarnings("SameParameterValue")
  //创建事件映射对象，用于向 JS 层传递事件信息
  private HippyMap createEventMap(String eventName) {
    HippyMap tmpHippyMap = new HippyMap();
    tmpHippyMap.pushString("eventName", eventName);
    return tmpHippyMap;
  }

  // 单例模式实现
  private static volatile VideoCacheImpl instance = null;

  /**
   * Same double-checked locking as CacheInitHelper; the volatile instance field makes the unlocked
   * first read valid.
   */
  public static VideoCacheImpl getInstance() {
    if (instance == null) {
      synchronized (VideoCacheImpl.class) {
        if (instance == null) {
          instance = new VideoCacheImpl();
        }
      }
    }
    return instance;
  }

  @Override
  public void startCacheWithPromise(String url, Promise promise) {
    startCacheInternal(url, null, null, promise);
  }


  @Override
  public void startCacheBatch(HippyArray urls) {
    if (urls == null || urls.size() < 1) {
      return;
    }
    for (int i = 0; i < urls.size(); i++) {
      startCacheWithParams(urls.getString(i), null, null);
    }
  }

  @Override
  public void startCacheBatchCount(HippyArray array, int definition) {
    if (array == null || array.size() < 1) {
      return;
    }
    for (int i = 0; i < array.size(); i++) {
      // Null entries are skipped; getString is called twice per entry, once to test and once to
      // pass.
      if (array.getString(i) != null) {
        startCacheCount(array.getString(i),definition);
      }
    }
  }

  @Override
  public void startCacheFromIndex(String url, int startIndex) {
    // Despite the parameter name, the value is stored as targetCachedSegEndIndex.
    startCacheSegmentEndIndex(url, startIndex, null, null);
  }

  @Override
  public void startCacheCount(String url, int beginPos) {
      startCacheSegmentCount(url, beginPos, null, null);
  }

  /**
   * 按目标分段数启动URL缓存（header 参数不会传递）
   *
   * @param url       需要缓存的视频URL
   */
  public void startCacheSegmentCount(String url, int definition, Map<String, String> header, Map<String, Object> timeOfSeconds) {
    // A null map is replaced with a new one; a caller's map is modified in place by the put below.
    if (timeOfSeconds == null) {
      timeOfSeconds = new HashMap<>();
    }
    // For example, definition 3 gives {"targetCachedSegCount": 3}; any existing value under that
    // key is overwritten.
    timeOfSeconds.put("targetCachedSegCount", definition);
    startCacheWithParams(url, null, timeOfSeconds);
  }

  /**
   * 启动URL缓存操作（带扩展参数，无Promise回调）
   * @param url                        缓存地址
   * @param header                     请求header
   * @param timeOfSeconds                   扩展参数
   */
  public void startCacheWithParams(String url, Map<String, String> header, Map<String, Object> timeOfSeconds) {
    startCacheInternal(url, header, timeOfSeconds, null);
  }

  public void startCacheInternal(String url, Map<String, String> header, Map<String, Object> timeOfSeconds,Promise promise ) {
    // 存儲Promise对象用于后续回调
    if (promise != null) {
      // The first promise for a URL is stored as is. A second one while the first waits becomes
      // both(first, second), and a third wraps that pair again, so all three settle with the same
      // result.
      promises.merge(url, promise, VideoCacheImpl::both);
    }
    // 注册缓存回调监听器
    CacheStore.getInstance().addCacheListener(url, cacheListener);
    // 启动缓存请求
    CacheStore.getInstance().startCacheTask(url, header, timeOfSeconds, false);
  }

  /** One promise that settles two, for two starts of a URL before its task ends. */
  private static Promise both(Promise first, Promise second) {
    // The first promise is settled before the second, and both get the same value or error.
    return new Promise() {
      @Override
      public void resolve(Object value) {
        first.resolve(value);
        second.resolve(value);
      }

      @Override
      public void reject(Object error) {
        first.reject(error);
        second.reject(error);
      }
    };
  }

  /**
   * 缓存到指定的分段结束下标（header 参数不会传递）
   */
  public void startCacheSegmentEndIndex(String url, int definition, Map<String, String> header, Map<String, Object> timeOfSeconds) {
    if (timeOfSeconds == null) {
      timeOfSeconds = new HashMap<>();
    }
    // This works like startCacheSegmentCount but uses the key targetCachedSegEndIndex; for
    // example, 5 gives {"targetCachedSegEndIndex": 5}.
    timeOfSeconds.put("targetCachedSegEndIndex", definition);
    startCacheWithParams(url, null, timeOfSeconds);
  }

}
