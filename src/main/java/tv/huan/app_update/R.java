package tv.huan.app_update;

public final class R
{
    private R()
    {
    }

    public static final class attr
    {
        public static final int font = 2130903319;
        public static final int fontProviderAuthority = 2130903321;
        public static final int fontProviderCerts = 2130903322;
        public static final int fontProviderFetchStrategy = 2130903323;
        public static final int fontProviderFetchTimeout = 2130903324;
        public static final int fontProviderPackage = 2130903325;
        public static final int fontProviderQuery = 2130903326;
        public static final int fontStyle = 2130903328;
        public static final int fontWeight = 2130903330;
        public static final int progressColor = 2130903570;
        public static final int solidColor = 2130903694;

        private attr()
        {
        }
    }

    public static final class bool
    {
        public static final int abc_action_bar_embed_tabs = 2130968576;

        private bool()
        {
        }
    }

    public static final class color
    {
        public static final int notification_action_color_filter = 2131034250;
        public static final int notification_icon_bg_color = 2131034251;
        public static final int notification_material_background_media_default_color = 2131034252;
        public static final int primary_text_default_material_dark = 2131034261;
        public static final int ripple_material_light = 2131034274;
        public static final int secondary_text_default_material_dark = 2131034280;
        public static final int secondary_text_default_material_light = 2131034281;

        private color()
        {
        }
    }

    public static final class dimen
    {
        public static final int compat_button_inset_horizontal_material = 2131099735;
        public static final int compat_button_inset_vertical_material = 2131099736;
        public static final int compat_button_padding_horizontal_material = 2131099737;
        public static final int compat_button_padding_vertical_material = 2131099738;
        public static final int compat_control_corner_material = 2131099739;
        public static final int notification_action_icon_size = 2131099837;
        public static final int notification_action_text_size = 2131099838;
        public static final int notification_big_circle_margin = 2131099839;
        public static final int notification_content_margin_start = 2131099840;
        public static final int notification_large_icon_height = 2131099841;
        public static final int notification_large_icon_width = 2131099842;
        public static final int notification_main_column_padding_top = 2131099843;
        public static final int notification_media_narrow_margin = 2131099844;
        public static final int notification_right_icon_size = 2131099845;
        public static final int notification_right_side_padding_top = 2131099846;
        public static final int notification_small_icon_background_padding = 2131099847;
        public static final int notification_small_icon_size_as_large = 2131099848;
        public static final int notification_subtext_size = 2131099849;
        public static final int notification_top_pad = 2131099850;
        public static final int notification_top_pad_large_text = 2131099851;

        private dimen()
        {
        }
    }

    public static final class drawable
    {
        public static final int notification_action_background = 2131165403;
        public static final int notification_bg = 2131165404;
        public static final int notification_bg_low = 2131165405;
        public static final int notification_bg_low_normal = 2131165406;
        public static final int notification_bg_low_pressed = 2131165407;
        public static final int notification_bg_normal = 2131165408;
        public static final int notification_bg_normal_pressed = 2131165409;
        public static final int notification_icon_background = 2131165410;
        public static final int notification_template_icon_bg = 2131165411;
        public static final int notification_template_icon_low_bg = 2131165412;
        public static final int notification_tile_bg = 2131165413;
        public static final int notify_panel_notification_icon_bg = 2131165414;

        private drawable()
        {
        }
    }

    public static final class id
    {
        public static final int action0 = 2131230768;
        public static final int action_container = 2131230779;
        public static final int action_divider = 2131230781;
        public static final int action_image = 2131230782;
        public static final int action_text = 2131230788;
        public static final int actions = 2131230789;
        public static final int async = 2131230809;
        public static final int blocking = 2131230821;
        public static final int btn_download = 2131230829;
        public static final int cancel_action = 2131230833;
        public static final int chronometer = 2131230850;
        public static final int end_padder = 2131230905;
        public static final int forever = 2131230949;
        public static final int icon = 2131230975;
        public static final int icon_group = 2131230976;
        public static final int info = 2131230983;
        public static final int italic = 2131230985;
        public static final int iv_bg = 2131230991;
        public static final int line1 = 2131231005;
        public static final int line3 = 2131231006;
        public static final int ll_pb = 2131231012;
        public static final int media_actions = 2131231020;
        public static final int normal = 2131231043;
        public static final int notification_background = 2131231045;
        public static final int notification_main_column = 2131231046;
        public static final int notification_main_column_container = 2131231047;
        public static final int pb = 2131231061;
        public static final int right_icon = 2131231102;
        public static final int right_side = 2131231103;
        public static final int rootRL = 2131231105;
        public static final int status_bar_latest_event_content = 2131231153;
        public static final int text = 2131231184;
        public static final int text2 = 2131231185;
        public static final int time = 2131231189;
        public static final int title = 2131231190;
        public static final int tv_progress = 2131231210;
        public static final int tv_tips = 2131231219;
        public static final int tv_title = 2131231220;
        public static final int tv_version = 2131231221;

        private id()
        {
        }
    }

    public static final class integer
    {
        public static final int cancel_button_image_alpha = 2131296258;
        public static final int status_bar_notification_info_maxnum = 2131296262;

        private integer()
        {
        }
    }

    public static final class layout
    {
        public static final int huan_layout_update = 2131427384;
        public static final int notification_action = 2131427389;
        public static final int notification_action_tombstone = 2131427390;
        public static final int notification_media_action = 2131427391;
        public static final int notification_media_cancel_action = 2131427392;
        public static final int notification_template_big_media = 2131427393;
        public static final int notification_template_big_media_custom = 2131427394;
        public static final int notification_template_big_media_narrow = 2131427395;
        public static final int notification_template_big_media_narrow_custom = 2131427396;
        public static final int notification_template_custom_big = 2131427397;
        public static final int notification_template_icon_group = 2131427398;
        public static final int notification_template_lines_media = 2131427399;
        public static final int notification_template_media = 2131427400;
        public static final int notification_template_media_custom = 2131427401;
        public static final int notification_template_part_chronometer = 2131427402;
        public static final int notification_template_part_time = 2131427403;

        private layout()
        {
        }
    }

    public static final class string
    {
        public static final int status_bar_notification_info_overflow = 2131689662;

        private string()
        {
        }
    }

    public static final class style
    {
        public static final int TextAppearance_Compat_Notification = 2131755254;
        public static final int TextAppearance_Compat_Notification_Info = 2131755255;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131755256;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131755257;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131755258;
        public static final int TextAppearance_Compat_Notification_Media = 2131755259;
        public static final int TextAppearance_Compat_Notification_Time = 2131755260;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131755261;
        public static final int TextAppearance_Compat_Notification_Title = 2131755262;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131755263;
        public static final int TransDialogTheme = 2131755301;
        public static final int Widget_Compat_NotificationActionContainer = 2131755375;
        public static final int Widget_Compat_NotificationActionText = 2131755376;

        private style()
        {
        }
    }

    public static final class styleable
    {
        public static final int[] FontFamily = {2130903321, 2130903322, 2130903323, 2130903324, 2130903325, 2130903326, 2130903327};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130903319, 2130903328, 2130903329, 2130903330, 2130903805};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int FontFamily_fontProviderSystemFontFamily = 6;
        public static final int[] RadiusProgressBar = {16843062, 16843063, 16843176, 2130903570, 2130903694};
        public static final int RadiusProgressBar_android_max = 0;
        public static final int RadiusProgressBar_android_progress = 1;
        public static final int RadiusProgressBar_android_radius = 2;
        public static final int RadiusProgressBar_progressColor = 3;
        public static final int RadiusProgressBar_solidColor = 4;

        private styleable()
        {
        }
    }

    public static final class xml
    {
        public static final int update_file_paths = 2131886084;

        private xml()
        {
        }
    }
}
