/*
 * Builds the "es_common_page_exposure" event with the same four parameter keys as the click event
 * (es_esid, es_name, es_page_id, es_page_name), each set through a chainable method.
 */
package tracking;

import dradelor.sdk.core.count.BaseEvent;

public class CommonExposureEvent extends BaseEvent {
    public CommonExposureEvent() {
        super("es_common_page_exposure");
    }

    public CommonExposureEvent withEsId(String esId) {
        put("es_esid", esId);
        return this;
    }

    public CommonExposureEvent withName(String name) {
        put("es_name", name);
        return this;
    }

    public CommonExposureEvent withPageId(String pageId) {
        put("es_page_id", pageId);
        return this;
    }

    public CommonExposureEvent withPageName(String pageName) {
        put("es_page_name", pageName);
        return this;
    }
}
