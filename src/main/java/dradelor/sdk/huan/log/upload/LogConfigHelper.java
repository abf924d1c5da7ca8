/*
 * Static hooks for printing log configuration; their bodies do nothing.
 */
package dradelor.sdk.huan.log.upload;

/**
 * 打印日志配置帮助类
 */
public class LogConfigHelper {

    public static void logGlobalConfig() {
    }

    public static void logTaskConfig() {
    }

}
