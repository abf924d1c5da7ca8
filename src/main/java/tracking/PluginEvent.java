/*
 * Builds the "es_plugin" event with status code, message, package and name set through chainable
 * methods; state and message use the same es_esstate and es_msg keys as page open events.
 */
package tracking;

import dradelor.sdk.core.count.BaseEvent;

/**
 * 插件加载
 */
public class PluginEvent extends BaseEvent {
    public PluginEvent() {
        super("es_plugin");
    }

    /**
     * 状态码
     */
    public PluginEvent withState(int state) {
        put("es_esstate", state);
        return this;
    }

    /**
     * 自定义错误文本
     */
    public PluginEvent withMessage(String message) {
        put("es_msg", message);
        return this;
    }

    public PluginEvent withPackage(String pkg) {
        put("es_espkg", pkg);
        return this;
    }

    public PluginEvent withName(String name) {
        put("es_name", name);
        return this;
    }
}
