/*
 * Republishes view resource IDs from this module's R class as public constants, so code elsewhere
 * can look up views by these names. Each field name matches its R entry one to one, including its
 * spelling.
 */
package dradelor.sdk.support.ad;

public final class ViewIds {
    public final static int ad_video_activity_view = R.id.ad_video_activity_view;
    public final static int ad_iamge_activity_view = R.id.ad_iamge_activity_view;
    public final static int mainview = R.id.mainview;
    public final static int displayVideoRoot = R.id.displayVideoRoot;
    public final static int ad = R.id.ad;
    public final static int dnum = R.id.dnum;
    public final static int submit = R.id.submit;
    public final static int brand = R.id.brand;
    public final static int model = R.id.model;
    public final static int lid = R.id.lid;
    public final static int gridview = R.id.gridview;
}
