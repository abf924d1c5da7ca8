/*
 * Builds the "es_open" event, carrying the package and session id as chainable parameters.
 */
package tracking;

import dradelor.sdk.core.count.BaseEvent;

/**
 * 应用打开事件
 */
public class OpenEvent extends BaseEvent {
    public OpenEvent() {
        super("es_open");
    }

    public OpenEvent withPackage(String esPkg) {
        put("es_espkg", esPkg);
        return this;
    }

    public OpenEvent withSession(String session) {
        put("es_session", session);
        return this;
    }
}
