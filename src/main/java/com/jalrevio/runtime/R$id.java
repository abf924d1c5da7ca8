/*
 * Int constants naming view ids, in a final class that can't be instantiated; each value is a
 * compile-time constant that reading classes embed when they are compiled.
 */
package com.jalrevio.runtime;

public final class R$id {
    public static final int HiSightSurfaceView = 2131230725;
    public static final int alert_textview = 2131230793;
    public static final int btn_connect = 2131230824;
    /**
     * confirm_button_always and confirm_button_once take adjacent values, 2131230852 and
     * 2131230853, and reject_button comes further down.
     */
    public static final int confirm_button_always = 2131230852;
    public static final int confirm_button_once = 2131230853;
    public static final int container_info = 2131230856;
    public static final int debugBtn = 2131230865;
    public static final int device_name_textview = 2131230872;
    public static final int empty_view = 2131230894;
    public static final int empty_view_two = 2131230895;
    public static final int es_browser_root_view = 2131230901;
    /**
     * Five dradelor_dialog ids, cancel, container, desc, ok and title, sit at consecutive values
     * from 2131230909 to 2131230913.
     */
    public static final int dradelor_dialog_cancel = 2131230909;
    public static final int dradelor_dialog_container = 2131230910;
    public static final int dradelor_dialog_desc = 2131230911;
    public static final int dradelor_dialog_ok = 2131230912;
    public static final int dradelor_dialog_title = 2131230913;
    public static final int frame_root = 2131230945;
    public static final int info = 2131230976;
    public static final int iv_loading = 2131230985;
    public static final int llBox = 2131231003;
    public static final int loading_container = 2131231005;
    public static final int nav_host = 2131231016;
    /**
     * pin_1_textview to pin_6_textview run from 2131231053 to 2131231058 in step with their digit,
     * and pin_textview follows at 2131231059.
     */
    public static final int pin_1_textview = 2131231053;
    public static final int pin_2_textview = 2131231054;
    public static final int pin_3_textview = 2131231055;
    public static final int pin_4_textview = 2131231056;
    public static final int pin_5_textview = 2131231057;
    public static final int pin_6_textview = 2131231058;
    public static final int pin_textview = 2131231059;
    public static final int recycler_view = 2131231079;
    public static final int reject_button = 2131231080;
    public static final int relative_layout = 2131231081;
    public static final int rlBox = 2131231094;
    public static final int root_view = 2131231096;
    public static final int text_policy = 2131231184;
    public static final int tv_error = 2131231199;
    public static final int tv_filings = 2131231200;
    public static final int tv_filings_des = 2131231201;
    public static final int tv_info = 2131231202;
    public static final int tv_into_subtitle = 2131231203;
    public static final int tv_into_title = 2131231204;
    public static final int tv_net_error_msg = 2131231205;
    /**
     * Seven tv_tip ids, brand, channel, desc, ip, models, time and versionname, use 2131231208 to
     * 2131231214 without a gap.
     */
    public static final int tv_tip_brand = 2131231208;
    public static final int tv_tip_channel = 2131231209;
    public static final int tv_tip_desc = 2131231210;
    public static final int tv_tip_ip = 2131231211;
    public static final int tv_tip_models = 2131231212;
    public static final int tv_tip_time = 2131231213;
    public static final int tv_tip_versionname = 2131231214;
    public static final int tv_title = 2131231216;
    /**
     * view_left and view_right are adjacent, at 2131231228 and 2131231229.
     */
    public static final int view_left = 2131231228;
    public static final int view_right = 2131231229;
    public static final int wlan_imageview = 2131231238;

    private R$id() {
    }
}
