/*
 * Receives per-package progress in bytes, success, or failure with code and message.
 */
package dradelor.sdk.core.plugin;

public interface PluginListener {

    void onProgress(String pkgName, long progress, long total);

    void onSuccess(String pkgName);

    void onError(String pkgName, int code, String message);
}
