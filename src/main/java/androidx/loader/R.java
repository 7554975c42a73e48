package androidx.loader;

public final class R {
    private R() {
    }

    public static final class attr {
        public static int alpha = 0x7f010002;
        public static int font = 0x7f01000e;
        public static int fontProviderAuthority = 0x7f01000f;
        public static int fontProviderCerts = 0x7f010010;
        public static int fontProviderFetchStrategy = 0x7f010012;
        public static int fontProviderFetchTimeout = 0x7f010013;
        public static int fontProviderPackage = 0x7f010014;
        public static int fontProviderQuery = 0x7f010015;
        public static int fontStyle = 0x7f010017;
        public static int fontVariationSettings = 0x7f010018;
        public static int fontWeight = 0x7f010019;
        public static int ttcIndex = 0x7f01002f;

        private attr() {
        }
    }

    public static final class color {
        public static int notification_action_color_filter = 0x7f020008;
        public static int notification_icon_bg_color = 0x7f020009;

        private color() {
        }
    }

    public static final class dimen {
        public static int compat_button_inset_horizontal_material = 0x7f030000;
        public static int compat_button_inset_vertical_material = 0x7f030001;
        public static int compat_button_padding_horizontal_material = 0x7f030002;
        public static int compat_button_padding_vertical_material = 0x7f030003;
        public static int compat_control_corner_material = 0x7f030004;
        public static int compat_notification_large_icon_max_height = 0x7f030005;
        public static int compat_notification_large_icon_max_width = 0x7f030006;
        public static int notification_action_icon_size = 0x7f030007;
        public static int notification_action_text_size = 0x7f030008;
        public static int notification_big_circle_margin = 0x7f030009;
        public static int notification_content_margin_start = 0x7f03000a;
        public static int notification_large_icon_height = 0x7f03000b;
        public static int notification_large_icon_width = 0x7f03000c;
        public static int notification_main_column_padding_top = 0x7f03000d;
        public static int notification_media_narrow_margin = 0x7f03000e;
        public static int notification_right_icon_size = 0x7f03000f;
        public static int notification_right_side_padding_top = 0x7f030010;
        public static int notification_small_icon_background_padding = 0x7f030011;
        public static int notification_small_icon_size_as_large = 0x7f030012;
        public static int notification_subtext_size = 0x7f030013;
        public static int notification_top_pad = 0x7f030014;
        public static int notification_top_pad_large_text = 0x7f030015;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int notification_action_background = 0x7f04000e;
        public static int notification_bg = 0x7f04000f;
        public static int notification_bg_low = 0x7f040010;
        public static int notification_bg_low_normal = 0x7f040011;
        public static int notification_bg_low_pressed = 0x7f040012;
        public static int notification_bg_normal = 0x7f040013;
        public static int notification_bg_normal_pressed = 0x7f040014;
        public static int notification_icon_background = 0x7f040015;
        public static int notification_template_icon_bg = 0x7f040017;
        public static int notification_template_icon_low_bg = 0x7f040018;
        public static int notification_tile_bg = 0x7f040019;
        public static int notify_panel_notification_icon_bg = 0x7f04001a;

        private drawable() {
        }
    }

    public static final class id {
        public static int action_container = 0x7f050021;
        public static int action_divider = 0x7f050022;
        public static int action_image = 0x7f050023;
        public static int action_text = 0x7f050024;
        public static int actions = 0x7f050025;
        public static int async = 0x7f05002e;
        public static int blocking = 0x7f050032;
        public static int chronometer = 0x7f050034;
        public static int forever = 0x7f050046;
        public static int icon = 0x7f05004c;
        public static int icon_group = 0x7f05004d;
        public static int info = 0x7f05004e;
        public static int italic = 0x7f050051;
        public static int line1 = 0x7f050053;
        public static int line3 = 0x7f050054;
        public static int normal = 0x7f050059;
        public static int notification_background = 0x7f05005a;
        public static int notification_main_column = 0x7f05005b;
        public static int notification_main_column_container = 0x7f05005c;
        public static int right_icon = 0x7f050063;
        public static int right_side = 0x7f050064;
        public static int tag_transition_group = 0x7f050077;
        public static int tag_unhandled_key_event_manager = 0x7f050078;
        public static int tag_unhandled_key_listeners = 0x7f050079;
        public static int text = 0x7f05007b;
        public static int text2 = 0x7f05007c;
        public static int time = 0x7f05007d;
        public static int title = 0x7f05007e;

        private id() {
        }
    }

    public static final class integer {
        public static int status_bar_notification_info_maxnum = 0x7f060001;

        private integer() {
        }
    }

    public static final class layout {
        public static int notification_action = 0x7f070007;
        public static int notification_action_tombstone = 0x7f070008;
        public static int notification_template_custom_big = 0x7f070009;
        public static int notification_template_icon_group = 0x7f07000a;
        public static int notification_template_part_chronometer = 0x7f07000b;
        public static int notification_template_part_time = 0x7f07000c;

        private layout() {
        }
    }

    public static final class string {
        public static int status_bar_notification_info_overflow = 0x7f09013c;

        private string() {
        }
    }

    public static final class style {
        public static int TextAppearance_Compat_Notification = 0x7f0a0008;
        public static int TextAppearance_Compat_Notification_Info = 0x7f0a0009;
        public static int TextAppearance_Compat_Notification_Line2 = 0x7f0a000a;
        public static int TextAppearance_Compat_Notification_Time = 0x7f0a000b;
        public static int TextAppearance_Compat_Notification_Title = 0x7f0a000c;
        public static int Widget_Compat_NotificationActionContainer = 0x7f0a000d;
        public static int Widget_Compat_NotificationActionText = 0x7f0a000e;

        private style() {
        }
    }

    public static final class styleable {
        public static int[] ColorStateListItem = {
                16843173, 16843551, 16844359, 2130837506, 2130837531
        };
        public static int ColorStateListItem_android_color = 0;
        public static int ColorStateListItem_android_alpha = 1;
        public static int ColorStateListItem_android_lStar = 2;
        public static int ColorStateListItem_alpha = 3;
        public static int ColorStateListItem_lStar = 4;
        public static int[] FontFamily = {
                2130837519, 2130837520, 2130837521, 2130837522, 2130837523, 2130837524,
                2130837525, 2130837526
        };
        public static int FontFamily_fontProviderAuthority = 0;
        public static int FontFamily_fontProviderCerts = 1;
        public static int FontFamily_fontProviderFallbackQuery = 2;
        public static int FontFamily_fontProviderFetchStrategy = 3;
        public static int FontFamily_fontProviderFetchTimeout = 4;
        public static int FontFamily_fontProviderPackage = 5;
        public static int FontFamily_fontProviderQuery = 6;
        public static int FontFamily_fontProviderSystemFontFamily = 7;
        public static int[] FontFamilyFont = {
                16844082, 16844083, 16844095, 16844143, 16844144, 2130837518,
                2130837527, 2130837528, 2130837529, 2130837551
        };
        public static int FontFamilyFont_android_font = 0;
        public static int FontFamilyFont_android_fontWeight = 1;
        public static int FontFamilyFont_android_fontStyle = 2;
        public static int FontFamilyFont_android_ttcIndex = 3;
        public static int FontFamilyFont_android_fontVariationSettings = 4;
        public static int FontFamilyFont_font = 5;
        public static int FontFamilyFont_fontStyle = 6;
        public static int FontFamilyFont_fontVariationSettings = 7;
        public static int FontFamilyFont_fontWeight = 8;
        public static int FontFamilyFont_ttcIndex = 9;
        public static int[] GradientColor = {
                16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265,
                16843275, 16844048, 16844049, 16844050, 16844051
        };
        public static int GradientColor_android_startColor = 0;
        public static int GradientColor_android_endColor = 1;
        public static int GradientColor_android_type = 2;
        public static int GradientColor_android_centerX = 3;
        public static int GradientColor_android_centerY = 4;
        public static int GradientColor_android_gradientRadius = 5;
        public static int GradientColor_android_tileMode = 6;
        public static int GradientColor_android_centerColor = 7;
        public static int GradientColor_android_startX = 8;
        public static int GradientColor_android_startY = 9;
        public static int GradientColor_android_endX = 10;
        public static int GradientColor_android_endY = 11;
        public static int[] GradientColorItem = {
                16843173, 16844052
        };
        public static int GradientColorItem_android_color = 0;
        public static int GradientColorItem_android_offset = 1;

        private styleable() {
        }
    }
}
