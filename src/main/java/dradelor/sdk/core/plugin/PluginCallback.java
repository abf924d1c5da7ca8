package dradelor.sdk.core.plugin;

public interface PluginCallback {

    /**
     * plugin install success
     */
    void onSuccess(String pkg);

    /**
     * install error callback
     */
    void onError(String pkg, int err, String message);

    /**
     * download apk progress.
     *
     * @param percent current
     * @param max     max
     */
    void onProgress(String pkg, long percent, long max);

}
