package dev.welrero.port;

public final class R {
    private R() {}

    public static final class array {
        private array() {}

        public static int action_labels = 0x7f020000;
        public static int key_labels = 0x7f020001;
        public static int language_names = 0x7f020002;
        public static int language_tags = 0x7f020003;
        public static int pad_action_labels = 0x7f020004;
        public static int pad_button_labels = 0x7f020005;
        public static int fps_caps = 0x7f020006;
        public static int orientation_values = 0x7f020007;
    }

    public static final class color {
        private color() {}

        public static int colorAccent = 0x7f030004;
        public static int colorPrimary = 0x7f030005;
        public static int colorPrimaryDark = 0x7f030006;
        public static int ic_launcher_background = 0x7f030007;
        public static int ui_accent = 0x7f03000a;
        public static int ui_background = 0x7f03000b;
        public static int ui_border = 0x7f03000c;
        public static int ui_button_text = 0x7f03000d;
        public static int ui_muted = 0x7f03000e;
        public static int ui_panel = 0x7f03000f;
        public static int ui_primary_text = 0x7f030010;
        public static int ui_text = 0x7f030011;
    }

    public static final class drawable {
        private drawable() {}

        public static int adjust_sample_bright = 0x7f050000;
        public static int adjust_sample_dark = 0x7f050001;
        public static int controller_dualsense_reference = 0x7f050002;
        public static int ic_faq_back = 0x7f050009;
        public static int ic_faq_confirm = 0x7f05000a;
        public static int ic_faq_lights = 0x7f05000b;
        public static int ic_faq_reset = 0x7f05000c;
        public static int ic_touch_mode = 0x7f05000d;
        public static int ui_button = 0x7f05001b;
        public static int ui_hero = 0x7f05001c;
        public static int ui_primary_button = 0x7f05001d;
    }

    public static final class id {
        private id() {}

        public static int active_data_text = 0x7f060026;
        public static int auto_hide_check = 0x7f060030;
        public static int back_button = 0x7f060031;
        public static int controls_button = 0x7f060038;
        public static int data_button = 0x7f060039;
        public static int edit_touch_layout = 0x7f06003d;
        public static int editor_canvas = 0x7f06003e;
        public static int editor_done = 0x7f06003f;
        public static int editor_reset = 0x7f060040;
        public static int editor_selection = 0x7f060041;
        public static int editor_snap = 0x7f060042;
        public static int editor_visual = 0x7f060043;
        public static int editor_visual_label = 0x7f060044;
        public static int mapping_container = 0x7f060057;
        public static int opacity_seek = 0x7f06005d;
        public static int opacity_value = 0x7f06005e;
        public static int play_button = 0x7f060060;
        public static int screen_settings_button = 0x7f060068;
        public static int size_seek = 0x7f060069;
        public static int size_value = 0x7f06006a;
        public static int touch_controls_button = 0x7f060080;
        public static int touch_layout_spinner = 0x7f060081;
        public static int touch_mode_spinner = 0x7f060082;
    }

    public static final class layout {
        private layout() {}

        public static int activity_controls_settings = 0x7f080000;
        public static int activity_launcher = 0x7f080001;
        public static int activity_touch_editor = 0x7f080002;
        public static int activity_touch_settings = 0x7f080003;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 0x7f090000;
        public static int ic_launcher_foreground = 0x7f090001;
    }

    public static final class string {
        private string() {}

        public static int active_data_set = 0x7f0a0000;
        public static int adjust_hint = 0x7f0a0001;
        public static int adjust_reset = 0x7f0a0002;
        public static int advanced_title = 0x7f0a0003;
        public static int app_name = 0x7f0a0007;
        public static int auto_hide_delay = 0x7f0a0008;
        public static int auto_hide_label = 0x7f0a0009;
        public static int auto_hide_note = 0x7f0a000a;
        public static int back_to_launcher = 0x7f0a000b;
        public static int brightness_label = 0x7f0a000c;
        public static int checking_game_data = 0x7f0a0014;
        public static int contrast_label = 0x7f0a0017;
        public static int control_back = 0x7f0a0018;
        public static int control_brake = 0x7f0a0019;
        public static int control_camera = 0x7f0a001a;
        public static int control_gas = 0x7f0a001b;
        public static int control_gear_down = 0x7f0a001c;
        public static int control_gear_up = 0x7f0a001d;
        public static int control_handbrake = 0x7f0a001e;
        public static int control_horn = 0x7f0a001f;
        public static int control_keyboard = 0x7f0a0020;
        public static int control_left = 0x7f0a0021;
        public static int control_lights = 0x7f0a0022;
        public static int control_look_back = 0x7f0a0023;
        public static int control_pause = 0x7f0a0024;
        public static int control_recover = 0x7f0a0025;
        public static int control_right = 0x7f0a0026;
        public static int control_spikes = 0x7f0a0027;
        public static int control_steering = 0x7f0a0028;
        public static int controls_explanation = 0x7f0a0029;
        public static int controls_force_feedback = 0x7f0a002a;
        public static int controls_gamepad = 0x7f0a002b;
        public static int controls_help = 0x7f0a002c;
        public static int controls_help_title = 0x7f0a002d;
        public static int controls_hub = 0x7f0a002e;
        public static int controls_row_hint = 0x7f0a002f;
        public static int controls_settings = 0x7f0a0030;
        public static int controls_touch = 0x7f0a0031;
        public static int controls_write_done = 0x7f0a0032;
        public static int controls_write_failed = 0x7f0a0033;
        public static int controls_write_game_running = 0x7f0a0034;
        public static int controls_write_gamepads = 0x7f0a0035;
        public static int controls_write_gamepads_message = 0x7f0a0036;
        public static int controls_write_keyboard = 0x7f0a0037;
        public static int controls_write_keyboard_message = 0x7f0a0038;
        public static int controls_write_no_config = 0x7f0a0039;
        public static int data_change = 0x7f0a003a;
        public static int data_error = 0x7f0a003b;
        public static int data_import_hint = 0x7f0a003c;
        public static int data_missing_message = 0x7f0a003d;
        public static int data_missing_more = 0x7f0a003e;
        public static int data_missing_title = 0x7f0a003f;
        public static int data_set_active_suffix = 0x7f0a0040;
        public static int data_set_name_default = 0x7f0a0041;
        public static int data_set_name_folder = 0x7f0a0042;
        public static int data_set_name_image = 0x7f0a0043;
        public static int data_set_name_zip = 0x7f0a0044;
        public static int data_settings = 0x7f0a0045;
        public static int debug_code = 0x7f0a0046;
        public static int debug_depth16 = 0x7f0a0047;
        public static int debug_depth16_ab = 0x7f0a0048;
        public static int debug_depth16_auto = 0x7f0a0049;
        public static int debug_depth16_off = 0x7f0a004a;
        public static int debug_depth16_on = 0x7f0a004b;
        public static int debug_mode = 0x7f0a004c;
        public static int debug_mode_note = 0x7f0a004d;
        public static int debug_picture = 0x7f0a004e;
        public static int debug_reset = 0x7f0a004f;
        public static int debug_traces = 0x7f0a0050;
        public static int delete = 0x7f0a0053;
        public static int delete_data_message = 0x7f0a0054;
        public static int delete_data_title = 0x7f0a0055;
        public static int developer_email = 0x7f0a0056;
        public static int display_settings = 0x7f0a0057;
        public static int edit_touch_layout = 0x7f0a0059;
        public static int editor_button_size = 0x7f0a005a;
        public static int editor_done = 0x7f0a005b;
        public static int editor_drag_hint = 0x7f0a005c;
        public static int editor_drag_title = 0x7f0a005d;
        public static int editor_reset = 0x7f0a005e;
        public static int editor_reset_message = 0x7f0a005f;
        public static int editor_reset_title = 0x7f0a0060;
        public static int editor_resize_hint = 0x7f0a0061;
        public static int editor_select_control = 0x7f0a0062;
        public static int editor_snap_grid = 0x7f0a0063;
        public static int error_data_set_incomplete = 0x7f0a0064;
        public static int error_external_storage = 0x7f0a0065;
        public static int error_import_incomplete = 0x7f0a0066;
        public static int export_launcher = 0x7f0a0067;
        public static int export_saves = 0x7f0a0068;
        public static int faq_edges = 0x7f0a0069;
        public static int faq_hiding = 0x7f0a006a;
        public static int faq_layout_modes = 0x7f0a006b;
        public static int faq_lights = 0x7f0a006c;
        public static int faq_mapping = 0x7f0a006d;
        public static int faq_mouse = 0x7f0a006e;
        public static int faq_screen_data = 0x7f0a006f;
        public static int faq_size = 0x7f0a0070;
        public static int faq_title = 0x7f0a0071;
        public static int faq_vibration = 0x7f0a0072;
        public static int force_feedback_gamepad = 0x7f0a0073;
        public static int force_feedback_gamepad_note = 0x7f0a0074;
        public static int force_feedback_hint = 0x7f0a0075;
        public static int force_feedback_off = 0x7f0a0076;
        public static int force_feedback_off_note = 0x7f0a0077;
        public static int force_feedback_phone = 0x7f0a0078;
        public static int force_feedback_phone_note = 0x7f0a0079;
        public static int fps_30 = 0x7f0a007a;
        public static int fps_60 = 0x7f0a007b;
        public static int fps_cap_label = 0x7f0a007c;
        public static int fps_error = 0x7f0a007d;
        public static int fps_unlimited = 0x7f0a007e;
        public static int game_data_title = 0x7f0a007f;
        public static int gamepad_analog_note = 0x7f0a0080;
        public static int gamepad_assign = 0x7f0a0081;
        public static int gamepad_assign_prompt = 0x7f0a0082;
        public static int gamepad_buttons = 0x7f0a0083;
        public static int gamepad_buttons_digital_note = 0x7f0a0084;
        public static int gamepad_buttons_hint = 0x7f0a0085;
        public static int gamepad_buttons_reset = 0x7f0a0086;
        public static int gamepad_buttons_title = 0x7f0a0087;
        public static int gamepad_digital_note = 0x7f0a0088;
        public static int gamepad_mode_analog = 0x7f0a0089;
        public static int gamepad_mode_digital = 0x7f0a008a;
        public static int gamepad_slot_absent = 0x7f0a008b;
        public static int gamepad_slot_auto_none = 0x7f0a008c;
        public static int gamepad_slot_auto_now = 0x7f0a008d;
        public static int gamepad_slot_label = 0x7f0a008e;
        public static int gamepad_use_auto = 0x7f0a008f;
        public static int gamepads_hint = 0x7f0a0090;
        public static int gamepads_keyboard_note = 0x7f0a0091;
        public static int gamepads_title = 0x7f0a0092;
        public static int gamma_label = 0x7f0a0093;
        public static int help_split_digital = 0x7f0a0094;
        public static int help_split_driving = 0x7f0a0095;
        public static int help_split_notes = 0x7f0a0096;
        public static int help_split_race = 0x7f0a0097;
        public static int help_split_setup = 0x7f0a0098;
        public static int help_split_write = 0x7f0a0099;
        public static int import_complete = 0x7f0a009a;
        public static int import_failed = 0x7f0a009b;
        public static int import_folder = 0x7f0a009c;
        public static int import_hint = 0x7f0a009d;
        public static int import_image = 0x7f0a009e;
        public static int import_launcher = 0x7f0a009f;
        public static int import_saves = 0x7f0a00a0;
        public static int import_zip = 0x7f0a00a1;
        public static int importer_image_cue = 0x7f0a00a2;
        public static int importer_image_missing_files = 0x7f0a00a3;
        public static int importer_image_not_disc = 0x7f0a00a4;
        public static int importer_image_truncated = 0x7f0a00a5;
        public static int importer_missing_subfolder = 0x7f0a00a6;
        public static int importer_open_folder_failed = 0x7f0a00a7;
        public static int importer_open_image_failed = 0x7f0a00a8;
        public static int importer_open_zip_failed = 0x7f0a00a9;
        public static int importer_zip_missing_files = 0x7f0a00aa;
        public static int importing_percent = 0x7f0a00ab;
        public static int label_unassigned = 0x7f0a00ae;
        public static int language_label = 0x7f0a00af;
        public static int language_note = 0x7f0a00b0;
        public static int language_system = 0x7f0a00b1;
        public static int launcher_export_complete = 0x7f0a00b2;
        public static int launcher_eyebrow = 0x7f0a00b3;
        public static int launcher_import_complete = 0x7f0a00b4;
        public static int launcher_import_complete_no_backup = 0x7f0a00b5;
        public static int launcher_nothing_to_export = 0x7f0a00b6;
        public static int launcher_settings_hint = 0x7f0a00b7;
        public static int launcher_settings_title = 0x7f0a00b8;
        public static int launcher_subtitle = 0x7f0a00b9;
        public static int launcher_title = 0x7f0a00ba;
        public static int launcher_wordmark = 0x7f0a00bb;
        public static int launcher_wrong_format = 0x7f0a00bc;
        public static int layout_left_handed = 0x7f0a00bd;
        public static int layout_right_handed = 0x7f0a00be;
        public static int logs_clear = 0x7f0a00bf;
        public static int logs_clear_game_running = 0x7f0a00c0;
        public static int logs_clear_message = 0x7f0a00c1;
        public static int logs_cleared = 0x7f0a00c2;
        public static int logs_export = 0x7f0a00c3;
        public static int logs_exported = 0x7f0a00c4;
        public static int logs_files = 0x7f0a00c5;
        public static int logs_hint = 0x7f0a00c6;
        public static int logs_mail_subject = 0x7f0a00c7;
        public static int logs_mail_text = 0x7f0a00c8;
        public static int logs_no_files = 0x7f0a00c9;
        public static int logs_packed = 0x7f0a00ca;
        public static int logs_send = 0x7f0a00cb;
        public static int logs_share = 0x7f0a00cc;
        public static int logs_share_title = 0x7f0a00cd;
        public static int logs_title = 0x7f0a00ce;
        public static int network_address = 0x7f0a0112;
        public static int network_hint = 0x7f0a0113;
        public static int network_no_address = 0x7f0a0114;
        public static int network_port_label = 0x7f0a0115;
        public static int network_port_modern = 0x7f0a0116;
        public static int network_port_original = 0x7f0a0117;
        public static int network_title = 0x7f0a0118;
        public static int no_active_data_set = 0x7f0a0119;
        public static int opacity_label = 0x7f0a011b;
        public static int orientation_auto = 0x7f0a011c;
        public static int orientation_label = 0x7f0a011d;
        public static int orientation_landscape = 0x7f0a011e;
        public static int orientation_landscape_reverse = 0x7f0a011f;
        public static int pick_data_folder = 0x7f0a0120;
        public static int play = 0x7f0a0121;
        public static int pref_show_gears = 0x7f0a0122;
        public static int pref_touch_enabled = 0x7f0a0123;
        public static int sample_bright = 0x7f0a0126;
        public static int sample_dark = 0x7f0a0127;
        public static int save = 0x7f0a0128;
        public static int saves_export_complete = 0x7f0a0129;
        public static int saves_hint = 0x7f0a012a;
        public static int saves_import_complete = 0x7f0a012b;
        public static int saves_import_complete_no_backup = 0x7f0a012c;
        public static int saves_include_settings = 0x7f0a012d;
        public static int saves_no_active_data = 0x7f0a012e;
        public static int saves_not_found = 0x7f0a012f;
        public static int saves_open_failed = 0x7f0a0130;
        public static int saves_title = 0x7f0a0131;
        public static int saves_zip_empty = 0x7f0a0132;
        public static int screen_adjustment = 0x7f0a0133;
        public static int screen_display = 0x7f0a0155;
        public static int screen_settings = 0x7f0a0134;
        public static int settings_saved = 0x7f0a0136;
        public static int size_label = 0x7f0a0137;
        public static int switch_data = 0x7f0a013d;
        public static int touch_dim_label = 0x7f0a0143;
        public static int touch_dim_note = 0x7f0a0144;
        public static int touch_edge_label = 0x7f0a0145;
        public static int touch_keys_button = 0x7f0a0146;
        public static int touch_keys_hint = 0x7f0a0147;
        public static int touch_keys_title = 0x7f0a0148;
        public static int touch_layout_label = 0x7f0a0149;
        public static int touch_mode_buttons = 0x7f0a014a;
        public static int touch_mode_label = 0x7f0a014b;
        public static int touch_mode_tilt = 0x7f0a014c;
        public static int touch_mode_wheel = 0x7f0a014d;
        public static int touch_pointer_label = 0x7f0a014e;
        public static int touch_pointer_note = 0x7f0a014f;
        public static int touch_pointer_tap = 0x7f0a0150;
        public static int touch_pointer_touchpad = 0x7f0a0151;
        public static int touch_preview_description = 0x7f0a0152;
        public static int touch_preview_hint = 0x7f0a0153;
        public static int touch_settings = 0x7f0a0154;

    }

    public static final class style {
        private style() {}

        public static int AppTheme = 0x7f0b0000;
        public static int LauncherButton = 0x7f0b0005;
        public static int LauncherPrimary = 0x7f0b0006;
        public static int LauncherTheme = 0x7f0b0007;
    }

    public static final class xml {
        private xml() {}

        public static int log_paths = 0x7f0d0000;
    }
}
