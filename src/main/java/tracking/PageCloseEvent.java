/*
 * Builds the "es_page_close" event carrying time spent, page name, package and session;
 * TrackingManager fills these when a page session ends, sending time in whole seconds.
 */
package tracking;

import dradelor.sdk.core.count.BaseEvent;

/**
 * 页面关闭事件
 */
public class PageCloseEvent extends BaseEvent {
    public PageCloseEvent() {
        super("es_page_close");
    }

    public PageCloseEvent withTime(int time) {
        put("es_time", time);
        return this;
    }

    public PageCloseEvent withPageName(String pageName) {
        put("es_page_name", pageName);
        return this;
    }

    public PageCloseEvent withPackage(String pkg) {
        put("es_espkg", pkg);
        return this;
    }

    public PageCloseEvent withSession(String session) {
        put("es_session", session);
        return this;
    }

}
