package dradelor.sdk.support.file.browse.utils;

import dradelor.sdk.core.count.BaseEvent;

/**
 * Reports the document viewer's events: a file opened (es_file_open) or failed
 * (es_file_error, with a code and message), each with the file type.
 */
public final class EventReporter {

    private final BaseEvent event;

    private EventReporter(String action) {
        event = new BaseEvent(action);
    }

    public static EventReporter openEvent() {
        return new EventReporter("es_file_open");
    }

    public static EventReporter errorEvent() {
        return new EventReporter("es_file_error");
    }

    public EventReporter mimeType(String mimeType) {
        event.put("es_file_type", mimeType);
        return this;
    }

    public EventReporter error(String code, String message) {
        event.put("es_error_code", code);
        event.put("es_msg", message);
        return this;
    }

    public void report() {
        event.uploadDefault();
    }
}
