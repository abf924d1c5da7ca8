/*
 * Builds the "es_active" tracking event, adding the active type and boot count as parameters;
 * withBootTimes returns the base event type.
 */
package tracking;

import dradelor.sdk.core.count.BaseEvent;

/**
 * 用户活跃
 */
public class ActiveEvent extends BaseEvent {
    public ActiveEvent() {
        super("es_active");
    }

    public ActiveEvent withActiveType(int state) {
        put("es_active_type", state);
        return this;
    }

    public BaseEvent withBootTimes(int bootTimes) {
        put("es_bootTimes", bootTimes);
        return this;
    }
}
