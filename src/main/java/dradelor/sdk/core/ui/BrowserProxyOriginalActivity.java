package dradelor.sdk.core.ui;

/**
 * The page host as the manifest declares it for the main process (its twin
 * BrowserProxyActivityHost stands in the SDK process); all behaviour comes from
 * BrowserStandardActivity.
 */
public class BrowserProxyOriginalActivity extends BrowserStandardActivity {
}
