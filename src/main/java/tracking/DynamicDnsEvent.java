/*
 * Builds the "es_dynamic_dns" event; the chainable setters store request id, ip, message, type and
 * url under short keys without an "es_" prefix, matching the server error event keys.
 */
package tracking;

import dradelor.sdk.core.count.BaseEvent;

public class DynamicDnsEvent extends BaseEvent {

    public DynamicDnsEvent() {
        super("es_dynamic_dns");
    }

    public DynamicDnsEvent withRequestId(long reqId) {
        put("reqId", reqId);
        return this;
    }

    public DynamicDnsEvent withIp(String ip) {
        put("ip", ip);
        return this;
    }

    public DynamicDnsEvent withMessage(String message) {
        put("msg", message);
        return this;
    }

    public DynamicDnsEvent withType(String type) {
        put("type", type);
        return this;
    }

    public DynamicDnsEvent withUrl(String url) {
        put("url", url);
        return this;
    }

}
