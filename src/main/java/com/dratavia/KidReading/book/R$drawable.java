/*
 * Maps each drawable resource name to the integer id that Android code passes to calls such as
 * Resources.getDrawable or ImageView.setImageResource to load that image or shape. Only public
 * static final int constants are declared, so there is no state and no call order: a caller reads
 * a field and hands the number to the framework, which resolves it against the app's packaged
 * resource table. All values share the upper half 0x7f07, and the lower half rises by exactly one
 * from each field to the next, from 0x0006 to 0x00b6. These are compile-time constants, so Java
 * copies their values into every class that reads them, and a class compiled against an older
 * value keeps that old number.
 */
package com.dratavia.kidreading.book;

/**
 * Holds no instance data, so callers only ever read the static fields. Each value must equal the
 * id of the same-named entry in the packaged resource table. If the two differ, a lookup with the
 * field returns whatever drawable owns that number, or throws Resources.NotFoundException when
 * none does.
 */
public final class R$drawable {
    /**
     * Layout traced on this first value: 0x7f070006 is the app package byte 0x7f, the type byte
     * 0x07 shared by every field here, and the entry index 0x0006; the next field, 0x7f070007, is
     * entry 7.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 0x7f070006;
    public static final int abc_action_bar_item_background_material = 0x7f070007;
    public static final int abc_btn_borderless_material = 0x7f070008;
    public static final int abc_btn_check_material = 0x7f070009;
    /**
     * The _000 and _015 variants are two separate drawables with their own ids, 0x7f07000a and
     * 0x7f07000b, so the suffix is part of the name and not an offset to add to an id.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 0x7f07000a;
    public static final int abc_btn_check_to_on_mtrl_015 = 0x7f07000b;
    public static final int abc_btn_colored_material = 0x7f07000c;
    public static final int abc_btn_default_mtrl_shape = 0x7f07000d;
    public static final int abc_btn_radio_material = 0x7f07000e;
    public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f07000f;
    public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f070010;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f070011;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f070012;
    public static final int abc_cab_background_internal_bg = 0x7f070013;
    public static final int abc_cab_background_top_material = 0x7f070014;
    public static final int abc_cab_background_top_mtrl_alpha = 0x7f070015;
    public static final int abc_control_background_material = 0x7f070016;
    public static final int abc_dialog_material_background = 0x7f070017;
    public static final int abc_edit_text_material = 0x7f070018;
    public static final int abc_ic_ab_back_material = 0x7f070019;
    public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f07001a;
    public static final int abc_ic_clear_material = 0x7f07001b;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f07001c;
    public static final int abc_ic_go_search_api_material = 0x7f07001d;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f07001e;
    public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f07001f;
    public static final int abc_ic_menu_overflow_material = 0x7f070020;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f070021;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f070022;
    public static final int abc_ic_menu_share_mtrl_alpha = 0x7f070023;
    public static final int abc_ic_search_api_material = 0x7f070024;
    /**
     * Each star size is its own field: 16dp, 36dp and 48dp are 0x7f070025, 0x7f070026 and
     * 0x7f070027. Choosing a size means choosing the field, because nothing here derives one id
     * from another.
     */
    public static final int abc_ic_star_black_16dp = 0x7f070025;
    public static final int abc_ic_star_black_36dp = 0x7f070026;
    public static final int abc_ic_star_black_48dp = 0x7f070027;
    public static final int abc_ic_star_half_black_16dp = 0x7f070028;
    public static final int abc_ic_star_half_black_36dp = 0x7f070029;
    public static final int abc_ic_star_half_black_48dp = 0x7f07002a;
    public static final int abc_ic_voice_search_api_material = 0x7f07002b;
    public static final int abc_item_background_holo_dark = 0x7f07002c;
    public static final int abc_item_background_holo_light = 0x7f07002d;
    public static final int abc_list_divider_material = 0x7f07002e;
    public static final int abc_list_divider_mtrl_alpha = 0x7f07002f;
    public static final int abc_list_focused_holo = 0x7f070030;
    public static final int abc_list_longpressed_holo = 0x7f070031;
    public static final int abc_list_pressed_holo_dark = 0x7f070032;
    public static final int abc_list_pressed_holo_light = 0x7f070033;
    public static final int abc_list_selector_background_transition_holo_dark = 0x7f070034;
    public static final int abc_list_selector_background_transition_holo_light = 0x7f070035;
    public static final int abc_list_selector_disabled_holo_dark = 0x7f070036;
    public static final int abc_list_selector_disabled_holo_light = 0x7f070037;
    public static final int abc_list_selector_holo_dark = 0x7f070038;
    public static final int abc_list_selector_holo_light = 0x7f070039;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f07003a;
    public static final int abc_popup_background_mtrl_mult = 0x7f07003b;
    public static final int abc_ratingbar_indicator_material = 0x7f07003c;
    public static final int abc_ratingbar_material = 0x7f07003d;
    public static final int abc_ratingbar_small_material = 0x7f07003e;
    public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f07003f;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f070040;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f070041;
    public static final int abc_scrubber_primary_mtrl_alpha = 0x7f070042;
    public static final int abc_scrubber_track_mtrl_alpha = 0x7f070043;
    public static final int abc_seekbar_thumb_material = 0x7f070044;
    public static final int abc_seekbar_tick_mark_material = 0x7f070045;
    public static final int abc_seekbar_track_material = 0x7f070046;
    public static final int abc_spinner_mtrl_am_alpha = 0x7f070047;
    public static final int abc_spinner_textfield_background_material = 0x7f070048;
    public static final int abc_switch_thumb_material = 0x7f070049;
    public static final int abc_switch_track_mtrl_alpha = 0x7f07004a;
    public static final int abc_tab_indicator_material = 0x7f07004b;
    public static final int abc_tab_indicator_mtrl_alpha = 0x7f07004c;
    public static final int abc_text_cursor_material = 0x7f07004d;
    public static final int abc_text_select_handle_left_mtrl_dark = 0x7f07004e;
    public static final int abc_text_select_handle_left_mtrl_light = 0x7f07004f;
    public static final int abc_text_select_handle_middle_mtrl_dark = 0x7f070050;
    public static final int abc_text_select_handle_middle_mtrl_light = 0x7f070051;
    public static final int abc_text_select_handle_right_mtrl_dark = 0x7f070052;
    public static final int abc_text_select_handle_right_mtrl_light = 0x7f070053;
    public static final int abc_textfield_activated_mtrl_alpha = 0x7f070054;
    public static final int abc_textfield_default_mtrl_alpha = 0x7f070055;
    public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f070056;
    public static final int abc_textfield_search_default_mtrl_alpha = 0x7f070057;
    public static final int abc_textfield_search_material = 0x7f070058;
    /**
     * This closes the abc_ run at entry 0x59. Taking 0x59 minus the first entry 0x06 gives 0x53,
     * or 83 steps, so the run holds 84 consecutive ids.
     */
    public static final int abc_vector_test = 0x7f070059;
    public static final int avd_hide_password = 0x7f07005a;
    public static final int avd_show_password = 0x7f07005b;
    /**
     * From here the app's own bg_, book and divider names continue the same one-step sequence. For
     * example, bg_comment_dialog is entry 0x5c, right after avd_show_password at 0x5b.
     */
    public static final int bg_comment_dialog = 0x7f07005c;
    public static final int bg_open_dialog = 0x7f07005d;
    public static final int bg_pb = 0x7f07005e;
    public static final int bg_qr_img = 0x7f07005f;
    public static final int bg_splash = 0x7f070060;
    public static final int bg_window_splash = 0x7f070061;
    public static final int bookbook = 0x7f070062;
    public static final int brvah_sample_footer_loading = 0x7f070063;
    public static final int brvah_sample_footer_loading_progress = 0x7f070064;
    /**
     * The six design_ names take entries 0x65 through 0x6a. Visibility on and off are separate
     * ids, 0x7f070067 and 0x7f070068, so toggling an icon means switching between the two fields.
     */
    public static final int design_bottom_navigation_item_background = 0x7f070065;
    public static final int design_fab_background = 0x7f070066;
    public static final int design_ic_visibility = 0x7f070067;
    public static final int design_ic_visibility_off = 0x7f070068;
    public static final int design_password_eye = 0x7f070069;
    public static final int design_snackbar_background = 0x7f07006a;
    public static final int divider_horizontal = 0x7f07006b;
    public static final int divider_vertical = 0x7f07006c;
    /**
     * The dk_ names take twelve consecutive entries, 0x6d through 0x78. Each plain, left and right
     * radio-button background is its own id, with no arithmetic link a caller could rely on.
     */
    public static final int dk_input_cursor = 0x7f07006d;
    public static final int dk_log_filter_background = 0x7f07006e;
    public static final int dk_radio_button_background = 0x7f07006f;
    public static final int dk_radio_button_background_left = 0x7f070070;
    public static final int dk_radio_button_background_right = 0x7f070071;
    public static final int dk_radio_button_checked_background = 0x7f070072;
    public static final int dk_radio_button_checked_background_left = 0x7f070073;
    public static final int dk_radio_button_checked_background_right = 0x7f070074;
    public static final int dk_radio_button_normal_background = 0x7f070075;
    public static final int dk_radio_button_normal_background_left = 0x7f070076;
    public static final int dk_radio_button_normal_background_right = 0x7f070077;
    public static final int dk_url_list_divider = 0x7f070078;
    /**
     * The hms_game_ names take eight entries, 0x79 through 0x80, ending just before ic_launcher.
     */
    public static final int hms_game_buoy_hide_shape = 0x7f070079;
    public static final int hms_game_buoy_hide_shape_red = 0x7f07007a;
    public static final int hms_game_buoy_icon_normal = 0x7f07007b;
    public static final int hms_game_buoy_red_dot = 0x7f07007c;
    public static final int hms_game_hide_float_eye_off_gray = 0x7f07007d;
    public static final int hms_game_hide_float_top = 0x7f07007e;
    public static final int hms_game_hide_guide = 0x7f07007f;
    public static final int hms_game_icon = 0x7f070080;
    /**
     * The launcher drawable is entry 0x81, which is 0x81 minus 0x06, or 123 steps after the first
     * field.
     */
    public static final int ic_launcher = 0x7f070081;
    public static final int ic_mtrl_chip_checked_black = 0x7f070082;
    public static final int ic_mtrl_chip_checked_circle = 0x7f070083;
    public static final int ic_mtrl_chip_close_circle = 0x7f070084;
    public static final int icon_delete = 0x7f070085;
    /**
     * The jpush_ names take four entries, 0x86 through 0x89.
     */
    public static final int jpush_ic_richpush_actionbar_back = 0x7f070086;
    public static final int jpush_ic_richpush_actionbar_divider = 0x7f070087;
    public static final int jpush_richpush_btn_selector = 0x7f070088;
    public static final int jpush_richpush_progressbar = 0x7f070089;
    /**
     * loading_progress (0x8a) and loading_progressbar (0x8b) are distinct resources even though
     * one name is a prefix of the other. A name-based lookup such as Resources.getIdentifier must
     * match the whole name to reach the intended id.
     */
    public static final int loading_progress = 0x7f07008a;
    public static final int loading_progressbar = 0x7f07008b;
    public static final int mn_progress_dialog_bg = 0x7f07008c;
    public static final int mn_status_dialog_bg = 0x7f07008d;
    public static final int mn_toast_bg = 0x7f07008e;
    public static final int mtrl_snackbar_background = 0x7f07008f;
    public static final int mtrl_tabs_default_indicator = 0x7f070090;
    public static final int navbar_icon_back = 0x7f070091;
    public static final int navbar_icon_white_back = 0x7f070092;
    public static final int navigation_empty_icon = 0x7f070093;
    /**
     * The notification_ names run as eleven consecutive ids, from 0x7f070094 to 0x7f07009e.
     * Pressed and normal states are separate fields, so a caller showing a state change must pick
     * each one itself.
     */
    public static final int notification_action_background = 0x7f070094;
    public static final int notification_bg = 0x7f070095;
    public static final int notification_bg_low = 0x7f070096;
    public static final int notification_bg_low_normal = 0x7f070097;
    public static final int notification_bg_low_pressed = 0x7f070098;
    public static final int notification_bg_normal = 0x7f070099;
    public static final int notification_bg_normal_pressed = 0x7f07009a;
    public static final int notification_icon_background = 0x7f07009b;
    public static final int notification_template_icon_bg = 0x7f07009c;
    public static final int notification_template_icon_low_bg = 0x7f07009d;
    public static final int notification_tile_bg = 0x7f07009e;
    public static final int notify_panel_notification_icon_bg = 0x7f07009f;
    /**
     * Entry 0xa0 falls between notify_panel_notification_icon_bg and reading_kids. Order in this
     * list follows the id values rather than the alphabetical order of names, so look fields up by
     * name and not by their neighbours.
     */
    public static final int dratavia_read = 0x7f0700a0;
    public static final int reading_kids = 0x7f0700a1;
    public static final int readingtext = 0x7f0700a2;
    public static final int shadow = 0x7f0700a3;
    public static final int shape_error_retry = 0x7f0700a4;
    public static final int splash_logo = 0x7f0700a5;
    public static final int stat_sys_third_app_notify = 0x7f0700a6;
    public static final int tooltip_frame_dark = 0x7f0700a7;
    public static final int tooltip_frame_light = 0x7f0700a8;
    /**
     * The update_ names take six entries, 0xa9 through 0xae. The _pad and _phone variants are
     * separate ids, such as 0x7f0700a9 and 0x7f0700aa for confirm, so code picks the variant by
     * picking the field.
     */
    public static final int update_bg_app_confirm_pad = 0x7f0700a9;
    public static final int update_bg_app_confirm_phone = 0x7f0700aa;
    public static final int update_bg_app_ignore_pad = 0x7f0700ab;
    public static final int update_bg_app_ignore_phone = 0x7f0700ac;
    public static final int update_bg_app_info = 0x7f0700ad;
    public static final int update_load_progress = 0x7f0700ae;
    /**
     * The upsdk_ names take seven entries, 0xaf through 0xb5, covering normal and pressed cancel
     * states as separate ids.
     */
    public static final int upsdk_btn_emphasis_normal_layer = 0x7f0700af;
    public static final int upsdk_cancel_bg = 0x7f0700b0;
    public static final int upsdk_cancel_normal = 0x7f0700b1;
    public static final int upsdk_cancel_pressed = 0x7f0700b2;
    public static final int upsdk_cancel_pressed_bg = 0x7f0700b3;
    public static final int upsdk_third_download_bg = 0x7f0700b4;
    public static final int upsdk_update_all_button = 0x7f0700b5;
    /**
     * This last field is entry 0xb6. Since 0xb6 minus 0x06 is 0xb0, or 176, the class holds 177
     * drawable ids in one unbroken sequence under 0x7f07.
     */
    public static final int xutil_bg_black_circular_10 = 0x7f0700b6;
}
