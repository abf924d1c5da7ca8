/*
 * Initializes the scene ad SDK with app identity, device brand and model, and records whether the
 * call succeeded. A lazily created singleton owns the success flag. init builds an SDK config from
 * its arguments and the device's Build fields, then hands it to SceneAdSDK.init, catching any
 * failure so it never reaches the caller.
 */
package dradelor.sdk.support.ad;

import android.app.Application;
import android.os.Build;
import android.text.TextUtils;

import com.talterio.toolkit.utils.log.L;

import tv.scene.extscreenad.opensdk.SceneAdConfig;
import tv.scene.extscreenad.opensdk.SceneAdSDK;

public class AdSdkInitializer {
    private static AdSdkInitializer instance;
    private boolean initialized = false;

    private AdSdkInitializer() {}

    public static AdSdkInitializer getInstance() {
        // Checked again inside the lock so only the first caller to get the lock creates the
        // instance.
        if (instance == null) {
            synchronized (AdSdkInitializer.class) {
                if (instance == null) {
                    instance = new AdSdkInitializer();
                }
            }
        }
        return instance;
    }

    public void init(Application app, String appKey, String appName, String channelCode, boolean testEnv, boolean debug) {
        if (L.DEBUG) {
            L.logD("#---广告sdk--初始化开始---------->>>>");
        }
        try {
            // channelCode is sent as the brand; when it is null or empty the device manufacturer
            // is used instead.
            String brand = channelCode;
            if (TextUtils.isEmpty(channelCode)) {
                brand = Build.MANUFACTURER;
            }
            String model = Build.MODEL;
            if (L.DEBUG) {
                L.logD("#-----广告sdk-----初始化参数----->>>>appKey:" + appKey + "----->>>appName:" + appName + "----->>>channelCode:" + channelCode + "----->>>brand:" + brand + "----->>>model:" + model + "----->>>testEnv:" + testEnv + "----->>>debug:" + debug + "----->>>");
            }

            SceneAdSDK.init(app,
                    new SceneAdConfig.Builder()
                            .setAppKey(appKey)
                            .setAppName(appName)
                            .setOpenLog(debug)
                            .setDebugUrl(testEnv)
                            .setManufacture(brand)
                            .setDeviceModel(model)
                            .builder()
            );
            // Set only after SDK init returns; any Throwable from building the config or from init
            // lands in the catch and leaves it false.
            initialized = true;
            if (L.DEBUG) {
                L.logD("#---广告sdk--初始化完成---------->>>>");
            }
        } catch (Throwable e) {
            e.printStackTrace();
            initialized = false;
        }
    }
}
