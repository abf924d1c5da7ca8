package setup;

import android.app.Application;

import com.talterio.toolkit.utils.log.L;

import dradelor.sdk.core.InitConfig;

import tv.huan.app_update.InitManager;

/**
 * Set-up of the process the ES SDK runs in: the app-update SDK, which ApkUpdateModule drives, gets
 * the app's keys and channel and the folder for downloaded APKs.
 */
public class EsProcessSetup {

    /**
     * An empty download path keeps the downloads in the app's cache folder.
     */
    public static void setup(Application application, String downloadPath) {
        int result = InitManager.init(application, "YOUR_APP_ID", "YOUR_APP_SECRET",
                InitConfig.getDefault().getChannel(), downloadPath, L.DEBUG, false);
        if (result != 0) {
            L.logEF("update sdk init failed: " + result);
        }
    }
}
