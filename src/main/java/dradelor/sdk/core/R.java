package dradelor.sdk.core;

public final class R {
    private R() {
    }

    public static final class anim {
        private anim() {
        }

        public static final int h_fragment_enter = 2130772001;
        public static final int h_fragment_exit = 2130772002;
        public static final int h_fragment_pop_enter = 2130772003;
        public static final int h_fragment_pop_exit = 2130772004;
        public static final int slide_in = 2130772012;
        public static final int slide_in_pop = 2130772013;
        public static final int slide_out = 2130772014;
        public static final int slide_out_pop = 2130772015;
    }

    public static final class attr {
        private attr() {
        }

        public static final int autoLoad = 2130903098;
        public static final int cardId = 2130903136;
        public static final int contentPadding = 2130903197;
        public static final int contentPaddingBottom = 2130903198;
        public static final int contentPaddingLeft = 2130903199;
        public static final int contentPaddingRight = 2130903200;
        public static final int contentPaddingTop = 2130903201;
        public static final int fluid_duration = 2130903299;
        public static final int fluid_layer_stroke_width = 2130903300;
        public static final int fluid_radius = 2130903301;
        public static final int fluid_stroke_width = 2130903302;
        public static final int focus_fluid = 2130903303;
        public static final int focus_shimmer = 2130903316;
        public static final int pwBarColor = 2130903571;
        public static final int pwBarLength = 2130903572;
        public static final int pwBarWidth = 2130903573;
        public static final int pwCircleColor = 2130903574;
        public static final int pwContourColor = 2130903575;
        public static final int pwContourSize = 2130903576;
        public static final int pwDelayMillis = 2130903577;
        public static final int pwRadius = 2130903578;
        public static final int pwRimColor = 2130903579;
        public static final int pwRimWidth = 2130903580;
        public static final int pwSpinSpeed = 2130903581;
        public static final int pwText = 2130903582;
        public static final int pwTextColor = 2130903583;
        public static final int pwTextSize = 2130903584;
        public static final int rsb_cached_positions_color = 2130903612;
        public static final int rsb_gravity = 2130903613;
        public static final int rsb_indicator_arrow_size = 2130903614;
        public static final int rsb_indicator_background_color = 2130903615;
        public static final int rsb_indicator_drawable = 2130903616;
        public static final int rsb_indicator_height = 2130903617;
        public static final int rsb_indicator_margin = 2130903618;
        public static final int rsb_indicator_padding_bottom = 2130903619;
        public static final int rsb_indicator_padding_left = 2130903620;
        public static final int rsb_indicator_padding_right = 2130903621;
        public static final int rsb_indicator_padding_top = 2130903622;
        public static final int rsb_indicator_radius = 2130903623;
        public static final int rsb_indicator_show_mode = 2130903624;
        public static final int rsb_indicator_text_color = 2130903625;
        public static final int rsb_indicator_text_orientation = 2130903626;
        public static final int rsb_indicator_text_size = 2130903627;
        public static final int rsb_indicator_width = 2130903628;
        public static final int rsb_max = 2130903629;
        public static final int rsb_min = 2130903630;
        public static final int rsb_min_interval = 2130903631;
        public static final int rsb_mode = 2130903632;
        public static final int rsb_orientation = 2130903633;
        public static final int rsb_progress_color = 2130903634;
        public static final int rsb_progress_default_color = 2130903635;
        public static final int rsb_progress_drawable = 2130903636;
        public static final int rsb_progress_drawable_default = 2130903637;
        public static final int rsb_progress_height = 2130903638;
        public static final int rsb_progress_radius = 2130903639;
        public static final int rsb_step_auto_bonding = 2130903640;
        public static final int rsb_step_color = 2130903641;
        public static final int rsb_step_drawable = 2130903642;
        public static final int rsb_step_height = 2130903643;
        public static final int rsb_step_radius = 2130903644;
        public static final int rsb_step_width = 2130903645;
        public static final int rsb_steps = 2130903646;
        public static final int rsb_thumb_drawable = 2130903647;
        public static final int rsb_thumb_height = 2130903648;
        public static final int rsb_thumb_inactivated_drawable = 2130903649;
        public static final int rsb_thumb_scale_ratio = 2130903650;
        public static final int rsb_thumb_width = 2130903651;
        public static final int rsb_tick_mark_gravity = 2130903652;
        public static final int rsb_tick_mark_in_range_text_color = 2130903653;
        public static final int rsb_tick_mark_layout_gravity = 2130903654;
        public static final int rsb_tick_mark_mode = 2130903655;
        public static final int rsb_tick_mark_number = 2130903656;
        public static final int rsb_tick_mark_orientation = 2130903657;
        public static final int rsb_tick_mark_text_array = 2130903658;
        public static final int rsb_tick_mark_text_color = 2130903659;
        public static final int rsb_tick_mark_text_margin = 2130903660;
        public static final int rsb_tick_mark_text_size = 2130903661;
        public static final int shimmer_color = 2130903679;
        public static final int shimmer_duration = 2130903680;
        public static final int useCache = 2130903802;
        public static final int useDefaultUI = 2130903803;
        public static final int usePlaceHolder = 2130903804;
    }

    public static final class color {
        private color() {
        }

        public static final int color_es_default_bg;
        public static final int color_es_default_black_bg;
        public static final int dradelor_button_text = 2131034205;
        public static final int dradelor_color_black_50 = 2131034206;
        public static final int dradelor_color_gray = 2131034207;
        public static final int dradelor_color_red_badge = 2131034208;
        public static final int dradelor_color_white_10 = 2131034209;
        public static final int dradelor_color_white_50;
        public static final int dradelor_progress_text_50;
        public static final int dradelor_rpk_update_content;
        public static final int dradelor_rpk_update_dialog_title;
        public static final int dradelor_rpk_update_slogan;
        public static final int dradelor_topbar_selector_item_title = 2131034215;
        public static final int rsbColorSeekBarDefault;
        public static final int rsbColorThumbBorder = 2131034272;
        public static final int rsbColorThumbDefault = 2131034273;
        public static final int rsbColorThumbPressed = 2131034274;

        static {
            color_es_default_bg = 2131034178;
            color_es_default_black_bg = 2131034179;
            dradelor_color_white_50 = 2131034210;
            dradelor_progress_text_50 = 2131034211;
            dradelor_rpk_update_content = 2131034212;
            dradelor_rpk_update_dialog_title = 2131034213;
            dradelor_rpk_update_slogan = 2131034214;
            rsbColorSeekBarDefault = 2131034271;
        }
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int es_seek_thumb_center_size = 2131099762;
        public static final int es_seek_thumb_margin = 2131099763;
        public static final int es_seek_thumb_normal_bg = 2131099764;
        public static final int es_seek_thumb_normal_margin = 2131099765;
        public static final int es_seek_thumb_oval_size = 2131099766;
        public static final int es_seek_thumb_rsb_size = 2131099767;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int es_player_progress_bar;
        public static final int es_player_seekbar;
        public static final int es_seek_bar_thumb_nor;
        public static final int es_seek_bar_thumb_sel;
        public static final int es_seek_thumb;
        public static final int es_seek_thumb_focus_center = 2131165287;
        public static final int es_seek_thumb_focused = 2131165288;
        public static final int es_seek_thumb_normal = 2131165289;
        public static final int es_seek_thumb_normal_bg_red = 2131165290;
        public static final int es_seek_thumb_normal_center = 2131165291;
        public static final int dradelor_bg_webfame_trans = 2131165292;
        public static final int dradelor_bg_webframe_default;
        public static final int dradelor_button_background;
        public static final int dradelor_button_focus = 2131165295;
        public static final int dradelor_button_normal = 2131165296;
        public static final int dradelor_dialog_background;
        public static final int dradelor_drawable_badge = 2131165299;
        public static final int dradelor_drawable_cover_app_icon;
        public static final int dradelor_drawable_topbar_normal = 2131165301;
        public static final int dradelor_pic_cover_offline;
        public static final int dradelor_pic_cover_other;
        public static final int dradelor_pic_cover_progress_bg = 2131165309;
        public static final int dradelor_pic_cover_progress_thumb = 2131165310;
        public static final int dradelor_pic_default_app_start_bg = 2131165311;
        public static final int dradelor_pic_topbar;
        public static final int dradelor_pic_topbar_agreement = 2131165314;
        public static final int dradelor_pic_topbar_agreement_focus = 2131165315;
        public static final int dradelor_pic_topbar_cast = 2131165316;
        public static final int dradelor_pic_topbar_cast_focus = 2131165317;
        public static final int dradelor_pic_topbar_feedback = 2131165318;
        public static final int dradelor_pic_topbar_feedback_focus = 2131165319;
        public static final int dradelor_pic_topbar_location = 2131165320;
        public static final int dradelor_pic_topbar_location_focus = 2131165321;
        public static final int dradelor_pic_topbar_privacy = 2131165322;
        public static final int dradelor_pic_topbar_privacy_focus = 2131165323;
        public static final int dradelor_pic_topbar_upgrade = 2131165324;
        public static final int dradelor_pic_topbar_upgrade_focus = 2131165325;
        public static final int dradelor_policy_background = 2131165326;
        public static final int dradelor_policy_normal = 2131165327;
        public static final int dradelor_rpk_update_dialog_background = 2131165328;
        public static final int dradelor_topbar_drawable_focus = 2131165329;
        public static final int dradelor_topbar_selector_agreement;
        public static final int dradelor_topbar_selector_cast;
        public static final int dradelor_topbar_selector_feedback;
        public static final int dradelor_topbar_selector_item_background = 2131165333;
        public static final int dradelor_topbar_selector_location;
        public static final int dradelor_topbar_selector_privacy;
        public static final int dradelor_topbar_selector_upgrade;
        public static final int rsb_default_thumb = 2131165415;
        public static final int selector_yes_btn;
        public static final int selector_yes_btn_text;
        public static final int shape_no_btn_bg = 2131165435;
        public static final int shape_yes_btn_bg = 2131165436;
        public static final int socket = 2131165437;

        static {
            es_player_progress_bar = 2131165282;
            es_player_seekbar = 2131165283;
            es_seek_bar_thumb_nor = 2131165284;
            es_seek_bar_thumb_sel = 2131165285;
            es_seek_thumb = 2131165286;
            dradelor_bg_webframe_default = 2131165293;
            dradelor_button_background = 2131165294;
            dradelor_dialog_background = 2131165298;
            dradelor_drawable_cover_app_icon = 2131165300;
            dradelor_pic_cover_offline = 2131165307;
            dradelor_pic_cover_other = 2131165308;
            dradelor_pic_topbar = 2131165313;
            dradelor_topbar_selector_agreement = 2131165330;
            dradelor_topbar_selector_cast = 2131165331;
            dradelor_topbar_selector_feedback = 2131165332;
            dradelor_topbar_selector_location = 2131165334;
            dradelor_topbar_selector_privacy = 2131165335;
            dradelor_topbar_selector_upgrade = 2131165336;
            selector_yes_btn = 2131165428;
            selector_yes_btn_text = 2131165429;
        }
    }

    public static final class id {
        private id() {
        }

        public static final int alwaysHide = 2131230798;
        public static final int alwaysShow = 2131230799;
        public static final int alwaysShowAfterTouch = 2131230800;
        public static final int bottom = 2131230819;
        public static final int center = 2131230832;
        public static final int es_browser_root_view = 2131230901;
        public static final int es_browser_root_view_cover = 2131230902;
        public static final int es_js_view_tag1;
        public static final int es_js_view_tag2;
        public static final int es_js_view_tag3 = 2131230905;
        public static final int es_rooview_version_text;
        public static final int es_subview_container = 2131230907;
        public static final int dradelor_cover_container;
        public static final int dradelor_topbar_badge;
        public static final int dradelor_topbar_icon;
        public static final int dradelor_topbar_title;
        public static final int dradelor_view_container;
        public static final int horizontal = 2131230966;
        public static final int left = 2131230989;
        public static final int number = 2131231038;
        public static final int other = 2131231042;
        public static final int range = 2131231076;
        public static final int right = 2131231085;
        public static final int showWhenTouch = 2131231119;
        public static final int single = 2131231121;
        public static final int top = 2131231194;
        public static final int vertical = 2131231226;
        public static final int wrap_content = 2131231240;

        static {
            es_js_view_tag1 = 2131230903;
            es_js_view_tag2 = 2131230904;
            es_rooview_version_text = 2131230906;
            dradelor_cover_container = 2131230908;
            dradelor_topbar_badge = 2131230914;
            dradelor_topbar_icon = 2131230915;
            dradelor_topbar_title = 2131230916;
            dradelor_view_container = 2131230917;
        }
    }

    public static final class layout {
        private layout() {
        }

        public static final int dradelor_browser_root = 2131427372;
        public static final int dradelor_browser_root_cover = 2131427373;
        public static final int dradelor_item_topbar;
        public static final int dradelor_single_task_root;

        static {
            dradelor_item_topbar = 2131427374;
            dradelor_single_task_root = 2131427375;
        }
    }

    public static final class string {
        private string() {
        }

        public static final int es_app_loading;
        public static final int es_app_starting = 2131689555;
        public static final int es_app_uploading;
        public static final int es_cover_tip_debug_err;
        public static final int es_cover_tip_download_err;
        public static final int es_cover_tip_load_server_err;
        public static final int es_cover_tip_load_too_long;
        public static final int es_cover_tip_offline;
        public static final int es_cover_tip_sdk_match_err;
        public static final int es_cover_tip_start_err;
        public static final int es_cover_tip_start_unknown;
        public static final int es_policy_dialog_btn_cancel = 2131689566;
        public static final int es_policy_dialog_btn_ok = 2131689568;
        public static final int es_policy_dialog_desc = 2131689569;
        public static final int es_policy_dialog_href1 = 2131689570;
        public static final int es_policy_dialog_href2 = 2131689571;
        public static final int es_policy_dialog_title = 2131689572;
        public static final int es_view_load_err = 2131689573;

        static {
            es_app_loading = 2131689554;
            es_app_uploading = 2131689556;
            es_cover_tip_debug_err = 2131689557;
            es_cover_tip_download_err = 2131689558;
            es_cover_tip_load_server_err = 2131689559;
            es_cover_tip_load_too_long = 2131689560;
            es_cover_tip_offline = 2131689561;
            es_cover_tip_sdk_match_err = 2131689562;
            es_cover_tip_start_err = 2131689563;
            es_cover_tip_start_unknown = 2131689564;
        }
    }

    public static final class style {
        private style() {
        }

        public static final int DradeLorAppStartWithColorBackground = 2131755171;
        public static final int DradeLorAppStartWithImageBackground = 2131755172;
        public static final int DradeLorDarkTheme = 2131755173;
        public static final int DradeLorDialogTheme;
        public static final int DradeLorTransparent = 2131755175;

        static {
            DradeLorDialogTheme = 2131755174;
        }
    }

    public static final class styleable {
        private styleable() {
        }

        public static final int[] ESCardView;
        public static final int ESCardView_autoLoad = 0;
        public static final int ESCardView_cardId = 1;
        public static final int ESCardView_contentPadding = 2;
        public static final int ESCardView_contentPaddingBottom = 3;
        public static final int ESCardView_contentPaddingLeft = 4;
        public static final int ESCardView_contentPaddingRight = 5;
        public static final int ESCardView_contentPaddingTop = 6;
        public static final int ESCardView_useCache = 7;
        public static final int ESCardView_useDefaultUI = 8;
        public static final int ESCardView_usePlaceHolder = 9;
        public static final int[] ProgressWheel;
        public static final int ProgressWheel_pwBarColor = 0;
        public static final int ProgressWheel_pwBarLength = 1;
        public static final int ProgressWheel_pwBarWidth = 2;
        public static final int ProgressWheel_pwCircleColor = 3;
        public static final int ProgressWheel_pwContourColor = 4;
        public static final int ProgressWheel_pwContourSize = 5;
        public static final int ProgressWheel_pwDelayMillis = 6;
        public static final int ProgressWheel_pwRadius = 7;
        public static final int ProgressWheel_pwRimColor = 8;
        public static final int ProgressWheel_pwRimWidth = 9;
        public static final int ProgressWheel_pwSpinSpeed = 10;
        public static final int ProgressWheel_pwText = 11;
        public static final int ProgressWheel_pwTextColor = 12;
        public static final int ProgressWheel_pwTextSize = 13;
        public static final int[] RangeSeekBar;
        public static final int RangeSeekBar_rsb_cached_positions_color = 0;
        public static final int RangeSeekBar_rsb_gravity = 1;
        public static final int RangeSeekBar_rsb_indicator_arrow_size = 2;
        public static final int RangeSeekBar_rsb_indicator_background_color = 3;
        public static final int RangeSeekBar_rsb_indicator_drawable = 4;
        public static final int RangeSeekBar_rsb_indicator_height = 5;
        public static final int RangeSeekBar_rsb_indicator_margin = 6;
        public static final int RangeSeekBar_rsb_indicator_padding_bottom = 7;
        public static final int RangeSeekBar_rsb_indicator_padding_left = 8;
        public static final int RangeSeekBar_rsb_indicator_padding_right = 9;
        public static final int RangeSeekBar_rsb_indicator_padding_top = 10;
        public static final int RangeSeekBar_rsb_indicator_radius = 11;
        public static final int RangeSeekBar_rsb_indicator_show_mode = 12;
        public static final int RangeSeekBar_rsb_indicator_text_color = 13;
        public static final int RangeSeekBar_rsb_indicator_text_size = 14;
        public static final int RangeSeekBar_rsb_indicator_width = 15;
        public static final int RangeSeekBar_rsb_max = 16;
        public static final int RangeSeekBar_rsb_min = 17;
        public static final int RangeSeekBar_rsb_min_interval = 18;
        public static final int RangeSeekBar_rsb_mode = 19;
        public static final int RangeSeekBar_rsb_progress_color = 20;
        public static final int RangeSeekBar_rsb_progress_default_color = 21;
        public static final int RangeSeekBar_rsb_progress_drawable = 22;
        public static final int RangeSeekBar_rsb_progress_drawable_default = 23;
        public static final int RangeSeekBar_rsb_progress_height = 24;
        public static final int RangeSeekBar_rsb_progress_radius = 25;
        public static final int RangeSeekBar_rsb_step_auto_bonding = 26;
        public static final int RangeSeekBar_rsb_step_color = 27;
        public static final int RangeSeekBar_rsb_step_drawable = 28;
        public static final int RangeSeekBar_rsb_step_height = 29;
        public static final int RangeSeekBar_rsb_step_radius = 30;
        public static final int RangeSeekBar_rsb_step_width = 31;
        public static final int RangeSeekBar_rsb_steps = 32;
        public static final int RangeSeekBar_rsb_thumb_drawable = 33;
        public static final int RangeSeekBar_rsb_thumb_height = 34;
        public static final int RangeSeekBar_rsb_thumb_inactivated_drawable = 35;
        public static final int RangeSeekBar_rsb_thumb_scale_ratio = 36;
        public static final int RangeSeekBar_rsb_thumb_width = 37;
        public static final int RangeSeekBar_rsb_tick_mark_gravity = 38;
        public static final int RangeSeekBar_rsb_tick_mark_in_range_text_color = 39;
        public static final int RangeSeekBar_rsb_tick_mark_layout_gravity = 40;
        public static final int RangeSeekBar_rsb_tick_mark_mode = 41;
        public static final int RangeSeekBar_rsb_tick_mark_number = 42;
        public static final int RangeSeekBar_rsb_tick_mark_text_array = 43;
        public static final int RangeSeekBar_rsb_tick_mark_text_color = 44;
        public static final int RangeSeekBar_rsb_tick_mark_text_margin = 45;
        public static final int RangeSeekBar_rsb_tick_mark_text_size = 46;
        public static final int[] ShimmerView;
        public static final int ShimmerView_fluid_duration = 0;
        public static final int ShimmerView_fluid_layer_stroke_width = 1;
        public static final int ShimmerView_fluid_radius = 2;
        public static final int ShimmerView_fluid_stroke_width = 3;
        public static final int ShimmerView_focus_fluid = 4;
        public static final int ShimmerView_focus_shimmer = 5;
        public static final int ShimmerView_shimmer_color = 6;
        public static final int ShimmerView_shimmer_duration = 7;
        public static final int[] VerticalRangeSeekBar;
        public static final int VerticalRangeSeekBar_rsb_indicator_text_orientation = 0;
        public static final int VerticalRangeSeekBar_rsb_orientation = 1;
        public static final int VerticalRangeSeekBar_rsb_tick_mark_orientation = 2;

        static {
            int[] cardViewAttrs = new int[10];
            cardViewAttrs[0] = 2130903098;
            cardViewAttrs[1] = 2130903136;
            cardViewAttrs[2] = 2130903197;
            cardViewAttrs[3] = 2130903198;
            cardViewAttrs[4] = 2130903199;
            cardViewAttrs[5] = 2130903200;
            cardViewAttrs[6] = 2130903201;
            cardViewAttrs[7] = 2130903802;
            cardViewAttrs[8] = 2130903803;
            cardViewAttrs[9] = 2130903804;
            ESCardView = cardViewAttrs;
            int[] progressWheelAttrs = new int[14];
            progressWheelAttrs[0] = 2130903571;
            progressWheelAttrs[1] = 2130903572;
            progressWheelAttrs[2] = 2130903573;
            progressWheelAttrs[3] = 2130903574;
            progressWheelAttrs[4] = 2130903575;
            progressWheelAttrs[5] = 2130903576;
            progressWheelAttrs[6] = 2130903577;
            progressWheelAttrs[7] = 2130903578;
            progressWheelAttrs[8] = 2130903579;
            progressWheelAttrs[9] = 2130903580;
            progressWheelAttrs[10] = 2130903581;
            progressWheelAttrs[11] = 2130903582;
            progressWheelAttrs[12] = 2130903583;
            progressWheelAttrs[13] = 2130903584;
            ProgressWheel = progressWheelAttrs;
            int[] rangeSeekBarAttrs = new int[47];
            rangeSeekBarAttrs[0] = 2130903612;
            rangeSeekBarAttrs[1] = 2130903613;
            rangeSeekBarAttrs[2] = 2130903614;
            rangeSeekBarAttrs[3] = 2130903615;
            rangeSeekBarAttrs[4] = 2130903616;
            rangeSeekBarAttrs[5] = 2130903617;
            rangeSeekBarAttrs[6] = 2130903618;
            rangeSeekBarAttrs[7] = 2130903619;
            rangeSeekBarAttrs[8] = 2130903620;
            rangeSeekBarAttrs[9] = 2130903621;
            rangeSeekBarAttrs[10] = 2130903622;
            rangeSeekBarAttrs[11] = 2130903623;
            rangeSeekBarAttrs[12] = 2130903624;
            rangeSeekBarAttrs[13] = 2130903625;
            rangeSeekBarAttrs[14] = 2130903627;
            rangeSeekBarAttrs[15] = 2130903628;
            rangeSeekBarAttrs[16] = 2130903629;
            rangeSeekBarAttrs[17] = 2130903630;
            rangeSeekBarAttrs[18] = 2130903631;
            rangeSeekBarAttrs[19] = 2130903632;
            rangeSeekBarAttrs[20] = 2130903634;
            rangeSeekBarAttrs[21] = 2130903635;
            rangeSeekBarAttrs[22] = 2130903636;
            rangeSeekBarAttrs[23] = 2130903637;
            rangeSeekBarAttrs[24] = 2130903638;
            rangeSeekBarAttrs[25] = 2130903639;
            rangeSeekBarAttrs[26] = 2130903640;
            rangeSeekBarAttrs[27] = 2130903641;
            rangeSeekBarAttrs[28] = 2130903642;
            rangeSeekBarAttrs[29] = 2130903643;
            rangeSeekBarAttrs[30] = 2130903644;
            rangeSeekBarAttrs[31] = 2130903645;
            rangeSeekBarAttrs[32] = 2130903646;
            rangeSeekBarAttrs[33] = 2130903647;
            rangeSeekBarAttrs[34] = 2130903648;
            rangeSeekBarAttrs[35] = 2130903649;
            rangeSeekBarAttrs[36] = 2130903650;
            rangeSeekBarAttrs[37] = 2130903651;
            rangeSeekBarAttrs[38] = 2130903652;
            rangeSeekBarAttrs[39] = 2130903653;
            rangeSeekBarAttrs[40] = 2130903654;
            rangeSeekBarAttrs[41] = 2130903655;
            rangeSeekBarAttrs[42] = 2130903656;
            rangeSeekBarAttrs[43] = 2130903658;
            rangeSeekBarAttrs[44] = 2130903659;
            rangeSeekBarAttrs[45] = 2130903660;
            rangeSeekBarAttrs[46] = 2130903661;
            RangeSeekBar = rangeSeekBarAttrs;
            int[] shimmerViewAttrs = new int[8];
            shimmerViewAttrs[0] = 2130903299;
            shimmerViewAttrs[1] = 2130903300;
            shimmerViewAttrs[2] = 2130903301;
            shimmerViewAttrs[3] = 2130903302;
            shimmerViewAttrs[4] = 2130903303;
            shimmerViewAttrs[5] = 2130903316;
            shimmerViewAttrs[6] = 2130903679;
            shimmerViewAttrs[7] = 2130903680;
            ShimmerView = shimmerViewAttrs;
            int[] verticalRangeSeekBarAttrs = new int[3];
            verticalRangeSeekBarAttrs[0] = 2130903626;
            verticalRangeSeekBarAttrs[1] = 2130903633;
            verticalRangeSeekBarAttrs[2] = 2130903657;
            VerticalRangeSeekBar = verticalRangeSeekBarAttrs;
        }
    }

    public static final class xml {
        private xml() {
        }

        public static final int es_usb_file_path = 2131886080;
    }
}
