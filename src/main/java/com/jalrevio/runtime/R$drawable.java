/*
 * Int constants for drawables, read by field name; the private constructor keeps the class from
 * being instantiated.
 */
package com.jalrevio.runtime;

public final class R$drawable {
    public static final int bg_btn_selector = 2131165266;
    public static final int bg_dialog_app = 2131165267;
    public static final int bg_dialog_black_app = 2131165268;
    public static final int bg_es_net_error = 2131165269;
    public static final int bg_gitv_no_auth = 2131165270;
    public static final int bg_normal = 2131165271;
    public static final int bg_selected = 2131165272;
    /**
     * Four start background entries: ic and pic variants, each with a second version ending in 2.
     */
    public static final int dradelor_ic_default_app_start_bg = 2131165302;
    public static final int dradelor_ic_default_app_start_bg2 = 2131165303;
    public static final int dradelor_pic_default_app_start_bg = 2131165311;
    public static final int dradelor_pic_default_app_start_bg2 = 2131165312;
    public static final int ic_background = 2131165351;
    public static final int ic_launcher_remote_bg = 2131165374;
    /**
     * Network drawables come in three pairs, bad, general and worse, each with an icon entry and a
     * tx_bg entry, followed by ic_no_network.
     */
    public static final int ic_network_bad_icon = 2131165376;
    public static final int ic_network_bad_tx_bg = 2131165377;
    public static final int ic_network_general_icon = 2131165378;
    public static final int ic_network_general_tx_bg = 2131165379;
    public static final int ic_network_worse_icon = 2131165380;
    public static final int ic_network_worse_tx_bg = 2131165381;
    public static final int ic_no_network = 2131165382;
    public static final int ic_toast = 2131165386;
    public static final int layer_list_pin = 2131165393;
    /**
     * Selected and unselected variants exist both as layer_list_sgvbutton entries here and as
     * plain svgbutton entries further down.
     */
    public static final int layer_list_sgvbutton_selected = 2131165394;
    public static final int layer_list_sgvbutton_unselected = 2131165395;
    public static final int layer_list_svgdialog = 2131165396;
    public static final int pic_bottom_info_bg = 2131165409;
    public static final int pic_bottom_info_bg_stretch = 2131165410;
    public static final int pic_custom_cover_bg = 2131165411;
    public static final int pin = 2131165412;
    public static final int progress_airplay = 2131165414;
    /**
     * runtime_button has background, focus and normal companions at the next three values,
     * 2131165417 to 2131165419.
     */
    public static final int runtime_button = 2131165416;
    public static final int runtime_button_background = 2131165417;
    public static final int runtime_button_focus = 2131165418;
    public static final int runtime_button_normal = 2131165419;
    public static final int runtime_dialog_background = 2131165420;
    /**
     * The policy backgrounds are runtime_policy_background together with rurntime_policy_bg and
     * rurntime_policy_bg_left.
     */
    public static final int runtime_policy_background = 2131165421;
    public static final int rurntime_policy_bg = 2131165422;
    public static final int rurntime_policy_bg_left = 2131165423;
    public static final int svgbutton_selected = 2131165438;
    public static final int svgbutton_unselected = 2131165439;
    public static final int svgdialog = 2131165440;

    private R$drawable() {
    }
}
