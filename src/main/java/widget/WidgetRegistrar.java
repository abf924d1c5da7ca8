package widget;

import android.app.Application;

/**
 * Registers with the SDK the app's own widgets (small ready-made view components). This app brings
 * none of its own, so there is nothing to register.
 */
public class WidgetRegistrar {

    public static void register(Application application) {
    }
}
