/*
 * Builds the "es_vue_error" event with an error type, message and package set through chainable
 * methods that return the same event.
 */
package tracking;

import dradelor.sdk.core.count.BaseEvent;

/**
 * vue错误事件
 */
public class VueErrorEvent extends BaseEvent {

    public VueErrorEvent() {
        super("es_vue_error");
    }

    public VueErrorEvent withErrorType(String errorType) {
        put("es_error_type", errorType);
        return this;
    }

    public VueErrorEvent withMessage(String message) {
        put("es_msg", message);
        return this;
    }

    public VueErrorEvent withPackage(String esPkg) {
        put("es_espkg", esPkg);
        return this;
    }
}
