package service;

import android.app.Application;

/**
 * Registers with the SDK the app's own native services that JS apps call. This app brings none of
 * its own, so there is nothing to register.
 */
public class ServiceRegistrar {

    public static void register(Application application) {
    }
}
