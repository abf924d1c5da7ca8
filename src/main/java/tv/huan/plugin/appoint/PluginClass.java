/*
 * Base object for a loaded plugin: holds the Context given at construction, which can be swapped
 * or cleared, and offers empty load and unload hooks for subclasses.
 */
package tv.huan.plugin.appoint;

import android.content.Context;

public class PluginClass {

    public Context context;

    public PluginClass(Context context) {
        attachContext(context);
    }

    public void attachContext(Context context) {
        this.context = context;
    }

    /**
     * After this, getContext returns null until attachContext is called again.
     */
    public void detachContext() {
        this.context = null;
    }

    public Context getContext() {
        return context;
    }

    /**
     * 插件加载完成回调
     */
    public void onLoad() {

    }

    /**
     * 插件卸载
     */
    public void onUnLoad() {

    }
}
