package bridge;

import android.app.Application;

import com.jalrevio.runtime.module.UmengModule;
import com.jalrevio.runtime.topbar.ESTopbarModule;

import dradelor.sdk.support.imageloader.EsGlideImageLoaderModule;
import dradelor.sdk.support.log.hlog.ESHLogModule;
import dradelor.sdk.support.ustorage.EsAppStoreUStorageModule;
import dradelor.sdk.support.websocket.WebSocketModule;
import dradelor.sdk.support.x5webview.EsX5WebViewModule;
import dradelor.sdk.support.xcrash.ESCrashModule;

import escore.EsKitManager;

/**
 * Registers with the SDK the JS bridge modules of the app that the Application doesn't name
 * itself: analytics events, USB storage, the top bar, the websocket bridge, HLog, the image loader,
 * the X5 web engine and crash capture.
 */
public class BridgeRegistrar {

    public static void register(Application application) {
        EsKitManager.get().registerModule(UmengModule.class.getName());
        EsKitManager.get().registerModule(EsAppStoreUStorageModule.class.getName());
        EsKitManager.get().registerModule(com.jalrevio.runtime.dlna.DlnaModule.class.getName());
        EsKitManager.get().registerModule(ESTopbarModule.class.getName());
        EsKitManager.get().registerModule(WebSocketModule.class.getName());
        EsKitManager.get().registerModule(ESHLogModule.class.getName());
        EsKitManager.get().registerModule(EsGlideImageLoaderModule.class.getName());
        EsKitManager.get().registerModule(EsX5WebViewModule.class.getName());
        EsKitManager.get().registerModule(ESCrashModule.class.getName());
    }
}
