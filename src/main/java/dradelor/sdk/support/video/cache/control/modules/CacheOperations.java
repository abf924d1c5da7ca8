package dradelor.sdk.support.video.cache.control.modules;

import com.tencent.mtt.hippy.common.HippyArray;
import com.tencent.mtt.hippy.modules.Promise;

/**
 * 使用场景：定义视频缓存核心操作的接口,把 JS 层的调用抽象为缓存操作
 * 核心职责：
 * - 支持带Promise回调的缓存启动
 * - 支持多地址批量缓存
 * - 支持按目标分段数缓存
 * - 支持缓存到指定分段结束下标
 */
public interface CacheOperations {

  /**
   * 启动URL缓存操作（带Promise回调）
   *
   * @param url       需要缓存的视频URL
   * @param promise   缓存结果回调Promise
   */
  void startCacheWithPromise(String url, Promise promise);

  /**
   * 批量缓存多个URL
   *
   * @param urls      需要缓存的URL数组
   */
  void startCacheBatch(HippyArray urls);

  /**
   * 批量对多个URL按目标分段数启动缓存
   *
   * @param array     需要缓存的URL数组
   * @param definition 目标缓存分段数
   */
  void startCacheBatchCount(HippyArray array, int definition);

  /**
   * 缓存URL到指定的分段结束下标
   *
   * @param url       需要缓存的视频URL
   * @param startIndex 分段结束下标
   */
  void startCacheFromIndex(String url, int startIndex);

  /**
   * 按目标分段数缓存URL
   *
   * @param url       需要缓存的视频URL
   * @param beginPos  目标缓存分段数
   */
  void startCacheCount(String url, int beginPos);

}
