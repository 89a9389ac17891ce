/*
 * Holds named int constants for Android drawable resources, one public static final field per
 * drawable name, so other code can pass a checked identifier instead of a string. Every field has
 * a literal initializer, which makes each one a compile-time constant that javac copies into any
 * class that reads it. The values run upward by exactly one in the order the fields are listed.
 * The class keeps no mutable state, so no call order applies.
 */
package com.dratavia.KidReading;

/**
 * A final class with only a private constructor, so it can be neither subclassed nor instantiated
 * and serves purely as a namespace for its constants. All 177 fields have distinct values. Because
 * each value is inlined into callers at compile time, changing a number here has no effect on
 * already-compiled classes until they are rebuilt too.
 */
public final class R$drawable {
    /**
     * First and lowest value in the run. Each later field is this number plus its position in the
     * list, counted from zero. For example, abc_vector_test is the 84th field, so its value is
     * 2131165190 + 83 = 2131165273.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131165190;
    public static final int abc_action_bar_item_background_material = 2131165191;
    public static final int abc_btn_borderless_material = 2131165192;
    public static final int abc_btn_check_material = 2131165193;
    public static final int abc_btn_check_to_on_mtrl_000 = 2131165194;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131165195;
    public static final int abc_btn_colored_material = 2131165196;
    public static final int abc_btn_default_mtrl_shape = 2131165197;
    public static final int abc_btn_radio_material = 2131165198;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131165199;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131165200;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131165201;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131165202;
    /**
     * The numbering does not skip between entries. Adding a field in the middle of a run like this
     * one would require shifting every later value by one to keep the step of one, or else
     * choosing a value outside the current range.
     */
    public static final int abc_cab_background_internal_bg = 2131165203;
    public static final int abc_cab_background_top_material = 2131165204;
    public static final int abc_cab_background_top_mtrl_alpha = 2131165205;
    public static final int abc_control_background_material = 2131165206;
    public static final int abc_dialog_material_background = 2131165207;
    public static final int abc_edit_text_material = 2131165208;
    public static final int abc_ic_ab_back_material = 2131165209;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131165210;
    public static final int abc_ic_clear_material = 2131165211;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131165212;
    public static final int abc_ic_go_search_api_material = 2131165213;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131165214;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131165215;
    public static final int abc_ic_menu_overflow_material = 2131165216;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131165217;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131165218;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131165219;
    public static final int abc_ic_search_api_material = 2131165220;
    public static final int abc_ic_star_black_16dp = 2131165221;
    public static final int abc_ic_star_black_36dp = 2131165222;
    public static final int abc_ic_star_black_48dp = 2131165223;
    public static final int abc_ic_star_half_black_16dp = 2131165224;
    public static final int abc_ic_star_half_black_36dp = 2131165225;
    public static final int abc_ic_star_half_black_48dp = 2131165226;
    public static final int abc_ic_voice_search_api_material = 2131165227;
    /**
     * Dark and light variants of the same name are adjacent and differ by one. For example,
     * abc_list_pressed_holo_dark is 2131165234 and abc_list_pressed_holo_light is 2131165235, so
     * code must not treat the two as interchangeable.
     */
    public static final int abc_item_background_holo_dark = 2131165228;
    public static final int abc_item_background_holo_light = 2131165229;
    public static final int abc_list_divider_material = 2131165230;
    public static final int abc_list_divider_mtrl_alpha = 2131165231;
    public static final int abc_list_focused_holo = 2131165232;
    public static final int abc_list_longpressed_holo = 2131165233;
    public static final int abc_list_pressed_holo_dark = 2131165234;
    public static final int abc_list_pressed_holo_light = 2131165235;
    public static final int abc_list_selector_background_transition_holo_dark = 2131165236;
    public static final int abc_list_selector_background_transition_holo_light = 2131165237;
    public static final int abc_list_selector_disabled_holo_dark = 2131165238;
    public static final int abc_list_selector_disabled_holo_light = 2131165239;
    public static final int abc_list_selector_holo_dark = 2131165240;
    public static final int abc_list_selector_holo_light = 2131165241;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131165242;
    public static final int abc_popup_background_mtrl_mult = 2131165243;
    public static final int abc_ratingbar_indicator_material = 2131165244;
    public static final int abc_ratingbar_material = 2131165245;
    public static final int abc_ratingbar_small_material = 2131165246;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131165247;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131165248;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131165249;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131165250;
    public static final int abc_scrubber_track_mtrl_alpha = 2131165251;
    public static final int abc_seekbar_thumb_material = 2131165252;
    public static final int abc_seekbar_tick_mark_material = 2131165253;
    public static final int abc_seekbar_track_material = 2131165254;
    public static final int abc_spinner_mtrl_am_alpha = 2131165255;
    public static final int abc_spinner_textfield_background_material = 2131165256;
    public static final int abc_switch_thumb_material = 2131165257;
    public static final int abc_switch_track_mtrl_alpha = 2131165258;
    public static final int abc_tab_indicator_material = 2131165259;
    public static final int abc_tab_indicator_mtrl_alpha = 2131165260;
    public static final int abc_text_cursor_material = 2131165261;
    public static final int abc_text_select_handle_left_mtrl_dark = 2131165262;
    public static final int abc_text_select_handle_left_mtrl_light = 2131165263;
    public static final int abc_text_select_handle_middle_mtrl_dark = 2131165264;
    public static final int abc_text_select_handle_middle_mtrl_light = 2131165265;
    public static final int abc_text_select_handle_right_mtrl_dark = 2131165266;
    public static final int abc_text_select_handle_right_mtrl_light = 2131165267;
    public static final int abc_textfield_activated_mtrl_alpha = 2131165268;
    public static final int abc_textfield_default_mtrl_alpha = 2131165269;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131165270;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131165271;
    public static final int abc_textfield_search_material = 2131165272;
    public static final int abc_vector_test = 2131165273;
    /**
     * These two entries follow the abc_ block directly, so avd_hide_password takes 2131165273 + 1
     * = 2131165274. The numbers follow listing position and are not grouped by prefix.
     */
    public static final int avd_hide_password = 2131165274;
    public static final int avd_show_password = 2131165275;
    /**
     * The unprefixed bg_ entries continue the same sequence, from 2131165276 at bg_comment_dialog
     * through 2131165281 at bg_window_splash.
     */
    public static final int bg_comment_dialog = 2131165276;
    public static final int bg_open_dialog = 2131165277;
    public static final int bg_pb = 2131165278;
    public static final int bg_qr_img = 2131165279;
    public static final int bg_splash = 2131165280;
    public static final int bg_window_splash = 2131165281;
    public static final int bookbook = 2131165282;
    public static final int brvah_sample_footer_loading = 2131165283;
    public static final int brvah_sample_footer_loading_progress = 2131165284;
    /**
     * Names sharing a prefix form contiguous blocks, but only because they sort together in the
     * listing. No code here relies on a block boundary, and nothing reads a prefix at run time.
     */
    public static final int design_bottom_navigation_item_background = 2131165285;
    public static final int design_fab_background = 2131165286;
    public static final int design_ic_visibility = 2131165287;
    public static final int design_ic_visibility_off = 2131165288;
    public static final int design_password_eye = 2131165289;
    public static final int design_snackbar_background = 2131165290;
    public static final int divider_horizontal = 2131165291;
    public static final int divider_vertical = 2131165292;
    /**
     * The dk_ block spans 2131165293 to 2131165304, twelve consecutive values. The left, right and
     * plain variants of each radio button background sit side by side in that range.
     */
    public static final int dk_input_cursor = 2131165293;
    public static final int dk_log_filter_background = 2131165294;
    public static final int dk_radio_button_background = 2131165295;
    public static final int dk_radio_button_background_left = 2131165296;
    public static final int dk_radio_button_background_right = 2131165297;
    public static final int dk_radio_button_checked_background = 2131165298;
    public static final int dk_radio_button_checked_background_left = 2131165299;
    public static final int dk_radio_button_checked_background_right = 2131165300;
    public static final int dk_radio_button_normal_background = 2131165301;
    public static final int dk_radio_button_normal_background_left = 2131165302;
    public static final int dk_radio_button_normal_background_right = 2131165303;
    public static final int dk_url_list_divider = 2131165304;
    /**
     * Eight consecutive values, 2131165305 through 2131165312, belong to the hms_game_ names. The
     * next field, ic_launcher, continues at 2131165313.
     */
    public static final int hms_game_buoy_hide_shape = 2131165305;
    public static final int hms_game_buoy_hide_shape_red = 2131165306;
    public static final int hms_game_buoy_icon_normal = 2131165307;
    public static final int hms_game_buoy_red_dot = 2131165308;
    public static final int hms_game_hide_float_eye_off_gray = 2131165309;
    public static final int hms_game_hide_float_top = 2131165310;
    public static final int hms_game_hide_guide = 2131165311;
    public static final int hms_game_icon = 2131165312;
    public static final int ic_launcher = 2131165313;
    public static final int ic_mtrl_chip_checked_black = 2131165314;
    public static final int ic_mtrl_chip_checked_circle = 2131165315;
    public static final int ic_mtrl_chip_close_circle = 2131165316;
    public static final int icon_delete = 2131165317;
    /**
     * Four consecutive values, 2131165318 through 2131165321, cover the jpush_ names before the
     * sequence moves on to the loading_ entries.
     */
    public static final int jpush_ic_richpush_actionbar_back = 2131165318;
    public static final int jpush_ic_richpush_actionbar_divider = 2131165319;
    public static final int jpush_richpush_btn_selector = 2131165320;
    public static final int jpush_richpush_progressbar = 2131165321;
    public static final int loading_progress = 2131165322;
    public static final int loading_progressbar = 2131165323;
    public static final int mn_progress_dialog_bg = 2131165324;
    public static final int mn_status_dialog_bg = 2131165325;
    public static final int mn_toast_bg = 2131165326;
    public static final int mtrl_snackbar_background = 2131165327;
    public static final int mtrl_tabs_default_indicator = 2131165328;
    public static final int navbar_icon_back = 2131165329;
    public static final int navbar_icon_white_back = 2131165330;
    public static final int navigation_empty_icon = 2131165331;
    /**
     * The notification_ block and notify_panel_notification_icon_bg together run from 2131165332
     * to 2131165343, all in listing order.
     */
    public static final int notification_action_background = 2131165332;
    public static final int notification_bg = 2131165333;
    public static final int notification_bg_low = 2131165334;
    public static final int notification_bg_low_normal = 2131165335;
    public static final int notification_bg_low_pressed = 2131165336;
    public static final int notification_bg_normal = 2131165337;
    public static final int notification_bg_normal_pressed = 2131165338;
    public static final int notification_icon_background = 2131165339;
    public static final int notification_template_icon_bg = 2131165340;
    public static final int notification_template_icon_low_bg = 2131165341;
    public static final int notification_tile_bg = 2131165342;
    public static final int notify_panel_notification_icon_bg = 2131165343;
    /**
     * Numbering follows where a field is listed, not where its name would sort. This field comes
     * right after notify_panel_notification_icon_bg, so it takes the next value, 2131165343 + 1 =
     * 2131165344. reading_kids then continues at 2131165345.
     */
    public static final int dratavia_read = 2131165344;
    public static final int reading_kids = 2131165345;
    public static final int readingtext = 2131165346;
    public static final int shadow = 2131165347;
    public static final int shape_error_retry = 2131165348;
    public static final int splash_logo = 2131165349;
    public static final int stat_sys_third_app_notify = 2131165350;
    public static final int tooltip_frame_dark = 2131165351;
    public static final int tooltip_frame_light = 2131165352;
    /**
     * The update_ entries come in pad and phone pairs, and each pair occupies two neighbouring
     * values, such as 2131165353 and 2131165354 for the confirm backgrounds.
     */
    public static final int update_bg_app_confirm_pad = 2131165353;
    public static final int update_bg_app_confirm_phone = 2131165354;
    public static final int update_bg_app_ignore_pad = 2131165355;
    public static final int update_bg_app_ignore_phone = 2131165356;
    public static final int update_bg_app_info = 2131165357;
    public static final int update_load_progress = 2131165358;
    /**
     * The upsdk_ entries take seven consecutive values, 2131165359 through 2131165365. They
     * precede the final field.
     */
    public static final int upsdk_btn_emphasis_normal_layer = 2131165359;
    public static final int upsdk_cancel_bg = 2131165360;
    public static final int upsdk_cancel_normal = 2131165361;
    public static final int upsdk_cancel_pressed = 2131165362;
    public static final int upsdk_cancel_pressed_bg = 2131165363;
    public static final int upsdk_third_download_bg = 2131165364;
    public static final int upsdk_update_all_button = 2131165365;
    /**
     * Last and highest value: 2131165190 + 176 = 2131165366, which confirms that 177 fields fill
     * the range with no gaps and no repeats.
     */
    public static final int xutil_bg_black_circular_10 = 2131165366;

    /**
     * Being private, this constructor can be called only from within the class, so other code has
     * no way to create an instance. Callers reach the constants through the class name.
     */
    private R$drawable() {
    }
}
