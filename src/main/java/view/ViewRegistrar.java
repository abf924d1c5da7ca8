package view;

import android.app.Application;

/**
 * Registers with the SDK the app's own native views that JS pages create by name. This app brings
 * none of its own, so there is nothing to register.
 */
public class ViewRegistrar {

    public static void register(Application application) {
    }
}
