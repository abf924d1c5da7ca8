package dradelor.sdk.core.internal;

/**
 * The lifecycle state of an ES app's page (EsPageHost.getPageState): its package is loading, the
 * page shows, it is paused behind another screen, its load failed, or it is finished.
 */
public enum PageState {
    LOADING,
    SHOWN,
    PAUSED,
    ERROR,
    FINISHED
}
