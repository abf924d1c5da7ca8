package dradelor.sdk.core.internal;

/**
 * The lifecycle state of an ES app's page (EsPageHost.getPageState). The page host, which opens
 * the pages, names its states here.
 */
public enum PageState {
}
