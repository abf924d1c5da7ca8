package sdk;

import app.log.ForwardingLogAdapter;

import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;

import app.provider.ApiServiceProvider;
import app.provider.TrackServiceProvider;
import app.service.ApiService;
import app.service.TrackService;

import com.talterio.toolkit.utils.ProcessUtils;
import com.talterio.toolkit.utils.log.L;
import com.tencent.mtt.hippy.HippyAPIProvider;
import com.tencent.mtt.hippy.HippyEngine;

import dradelor.sdk.core.InitConfig;
import dradelor.sdk.core.internal.EsContext;
import dradelor.sdk.support.EsException;

import io.github.obdania.network.ApiManager;

import escore.EsSdkInitCallback;

import hippy.http.DynamicDnsAdapter;

/**
 * The init of the ES SDK, in each process of the app that calls it. It tells the config's callback
 * of the start, hands the app context and the config to EsContext (app id, channel, servers,
 * device id) and, in the process the config names for the SDK, gives the engine the config's API
 * providers and its HTTP and log adapters; then it tells of success, or of the failure with its code.
 */
public class EsSdkInitializer {

    /** Broadcast when the init fails; the start screen then shows the network error page. */
    private static final String ACTION_ES_INIT_ERROR = "ACTION_ES_INIT_ERROR";

    /** The code of a failure that carries none. */
    private static final int ERROR_UNKNOWN = -1;

    /**
     * Does nothing when the application or the config is null.
     */
    public static void init(Application application, InitConfig config) {
        if (application == null || config == null) {
            return;
        }
        EsSdkInitCallback callback = config.getSdkInitCallback();
        if (callback != null) {
            callback.onInitStart();
        }
        try {
            if (config.getDebug()) {
                L.DEBUG = true;
            }
            EsContext.get().init(application, config);
            ApiManager.get().register(ApiService.class, new ApiServiceProvider());
            ApiManager.get().register(TrackService.class, new TrackServiceProvider());
            if (isSdkProcess(application, config)) {
                for (HippyAPIProvider provider : config.getApiProviders()) {
                    HippyEngine.get().addApiProvider(provider);
                }
                HippyEngine.get().setHttpAdapter(new DynamicDnsAdapter());
                HippyEngine.get().setLogAdapter(new ForwardingLogAdapter());
            }
        } catch (RuntimeException e) {
            int code = e instanceof EsException ? ((EsException) e).getCode() : ERROR_UNKNOWN;
            L.logEF("sdk init failed: " + code, e);
            application.sendBroadcast(new Intent(ACTION_ES_INIT_ERROR));
            if (callback != null) {
                callback.onSdkInitFailed(code);
            }
            return;
        }
        L.logIF("sdk init success in " + currentProcess(config));
        if (callback != null) {
            callback.onDradeLorInitSuccess();
        }
    }

    /**
     * The config's SDK process is the main process when it names none; a name that starts with ':'
     * follows the package name, as in the manifest.
     */
    private static boolean isSdkProcess(Application application, InitConfig config) {
        String sdkProcess = config.getInitSdkProcessName();
        if (TextUtils.isEmpty(sdkProcess)) {
            sdkProcess = application.getPackageName();
        } else if (sdkProcess.startsWith(":")) {
            sdkProcess = application.getPackageName() + sdkProcess;
        }
        return sdkProcess.equals(currentProcess(config));
    }

    /**
     * The process name the app put in the config, else the one the system gives.
     */
    private static String currentProcess(InitConfig config) {
        String name = config.getProcessName();
        return TextUtils.isEmpty(name) ? ProcessUtils.getCurrentProcessName() : name;
    }
}
