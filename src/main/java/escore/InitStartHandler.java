package escore;

import android.app.Application;

import dradelor.sdk.core.InitConfig;
import dradelor.sdk.support.runtime.device.DeviceIdManager;

/**
 * The work an app does when the SDK init starts: it sets up the device id with the app's channel,
 * so the id is ready when the init succeeds.
 */
public class InitStartHandler {

    public static void handle(Application application) {
        DeviceIdManager.getInstance().init(application, InitConfig.getDefault().getChannel());
    }
}
