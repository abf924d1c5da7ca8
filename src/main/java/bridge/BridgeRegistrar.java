package bridge;

import android.app.Application;

import com.jalrevio.runtime.module.UmengModule;

import dradelor.sdk.support.ustorage.EsAppStoreUStorageModule;

import escore.EsKitManager;

/**
 * Registers with the SDK the JS bridge modules of the app that the Application doesn't name
 * itself: analytics events and USB storage.
 */
public class BridgeRegistrar {

    public static void register(Application application) {
        EsKitManager.get().registerModule(UmengModule.class.getName());
        EsKitManager.get().registerModule(EsAppStoreUStorageModule.class.getName());
    }
}
