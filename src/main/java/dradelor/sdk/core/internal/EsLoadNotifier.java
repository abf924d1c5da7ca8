package dradelor.sdk.core.internal;

import app.loader.PluginInfo;

import dradelor.sdk.core.pm.EsPageView;

/**
 * Every notify method has an empty body, so these calls have no effect.
 */
public final class EsLoadNotifier {

    public static void notifyLoadStart(IEsAppLoadCallback callback, EsPageView esPageView) {
    }

    public static void notifyLoadError(IEsAppLoadCallback callback, PluginInfo pluginInfo) {
    }

    public static void notifyLoadSuccess(IEsAppLoadCallback callback, EsPageView esPageView) {
    }
}
