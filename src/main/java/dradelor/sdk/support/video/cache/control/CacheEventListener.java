package dradelor.sdk.support.video.cache.control;

import java.util.Map;

/**
 * 使用场景：监听缓存组件相关信息,信息由此抛出
 */
public interface CacheEventListener {

    /**
     * 获取时长
     */
    int getDuration();

    //统一事件分发
    void onEvent(int event, Map<String, Object> data);
}
