/*
 * Process-wide rate gate: callers share one lazily created instance, and its tryAcquire succeeds
 * at most once per second, counted from the last success.
 */
package com.jalrevio.runtime.download.utils;

/**
 * 下载限流门（单例），一秒内最多放行一次
 */
public class ThrottleGate {
    /** 单例实例 */
    private static ThrottleGate instance;
    /** 上次放行时间戳 */
    private long lastTime;

    /**
     * 私有构造方法
     */
    private ThrottleGate() {
    }

    /**
     * 获取限流门单例实例
     * @return ThrottleGate 单例对象
     */
    public static synchronized ThrottleGate getInstance() {
        if (instance == null) {
            instance = new ThrottleGate();
        }
        return instance;
    }

    /**
     * 尝试放行一次（一秒内仅放行一次）
     * @return 是否放行
     */
    public synchronized boolean tryAcquire() {
        long now = System.currentTimeMillis();
        // lastTime starts at 0, so the first call passes. A call exactly 1000 ms after a success
        // is still refused because the test is strict.
        if(now - lastTime > 1000) {
            lastTime = now;
            return true;
        }
        return false;
    }

}
