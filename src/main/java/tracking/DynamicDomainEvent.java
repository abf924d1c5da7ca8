/*
 * Builds the "es_dynamic_domain" event, recording a request id, a group key and a message as
 * chainable parameters under the keys reqId, group and msg.
 */
package tracking;

import dradelor.sdk.core.count.BaseEvent;

public class DynamicDomainEvent extends BaseEvent {

    public DynamicDomainEvent() {
        super("es_dynamic_domain");
    }

    public DynamicDomainEvent withRequestId(long reqId) {
        put("reqId", reqId);
        return this;
    }

    public DynamicDomainEvent withGroup(String groupKey) {
        put("group", groupKey);
        return this;
    }

    public DynamicDomainEvent withMessage(String message) {
        put("msg", message);
        return this;
    }
}
