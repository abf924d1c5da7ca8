package bridge;

import android.app.Application;

import com.jalrevio.runtime.module.UmengModule;
import com.jalrevio.runtime.topbar.ESTopbarModule;

import dradelor.sdk.support.ustorage.EsAppStoreUStorageModule;

import escore.EsKitManager;

/**
 * Registers with the SDK the JS bridge modules of the app that the Application doesn't name
 * itself: analytics events, USB storage and the top bar.
 */
public class BridgeRegistrar {

    public static void register(Application application) {
        EsKitManager.get().registerModule(UmengModule.class.getName());
        EsKitManager.get().registerModule(EsAppStoreUStorageModule.class.getName());
        EsKitManager.get().registerModule(com.jalrevio.runtime.dlna.DlnaModule.class.getName());
        EsKitManager.get().registerModule(ESTopbarModule.class.getName());
    }
}
