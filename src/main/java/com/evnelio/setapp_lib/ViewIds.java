/*
 * Maps each named id to a fixed int, held in public static final fields of a final class that
 * other code only reads. Every value shares the upper half 0x7f0b and differs in the lower half,
 * from 0x7f0b0000 for ALT up to 0x7f0b07f6 for zxing_viewfinder_view. The values strictly rise in
 * declaration order, so no two fields share a number. Most fields get their value from a literal
 * in the declaration and are compile-time constants. The other 40 are blank finals that get their
 * values from the static block at the end, which runs once when the class is initialized. There
 * are no methods and no mutable state.
 */
package com.evnelio.setapp_lib;

/**
 * Resource ids of the library's views and other id resources.
 */
public final class ViewIds {

    /**
     * ALT through TEXT_TEXT have upper-case names and hold the lowest values, 0x7f0b0000 to
     * 0x7f0b0011. A field set from a literal like this is a compile-time constant, so javac copies
     * the number into every class that reads it. If a value here changes, each class that uses it
     * must be recompiled, or it keeps the old number.
     */
    public static final int ALT = 0x7f0b0000;
    public static final int BIG = 0x7f0b0001;
    public static final int CTRL = 0x7f0b0002;
    public static final int FUNCTION = 0x7f0b0003;
    /**
     * LONG and SHORT compile only because Java keywords are case-sensitive and just the lower-case
     * long and short are reserved. Writing either name in lower case would break the build. None
     * of the other upper-case names here becomes a keyword in lower case.
     */
    public static final int LONG = 0x7f0b0004;
    public static final int MEDIUM = 0x7f0b0005;
    public static final int META = 0x7f0b0006;
    /**
     * PRIMARY_BUTTON (0x7f0b0007) and the lower-case primary_button further down (0x7f0b0558) are
     * separate fields with separate values. PRIMARY_BUTTON_TEXT (0x7f0b0009) and
     * TEXT_PRIMARY_BUTTON (0x7f0b000f) are also distinct. Every field is a plain int, so the
     * compiler accepts any of them where another is meant, and only the exact spelling and case
     * decide which id a caller gets.
     */
    public static final int PRIMARY_BUTTON = 0x7f0b0007;
    public static final int PRIMARY_BUTTON_SECONDARY_BUTTON = 0x7f0b0008;
    public static final int PRIMARY_BUTTON_TEXT = 0x7f0b0009;
    public static final int SHIFT = 0x7f0b000a;
    public static final int SHORT = 0x7f0b000b;
    public static final int SMALL = 0x7f0b000c;
    public static final int SYM = 0x7f0b000d;
    public static final int TEXT_PRIMARY_BUTTON = 0x7f0b000f;
    public static final int TEXT_SECONDARY_BUTTON = 0x7f0b0010;
    public static final int TEXT_TEXT = 0x7f0b0011;
    public static final int accessibility_action_clickable_span = 0x7f0b0021;
    /**
     * The 32 accessibility_custom_action fields, suffixes 0 to 31, take the consecutive values
     * 0x7f0b0022 to 0x7f0b0041 in the text order of their names, not numeric order. For example,
     * _1 is 0x7f0b0023, _10 is 0x7f0b0024, and _2 comes only after _19, at 0x7f0b002e. The id for
     * suffix n therefore cannot be computed as 0x7f0b0022 + n: for n = 2 that gives 0x7f0b0024,
     * which is _10. Mapping an index to its id needs a table built from these fields.
     */
    public static final int accessibility_custom_action_0 = 0x7f0b0022;
    public static final int accessibility_custom_action_1 = 0x7f0b0023;
    public static final int accessibility_custom_action_10 = 0x7f0b0024;
    public static final int accessibility_custom_action_11 = 0x7f0b0025;
    public static final int accessibility_custom_action_12 = 0x7f0b0026;
    public static final int accessibility_custom_action_13 = 0x7f0b0027;
    public static final int accessibility_custom_action_14 = 0x7f0b0028;
    public static final int accessibility_custom_action_15 = 0x7f0b0029;
    public static final int accessibility_custom_action_16 = 0x7f0b002a;
    public static final int accessibility_custom_action_17 = 0x7f0b002b;
    public static final int accessibility_custom_action_18 = 0x7f0b002c;
    public static final int accessibility_custom_action_19 = 0x7f0b002d;
    public static final int accessibility_custom_action_2 = 0x7f0b002e;
    public static final int accessibility_custom_action_20 = 0x7f0b002f;
    public static final int accessibility_custom_action_21 = 0x7f0b0030;
    public static final int accessibility_custom_action_22 = 0x7f0b0031;
    public static final int accessibility_custom_action_23 = 0x7f0b0032;
    public static final int accessibility_custom_action_24 = 0x7f0b0033;
    public static final int accessibility_custom_action_25 = 0x7f0b0034;
    public static final int accessibility_custom_action_26 = 0x7f0b0035;
    public static final int accessibility_custom_action_27 = 0x7f0b0036;
    public static final int accessibility_custom_action_28 = 0x7f0b0037;
    public static final int accessibility_custom_action_29 = 0x7f0b0038;
    public static final int accessibility_custom_action_3 = 0x7f0b0039;
    public static final int accessibility_custom_action_30 = 0x7f0b003a;
    public static final int accessibility_custom_action_31 = 0x7f0b003b;
    public static final int accessibility_custom_action_4 = 0x7f0b003c;
    public static final int accessibility_custom_action_5 = 0x7f0b003d;
    public static final int accessibility_custom_action_6 = 0x7f0b003e;
    public static final int accessibility_custom_action_7 = 0x7f0b003f;
    public static final int accessibility_custom_action_8 = 0x7f0b0040;
    public static final int accessibility_custom_action_9 = 0x7f0b0041;
    public static final int action0 = 0x7f0b0042;
    public static final int action_bar = 0x7f0b0043;
    public static final int action_bar_activity_content = 0x7f0b0044;
    public static final int action_bar_container = 0x7f0b0045;
    public static final int action_bar_root = 0x7f0b0046;
    public static final int action_bar_spinner = 0x7f0b0047;
    public static final int action_bar_subtitle = 0x7f0b0048;
    public static final int action_bar_title = 0x7f0b0049;
    /**
     * action_button is a blank final: it has no initializer here and gets 0x7f0b004a in the static
     * block, between action_bar_title (0x7f0b0049) and action_container (0x7f0b004b). Such a field
     * is not a compile-time constant, so it cannot be a switch case label or an annotation value,
     * and other classes read it at run time instead of copying the number. Java requires exactly
     * one assignment to it in the static initializer, so removing that line or adding a second one
     * fails compilation.
     */
    public static final int action_button;
    public static final int action_container = 0x7f0b004b;
    public static final int action_context_bar = 0x7f0b004c;
    public static final int action_divider = 0x7f0b004d;
    public static final int action_image = 0x7f0b004e;
    public static final int action_menu_divider = 0x7f0b004f;
    public static final int action_menu_presenter = 0x7f0b0050;
    public static final int action_mode_bar = 0x7f0b0051;
    public static final int action_mode_bar_stub = 0x7f0b0052;
    public static final int action_mode_close_button = 0x7f0b0053;
    public static final int action_text = 0x7f0b0055;
    public static final int actions = 0x7f0b0056;
    public static final int activity_chooser_view_content = 0x7f0b0060;
    public static final int add = 0x7f0b0064;
    public static final int adjust_height = 0x7f0b0096;
    public static final int adjust_width = 0x7f0b0097;
    public static final int alertTitle = 0x7f0b009c;
    public static final int alert_wrapper = 0x7f0b009d;
    public static final int always = 0x7f0b00a5;
    public static final int ampm_hitspace = 0x7f0b00a6;
    public static final int ampm_label = 0x7f0b00a7;
    public static final int animator = 0x7f0b00aa;
    public static final int async = 0x7f0b00b5;
    public static final int auto = 0x7f0b00b6;
    public static final int b_log_in = 0x7f0b00c4;
    public static final int banner_body = 0x7f0b00d2;
    public static final int banner_content_root = 0x7f0b00d3;
    public static final int banner_image = 0x7f0b00d4;
    public static final int banner_root = 0x7f0b00d5;
    public static final int banner_title = 0x7f0b00d6;
    public static final int beginning = 0x7f0b00f5;
    public static final int blocking = 0x7f0b0113;
    /**
     * body1 is 0x7f0b0114 and body2 is 0x7f0b0116, so consecutive suffixes do not mean consecutive
     * values. button_1 and button_2 below happen to be 0x7f0b0138 and 0x7f0b0139. Code must name
     * each field rather than add an offset to the first.
     */
    public static final int body1 = 0x7f0b0114;
    public static final int body2 = 0x7f0b0116;
    public static final int body_scroll = 0x7f0b0118;
    public static final int bottom = 0x7f0b011a;
    public static final int bottom_action_sign_up = 0x7f0b011b;
    public static final int bottom_action_view = 0x7f0b011c;
    public static final int bottom_section = 0x7f0b011d;
    public static final int bottom_section_body = 0x7f0b011e;
    public static final int bottom_section_second_body = 0x7f0b011f;
    public static final int bottom_section_title = 0x7f0b0120;
    public static final int browser_actions_header_text = 0x7f0b0124;
    public static final int browser_actions_menu_item_icon = 0x7f0b0125;
    public static final int browser_actions_menu_item_text = 0x7f0b0126;
    public static final int browser_actions_menu_items = 0x7f0b0127;
    public static final int browser_actions_menu_view = 0x7f0b0128;
    public static final int btn_back_to_login_gray = 0x7f0b0129;
    public static final int btn_back_to_login_red = 0x7f0b012a;
    public static final int btn_demo_account = 0x7f0b012c;
    public static final int btn_login = 0x7f0b012d;
    public static final int btn_public_sites = 0x7f0b0132;
    public static final int btn_reset_password = 0x7f0b0133;
    public static final int btn_sign_up = 0x7f0b0134;
    public static final int butt = 0x7f0b0135;
    public static final int button = 0x7f0b0136;
    public static final int buttonPanel = 0x7f0b0137;
    public static final int button_1 = 0x7f0b0138;
    public static final int button_2 = 0x7f0b0139;
    public static final int button_not_my_email = 0x7f0b013b;
    public static final int button_resend_email = 0x7f0b013c;
    public static final int cancel = 0x7f0b013f;
    public static final int cancel_action = 0x7f0b0140;
    public static final int card_content_root = 0x7f0b0152;
    public static final int card_root = 0x7f0b0155;
    public static final int cb_terms_and_conditions = 0x7f0b015a;
    public static final int cb_updates_from_evnelio = 0x7f0b015b;
    public static final int center = 0x7f0b015c;
    public static final int centerCrop = 0x7f0b015d;
    public static final int center_vertical = 0x7f0b015f;
    public static final int center_view = 0x7f0b0160;
    public static final int chart_card = 0x7f0b017e;
    public static final int chart_container = 0x7f0b017f;
    public static final int chart_div = 0x7f0b0180;
    public static final int chart_legend = 0x7f0b0181;
    public static final int chart_legend_wrapper = 0x7f0b0182;
    public static final int check_image_view = 0x7f0b018b;
    public static final int checkbox = 0x7f0b018c;
    public static final int checkboxes_wrapper = 0x7f0b018e;
    public static final int checked = 0x7f0b018f;
    public static final int chronometer = 0x7f0b0190;
    public static final int collapseActionView = 0x7f0b0197;
    public static final int collapse_button = 0x7f0b0198;
    public static final int cons_export_value_cons = 0x7f0b01b2;
    public static final int cons_label = 0x7f0b01b3;
    public static final int cons_progress_bar = 0x7f0b01b4;
    public static final int cons_sc_label = 0x7f0b01b5;
    public static final int cons_self_consumption_wrapper = 0x7f0b01b6;
    public static final int cons_value = 0x7f0b01b7;
    public static final int consumption_label = 0x7f0b01b9;
    public static final int consumption_text_layout = 0x7f0b01ba;
    public static final int consumption_underBar_layout = 0x7f0b01bb;
    public static final int consumption_wrapper = 0x7f0b01bc;
    /**
     * container, content and contentPanel are three distinct ids, 0x7f0b01bd, 0x7f0b01be and
     * 0x7f0b01bf. Longer names such as chart_container and toolbar_container also end in
     * container. A caller must use the exact field, since the values share nothing beyond the
     * 0x7f0b upper half.
     */
    public static final int container = 0x7f0b01bd;
    public static final int content = 0x7f0b01be;
    public static final int contentPanel = 0x7f0b01bf;
    /**
     * continue_button is another blank final, set to 0x7f0b01c1 in the static block. That falls
     * between contentPanel (0x7f0b01bf) and coordinator (0x7f0b01c2), so the rising order of
     * values covers literal and blank-final fields alike.
     */
    public static final int continue_button;
    public static final int coordinator = 0x7f0b01c2;
    public static final int current_power_label = 0x7f0b01c4;
    public static final int current_power_unit = 0x7f0b01c5;
    public static final int current_power_value = 0x7f0b01c6;
    public static final int custom = 0x7f0b01d6;
    public static final int customPanel = 0x7f0b01d7;
    public static final int dark = 0x7f0b01db;
    public static final int dataBinding = 0x7f0b01dd;
    /**
     * The six date_picker fields take the consecutive values 0x7f0b01de to 0x7f0b01e3.
     * day_picker_selected_date_layout is 0x7f0b01f5, eighteen values past date_picker_year.
     */
    public static final int date_picker = 0x7f0b01de;
    public static final int date_picker_day = 0x7f0b01df;
    public static final int date_picker_header = 0x7f0b01e0;
    public static final int date_picker_month = 0x7f0b01e1;
    public static final int date_picker_month_and_day = 0x7f0b01e2;
    public static final int date_picker_year = 0x7f0b01e3;
    public static final int day_picker_selected_date_layout = 0x7f0b01f5;
    public static final int decor_content_parent = 0x7f0b01f9;
    /**
     * decorated_view and device_scanned_icon are also blank finals, given 0x7f0b01fa and
     * 0x7f0b022a in the static block. Reading either from another class first initializes ViewIds,
     * which runs the whole static block, so that reader never sees the default 0. Reading a
     * literal field such as default_activity_button does not initialize the class, because its
     * number is already copied into the reader.
     */
    public static final int decorated_view;
    public static final int default_activity_button = 0x7f0b01ff;
    public static final int demo_account_textview = 0x7f0b0206;
    public static final int demo_publicsites_wrapper = 0x7f0b0207;
    public static final int design_bottom_sheet = 0x7f0b0208;
    public static final int design_menu_item_action_area = 0x7f0b0209;
    public static final int design_menu_item_action_area_stub = 0x7f0b020a;
    public static final int design_menu_item_text = 0x7f0b020b;
    public static final int design_navigation_view = 0x7f0b020c;
    public static final int details_wrapper = 0x7f0b021f;
    public static final int device_scanned_icon;
    public static final int dialog_action_container = 0x7f0b022d;
    public static final int dialog_body_container = 0x7f0b022f;
    public static final int dialog_button = 0x7f0b0230;
    public static final int dialog_edit_text = 0x7f0b0234;
    public static final int dialog_ha_custom_refresh_duration = 0x7f0b0235;
    public static final int dialog_ha_input = 0x7f0b0236;
    public static final int dialog_input = 0x7f0b0238;
    public static final int dialog_later = 0x7f0b0239;
    public static final int dialog_monitor_input = 0x7f0b023a;
    public static final int dialog_no = 0x7f0b023b;
    public static final int dialog_no_container = 0x7f0b023c;
    public static final int dialog_progress = 0x7f0b023e;
    public static final int dialog_sticker = 0x7f0b0241;
    /**
     * dialog_text (0x7f0b0242) and dialog_title (0x7f0b0245) are blank finals between the literal
     * fields dialog_sticker (0x7f0b0241) and dialog_yes (0x7f0b0246). Their place in this list has
     * no effect on their values, which come only from the static block.
     */
    public static final int dialog_text;
    public static final int dialog_title;
    public static final int dialog_yes = 0x7f0b0246;
    public static final int disableHome = 0x7f0b0249;
    public static final int done_background = 0x7f0b024f;
    public static final int edit_query = 0x7f0b0288;
    public static final int end = 0x7f0b0292;
    public static final int end_padder = 0x7f0b0294;
    public static final int energy_today_label = 0x7f0b02a2;
    public static final int energy_today_unit = 0x7f0b02a3;
    public static final int energy_today_value = 0x7f0b02a4;
    public static final int esv_serial_number = 0x7f0b02c3;
    public static final int esv_ssid = 0x7f0b02c4;
    /**
     * Several et_ fields have a til_ field with the same suffix much further down, for example
     * et_email at 0x7f0b02ca and til_email at 0x7f0b06f1. The paired numbers are unrelated, so
     * neither can be derived from the other.
     */
    public static final int et_apartment = 0x7f0b02c6;
    public static final int et_checksum_input = 0x7f0b02c8;
    public static final int et_confirm_password = 0x7f0b02c9;
    public static final int et_email = 0x7f0b02ca;
    public static final int et_first_name = 0x7f0b02cb;
    public static final int et_home_address = 0x7f0b02cc;
    public static final int et_input_1 = 0x7f0b02cd;
    public static final int et_last_name = 0x7f0b02ce;
    public static final int et_password = 0x7f0b02cf;
    public static final int et_phone = 0x7f0b02d0;
    public static final int et_serial = 0x7f0b02d1;
    public static final int et_serial_input = 0x7f0b02d2;
    public static final int et_serial_prefix_input = 0x7f0b02d3;
    public static final int expand_activities_button = 0x7f0b0343;
    public static final int expand_icon = 0x7f0b0344;
    public static final int expanded_menu = 0x7f0b0345;
    public static final int export_label = 0x7f0b034b;
    public static final int export_wrapper = 0x7f0b034c;
    public static final int fieldsWrapper = 0x7f0b0351;
    public static final int fill = 0x7f0b0353;
    public static final int filled = 0x7f0b0356;
    /**
     * first_button (0x7f0b0357) and second_button (0x7f0b05fb) are both blank finals. Unlike
     * button_1 and button_2, their values lie far apart.
     */
    public static final int first_button;
    public static final int first_layout = 0x7f0b035b;
    public static final int fitCenter = 0x7f0b0365;
    public static final int fitXY = 0x7f0b0366;
    public static final int fixed = 0x7f0b0367;
    public static final int floating_label_spinner_layout = 0x7f0b0368;
    public static final int forever = 0x7f0b036b;
    public static final int forgot_password = 0x7f0b036c;
    public static final int gateway_scanned_title;
    public static final int ghost_view = 0x7f0b0379;
    public static final int gone = 0x7f0b037b;
    public static final int graph_viewSwitcher = 0x7f0b037e;
    public static final int graphs_wrapper = 0x7f0b037f;
    public static final int group_divider = 0x7f0b0386;
    public static final int help_button;
    public static final int home = 0x7f0b0392;
    public static final int homeAsUp = 0x7f0b0393;
    public static final int hour_space = 0x7f0b0396;
    public static final int hours = 0x7f0b0397;
    public static final int hybrid = 0x7f0b03a0;
    public static final int icon = 0x7f0b03a2;
    public static final int icon_group = 0x7f0b03a3;
    public static final int icon_only = 0x7f0b03a6;
    public static final int ifRoom = 0x7f0b03a8;
    public static final int im_close = 0x7f0b03aa;
    public static final int im_eye_password = 0x7f0b03ae;
    public static final int im_gif_help = 0x7f0b03af;
    public static final int im_home_address = 0x7f0b03b0;
    public static final int im_logo = 0x7f0b03b1;
    public static final int im_move_to_scan = 0x7f0b03b2;
    public static final int im_serial = 0x7f0b03b3;
    public static final int im_serial_helper = 0x7f0b03b4;
    public static final int im_serial_preview = 0x7f0b03b5;
    public static final int im_splash = 0x7f0b03b6;
    public static final int image = 0x7f0b03b7;
    public static final int image_content_root = 0x7f0b03b8;
    public static final int image_root = 0x7f0b03bb;
    public static final int image_sticker;
    public static final int image_view = 0x7f0b03bd;
    public static final int import_label = 0x7f0b03be;
    public static final int import_wrapper = 0x7f0b03bf;
    public static final int info = 0x7f0b03c0;
    public static final int information1;
    public static final int installer_signup = 0x7f0b03c3;
    public static final int invisible = 0x7f0b03cc;
    public static final int italic = 0x7f0b03cd;
    public static final int item_touch_helper_previous_elevation = 0x7f0b03de;
    public static final int item_wrapper = 0x7f0b03e0;
    /**
     * iv_flashlight (blank final, 0x7f0b03e1) and menu_flashlight (literal, 0x7f0b04ac) share a
     * suffix but not a value. Only menu_flashlight is a compile-time constant, so only it can
     * serve as a switch case label.
     */
    public static final int iv_flashlight;
    public static final int label = 0x7f0b03e3;
    public static final int labeled = 0x7f0b03e4;
    public static final int largeLabel = 0x7f0b03e8;
    public static final int lbl_locale = 0x7f0b03f5;
    public static final int left = 0x7f0b0400;
    public static final int left_part = 0x7f0b0401;
    public static final int left_value_perc_text_view = 0x7f0b0402;
    public static final int light = 0x7f0b0404;
    /**
     * line1 and line3 hold 0x7f0b040c and 0x7f0b040d, consecutive values despite the suffixes 1
     * and 3. Adding 2 to line1 gives 0x7f0b040e, which no field here holds.
     */
    public static final int line1 = 0x7f0b040c;
    public static final int line3 = 0x7f0b040d;
    public static final int listMode = 0x7f0b0413;
    public static final int list_item = 0x7f0b0417;
    public static final int ll_input_wrapper = 0x7f0b041a;
    public static final int ll_root = 0x7f0b041c;
    public static final int ll_scan_with_text_wrapper = 0x7f0b041e;
    public static final int locale_list = 0x7f0b0480;
    public static final int locale_list_progress_bar = 0x7f0b0481;
    public static final int login_activator_title = 0x7f0b048e;
    public static final int login_error = 0x7f0b048f;
    public static final int login_loading = 0x7f0b0490;
    public static final int login_loading_wrapper = 0x7f0b0491;
    public static final int login_password = 0x7f0b0492;
    public static final int login_evnelio_logo = 0x7f0b0493;
    public static final int login_username = 0x7f0b0494;
    public static final int ltr = 0x7f0b0497;
    public static final int masked = 0x7f0b04a4;
    public static final int media_actions = 0x7f0b04a5;
    public static final int menu_flashlight = 0x7f0b04ac;
    public static final int message = 0x7f0b04b7;
    public static final int message_body = 0x7f0b04b8;
    public static final int message_title = 0x7f0b04b9;
    public static final int middle = 0x7f0b04bb;
    public static final int mini = 0x7f0b04bd;
    public static final int minutes = 0x7f0b04c0;
    public static final int minutes_space = 0x7f0b04c1;
    public static final int modal_content_root = 0x7f0b04c2;
    public static final int modal_root = 0x7f0b04c3;
    public static final int month_selection_cancel_button = 0x7f0b04c5;
    public static final int month_selection_ok_button = 0x7f0b04c6;
    public static final int month_text_view = 0x7f0b04c7;
    public static final int mtrl_child_content_container = 0x7f0b04c8;
    public static final int mtrl_internal_children_alpha_tag = 0x7f0b04c9;
    public static final int multiply = 0x7f0b04cc;
    public static final int mysolaredge_widget_error_message = 0x7f0b04cf;
    public static final int mysolaredge_widget_image = 0x7f0b04d0;
    public static final int mysolaredge_widget_refresh = 0x7f0b04d1;
    public static final int mysolaredge_widget_tile = 0x7f0b04d2;
    public static final int mysolaredge_widget_wrapper = 0x7f0b04d3;
    public static final int navigation_header_container = 0x7f0b04d7;
    public static final int never = 0x7f0b04da;
    public static final int none = 0x7f0b04ec;
    public static final int normal = 0x7f0b04ed;
    public static final int notification_background = 0x7f0b04ee;
    public static final int notification_main_column = 0x7f0b04ef;
    public static final int notification_main_column_container = 0x7f0b04f0;
    public static final int off = 0x7f0b04f3;
    public static final int ok = 0x7f0b04f4;
    public static final int ok_button = 0x7f0b04f5;
    public static final int on = 0x7f0b04f7;
    public static final int onAttachStateChangeListener = 0x7f0b04f8;
    public static final int onDateChanged = 0x7f0b04f9;
    public static final int outline = 0x7f0b0511;
    public static final int packed = 0x7f0b0513;
    public static final int pager_serial = 0x7f0b0515;
    public static final int paiv_part_number = 0x7f0b0517;
    public static final int parallax = 0x7f0b0518;
    public static final int parent = 0x7f0b0519;
    public static final int parentPanel = 0x7f0b051a;
    public static final int parent_matrix = 0x7f0b051b;
    /**
     * password_input and password_input_layout are blank finals set to the consecutive values
     * 0x7f0b051e and 0x7f0b051f. They are separate ids from et_password (0x7f0b02cf) and
     * til_password (0x7f0b06f5).
     */
    public static final int password_input;
    public static final int password_input_layout;
    public static final int pb_loading = 0x7f0b0522;
    public static final int percent = 0x7f0b0525;
    public static final int pin = 0x7f0b052d;
    /**
     * The 25 places_autocomplete fields take every value from 0x7f0b052e to 0x7f0b0546 in
     * declaration order. All of them are literals, so any of them can be a case label in a switch
     * over an id.
     */
    public static final int places_autocomplete_action_bar = 0x7f0b052e;
    public static final int places_autocomplete_back_button = 0x7f0b052f;
    public static final int places_autocomplete_clear_button = 0x7f0b0530;
    public static final int places_autocomplete_content = 0x7f0b0531;
    public static final int places_autocomplete_edit_text = 0x7f0b0532;
    public static final int places_autocomplete_error = 0x7f0b0533;
    public static final int places_autocomplete_error_message = 0x7f0b0534;
    public static final int places_autocomplete_error_progress = 0x7f0b0535;
    public static final int places_autocomplete_list = 0x7f0b0536;
    public static final int places_autocomplete_overlay_content = 0x7f0b0537;
    public static final int places_autocomplete_overlay_root = 0x7f0b0538;
    public static final int places_autocomplete_powered_by_google = 0x7f0b0539;
    public static final int places_autocomplete_powered_by_google_separator = 0x7f0b053a;
    public static final int places_autocomplete_prediction_primary_text = 0x7f0b053b;
    public static final int places_autocomplete_prediction_secondary_text = 0x7f0b053c;
    public static final int places_autocomplete_progress = 0x7f0b053d;
    public static final int places_autocomplete_sad_cloud = 0x7f0b053e;
    public static final int places_autocomplete_search_bar = 0x7f0b053f;
    public static final int places_autocomplete_search_bar_container = 0x7f0b0540;
    public static final int places_autocomplete_search_bar_separator = 0x7f0b0541;
    public static final int places_autocomplete_search_button = 0x7f0b0542;
    public static final int places_autocomplete_search_input = 0x7f0b0543;
    public static final int places_autocomplete_separator = 0x7f0b0544;
    public static final int places_autocomplete_try_again = 0x7f0b0545;
    public static final int places_autocomplete_try_again_progress = 0x7f0b0546;
    public static final int please_wait_text = 0x7f0b0548;
    public static final int power_unit = 0x7f0b054f;
    /**
     * pre_commissioning_bar, pre_commissioning_text1 and pre_commissioning_text2 are blank finals
     * with the consecutive values 0x7f0b0554 to 0x7f0b0556. Next comes primary_action_button at
     * 0x7f0b0557, itself a blank final, and then the literal primary_button at 0x7f0b0558.
     */
    public static final int pre_commissioning_bar;
    public static final int pre_commissioning_text1;
    public static final int pre_commissioning_text2;
    public static final int primary_action_button;
    public static final int primary_button = 0x7f0b0558;
    public static final int prod_export_value_prod = 0x7f0b0560;
    public static final int prod_label = 0x7f0b0561;
    public static final int prod_progress_bar = 0x7f0b0562;
    public static final int prod_self_consumption_value = 0x7f0b0563;
    public static final int prod_self_consumption_wrapper = 0x7f0b0564;
    public static final int prod_value = 0x7f0b0565;
    public static final int production_label = 0x7f0b0566;
    public static final int production_text_layout = 0x7f0b0567;
    public static final int production_underBar_layout = 0x7f0b0568;
    public static final int production_wrapper = 0x7f0b0569;
    public static final int progress_circular = 0x7f0b056c;
    public static final int progress_horizontal = 0x7f0b056d;
    public static final int radio = 0x7f0b0583;
    public static final int rate_app_title = 0x7f0b0589;
    public static final int right = 0x7f0b0598;
    public static final int right_icon = 0x7f0b0599;
    public static final int right_part = 0x7f0b059a;
    public static final int right_side = 0x7f0b059b;
    public static final int right_value_perc_text_view = 0x7f0b059c;
    public static final int round = 0x7f0b059d;
    public static final int rtl = 0x7f0b059e;
    public static final int satellite = 0x7f0b05a6;
    /**
     * save_button (blank final, 0x7f0b05a8) is distinct from toolbar_save_button (0x7f0b071d) and
     * toolbar_battery_save (0x7f0b0717). Each save control is told apart only by the exact field
     * used.
     */
    public static final int save_button;
    public static final int save_image_matrix = 0x7f0b05ad;
    public static final int save_non_transition_alpha = 0x7f0b05ae;
    public static final int save_scale_type = 0x7f0b05b0;
    /**
     * scan_another_button (0x7f0b05b1) and scan_wrapper (0x7f0b05b5) are blank finals. The literal
     * scan_serial_title sits between them at 0x7f0b05b4.
     */
    public static final int scan_another_button;
    public static final int scan_serial_title = 0x7f0b05b4;
    public static final int scan_wrapper;
    public static final int screen = 0x7f0b05d2;
    public static final int scrollIndicatorDown = 0x7f0b05d4;
    public static final int scrollIndicatorUp = 0x7f0b05d5;
    public static final int scrollView = 0x7f0b05d6;
    public static final int scrollable = 0x7f0b05d8;
    /**
     * The 19 sdl_ fields take the consecutive values 0x7f0b05d9 to 0x7f0b05eb. Each sdl_button_
     * field with a _stacked twin is followed by it at the next value, for example
     * sdl_button_negative at 0x7f0b05da and sdl_button_negative_stacked at 0x7f0b05db.
     * sdl_buttons_default and sdl_buttons_stacked do not follow that pattern: they are 0x7f0b05e1
     * and 0x7f0b05e3.
     */
    public static final int sdl_button_divider = 0x7f0b05d9;
    public static final int sdl_button_negative = 0x7f0b05da;
    public static final int sdl_button_negative_stacked = 0x7f0b05db;
    public static final int sdl_button_neutral = 0x7f0b05dc;
    public static final int sdl_button_neutral_stacked = 0x7f0b05dd;
    public static final int sdl_button_positive = 0x7f0b05de;
    public static final int sdl_button_positive_stacked = 0x7f0b05df;
    public static final int sdl_buttons_bottom_space = 0x7f0b05e0;
    public static final int sdl_buttons_default = 0x7f0b05e1;
    public static final int sdl_buttons_default_right = 0x7f0b05e2;
    public static final int sdl_buttons_stacked = 0x7f0b05e3;
    public static final int sdl_custom = 0x7f0b05e4;
    public static final int sdl_datepicker = 0x7f0b05e5;
    public static final int sdl_list = 0x7f0b05e6;
    public static final int sdl_message = 0x7f0b05e7;
    public static final int sdl_message_scrollview = 0x7f0b05e8;
    public static final int sdl_progress = 0x7f0b05e9;
    public static final int sdl_text = 0x7f0b05ea;
    public static final int sdl_title = 0x7f0b05eb;
    public static final int search_badge = 0x7f0b05ec;
    public static final int search_bar = 0x7f0b05ed;
    public static final int search_button = 0x7f0b05ee;
    public static final int search_close_btn = 0x7f0b05f0;
    public static final int search_edit_frame = 0x7f0b05f1;
    public static final int search_go_btn = 0x7f0b05f2;
    public static final int search_mag_icon = 0x7f0b05f4;
    public static final int search_plate = 0x7f0b05f5;
    public static final int search_results_frameid = 0x7f0b05f6;
    public static final int search_src_text = 0x7f0b05f7;
    public static final int search_voice_btn = 0x7f0b05f8;
    public static final int second_button;
    public static final int second_layout = 0x7f0b05ff;
    public static final int second_separator = 0x7f0b0602;
    /**
     * secondary_action_button (blank final, 0x7f0b0607) directly precedes the literal
     * secondary_button (0x7f0b0608). This mirrors the primary_action_button and primary_button
     * pair, and both differ from the upper-case PRIMARY_BUTTON_SECONDARY_BUTTON (0x7f0b0008).
     */
    public static final int secondary_action_button;
    public static final int secondary_button = 0x7f0b0608;
    public static final int seconds = 0x7f0b060a;
    public static final int seconds_space = 0x7f0b060b;
    public static final int select_dialog_listview = 0x7f0b060e;
    public static final int selected = 0x7f0b0619;
    public static final int self_consumption_cons_value = 0x7f0b0620;
    public static final int self_consumption_label = 0x7f0b0621;
    public static final int separator = 0x7f0b0622;
    public static final int separator_seconds = 0x7f0b0623;
    public static final int serial_wrapper = 0x7f0b0628;
    public static final int shortcut = 0x7f0b0634;
    public static final int showCustom = 0x7f0b0635;
    public static final int showHome = 0x7f0b0636;
    public static final int showTitle = 0x7f0b0637;
    public static final int sign_up_loading = 0x7f0b0639;
    public static final int sign_up_register_wrapper = 0x7f0b063a;
    public static final int sign_up_switcher = 0x7f0b063b;
    public static final int sign_up_text_view = 0x7f0b063c;
    public static final int sign_up_verification_btn_login = 0x7f0b063d;
    public static final int sign_up_verification_btn_sign_up = 0x7f0b063e;
    public static final int sign_up_verification_title = 0x7f0b063f;
    public static final int signup_scrollview = 0x7f0b0640;
    public static final int smallLabel = 0x7f0b066d;
    public static final int sn_text_view;
    public static final int snackbar_action = 0x7f0b0675;
    public static final int snackbar_text = 0x7f0b0676;
    public static final int spacer = 0x7f0b0685;
    public static final int spinner = 0x7f0b0686;
    public static final int split_action_bar = 0x7f0b0687;
    public static final int spread = 0x7f0b0688;
    public static final int spread_inside = 0x7f0b0689;
    public static final int square = 0x7f0b068a;
    public static final int src_atop = 0x7f0b068b;
    public static final int src_in = 0x7f0b068c;
    public static final int src_over = 0x7f0b068d;
    /**
     * ssid, ssid_input and ssid_input_layout are blank finals running from 0x7f0b068e to
     * 0x7f0b0690. ssid is a separate id from esv_ssid (0x7f0b02c4) and tv_ssid_title (0x7f0b0771).
     */
    public static final int ssid;
    public static final int ssid_input;
    public static final int ssid_input_layout;
    public static final int standard = 0x7f0b0692;
    public static final int start = 0x7f0b0693;
    public static final int status_bar_latest_event_content = 0x7f0b06a1;
    public static final int status_line = 0x7f0b06a3;
    public static final int status_wrapper = 0x7f0b06a4;
    /**
     * sticker_image (0x7f0b06a5) and image_sticker (0x7f0b03bc) are both blank finals whose names
     * use the same two words in reverse order. They hold different values, and dialog_sticker
     * (0x7f0b0241) is a third, separate id.
     */
    public static final int sticker_image;
    public static final int stretch = 0x7f0b06b2;
    public static final int submenuarrow = 0x7f0b06b5;
    public static final int submit_area = 0x7f0b06b6;
    public static final int tabMode = 0x7f0b06c6;
    public static final int tabs_serial_helper = 0x7f0b06c7;
    /**
     * The eight tag_ fields run from 0x7f0b06c8 to 0x7f0b06cf. They are plain ints like every
     * other field, so the type does not stop a caller from passing a tag_ value where another kind
     * of id is expected, or the reverse.
     */
    public static final int tag_accessibility_actions = 0x7f0b06c8;
    public static final int tag_accessibility_clickable_spans = 0x7f0b06c9;
    public static final int tag_accessibility_heading = 0x7f0b06ca;
    public static final int tag_accessibility_pane_title = 0x7f0b06cb;
    public static final int tag_screen_reader_focusable = 0x7f0b06cc;
    public static final int tag_transition_group = 0x7f0b06cd;
    public static final int tag_unhandled_key_event_manager = 0x7f0b06ce;
    public static final int tag_unhandled_key_listeners = 0x7f0b06cf;
    public static final int terrain = 0x7f0b06d0;
    /**
     * text, text1, text2 and text3 are blank finals holding 0x7f0b06d2 to 0x7f0b06d5, so here
     * text1 is text + 1 and text3 is text + 3. That holds only for these four, as line1 and line3
     * show. TEXT_TEXT (0x7f0b0011) and tv_text_1 (0x7f0b0778) are unrelated ids.
     */
    public static final int text;
    public static final int text1;
    public static final int text2;
    public static final int text3;
    public static final int textSpacerNoButtons = 0x7f0b06d6;
    public static final int textSpacerNoTitle = 0x7f0b06d7;
    public static final int textWatcher = 0x7f0b06db;
    public static final int text_input_password_toggle = 0x7f0b06dc;
    public static final int textinput_counter = 0x7f0b06de;
    public static final int textinput_error = 0x7f0b06df;
    public static final int textinput_helper_text = 0x7f0b06e0;
    public static final int til_apartment = 0x7f0b06ee;
    public static final int til_confirm_password = 0x7f0b06f0;
    public static final int til_email = 0x7f0b06f1;
    public static final int til_first_name = 0x7f0b06f2;
    public static final int til_home_address = 0x7f0b06f3;
    public static final int til_last_name = 0x7f0b06f4;
    public static final int til_password = 0x7f0b06f5;
    public static final int til_phone = 0x7f0b06f6;
    public static final int til_username = 0x7f0b06f9;
    public static final int time = 0x7f0b06fa;
    public static final int time_display = 0x7f0b06fb;
    public static final int time_display_background = 0x7f0b06fc;
    public static final int time_picker = 0x7f0b06ff;
    public static final int time_picker_dialog = 0x7f0b0700;
    public static final int time_picker_header = 0x7f0b0701;
    /**
     * title is a blank final (0x7f0b0703), so case ViewIds.title: does not compile. A case on the
     * literal title_template (0x7f0b0705) does. A switch over ids that must handle title has to
     * test it with an if instead.
     */
    public static final int title;
    public static final int titleDividerNoCustom = 0x7f0b0704;
    public static final int title_template = 0x7f0b0705;
    public static final int title_wrapper = 0x7f0b0707;
    /**
     * In the toolbar group, toolbar, toolbar_container, toolbar_image and toolbar_text are blank
     * finals, and the rest carry literals. The two kinds interleave by value: toolbar_container is
     * 0x7f0b071a, toolbar_image is 0x7f0b071b, then the literal toolbar_logo is 0x7f0b071c.
     */
    public static final int toolbar;
    public static final int toolbar_back_button = 0x7f0b0714;
    public static final int toolbar_battery = 0x7f0b0715;
    public static final int toolbar_battery_close = 0x7f0b0716;
    public static final int toolbar_battery_save = 0x7f0b0717;
    public static final int toolbar_battery_title = 0x7f0b0718;
    public static final int toolbar_container;
    public static final int toolbar_image;
    public static final int toolbar_logo = 0x7f0b071c;
    public static final int toolbar_save_button = 0x7f0b071d;
    public static final int toolbar_text;
    public static final int toolbar_title = 0x7f0b0720;
    public static final int toolbar_title_text_view = 0x7f0b0721;
    public static final int tooltip_text = 0x7f0b0725;
    public static final int top = 0x7f0b0726;
    public static final int topPanel = 0x7f0b0727;
    public static final int top_section = 0x7f0b0729;
    public static final int top_section_body = 0x7f0b072a;
    public static final int top_section_title = 0x7f0b072b;
    public static final int touch_outside = 0x7f0b0730;
    public static final int transition_current_scene = 0x7f0b0731;
    public static final int transition_layout_save = 0x7f0b0732;
    public static final int transition_position = 0x7f0b0733;
    public static final int transition_scene_layoutid_cache = 0x7f0b0734;
    public static final int transition_transform = 0x7f0b0735;
    /**
     * try_again_button (blank final, 0x7f0b073a) is a different id from
     * places_autocomplete_try_again (literal, 0x7f0b0545).
     */
    public static final int try_again_button;
    public static final int ttlm_container_id = 0x7f0b073b;
    /**
     * tvContent and tvDescription use camel case, while most fields after them use a tv_ prefix.
     * Java treats each spelling as its own identifier, so a name written in the other style would
     * not resolve to these fields.
     */
    public static final int tvContent = 0x7f0b073f;
    public static final int tvDescription = 0x7f0b0740;
    public static final int tv_accept_terms = 0x7f0b0742;
    public static final int tv_alert = 0x7f0b0743;
    public static final int tv_bottom_title = 0x7f0b0746;
    public static final int tv_checksum_separator = 0x7f0b0747;
    public static final int tv_email = 0x7f0b074a;
    public static final int tv_email_received = 0x7f0b074b;
    public static final int tv_email_sent = 0x7f0b074c;
    public static final int tv_enter_email = 0x7f0b074d;
    public static final int tv_error = 0x7f0b074e;
    public static final int tv_forget_password = 0x7f0b0752;
    public static final int tv_help_button = 0x7f0b0753;
    public static final int tv_inverter_supported = 0x7f0b0756;
    public static final int tv_last_10_digits = 0x7f0b0757;
    public static final int tv_last_scan_qr = 0x7f0b0758;
    public static final int tv_manually_description = 0x7f0b075a;
    public static final int tv_manually_title = 0x7f0b075b;
    public static final int tv_note = 0x7f0b075d;
    public static final int tv_part_number_title = 0x7f0b075e;
    public static final int tv_password_error = 0x7f0b075f;
    public static final int tv_prefix = 0x7f0b0762;
    public static final int tv_prefix_input_label = 0x7f0b0763;
    public static final int tv_preview_description = 0x7f0b0764;
    public static final int tv_preview_title = 0x7f0b0765;
    public static final int tv_scan_sub_title = 0x7f0b076a;
    public static final int tv_serial_headline = 0x7f0b076b;
    public static final int tv_serial_separator = 0x7f0b076c;
    public static final int tv_serial_title = 0x7f0b076d;
    public static final int tv_signup_title = 0x7f0b076e;
    public static final int tv_ssid_title = 0x7f0b0771;
    public static final int tv_ssid_wifi_password = 0x7f0b0772;
    public static final int tv_sub_email_label = 0x7f0b0773;
    public static final int tv_subtitle = 0x7f0b0775;
    public static final int tv_terms_conditions_error = 0x7f0b0777;
    public static final int tv_text_1 = 0x7f0b0778;
    public static final int tv_text_2 = 0x7f0b0779;
    public static final int tv_title = 0x7f0b077a;
    public static final int tv_title_check_email = 0x7f0b077b;
    public static final int tv_title_password_reset = 0x7f0b077c;
    public static final int tv_type_serial_manually = 0x7f0b077d;
    public static final int txt_all_right_reserved = 0x7f0b0781;
    public static final int txt_privacy_policy = 0x7f0b0782;
    public static final int txt_terms_and_conditions = 0x7f0b0784;
    /**
     * type_manually_button (0x7f0b0787) and type_serial_or (0x7f0b0788) are blank finals.
     * tv_type_serial_manually is a literal at 0x7f0b077d.
     */
    public static final int type_manually_button;
    public static final int type_serial_or;
    public static final int um_layout = 0x7f0b0789;
    public static final int um_widget_layout_container = 0x7f0b078a;
    public static final int um_widget_wrapper = 0x7f0b078b;
    public static final int un_widget_bottom_separator = 0x7f0b078c;
    public static final int un_widget_center_separator = 0x7f0b078d;
    public static final int unchecked = 0x7f0b078e;
    public static final int underline = 0x7f0b078f;
    public static final int uniform = 0x7f0b0790;
    public static final int unknown_part = 0x7f0b0791;
    public static final int unlabeled = 0x7f0b0792;
    public static final int up = 0x7f0b0795;
    public static final int useLogo = 0x7f0b0796;
    public static final int v_divider = 0x7f0b079a;
    public static final int view_offset_helper = 0x7f0b079e;
    public static final int view_only_bar = 0x7f0b079f;
    public static final int view_only_text = 0x7f0b07a0;
    public static final int view_only_text_view = 0x7f0b07a1;
    public static final int visible = 0x7f0b07a2;
    public static final int volthera_label = 0x7f0b07a3;
    public static final int volthera_label_wrapper = 0x7f0b07a4;
    public static final int vs_camera_manually = 0x7f0b07a5;
    public static final int vs_reset_or_check = 0x7f0b07a6;
    public static final int weather_icon = 0x7f0b07c8;
    public static final int weather_label = 0x7f0b07c9;
    public static final int weather_unit = 0x7f0b07d4;
    public static final int weather_value = 0x7f0b07d5;
    public static final int wide = 0x7f0b07dc;
    public static final int withText = 0x7f0b07e1;
    public static final int wrap = 0x7f0b07e2;
    public static final int wrap_content = 0x7f0b07e3;
    public static final int wrapper = 0x7f0b07e4;
    public static final int year_selection_cancel_button = 0x7f0b07e5;
    public static final int year_selection_item_list = 0x7f0b07e6;
    public static final int years_selection_recyclerview = 0x7f0b07e7;
    /**
     * The 13 zxing_ fields take the consecutive values 0x7f0b07ea to 0x7f0b07f6, and all are
     * literals.
     */
    public static final int zxing_back_button = 0x7f0b07ea;
    public static final int zxing_barcode_scanner = 0x7f0b07eb;
    public static final int zxing_barcode_surface = 0x7f0b07ec;
    public static final int zxing_camera_closed = 0x7f0b07ed;
    public static final int zxing_camera_error = 0x7f0b07ee;
    public static final int zxing_decode = 0x7f0b07ef;
    public static final int zxing_decode_failed = 0x7f0b07f0;
    public static final int zxing_decode_succeeded = 0x7f0b07f1;
    public static final int zxing_possible_result_points = 0x7f0b07f2;
    public static final int zxing_preview_failed = 0x7f0b07f3;
    public static final int zxing_prewiew_size_ready = 0x7f0b07f4;
    public static final int zxing_status_view = 0x7f0b07f5;
    /**
     * zxing_viewfinder_view holds the largest value in the class, 0x7f0b07f6, which is 2131429366
     * in decimal. That is below Integer.MAX_VALUE (2147483647), so every id here is a positive int
     * and compares as expected under signed arithmetic.
     */
    public static final int zxing_viewfinder_view = 0x7f0b07f6;

    static {
        // Runs once, when ViewIds is first initialized, and gives each of the 40 blank finals
        // declared above its value. The order of the assignments inside the block does not matter,
        // because no statement reads another field. Any code added to run earlier in this class's
        // initialization would see these fields as 0 if it read them through the class name, and a
        // read by simple name before the assignment is rejected by the compiler.
        action_button = 0x7f0b004a;
        continue_button = 0x7f0b01c1;
        decorated_view = 0x7f0b01fa;
        device_scanned_icon = 0x7f0b022a;
        dialog_text = 0x7f0b0242;
        dialog_title = 0x7f0b0245;
        first_button = 0x7f0b0357;
        gateway_scanned_title = 0x7f0b0377;
        help_button = 0x7f0b038f;
        image_sticker = 0x7f0b03bc;
        information1 = 0x7f0b03c1;
        iv_flashlight = 0x7f0b03e1;
        password_input = 0x7f0b051e;
        password_input_layout = 0x7f0b051f;
        pre_commissioning_bar = 0x7f0b0554;
        pre_commissioning_text1 = 0x7f0b0555;
        pre_commissioning_text2 = 0x7f0b0556;
        primary_action_button = 0x7f0b0557;
        save_button = 0x7f0b05a8;
        scan_another_button = 0x7f0b05b1;
        scan_wrapper = 0x7f0b05b5;
        second_button = 0x7f0b05fb;
        secondary_action_button = 0x7f0b0607;
        sn_text_view = 0x7f0b0674;
        ssid = 0x7f0b068e;
        ssid_input = 0x7f0b068f;
        ssid_input_layout = 0x7f0b0690;
        sticker_image = 0x7f0b06a5;
        text = 0x7f0b06d2;
        text1 = 0x7f0b06d3;
        text2 = 0x7f0b06d4;
        text3 = 0x7f0b06d5;
        title = 0x7f0b0703;
        toolbar = 0x7f0b0711;
        toolbar_container = 0x7f0b071a;
        toolbar_image = 0x7f0b071b;
        toolbar_text = 0x7f0b071f;
        try_again_button = 0x7f0b073a;
        type_manually_button = 0x7f0b0787;
        // type_serial_or, at 0x7f0b0788, is the last assignment and the largest value among the
        // blank finals. The literal fields go past it, up to 0x7f0b07f6.
        type_serial_or = 0x7f0b0788;
    }
}
