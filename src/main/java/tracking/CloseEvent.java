/*
 * Builds the "es_close" event with elapsed time, package and session as parameters; each setter
 * returns the same event for chaining before upload.
 */
package tracking;

import dradelor.sdk.core.count.BaseEvent;

/**
 * 应用关闭事件
 */
public class CloseEvent extends BaseEvent {
    public CloseEvent() {
        super("es_close");
    }

    public CloseEvent withTime(int time) {
        put("es_time", time);
        return this;
    }

    public CloseEvent withPackage(String esPkg) {
        put("es_espkg", esPkg);
        return this;
    }

    public CloseEvent withSession(String session) {
        put("es_session", session);
        return this;
    }

}
