/*
 * Fourteen int constants for layouts, in a final class with a private constructor.
 */
package com.jalrevio.runtime;

public final class R$layout {
    public static final int activity_alert = 2131427356;
    public static final int activity_debug = 2131427358;
    public static final int activity_es_net_error = 2131427359;
    public static final int activity_gitv_no_auth = 2131427360;
    /**
     * activity_launcher through activity_third_load run consecutively from 2131427362 to
     * 2131427366, ahead of the view and item layouts.
     */
    public static final int activity_launcher = 2131427362;
    public static final int activity_main = 2131427363;
    public static final int activity_pin = 2131427364;
    public static final int activity_play = 2131427365;
    public static final int activity_third_load = 2131427366;
    public static final int dradelor_view_policy = 2131427376;
    public static final int item_policy_text = 2131427380;
    public static final int my_custom_cover = 2131427383;
    public static final int view_bottom_info = 2131427404;
    public static final int view_loading_cover = 2131427405;

    private R$layout() {
    }
}
