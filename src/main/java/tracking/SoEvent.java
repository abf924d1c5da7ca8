/*
 * Builds the "es_so" event with status code, message and name, using the same es_esstate, es_msg
 * and es_name keys as the plugin event.
 */
package tracking;

import dradelor.sdk.core.count.BaseEvent;

/**
 * so 库事件
 */
public class SoEvent extends BaseEvent {
    public SoEvent() {
        super("es_so");
    }

    /**
     * 状态码
     */
    public SoEvent withState(int state) {
        put("es_esstate", state);
        return this;
    }

    /**
     * 错误文本
     */
    public SoEvent withMessage(String message) {
        put("es_msg", message);
        return this;
    }

    public SoEvent withName(String name) {
        put("es_name", name);
        return this;
    }
}
