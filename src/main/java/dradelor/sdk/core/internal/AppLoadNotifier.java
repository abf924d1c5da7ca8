/*
 * Static notification entry points for an app load's start, success and failure, each given the
 * load callback plus the page view or load result.
 */
package dradelor.sdk.core.internal;

import load.LoadResult;

import dradelor.sdk.core.pm.EsPageView;

public final class AppLoadNotifier {

    public static void notifyStarted(IEsAppLoadCallback callback, EsPageView pageView) {
    }

    public static void notifyLoaded(IEsAppLoadCallback callback, EsPageView pageView) {
    }

    public static void notifyFailed(IEsAppLoadCallback callback, LoadResult result) {
    }
}
