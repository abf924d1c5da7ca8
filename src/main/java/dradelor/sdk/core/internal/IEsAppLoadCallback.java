package dradelor.sdk.core.internal;

import app.loader.PluginInfo;

import dradelor.sdk.core.pm.EsPageView;

/**
 * Told, through EsLoadNotifier, how the load of a page's ES app goes: it starts, the page shows
 * the loaded package, or the load failed (with what the loader knew of the package).
 */
public interface IEsAppLoadCallback {

    void onLoadStart(EsPageView page);

    void onLoadSuccess(EsPageView page);

    void onLoadError(PluginInfo pluginInfo);
}
