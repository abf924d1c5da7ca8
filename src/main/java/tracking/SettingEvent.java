/*
 * Builds the "es_setting" event, carrying a message and package as chainable parameters.
 */
package tracking;

import dradelor.sdk.core.count.BaseEvent;

public class SettingEvent extends BaseEvent {
    public SettingEvent() {
        super("es_setting");
    }

    public SettingEvent withMessage(String message) {
        put("es_msg", message);
        return this;
    }

    public SettingEvent withPackage(String pkg) {
        put("es_espkg", pkg);
        return this;
    }
}
