/*
 * Fixed feature flags, reported by the ad component's getEsInfo call.
 */
package dradelor.sdk.support.ad;

public final class AdConfigFlags {
    public static final Boolean supportAsyncInit = true;// 是否支持异步初始化
    public static final Boolean supportDynamicallyLoadedSo = supportAsyncInit; // 是否支持动态加载so，取值与异步初始化相同
}
