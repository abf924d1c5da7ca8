/*
 * Builds the "es_common_click" event; each setter stores one parameter (id, name, page id, page
 * name) under its own key and returns the event so calls chain.
 */
package tracking;

import dradelor.sdk.core.count.BaseEvent;

public class CommonClickEvent extends BaseEvent {
    public CommonClickEvent() {
        super("es_common_click");
    }

    public CommonClickEvent withEsId(String esId) {
        put("es_esid", esId);
        return this;
    }

    public CommonClickEvent withName(String name) {
        put("es_name", name);
        return this;
    }

    public CommonClickEvent withPageId(String pageId) {
        put("es_page_id", pageId);
        return this;
    }

    public CommonClickEvent withPageName(String pageName) {
        put("es_page_name", pageName);
        return this;
    }
}
