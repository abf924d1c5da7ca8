package common;

import dradelor.sdk.support.args.EsMap;
import dradelor.sdk.support.core.EsProxy;

/**
 * Tells the JS apps how far a load step has come: the key names the step ("download_rpk",
 * "download_so"), the event carries {progress: 0..100}.
 */
public final class Reporter {

    private static final Reporter INSTANCE = new Reporter();

    public static Reporter getInstance() {
        return INSTANCE;
    }

    public void report(String key, double progress) {
        EsMap params = new EsMap();
        params.pushDouble("progress", progress);
        EsProxy.get().sendNativeEventAll(key, params);
    }
}
