package report;

import dradelor.sdk.support.args.EsMap;

import java.util.Map;

import tracking.PluginEvent;

/**
 * The plugin-install result event (es_plugin) in the builder form the installer uses: name, code,
 * message and the extra fields of the ES app that asked for the plugin.
 */
public class ReportBuilder extends PluginEvent {

    public ReportBuilder setName(String name) {
        withName(name);
        return this;
    }

    public ReportBuilder setCode(int code) {
        withState(code);
        return this;
    }

    public ReportBuilder setMessage(String message) {
        withMessage(message);
        return this;
    }

    /**
     * Adds each field of the app's extra map to the event, as TrackingManager does with the
     * referer fields; a null map adds nothing.
     */
    public ReportBuilder setExtra(EsMap extra) {
        if (extra != null) {
            for (Map.Entry<String, Object> entry : extra.entrySet()) {
                put(entry.getKey(), entry.getValue());
            }
        }
        return this;
    }

    public void report() {
        uploadDefault();
    }
}
