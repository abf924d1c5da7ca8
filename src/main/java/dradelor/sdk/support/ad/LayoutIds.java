/*
 * Republishes this module's layout resource IDs from R as public constants, so other code can
 * reference them through one class.
 */
package dradelor.sdk.support.ad;

public final class LayoutIds {
    public final static int activity_display_image = R.layout.activity_display_image;
    public final static int activity_webview_layout = R.layout.activity_webview_layout;
    public final static int ad = R.layout.ad;
    public final static int ad_item = R.layout.ad_item;
    public final static int param = R.layout.param;
    public final static int activity_display_video = R.layout.activity_display_video;
}
