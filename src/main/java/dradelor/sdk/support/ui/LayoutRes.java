/*
 * Holds fixed int identifiers for layout resources in the 0x7f0b block, from 0x01d to 0x03b, as
 * compile-time constants copied into callers.
 */
package dradelor.sdk.support.ui;

public final class LayoutRes {


    public static final int activity_all_play_item_view = 0x7f0b001d;
    public static final int activity_home_item_view = 0x7f0b0023;
    public static final int activity_titles_view = 0x7f0b0029;
    public static final int activity_titles_view_focus = 0x7f0b002a;
    public static final int episode_item_host_view = 0x7f0b002f;
    public static final int loading_layout_presenter_top_down = 0x7f0b003b;


}
