package tracking;

import dradelor.sdk.core.count.BaseEvent;

/**
 * The number of failed track requests counted since the last report; sent at most once a day.
 */
public class ErrorCountEvent extends BaseEvent {

    public ErrorCountEvent() {
        super("es_error_count");
    }

    public ErrorCountEvent withCount(int count) {
        put("count", count);
        return this;
    }
}
