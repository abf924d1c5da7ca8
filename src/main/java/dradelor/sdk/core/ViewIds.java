/*
 * Names fixed int view ids: layout-option values such as alwaysHide, left or range, along with
 * view tags, containers and topbar parts. Most are inline constants copied into each reader, while
 * eight are blank finals set in the static block and read at run time. All 28 values are distinct.
 */
package dradelor.sdk.core;

public final class ViewIds {

    public final static int alwaysHide = 2131230801;
    public final static int alwaysShow = 2131230802;
    public final static int alwaysShowAfterTouch = 2131230803;
    public final static int vertical = 2131231230;
    public final static int horizontal = 2131230973;
    public final static int showWhenTouch = 2131231129;
    public final static int left = 2131230996;
    public final static int right = 2131231095;
    public final static int center = 2131230836;
    public final static int bottom = 2131230822;
    public final static int top = 2131231198;
    public final static int range = 2131231086;
    public final static int number = 2131231048;
    public final static int single = 2131231131;
    public final static int other = 2131231052;

    /**
     * The three view tags take 2131230909 to 2131230911; tags 1 and 2 are set in the static block,
     * and tag 3 is inline.
     */
    public final static int es_js_view_tag1;
    public final static int es_js_view_tag2;
    public final static int es_js_view_tag3 = 2131230911;

    public final static int es_subview_container = 2131230913;

    public final static int es_rooview_version_text;

    public final static int es_browser_root_view_cover = 2131230908;
    public final static int es_browser_root_view = 2131230907;

    //dradelor
    public final static int dradelor_view_container;

    public final static int dradelor_topbar_icon;
    public final static int dradelor_topbar_title;
    public final static int dradelor_topbar_badge;

    //封面容器的id
    public final static int dradelor_cover_container;

    public final static int wrap_content = 2131231244;

    static {
        // Eight assignments, one for each blank final above. The topbar ids 2131230920 to
        // 2131230922 go badge, icon, title, in name order.
        es_js_view_tag1 = 2131230909;
        es_js_view_tag2 = 2131230910;
        es_rooview_version_text = 2131230912;
        dradelor_view_container = 2131230923;
        dradelor_topbar_icon = 2131230921;
        dradelor_topbar_title = 2131230922;
        dradelor_topbar_badge = 2131230920;
        dradelor_cover_container = 2131230914;
    }
}
