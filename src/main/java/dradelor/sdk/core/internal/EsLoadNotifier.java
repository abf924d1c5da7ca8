package dradelor.sdk.core.internal;

import app.loader.PluginInfo;

import dradelor.sdk.core.pm.EsPageView;

/**
 * Hands each step of a page's load to the page host's callback.
 */
public final class EsLoadNotifier {

    public static void notifyLoadStart(IEsAppLoadCallback callback, EsPageView esPageView) {
        callback.onLoadStart(esPageView);
    }

    public static void notifyLoadError(IEsAppLoadCallback callback, PluginInfo pluginInfo) {
        callback.onLoadError(pluginInfo);
    }

    public static void notifyLoadSuccess(IEsAppLoadCallback callback, EsPageView esPageView) {
        callback.onLoadSuccess(esPageView);
    }
}
