package plugin;

import android.app.Application;

/**
 * Registers with the SDK the app's own ES plugins (native parts that JS apps load by name). This
 * app brings none of its own, so there is nothing to register.
 */
public class PluginRegistrar {

    public static void register(Application application) {
    }
}
