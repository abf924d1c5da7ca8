/*
 * Builds the "es_server_err" event with code, request id, message and url under unprefixed keys;
 * the action-taking constructor lets subclasses reuse these setters under another action name.
 */
package tracking;

import dradelor.sdk.core.count.BaseEvent;

public class ServerErrorEvent extends BaseEvent {
    public ServerErrorEvent() {
        super("es_server_err");
    }

    public ServerErrorEvent(String action) {
        super(action);
    }

    public ServerErrorEvent withCode(int code) {
        put("code", code);
        return this;
    }

    public ServerErrorEvent withRequestId(long reqId) {
        put("reqId", reqId);
        return this;
    }

    public ServerErrorEvent withMessage(String message) {
        put("msg", message);
        return this;
    }

    public ServerErrorEvent withUrl(String url) {
        put("url", url);
        return this;
    }
}
