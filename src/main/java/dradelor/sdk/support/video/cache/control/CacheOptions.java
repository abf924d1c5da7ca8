package dradelor.sdk.support.video.cache.control;

import dradelor.sdk.support.video.cache.storage.StorageUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 使用场景：记录缓存的配置选项
 * - 支持外部配置超时时间、过期时间、缓存大小等
 * - 按 URL 记录空间抖动缓冲区配置，并通过引用计数在不再使用时清除
 * - 支持设置缓存标志位
 */
public class CacheOptions {
  /** 联网连接超时时间，默认为 60000 */
  private int connectTimeout = 60_000;
  /** 联网读取超时时间，默认为 60000 */
  private int readTimeout = 60_000;
  /** 缓存过期时间，默认为 172800000 */
  private long expireTime = 172800000;
  /** 最大缓存大小，默认为 3 GB */
  private long maxCacheSize = 3 * 1024L * 1024L * 1024L;
  /** 最大分段数，默认为 -1 */
  private int maxSegments = -1;
  /** 分片结束下标, 默认为 -1 */
  private int endIndex = -1;
  /** 业务方标志位 */
  private int flags;
  /** 空间抖动缓冲区的大小百分比，如果不大于 -1 则使用按 URL 记录的值 */
  private float bufferRatio = -1f;
  /** 空间抖动缓冲区，如果不大于 -1 则使用按 URL 记录的值 */
  private int bufferSize = -1;
  /** 是否启用日志输出，默认为 false */
  private boolean enableLog = false;
  /** 存储每个 URL 对应的缓冲区大小百分比 */
  private static final Map<String, Float> spaceBufferRatios = new HashMap<>();
  /** 存储每个 URL 对应的缓冲区大小 */
  private static final Map<String, Integer> spaceBufferSizes = new HashMap<>();
  /** 引用计数：记录每个 URL 的引用次数，归零时清除该 URL 的缓冲区配置 */
  private static final Map<String, Integer> refCounts = new HashMap<>();
  /** 是否强制刷新缓存，默认为 false */
  private boolean forceRefresh = false;
  /** 用户自定义数据对象，由用户设置 */
  private Object userData;

  /**
   * 通知抖动缓冲区正在被某个 URL 使用
   * @param url     URL 地址
   */
  public static void retain(String url) {
    // The first retain of a URL stores 1. Each later retain adds one. The static maps are plain
    // HashMaps with no locking.
    Integer count = refCounts.get(url);
    if (count == null) count = 0;
    refCounts.put(url, count + 1);
  }

  /**
   * 清理指定 URL 的缓冲区配置和引用计数
   * @param url         URL 地址
   */
  private static void clearKey(String url) {
    spaceBufferRatios.remove(url);
    spaceBufferSizes.remove(url);
    refCounts.remove(url);
  }

  /**
   * 通知抖动缓冲区某个 URL 已经不再使用
   * @param url    URL 地址
   */
  public static void release(String url) {
    // Releasing an unknown URL, or one whose count is already 0, does nothing. The release that
    // brings the count to 0 also drops that URL's ratio and size entries.
    Integer count = refCounts.get(url);
    if (count != null) {
      if (count > 0) {
        count--;
        if (count == 0) {
          clearKey(url);
        } else {
          refCounts.put(url, count);
        }
      }
    }
  }

  /**
   * 设置指定缓存文件的抖动缓冲区配置
   * @param kitKey            缓存文件标识
   */
  @Deprecated
  public static void setSpaceBuffer(String kitKey, float spaceBufferPercent, int spaceBufferSize) {
    // Entries set here are removed only when a retained URL's count falls to 0. A key that is
    // never retained keeps its entries.
    spaceBufferRatios.put(kitKey, spaceBufferPercent);
    spaceBufferSizes.put(kitKey, spaceBufferSize);
  }


  public void addFlag(int flag) {
    // Merging is done by StorageUtils.addFlag, so a repeated flag follows its rules.
    this.flags = StorageUtils.addFlag(flags, flag);
  }

  /**
   * 获取缓存标志位
   * @return int
   */
  public int getFlags() {
    return flags;
  }


  public int getMaxSegments() {
    return maxSegments;
  }

  /**
   * 获取连接超时时间
   * @return int
   */
  public int getConnectTimeout() {
    return connectTimeout;
  }

  /**
   * 获取缓存文件的过期时间
   * @return long
   */
  public long getExpireTime() {
    return expireTime;
  }

  public int getEndIndex() {
    return endIndex;
  }


  /**
   * 返回设置的最大缓存空间大小
   * @return long
   */
  public long getMaxCacheSize() {
    return maxCacheSize;
  }

  /**
   * 获取数据读取超时时间
   * @return int
   */
  public int getReadTimeout() {
    return readTimeout;
  }

  /**
   * 获取抖动缓冲区百分比：优先使用本实例设置的值，否则使用按 URL 记录的值，均无则返回 -1
   * @param kitKey           URL 地址
   * @return float
   */
  public float getSpaceBufferRatio(String kitKey) {
    // The check is strictly greater than -1. The -1 default falls through to the per-URL value,
    // while an instance value of 0 wins.
    if (this.bufferRatio > -1f) {
      return this.bufferRatio;
    }
    Float bufferRatio = spaceBufferRatios.get(kitKey);
    if (bufferRatio == null) {
      return -1;
    }
    return bufferRatio;
  }

  /**
   * Same precedence as the ratio: instance value first, then the per-URL value, then -1.
   */
  public int getSpaceBufferSize(String kitKey) {
    if (this.bufferSize > -1) {
      return this.bufferSize;
    }

    Integer bufferSize = spaceBufferSizes.get(kitKey);
    if (bufferSize == null) {
      return -1;
    }
    return bufferSize;
  }


  public boolean isEnableLog() {
    return enableLog;
  }

  public boolean isForceRefresh() {
    return forceRefresh;
  }

  /**
   * 设置最大分段数，负数被忽略
   * @param maxSegments
   */
  public void setMaxSegments(int maxSegments) {
    // Negative values are ignored, so the -1 default stays until a value of 0 or more is set.
    if (maxSegments >= 0) {
      this.maxSegments = maxSegments;
    }
  }

  /**
   * 设置连接超时时间
   */
  public void setConnectTimeout(int connectTimeout) {
    this.connectTimeout = connectTimeout;
  }

  public void setUserData(Object userData) {
    this.userData = userData;
  }

  /**
   * 设置缓存文件的过期时间
   */
  public void setExpireTime(long expireTime) {
    this.expireTime = expireTime;
  }

  /**
   * 设置缓存的结束下标，负数被忽略
   * @param endIndex
   */
  public void setEndIndex(int endIndex) {
    // Negative values are ignored, so the default -1 is kept.
    if (endIndex >=0) {
      this.endIndex = endIndex;
    }
  }

  /**
   * 设置最大缓存空间大小
   *
   * @param maxCacheSize
   */
  public void setMaxCacheSize(long maxCacheSize) {
    this.maxCacheSize = maxCacheSize;
  }


  /**
   * 设置数据读取超时时间
   */
  public void setReadTimeout(int readTimeout) {
    this.readTimeout = readTimeout;
  }

  /**
   * 设置缓存抖动百分比
   * @param bufferRatio   抖动比例
   */
  public void setBufferRatio(float bufferRatio) {
    this.bufferRatio = bufferRatio;
  }

  public void setBufferSize(int bufferSize) {
    this.bufferSize = bufferSize;
  }

  public void setEnableLog(boolean enableLog) {
    this.enableLog = enableLog;
  }

  public void setForceRefresh(boolean forceRefresh) {
    this.forceRefresh = forceRefresh;
  }
}
