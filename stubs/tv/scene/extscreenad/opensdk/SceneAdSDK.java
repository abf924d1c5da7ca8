// Stand-in for the scene ad SDK (tv.scene.extscreenad.opensdk), an outside ad service that no
// registry serves. The ad service is not rebuilt: init keeps the config, and every ad request is
// answered on the main thread with onError, "not initialized" before init and "no ad" after.
package tv.scene.extscreenad.opensdk;

import android.app.Application;

public class SceneAdSDK {

    private static volatile SceneAdConfig config;
    private static final AdManager AD_MANAGER = new AdManager();

    public static void init(Application application, SceneAdConfig adConfig) {
        config = adConfig;
    }

    static boolean isInitialized() {
        return config != null;
    }

    public static AdManager getAdManager() {
        return AD_MANAGER;
    }
}
