/*
 * Builds the "es_page_open" event; chainable setters add the state, message, page name, package,
 * rpm and session parameters under their own es_ keys.
 */
package tracking;

import dradelor.sdk.core.count.BaseEvent;

/**
 * 页面打开事件
 */
public class PageOpenEvent extends BaseEvent {
    public PageOpenEvent() {
        super("es_page_open");
    }

    /**
     * 状态码
     */
    public PageOpenEvent withState(int state) {
        put("es_esstate", state);
        return this;
    }

    /**
     * 自定义错误文本
     */
    public PageOpenEvent withMessage(String message) {
        put("es_msg", message);
        return this;
    }

    public PageOpenEvent withPageName(String pageName) {
        put("es_page_name", pageName);
        return this;
    }

    public PageOpenEvent withPackage(String pkg) {
        put("es_espkg", pkg);
        return this;
    }

    /**
     * TrackingManager passes only the host part when the rpm value starts with "http".
     */
    public PageOpenEvent withRpm(String rpm) {
        put("es_rpm", rpm);
        return this;
    }

    public PageOpenEvent withSession(String session) {
        put("es_session", session);
        return this;
    }
}
