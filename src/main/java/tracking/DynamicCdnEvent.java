/*
 * Server error event reported under the "es_dynamic_cdn" action instead.
 */
package tracking;

public class DynamicCdnEvent extends ServerErrorEvent {
    public DynamicCdnEvent() {
        super("es_dynamic_cdn");
    }
}
