/*
 * Maps layout names to the fixed int ids Android uses to inflate layouts, as public static final
 * constants with no methods or state. Read in alphabetical order of name, the values rise
 * strictly, so no two names share an id. The order of declarations in the file follows no such
 * rule and has no effect.
 */
package app.core;

// Layout resource ids
public final class LayoutResources {
    /**
     * Each constant is a compile-time constant, so javac copies its number into every class that
     * reads it; after a value is changed here, those classes keep the old number until they are
     * recompiled too.
     */
    public static final int banner = 2131624069;
    public static final int browser_actions_context_menu_page = 2131624077;
    public static final int browser_actions_context_menu_row = 2131624078;
    /**
     * card 2131624080, card_landscape_inner 2131624081 and card_portrait_inner 2131624082 show the
     * pattern: names sharing a prefix get adjacent values in sort order.
     */
    public static final int card = 2131624080;
    public static final int card_landscape_inner = 2131624081;
    public static final int card_portrait_inner = 2131624082;
    public static final int check_email_layout = 2131624087;
    /**
     * custom_dialog 2131624093 sorts before custom_environment (2131624094, declared much further
     * down) and custom_ha_environment (2131624095), so related ids are found by value, not by
     * position in this file.
     */
    public static final int custom_dialog = 2131624093;
    public static final int dialog_default_layout = 2131624114;
    public static final int image = 2131624168;
    public static final int layout_widget_mysolaredge = 2131624184;
    public static final int widget_mysolaredge = 2131624323;
    public static final int um_widget = 2131624317;

    /**
     * toolbar_with_centered_title is declared apart from the other toolbar names, yet its value
     * 2131624310 lies between toolbar_registration 2131624308 and toolbar_with_save_button
     * 2131624311.
     */
    public static final int toolbar_with_centered_title = 2131624310;
    public static final int zxing_barcode_scanner = 2131624327;
    public static final int zxing_capture = 2131624328;

    // toolbar layouts
    public static final int se_toolbar = 2131624271;
    /**
     * se_toolbar_container is one above se_toolbar (2131624271) because it sorts directly after
     * it; the se_ pair sits among the s names, far from toolbar at 2131624302.
     */
    public static final int se_toolbar_container = 2131624272;

    /**
     * From toolbar 2131624302, each longer toolbar_ name takes the next value in sort order:
     * toolbar_battery 2131624303, toolbar_battery_info 2131624304, toolbar_ev_registration
     * 2131624305.
     */
    public static final int toolbar = 2131624302;

    public static final int toolbar_battery = 2131624303;

    public static final int toolbar_battery_info = 2131624304;

    public static final int toolbar_ev_registration = 2131624305;

    public static final int toolbar_ev_registration2 = 2131624306;

    public static final int toolbar_home_owner = 2131624307;

    public static final int toolbar_registration = 2131624308;

    public static final int toolbar_with_save_button = 2131624311;

    public static final int tooltip_textview = 2131624315;

    /**
     * The nine mdtp_ names use 2131624201 to 2131624209 without a gap, one per name in sort order,
     * from mdtp_date_picker_dialog to mdtp_year_label_text_view.
     */
    public static final int mdtp_date_picker_dialog = 2131624201;

    public static final int mdtp_date_picker_header_view = 2131624202;

    public static final int mdtp_date_picker_selected_date = 2131624203;

    public static final int mdtp_date_picker_view_animator = 2131624204;

    public static final int mdtp_done_button = 2131624205;

    public static final int mdtp_time_header_label = 2131624206;

    public static final int mdtp_time_picker_dialog = 2131624207;

    public static final int mdtp_time_title_view = 2131624208;

    public static final int mdtp_year_label_text_view = 2131624209;

    public static final int support_simple_spinner_dropdown_item = 2131624300;
    /**
     * The fourteen design_ names fill 2131624098 to 2131624111 with consecutive values;
     * dialog_default_layout, which sorts just after them, is 2131624114.
     */
    public static final int design_bottom_navigation_item = 2131624098;
    public static final int design_bottom_sheet_dialog = 2131624099;
    public static final int design_layout_snackbar = 2131624100;
    public static final int design_layout_snackbar_include = 2131624101;
    public static final int design_layout_tab_icon = 2131624102;
    public static final int design_layout_tab_text = 2131624103;
    public static final int design_menu_item_action_area = 2131624104;
    public static final int design_navigation_item = 2131624105;
    public static final int design_navigation_item_header = 2131624106;
    public static final int design_navigation_item_separator = 2131624107;
    public static final int design_navigation_item_subheader = 2131624108;
    public static final int design_navigation_menu = 2131624109;
    public static final int design_navigation_menu_item = 2131624110;
    public static final int design_text_input_password_icon = 2131624111;

    /**
     * mtrl_layout_snackbar and its _include variant take 2131624213 and 2131624214, right after
     * month_selection_layout at 2131624212, because mo sorts before mt.
     */
    public static final int mtrl_layout_snackbar = 2131624213;
    public static final int mtrl_layout_snackbar_include = 2131624214;
    /**
     * The fifteen notification_ names run from 2131624218 to 2131624232, each one above the last
     * in sort order, so notification_action_tombstone is one above notification_action.
     */
    public static final int notification_action = 2131624218;

    public static final int notification_action_tombstone = 2131624219;
    public static final int notification_media_action = 2131624220;
    public static final int notification_media_cancel_action = 2131624221;
    public static final int notification_template_big_media = 2131624222;
    public static final int notification_template_big_media_custom = 2131624223;
    public static final int notification_template_big_media_narrow = 2131624224;
    public static final int notification_template_big_media_narrow_custom = 2131624225;
    public static final int notification_template_custom_big = 2131624226;
    public static final int notification_template_icon_group = 2131624227;
    public static final int notification_template_lines_media = 2131624228;
    public static final int notification_template_media = 2131624229;
    public static final int notification_template_media_custom = 2131624230;
    public static final int notification_template_part_chronometer = 2131624231;
    public static final int notification_template_part_time = 2131624232;
    /**
     * serial_inverter_manual_layout is declared among the notification names, but its value
     * 2131624280 places it between serial_inverter_input_layout at 2131624279 and
     * serial_sign_up_manual_layout at 2131624281.
     */
    public static final int serial_inverter_manual_layout = 2131624280;
    /**
     * The fifteen places_autocomplete_ names cover 2131624236 to 2131624250 in order; the impl_
     * names (2131624239 to 2131624243) come before the item_ names (2131624244, 2131624245)
     * because impl sorts before item.
     */
    public static final int places_autocomplete_activity = 2131624236;
    public static final int places_autocomplete_error_text = 2131624237;
    public static final int places_autocomplete_fragment = 2131624238;
    public static final int places_autocomplete_impl_error = 2131624239;
    public static final int places_autocomplete_impl_fragment_fullscreen = 2131624240;
    public static final int places_autocomplete_impl_fragment_overlay = 2131624241;
    public static final int places_autocomplete_impl_powered_by_google = 2131624242;
    public static final int places_autocomplete_impl_search_bar = 2131624243;
    public static final int places_autocomplete_item_powered_by_google = 2131624244;
    public static final int places_autocomplete_item_prediction = 2131624245;
    public static final int places_autocomplete_main_fullscreen = 2131624246;
    public static final int places_autocomplete_main_overlay = 2131624247;
    public static final int places_autocomplete_prediction = 2131624248;
    public static final int places_autocomplete_progress = 2131624249;
    public static final int places_autocomplete_search_bar = 2131624250;
    public static final int serial_sign_up_manual_layout = 2131624281;
    public static final int sign_up_preview_scan_layout = 2131624286;
    /**
     * The abc_ names hold the lowest values in the file: each of the 28 values from 2131623936
     * (abc_action_bar_title_item) to 2131623963 (abc_tooltip) appears exactly once, spread through
     * the declarations.
     */
    public static final int abc_list_menu_item_layout = 2131623952;

    public static final int abc_list_menu_item_icon = 2131623951;

    public static final int abc_list_menu_item_checkbox = 2131623950;

    public static final int abc_list_menu_item_radio = 2131623953;

    public static final int abc_popup_menu_header_item_layout = 2131623954;

    public static final int abc_cascading_menu_item_layout = 2131623947;

    public static final int abc_popup_menu_item_layout = 2131623955;

    /**
     * The seven sdl_ names use 2131624264 to 2131624270; sdl_progress is 2131624269 because it
     * sorts after the three sdl_list_item names and before sdl_timepicker.
     */
    public static final int sdl_progress = 2131624269;
    public static final int modal = 2131624210;
    public static final int modal_portrait_inner = 2131624211;
    public static final int abc_alert_dialog_title_material = 2131623946;

    public static final int abc_alert_dialog_button_bar_material = 2131623944;

    public static final int abc_alert_dialog_material = 2131623945;
    /**
     * The select_dialog_ trio is declared in falling order: singlechoice 2131624275, multichoice
     * 2131624274, item 2131624273. The values still follow the names' sort order, not the
     * declaration order.
     */
    public static final int select_dialog_singlechoice_material = 2131624275;
    public static final int select_dialog_multichoice_material = 2131624274;
    public static final int select_dialog_item_material = 2131624273;
    public static final int abc_select_dialog_material = 2131623962;
    public static final int abc_expanded_menu_layout = 2131623949;
    public static final int abc_activity_chooser_view = 2131623942;
    public static final int abc_activity_chooser_view_list_item = 2131623943;
    public static final int abc_dialog_title_material = 2131623948;
    public static final int sdl_datepicker = 2131624264;
    public static final int sdl_timepicker = 2131624270;
    public static final int sdl_dialog = 2131624265;
    public static final int sdl_list_item = 2131624266;
    /**
     * sdl_list_item_singlechoice 2131624268 is one above sdl_list_item_multichoice 2131624267 for
     * the same reason: m sorts before s.
     */
    public static final int sdl_list_item_singlechoice = 2131624268;
    public static final int sdl_list_item_multichoice = 2131624267;
    public static final int abc_action_mode_close_item_material = 2131623941;

    public static final int abc_action_mode_bar = 2131623940;
    public static final int abc_screen_simple = 2131623957;
    public static final int abc_screen_simple_overlay_action_mode = 2131623958;
    public static final int abc_screen_toolbar = 2131623959;
    public static final int abc_screen_content_include = 2131623956;
    public static final int abc_action_bar_title_item = 2131623936;

    public static final int abc_action_bar_up_container = 2131623937;

    public static final int abc_action_menu_item_layout = 2131623938;

    public static final int abc_action_menu_layout = 2131623939;

    /**
     * um_bar_view 2131624316 and um_widget 2131624317 are adjacent, between tooltip_textview
     * 2131624315 and the widget_ name at 2131624323.
     */
    public static final int um_bar_view = 2131624316;

    public static final int abc_search_view = 2131623961;
    public static final int abc_search_dropdown_item_icons_2line = 2131623960;
    public static final int abc_tooltip = 2131623963;

    public static final int fragment_graph_view = 2131624148;
    public static final int fragment_bottom_sheet = 2131624143;
    public static final int serial_inverter_input_layout = 2131624279;
    public static final int part_number_input_layout = 2131624233;
    public static final int show_what_to_scan_tab = 2131624284;

    public static final int sign_up_layout = 2131624285;

    public static final int enter_serial_layout = 2131624125;

    public static final int confirm_email_dialog_layout = 2131624090;

    public static final int bottom_action_layout = 2131624075;

    public static final int send_logs_dialog = 2131624277;

    /**
     * account_already_exists_dialog_layout 2131623964 is the value just above abc_tooltip
     * 2131623963, since acc sorts after abc.
     */
    public static final int account_already_exists_dialog_layout = 2131623964;

    public static final int marker_view = 2131624200;
    public static final int custom_ha_environment = 2131624095;
    public static final int month_selection_layout = 2131624212;
    public static final int year_list_view_item = 2131624325;

    public static final int year_selection_layout = 2131624326;

    public static final int serial_input_layout = 2131624278;

    public static final int custom_environment = 2131624094;
    public static final int list_item_locales = 2131624190;

    public static final int floating_label_spinner = 2131624141;
    /**
     * The activity_ ids follow sort order, not declaration order: activity_locale_list 2131624025,
     * activity_login 2131624026, activity_login_activator 2131624027, activity_login_ho
     * 2131624028.
     */
    public static final int activity_login_activator = 2131624027;
    public static final int activity_locale_list = 2131624025;
    public static final int activity_login = 2131624026;
    public static final int activity_login_ho = 2131624028;
    public static final int activity_sign_up = 2131624048;

    public static final int activity_sign_up_verification = 2131624050;
    /**
     * activity_sign_up_scan_serial 2131624049 lies between activity_sign_up 2131624048 and
     * activity_sign_up_verification 2131624050, though it is declared after the latter.
     */
    public static final int activity_sign_up_scan_serial = 2131624049;

    public static final int activity_reset_password = 2131624035;

    public static final int activity_verify_email = 2131624059;
    public static final int password_reset_layout = 2131624234;
    public static final int activity_splash_screen = 2131624056;
    public static final int scan_serial_layout = 2131624261;
    public static final int rate_app_dialog = 2131624258;

    public static final int tooltip_default_layout = 2131624312;
    /**
     * bottom_sheet_serial_helper_layout 2131624076 falls just after bottom_action_layout
     * 2131624075 and just before browser_actions_context_menu_page 2131624077.
     */
    public static final int bottom_sheet_serial_helper_layout = 2131624076;
}
