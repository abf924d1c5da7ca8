/*
 * Holds fixed int identifiers for view IDs, all in the 0x7f08 block, declared as compile-time
 * constants that javac copies into each reader. Several names repeat ones in other classes, such
 * as focus_frame_shadow in AttrRes, but the values differ. Each reference must therefore be
 * qualified with IdRes.
 */
package dradelor.sdk.support.ui;

public final class IdRes {


    public static final int no_net = 0x7f08013d;
    public static final int focus_subtitle = 0x7f0800e1;
    public static final int focus_title = 0x7f0800e3;

    public static final int center = 0x7f080074;

    public static final int tag_focus_scale_animation = 0x7f0801c2;

    public static final int root_view = 0x7f080182;

    public static final int mainTitle03 = 0x7f080128;

    /**
     * Custom (0x002), Default (0x003) and None (0x008) have the lowest entries here because
     * capitalized names sort before lowercase ones.
     */
    public static final int Custom = 0x7f080002;
    public static final int Default = 0x7f080003;
    public static final int None = 0x7f080008;
    public static final int corner = 0x7f080090;
    public static final int error = 0x7f0800ba;
    public static final int floatTitle = 0x7f0800d7;
    /**
     * focusFloatTitle through focusSubTitle (0x0d8 to 0x0db) come before focus_frame_bottombar
     * (0x0dc), because uppercase letters sort before '_'. focus_subtitle (0x0e1), focus_text
     * (0x0e2) and focus_title (0x0e3) follow the focus_frame_* run.
     */
    public static final int focusFloatTitle = 0x7f0800d8;
    public static final int focusMainLView = 0x7f0800d9;
    public static final int focusMainTitle = 0x7f0800da;
    public static final int focusSubTitle = 0x7f0800db;
    public static final int focus_frame_bottombar = 0x7f0800dc;
    public static final int focus_frame_cover = 0x7f0800dd;
    public static final int focus_frame_frame = 0x7f0800de;
    public static final int focus_frame_higilight = 0x7f0800df;
    public static final int focus_frame_shadow = 0x7f0800e0;
    public static final int focus_text = 0x7f0800e2;
    public static final int gif_img = 0x7f0800e9;
    public static final int homeItemBgImg = 0x7f0800f5;
    public static final int homeItemBorderImg = 0x7f0800f6;
    public static final int homeItemCorner = 0x7f0800f7;
    public static final int homeItemRootView = 0x7f0800f8;
    public static final int homeItemShadowImg = 0x7f0800f9;
    public static final int homeItemShadowIrregularImg = 0x7f0800fa;
    public static final int home_item_img_tag = 0x7f0800fb;
    public static final int item_touch_helper_previous_elevation = 0x7f08010e;
    public static final int left = 0x7f080114;
    public static final int linearGroup = 0x7f080120;
    /**
     * mainTitle takes 0x127 and mainTitle03 0x128. The longer name sorts right after its prefix.
     */
    public static final int mainTitle = 0x7f080127;
    /**
     * The no_* entries are contiguous from no_attention 0x137 to no_song 0x141. no_net (0x13d),
     * declared at the top of the class, falls between no_message and no_order.
     */
    public static final int no_attention = 0x7f080137;
    public static final int no_collection = 0x7f080138;
    public static final int no_data = 0x7f080139;
    public static final int no_funs = 0x7f08013a;
    public static final int no_history = 0x7f08013b;
    public static final int no_message = 0x7f08013c;
    public static final int no_order = 0x7f08013e;
    public static final int no_piandan = 0x7f08013f;
    public static final int no_search = 0x7f080140;
    public static final int no_song = 0x7f080141;
    /**
     * The eleven playAll* IDs run 0x15e to 0x168 and the four title* IDs run 0x1d8 to 0x1db, each
     * block ordered by full name.
     */
    public static final int playAllFocusFloatTitle = 0x7f08015e;
    public static final int playAllFocusVerticalRlView = 0x7f08015f;
    public static final int playAllFocusVerticalTitle = 0x7f080160;
    public static final int playAllItemBgImg = 0x7f080161;
    public static final int playAllItemBorderImg = 0x7f080162;
    public static final int playAllItemCorner = 0x7f080163;
    public static final int playAllItemFloatTitle = 0x7f080164;
    public static final int playAllItemRlView = 0x7f080165;
    public static final int playAllItemRootView = 0x7f080166;
    public static final int playAllItemTitle = 0x7f080167;
    public static final int playAllItemVerticalTitle = 0x7f080168;
    public static final int titleFocusView = 0x7f0801d8;
    public static final int titleNormalView = 0x7f0801d9;
    public static final int titleRootFocusView = 0x7f0801da;
    public static final int titleRootView = 0x7f0801db;
    public static final int tv_root_view = 0x7f0801eb;

}
