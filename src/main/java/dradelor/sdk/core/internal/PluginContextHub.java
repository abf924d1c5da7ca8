package dradelor.sdk.core.internal;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the sources that give the Context of a loaded plugin by its package name; the plugin
 * installer adds itself as one.
 */
public class PluginContextHub {

    private static final PluginContextHub INSTANCE = new PluginContextHub();

    private final List<Provider> providers = new CopyOnWriteArrayList<>();

    public static PluginContextHub getInstance() {
        return INSTANCE;
    }

    public void addProvider(Provider provider) {
        providers.add(provider);
    }

    /** The loaded plugin's Context from the first source that has it; null when none has. */
    public Context getContext(String packageName) {
        for (Provider provider : providers) {
            Context context = provider.getContext(packageName);
            if (context != null) {
                return context;
            }
        }
        return null;
    }

    /**
     * Gives a loaded plugin's Context, or null when it has not loaded that plugin.
     */
    public interface Provider {
        Context getContext(String packageName);
    }
}
