/*
 * Lazily created process-wide singleton holding a nullable flag and a listener.
 */
package dradelor.sdk.support;

public class EsStateHolder {
    private static volatile EsStateHolder instance;
    /**
     * Boxed so null can mean no value, apart from true and false.
     */
    private Boolean flag = null;
    private Listener listener;

    private EsStateHolder() {}

    public static EsStateHolder getInstance() {
        // Double-checked locking: the volatile field lets the unlocked first check see a fully
        // built instance.
        if (instance == null) {
            synchronized (EsStateHolder.class ) {
                if (instance == null) {
                    instance = new EsStateHolder();
                }
            }
        }
        return instance;
    }

    public Boolean getFlag() {
        return this.flag;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
    }
}
