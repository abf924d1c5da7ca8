/*
 * Event with a caller-chosen action name, taking an optional name and package as chainable
 * parameters.
 */
package tracking;

import dradelor.sdk.core.count.BaseEvent;

public class NamedEvent extends BaseEvent {
    public NamedEvent(String action) {
        super(action);
    }

    public NamedEvent withName(String name) {
        put("es_name", name);
        return this;
    }

    public NamedEvent withPackage(String pkg) {
        put("es_espkg", pkg);
        return this;
    }
}
