/*
 * Server error event reported under the "es_dynamic_scheme" action instead.
 */
package tracking;

public class DynamicSchemeEvent extends ServerErrorEvent {

    public DynamicSchemeEvent() {
        super("es_dynamic_scheme");
    }
}
