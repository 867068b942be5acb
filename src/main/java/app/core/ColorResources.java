/*
 * Holds a fixed table of named int constants whose values all share the upper sixteen bits 0x7f06
 * and differ only in the low sixteen bits. Nothing is computed at run time: there are no methods,
 * no mutable state and no required call order, so the only operation is reading a field by name.
 * Because every field is a static final int set from a literal, each is a compile-time constant
 * that javac copies into any class that reads it, and each can serve as a case label in a switch.
 * The declaration order follows the character-code order of the names, and the values rise
 * strictly in that same order, so no two fields share a value.
 */
package app.core;

/**
 * Declared final, so no subclass can add or hide constants, and since it declares no constructor
 * Java supplies a public no-argument one whose instances carry no data. If a value here changes,
 * any compiled class that read the old constant keeps the inlined old number until it is
 * recompiled itself, because constant variables are copied at compile time rather than looked up.
 */
public final class ColorResources {
    /**
     * Sorts first because uppercase letters have lower character codes than lowercase ones, and it
     * holds the smallest value, 0x7f060000, which is 2131099648 in decimal; every other field
     * equals this base plus its own low-sixteen-bit offset, for example accent at 0x7f06001a is
     * 2131099648 + 26 = 2131099674.
     */
    public static final int White = 0x7f060000;
    public static final int ab_background = 0x7f060001;
    public static final int abc_background_cache_hint_selector_material_dark = 0x7f060002;
    public static final int abc_background_cache_hint_selector_material_light = 0x7f060003;
    public static final int abc_btn_colored_borderless_text_material = 0x7f060004;
    public static final int abc_btn_colored_text_material = 0x7f060005;
    public static final int abc_color_highlight_material = 0x7f060006;
    public static final int abc_hint_foreground_material_dark = 0x7f060007;
    public static final int abc_hint_foreground_material_light = 0x7f060008;
    public static final int abc_input_method_navigation_guard = 0x7f060009;
    public static final int abc_primary_text_disable_only_material_dark = 0x7f06000a;
    public static final int abc_primary_text_disable_only_material_light = 0x7f06000b;
    public static final int abc_primary_text_material_dark = 0x7f06000c;
    public static final int abc_primary_text_material_light = 0x7f06000d;
    public static final int abc_search_url_text = 0x7f06000e;
    public static final int abc_search_url_text_normal = 0x7f06000f;
    public static final int abc_search_url_text_pressed = 0x7f060010;
    public static final int abc_search_url_text_selected = 0x7f060011;
    public static final int abc_secondary_text_material_dark = 0x7f060012;
    public static final int abc_secondary_text_material_light = 0x7f060013;
    public static final int abc_tint_btn_checkable = 0x7f060014;
    public static final int abc_tint_default = 0x7f060015;
    public static final int abc_tint_edittext = 0x7f060016;
    public static final int abc_tint_seek_thumb = 0x7f060017;
    public static final int abc_tint_spinner = 0x7f060018;
    public static final int abc_tint_switch_track = 0x7f060019;
    /**
     * Offsets are not the same as positions in the list: accent is the 27th field and its offset
     * 0x1a, 26, matches its zero-based position, but the next field, accent_material_dark, sits at
     * 0x1d, 29, because 0x1b and 0x1c belong to no field here. Code that needs a position must not
     * derive it from the value.
     */
    public static final int accent = 0x7f06001a;
    public static final int accent_material_dark = 0x7f06001d;
    public static final int accent_material_light = 0x7f06001e;
    public static final int action_red = 0x7f060021;
    public static final int actionbar_item_focused = 0x7f060022;
    public static final int actionbar_item_pressed = 0x7f060023;
    public static final int activator_blue = 0x7f060024;
    public static final int activator_dark_red = 0x7f060025;
    /**
     * After activator_dark_red at 0x25 the numbering jumps to 0x2e, leaving the eight offsets 0x26
     * through 0x2d held by no constant in this table.
     */
    public static final int app_background = 0x7f06002e;
    public static final int app_background2 = 0x7f06002f;
    public static final int axis = 0x7f060030;
    public static final int axis_grid = 0x7f060031;
    public static final int axis_label = 0x7f060032;
    /**
     * The _dark variant of each pair comes before _light because 'd' precedes 'l', and the pair's
     * values are adjacent except where another name sorts between them, as with
     * background_floating_material_light at 0x35 followed by background_material_dark at 0x37.
     */
    public static final int background_floating_material_dark = 0x7f060034;
    public static final int background_floating_material_light = 0x7f060035;
    public static final int background_material_dark = 0x7f060037;
    public static final int background_material_light = 0x7f060038;
    public static final int background_tab_pressed = 0x7f060039;
    public static final int black = 0x7f06003d;
    public static final int black_white_label = 0x7f06003e;
    public static final int blue_background = 0x7f06003f;
    public static final int blue_lightest = 0x7f060042;
    public static final int bottom_buttons_separator = 0x7f060043;
    public static final int bottom_line_separator = 0x7f060044;
    public static final int bright_foreground_disabled_material_dark = 0x7f060045;
    public static final int bright_foreground_disabled_material_light = 0x7f060046;
    public static final int bright_foreground_inverse_material_dark = 0x7f060047;
    public static final int bright_foreground_inverse_material_light = 0x7f060048;
    public static final int bright_foreground_material_dark = 0x7f060049;
    public static final int bright_foreground_material_light = 0x7f06004a;
    public static final int browser_actions_bg_grey = 0x7f06004d;
    public static final int browser_actions_divider_color = 0x7f06004e;
    public static final int browser_actions_text_color = 0x7f06004f;
    public static final int browser_actions_title_color = 0x7f060050;
    public static final int button_material_dark = 0x7f060051;
    public static final int button_material_light = 0x7f060052;
    public static final int buttons_layout_background = 0x7f060053;
    public static final int card_view_line = 0x7f060055;
    public static final int cardview_dark_background = 0x7f060056;
    public static final int cardview_light_background = 0x7f060057;
    public static final int cardview_shadow_end_color = 0x7f060058;
    public static final int cardview_shadow_start_color = 0x7f060059;
    /**
     * Names in this group mix camel case and underscores, and ordering follows raw character
     * codes: chartConsumption_highlight2 (0x5f) follows chartConsumptionSelfConsumption (0x5e)
     * because 'S' is 0x53 and '_' is 0x5f. chartImportFill at 0x63 follows chartExportFill at
     * 0x61, so 0x62 is not used by any field here.
     */
    public static final int chartBatteryLabel = 0x7f06005a;
    public static final int chartConsumption = 0x7f06005b;
    public static final int chartConsumptionColor = 0x7f06005c;
    public static final int chartConsumptionFill = 0x7f06005d;
    public static final int chartConsumptionSelfConsumption = 0x7f06005e;
    public static final int chartConsumption_highlight2 = 0x7f06005f;
    public static final int chartExport = 0x7f060060;
    public static final int chartExportFill = 0x7f060061;
    public static final int chartImportFill = 0x7f060063;
    public static final int chartProduction = 0x7f060064;
    public static final int chartProductionColor = 0x7f060065;
    public static final int chartProductionFill = 0x7f060066;
    public static final int chartProductionSelfConsumption = 0x7f060067;
    public static final int chartProduction_highlight = 0x7f060068;
    public static final int chartSelfConsumption = 0x7f060069;
    public static final int chartSelfConsumptionFill = 0x7f06006a;
    public static final int chartSelfConsumption_highlight3 = 0x7f06006b;
    public static final int chartSolarProductionFill = 0x7f06006c;
    public static final int chartSystemProductionFill = 0x7f06006d;
    public static final int chartUnkownGray = 0x7f06006e;
    public static final int chartVolthera = 0x7f06006f;
    /**
     * The color-prefixed names start with an uppercase letter after "color", and they still sort
     * after chart... names because 'o' follows 'h' at the second character, which is why
     * colorAccent at 0x72 comes after chartVolthera at 0x6f.
     */
    public static final int colorAccent = 0x7f060072;
    public static final int colorCritical = 0x7f060073;
    public static final int colorListItemBackground = 0x7f060074;
    public static final int colorPrimary = 0x7f060075;
    public static final int colorPrimaryDark = 0x7f060076;
    public static final int colorSecondaryLight = 0x7f060077;
    /**
     * A name that is a prefix of another sorts before it, so the bare
     * common_google_signin_btn_text_dark at 0x78 precedes its _default, _disabled, _focused and
     * _pressed forms at 0x79 through 0x7c; the _light set repeats that shape at 0x7d through 0x81,
     * and the group closes with _tint at 0x82.
     */
    public static final int common_google_signin_btn_text_dark = 0x7f060078;
    public static final int common_google_signin_btn_text_dark_default = 0x7f060079;
    public static final int common_google_signin_btn_text_dark_disabled = 0x7f06007a;
    public static final int common_google_signin_btn_text_dark_focused = 0x7f06007b;
    public static final int common_google_signin_btn_text_dark_pressed = 0x7f06007c;
    public static final int common_google_signin_btn_text_light = 0x7f06007d;
    public static final int common_google_signin_btn_text_light_default = 0x7f06007e;
    public static final int common_google_signin_btn_text_light_disabled = 0x7f06007f;
    public static final int common_google_signin_btn_text_light_focused = 0x7f060080;
    public static final int common_google_signin_btn_text_light_pressed = 0x7f060081;
    public static final int common_google_signin_btn_tint = 0x7f060082;
    public static final int custom_environment_dialog_action = 0x7f060086;
    public static final int custom_environment_title_background = 0x7f060087;
    public static final int dark_black = 0x7f060088;
    public static final int dark_gray_text = 0x7f06008b;
    public static final int dark_text = 0x7f06008c;
    public static final int darker_label_text_gray = 0x7f06008d;
    public static final int default_gray = 0x7f060090;
    public static final int design_bottom_navigation_shadow_color = 0x7f060091;
    public static final int design_default_color_primary = 0x7f060092;
    public static final int design_default_color_primary_dark = 0x7f060093;
    public static final int design_error = 0x7f060094;
    public static final int design_fab_shadow_end_color = 0x7f060095;
    public static final int design_fab_shadow_mid_color = 0x7f060096;
    public static final int design_fab_shadow_start_color = 0x7f060097;
    public static final int design_fab_stroke_end_inner_color = 0x7f060098;
    public static final int design_fab_stroke_end_outer_color = 0x7f060099;
    public static final int design_fab_stroke_top_inner_color = 0x7f06009a;
    public static final int design_fab_stroke_top_outer_color = 0x7f06009b;
    public static final int design_snackbar_background_color = 0x7f06009c;
    public static final int design_tint_password_toggle = 0x7f06009d;
    public static final int dim_foreground_disabled_material_dark = 0x7f06009e;
    public static final int dim_foreground_disabled_material_light = 0x7f06009f;
    public static final int dim_foreground_material_dark = 0x7f0600a0;
    public static final int dim_foreground_material_light = 0x7f0600a1;
    public static final int divider_light_gray = 0x7f0600a2;
    public static final int divider_normal_gray = 0x7f0600a3;
    public static final int divider_xlight_gray = 0x7f0600a4;
    public static final int drawer_filter_label = 0x7f0600a5;
    public static final int drawer_filter_labels = 0x7f0600a6;
    public static final int drawer_item_background = 0x7f0600a7;
    public static final int drawer_item_checked = 0x7f0600a8;
    public static final int drawer_item_divider = 0x7f0600a9;
    public static final int drawer_item_focused = 0x7f0600aa;
    public static final int drawer_item_pressed = 0x7f0600ab;
    public static final int drawer_location_labels = 0x7f0600ac;
    public static final int edit_text_value = 0x7f0600ad;
    public static final int edittext_gray_label = 0x7f0600ae;
    /**
     * error at 0xb2 follows edittext_gray_label at 0xae, so 0xaf through 0xb1 are unused here; the
     * prefix rule puts the bare error name before error_color_material_dark and
     * error_color_material_light.
     */
    public static final int error = 0x7f0600b2;
    public static final int error_color_material_dark = 0x7f0600b3;
    public static final int error_color_material_light = 0x7f0600b4;
    /**
     * The gap before this field is the widest so far: the previous field ends at 0xb4 and this one
     * starts at 0xce, so the 25 offsets 0xb5 through 0xcd belong to no constant in this table.
     */
    public static final int ev_toolbar_background_gray = 0x7f0600ce;
    public static final int floral_white = 0x7f0600d1;
    public static final int footer_background = 0x7f0600d2;
    public static final int foreground_material_dark = 0x7f0600d3;
    public static final int foreground_material_light = 0x7f0600d4;
    public static final int graph_green = 0x7f0600db;
    public static final int gray = 0x7f0600dc;
    public static final int gray_background = 0x7f0600dd;
    public static final int gray_bottom_frame = 0x7f0600de;
    public static final int green = 0x7f0600df;
    public static final int highlight_red = 0x7f0600e4;
    public static final int highlight_red_50 = 0x7f0600e5;
    public static final int highlighted_text_material_dark = 0x7f0600e6;
    public static final int highlighted_text_material_light = 0x7f0600e7;
    public static final int hint_text_gray = 0x7f0600e9;
    public static final int icon_descriptive_text = 0x7f0600ea;
    public static final int input_hint_color = 0x7f0600eb;
    public static final int inverter_normal_state = 0x7f0600ec;
    public static final int inverter_sn_state = 0x7f0600ed;
    public static final int label_spinner_dark_gray = 0x7f0600ee;
    public static final int label_text_gray = 0x7f0600ef;
    public static final int light_black = 0x7f0600f0;
    public static final int light_blue = 0x7f0600f1;
    public static final int light_gray = 0x7f0600f2;
    public static final int lightest_blue = 0x7f0600f3;
    public static final int lightest_gray = 0x7f0600f4;
    public static final int list_divider = 0x7f0600f5;
    /**
     * Another gap of 25 unused offsets precedes this field, since list_divider ends at 0xf5 and
     * login_gray starts at 0x10f, leaving 0xf6 through 0x10e unassigned here.
     */
    public static final int login_gray = 0x7f06010f;
    public static final int map_background = 0x7f060110;
    public static final int map_background_high_contrast = 0x7f060111;
    public static final int map_tab_contents_label = 0x7f060115;
    public static final int map_tab_selected = 0x7f060116;
    public static final int map_tabs_background = 0x7f060117;
    public static final int marker_description_text = 0x7f060119;
    public static final int marker_fill = 0x7f06011a;
    public static final int marker_stroke = 0x7f06011b;
    public static final int material_blue_grey_800 = 0x7f06011c;
    public static final int material_blue_grey_900 = 0x7f06011d;
    public static final int material_blue_grey_950 = 0x7f06011e;
    public static final int material_deep_teal_200 = 0x7f06011f;
    public static final int material_deep_teal_500 = 0x7f060120;
    /**
     * The numeric suffixes sort as text, not as numbers, so material_grey_50 at 0x123 comes after
     * material_grey_300 at 0x122 and before material_grey_600 at 0x124; adding a new shade means
     * placing it by character order to keep the values rising.
     */
    public static final int material_grey_100 = 0x7f060121;
    public static final int material_grey_300 = 0x7f060122;
    public static final int material_grey_50 = 0x7f060123;
    public static final int material_grey_600 = 0x7f060124;
    public static final int material_grey_800 = 0x7f060125;
    public static final int material_grey_850 = 0x7f060126;
    public static final int material_grey_900 = 0x7f060127;
    /**
     * This run of mdtp names is packed with no gaps: the 41 fields from mdtp_accent_color at 0x128
     * to mdtp_white at 0x150 take exactly the 41 offsets between them, 0x150 - 0x128 + 1 = 41.
     */
    public static final int mdtp_accent_color = 0x7f060128;
    public static final int mdtp_accent_color_dark = 0x7f060129;
    public static final int mdtp_accent_color_focused = 0x7f06012a;
    public static final int mdtp_ampm_text_color = 0x7f06012b;
    public static final int mdtp_background_color = 0x7f06012c;
    public static final int mdtp_button_color = 0x7f06012d;
    public static final int mdtp_button_selected = 0x7f06012e;
    public static final int mdtp_calendar_header = 0x7f06012f;
    public static final int mdtp_calendar_selected_date_text = 0x7f060130;
    public static final int mdtp_circle_background = 0x7f060131;
    public static final int mdtp_circle_background_dark_theme = 0x7f060132;
    public static final int mdtp_circle_color = 0x7f060133;
    public static final int mdtp_dark_gray = 0x7f060134;
    public static final int mdtp_date_picker_month_day = 0x7f060135;
    public static final int mdtp_date_picker_month_day_dark_theme = 0x7f060136;
    public static final int mdtp_date_picker_selector = 0x7f060137;
    public static final int mdtp_date_picker_text_disabled = 0x7f060138;
    public static final int mdtp_date_picker_text_disabled_dark_theme = 0x7f060139;
    public static final int mdtp_date_picker_text_highlighted = 0x7f06013a;
    public static final int mdtp_date_picker_text_highlighted_dark_theme = 0x7f06013b;
    public static final int mdtp_date_picker_text_normal = 0x7f06013c;
    public static final int mdtp_date_picker_text_normal_dark_theme = 0x7f06013d;
    public static final int mdtp_date_picker_view_animator = 0x7f06013e;
    public static final int mdtp_date_picker_view_animator_dark_theme = 0x7f06013f;
    public static final int mdtp_date_picker_year_selector = 0x7f060140;
    public static final int mdtp_done_disabled_dark = 0x7f060141;
    public static final int mdtp_done_text_color = 0x7f060142;
    public static final int mdtp_done_text_color_dark = 0x7f060143;
    public static final int mdtp_done_text_color_dark_disabled = 0x7f060144;
    public static final int mdtp_done_text_color_dark_normal = 0x7f060145;
    public static final int mdtp_done_text_color_disabled = 0x7f060146;
    public static final int mdtp_done_text_color_normal = 0x7f060147;
    public static final int mdtp_light_gray = 0x7f060148;
    public static final int mdtp_line_background = 0x7f060149;
    public static final int mdtp_line_dark = 0x7f06014a;
    public static final int mdtp_neutral_pressed = 0x7f06014b;
    public static final int mdtp_numbers_text_color = 0x7f06014c;
    public static final int mdtp_red = 0x7f06014d;
    public static final int mdtp_red_focused = 0x7f06014e;
    public static final int mdtp_transparent_black = 0x7f06014f;
    public static final int mdtp_white = 0x7f060150;
    /**
     * The module names come in normal_state and sn_state pairs, and the normal_state member of
     * each pair always has the lower value because 'n' precedes 's'.
     */
    public static final int module_background_normal_state = 0x7f060151;
    public static final int module_background_sn_state = 0x7f060152;
    public static final int module_border_normal_state = 0x7f060153;
    public static final int module_border_sn_state = 0x7f060154;
    /**
     * The mtrl run is also packed: its 26 fields occupy 0x155 through 0x16e with none skipped,
     * since 0x16e - 0x155 + 1 = 26.
     */
    public static final int mtrl_bottom_nav_colored_item_tint = 0x7f060155;
    public static final int mtrl_bottom_nav_item_tint = 0x7f060156;
    public static final int mtrl_btn_bg_color_disabled = 0x7f060157;
    public static final int mtrl_btn_bg_color_selector = 0x7f060158;
    public static final int mtrl_btn_ripple_color = 0x7f060159;
    public static final int mtrl_btn_stroke_color_selector = 0x7f06015a;
    public static final int mtrl_btn_text_btn_ripple_color = 0x7f06015b;
    public static final int mtrl_btn_text_color_disabled = 0x7f06015c;
    public static final int mtrl_btn_text_color_selector = 0x7f06015d;
    public static final int mtrl_btn_transparent_bg_color = 0x7f06015e;
    public static final int mtrl_chip_background_color = 0x7f06015f;
    public static final int mtrl_chip_close_icon_tint = 0x7f060160;
    public static final int mtrl_chip_ripple_color = 0x7f060161;
    public static final int mtrl_chip_text_color = 0x7f060162;
    public static final int mtrl_fab_ripple_color = 0x7f060163;
    public static final int mtrl_scrim_color = 0x7f060164;
    public static final int mtrl_tabs_colored_ripple_color = 0x7f060165;
    public static final int mtrl_tabs_icon_color_selector = 0x7f060166;
    public static final int mtrl_tabs_icon_color_selector_colored = 0x7f060167;
    public static final int mtrl_tabs_legacy_text_color_selector = 0x7f060168;
    public static final int mtrl_tabs_ripple_color = 0x7f060169;
    public static final int mtrl_text_btn_text_color_selector = 0x7f06016a;
    public static final int mtrl_textinput_default_box_stroke_color = 0x7f06016b;
    public static final int mtrl_textinput_disabled_color = 0x7f06016c;
    public static final int mtrl_textinput_filled_box_default_background_color = 0x7f06016d;
    public static final int mtrl_textinput_hovered_box_stroke_color = 0x7f06016e;
    public static final int notification_action_color_filter = 0x7f06016f;
    public static final int notification_icon_bg_color = 0x7f060170;
    public static final int notification_material_background_media_default_color = 0x7f060171;
    /**
     * places_autocomplete_error_button starts at 0x174 while the previous field ends at 0x171, so
     * 0x172 and 0x173 are held by no constant here.
     */
    public static final int places_autocomplete_error_button = 0x7f060174;
    public static final int places_autocomplete_error_message = 0x7f060175;
    public static final int places_autocomplete_fullscreen_background = 0x7f060176;
    public static final int places_autocomplete_list_background = 0x7f060177;
    public static final int places_autocomplete_prediction_primary_text = 0x7f060178;
    public static final int places_autocomplete_prediction_primary_text_highlight = 0x7f060179;
    public static final int places_autocomplete_prediction_secondary_text = 0x7f06017a;
    public static final int places_autocomplete_progress_tint = 0x7f06017b;
    public static final int places_autocomplete_search_hint = 0x7f06017c;
    public static final int places_autocomplete_search_text = 0x7f06017d;
    public static final int places_autocomplete_separator = 0x7f06017e;
    public static final int places_text_black_alpha_26 = 0x7f06017f;
    public static final int places_text_black_alpha_87 = 0x7f060180;
    public static final int places_text_white_alpha_26 = 0x7f060181;
    public static final int places_text_white_alpha_87 = 0x7f060182;
    public static final int places_ui_default_primary = 0x7f060183;
    public static final int places_ui_default_primary_dark = 0x7f060184;
    public static final int places_ui_default_text = 0x7f060185;
    public static final int primary = 0x7f060186;
    public static final int primary_blue = 0x7f060187;
    public static final int primary_blue_light = 0x7f060188;
    public static final int primary_dark_material_dark = 0x7f060189;
    public static final int primary_dark_material_light = 0x7f06018a;
    public static final int primary_material_dark = 0x7f06018b;
    public static final int primary_material_light = 0x7f06018c;
    public static final int primary_text_default_material_dark = 0x7f06018d;
    public static final int primary_text_default_material_light = 0x7f06018e;
    public static final int primary_text_disabled_material_dark = 0x7f06018f;
    public static final int primary_text_disabled_material_light = 0x7f060190;
    public static final int priority_blue = 0x7f060191;
    public static final int progress_bar_background = 0x7f060194;
    /**
     * Each quantum colour family follows the same text order: 100, 200, 300, 400, then 50, then
     * 500 through 900, then the A100 to A700 forms, because "50" sorts after "400" and before
     * "500" as a string. Families without a bare name, such as amber, have 14 fields, and families
     * with one, such as cyan, have 15.
     */
    public static final int quantum_amber100 = 0x7f060195;
    public static final int quantum_amber200 = 0x7f060196;
    public static final int quantum_amber300 = 0x7f060197;
    public static final int quantum_amber400 = 0x7f060198;
    public static final int quantum_amber50 = 0x7f060199;
    public static final int quantum_amber500 = 0x7f06019a;
    public static final int quantum_amber600 = 0x7f06019b;
    public static final int quantum_amber700 = 0x7f06019c;
    public static final int quantum_amber800 = 0x7f06019d;
    public static final int quantum_amber900 = 0x7f06019e;
    public static final int quantum_amberA100 = 0x7f06019f;
    public static final int quantum_amberA200 = 0x7f0601a0;
    public static final int quantum_amberA400 = 0x7f0601a1;
    public static final int quantum_amberA700 = 0x7f0601a2;
    /**
     * The black_ names sort between amber and bluegrey because "bla" precedes "blu", and black_100
     * at 0x1a3 sorts before black_divider at 0x1a4 because digits precede letters.
     */
    public static final int quantum_black_100 = 0x7f0601a3;
    public static final int quantum_black_divider = 0x7f0601a4;
    public static final int quantum_black_hint_text = 0x7f0601a5;
    public static final int quantum_black_secondary_text = 0x7f0601a6;
    public static final int quantum_black_text = 0x7f0601a7;
    public static final int quantum_bluegrey100 = 0x7f0601a8;
    public static final int quantum_bluegrey200 = 0x7f0601a9;
    public static final int quantum_bluegrey300 = 0x7f0601aa;
    public static final int quantum_bluegrey400 = 0x7f0601ab;
    public static final int quantum_bluegrey50 = 0x7f0601ac;
    public static final int quantum_bluegrey500 = 0x7f0601ad;
    public static final int quantum_bluegrey600 = 0x7f0601ae;
    public static final int quantum_bluegrey700 = 0x7f0601af;
    public static final int quantum_bluegrey800 = 0x7f0601b0;
    public static final int quantum_bluegrey900 = 0x7f0601b1;
    public static final int quantum_bluegrey950 = 0x7f0601b2;
    public static final int quantum_brown = 0x7f0601b3;
    public static final int quantum_brown100 = 0x7f0601b4;
    public static final int quantum_brown200 = 0x7f0601b5;
    public static final int quantum_brown300 = 0x7f0601b6;
    public static final int quantum_brown400 = 0x7f0601b7;
    public static final int quantum_brown50 = 0x7f0601b8;
    public static final int quantum_brown500 = 0x7f0601b9;
    public static final int quantum_brown600 = 0x7f0601ba;
    public static final int quantum_brown700 = 0x7f0601bb;
    public static final int quantum_brown800 = 0x7f0601bc;
    public static final int quantum_brown900 = 0x7f0601bd;
    public static final int quantum_cyan = 0x7f0601be;
    public static final int quantum_cyan100 = 0x7f0601bf;
    public static final int quantum_cyan200 = 0x7f0601c0;
    public static final int quantum_cyan300 = 0x7f0601c1;
    public static final int quantum_cyan400 = 0x7f0601c2;
    public static final int quantum_cyan50 = 0x7f0601c3;
    public static final int quantum_cyan500 = 0x7f0601c4;
    public static final int quantum_cyan600 = 0x7f0601c5;
    public static final int quantum_cyan700 = 0x7f0601c6;
    public static final int quantum_cyan800 = 0x7f0601c7;
    public static final int quantum_cyan900 = 0x7f0601c8;
    public static final int quantum_cyanA100 = 0x7f0601c9;
    public static final int quantum_cyanA200 = 0x7f0601ca;
    public static final int quantum_cyanA400 = 0x7f0601cb;
    public static final int quantum_cyanA700 = 0x7f0601cc;
    public static final int quantum_deeporange = 0x7f0601cd;
    public static final int quantum_deeporange100 = 0x7f0601ce;
    public static final int quantum_deeporange200 = 0x7f0601cf;
    public static final int quantum_deeporange300 = 0x7f0601d0;
    public static final int quantum_deeporange400 = 0x7f0601d1;
    public static final int quantum_deeporange50 = 0x7f0601d2;
    public static final int quantum_deeporange500 = 0x7f0601d3;
    public static final int quantum_deeporange600 = 0x7f0601d4;
    public static final int quantum_deeporange700 = 0x7f0601d5;
    public static final int quantum_deeporange800 = 0x7f0601d6;
    public static final int quantum_deeporange900 = 0x7f0601d7;
    public static final int quantum_deeporangeA100 = 0x7f0601d8;
    public static final int quantum_deeporangeA200 = 0x7f0601d9;
    public static final int quantum_deeporangeA400 = 0x7f0601da;
    public static final int quantum_deeporangeA700 = 0x7f0601db;
    public static final int quantum_deeppurple = 0x7f0601dc;
    public static final int quantum_deeppurple100 = 0x7f0601dd;
    public static final int quantum_deeppurple200 = 0x7f0601de;
    public static final int quantum_deeppurple300 = 0x7f0601df;
    public static final int quantum_deeppurple400 = 0x7f0601e0;
    public static final int quantum_deeppurple50 = 0x7f0601e1;
    public static final int quantum_deeppurple500 = 0x7f0601e2;
    public static final int quantum_deeppurple600 = 0x7f0601e3;
    public static final int quantum_deeppurple700 = 0x7f0601e4;
    public static final int quantum_deeppurple800 = 0x7f0601e5;
    public static final int quantum_deeppurple900 = 0x7f0601e6;
    public static final int quantum_deeppurpleA100 = 0x7f0601e7;
    public static final int quantum_deeppurpleA200 = 0x7f0601e8;
    public static final int quantum_deeppurpleA400 = 0x7f0601e9;
    public static final int quantum_deeppurpleA700 = 0x7f0601ea;
    public static final int quantum_error_dark = 0x7f0601eb;
    public static final int quantum_error_light = 0x7f0601ec;
    /**
     * This family has a bare name plus 14 suffixed forms, so its 15 fields take the consecutive
     * offsets 0x1ed through 0x1fb.
     */
    public static final int quantum_googblue = 0x7f0601ed;
    public static final int quantum_googblue100 = 0x7f0601ee;
    public static final int quantum_googblue200 = 0x7f0601ef;
    public static final int quantum_googblue300 = 0x7f0601f0;
    public static final int quantum_googblue400 = 0x7f0601f1;
    public static final int quantum_googblue50 = 0x7f0601f2;
    public static final int quantum_googblue500 = 0x7f0601f3;
    public static final int quantum_googblue600 = 0x7f0601f4;
    public static final int quantum_googblue700 = 0x7f0601f5;
    public static final int quantum_googblue800 = 0x7f0601f6;
    public static final int quantum_googblue900 = 0x7f0601f7;
    public static final int quantum_googblueA100 = 0x7f0601f8;
    public static final int quantum_googblueA200 = 0x7f0601f9;
    public static final int quantum_googblueA400 = 0x7f0601fa;
    public static final int quantum_googblueA700 = 0x7f0601fb;
    public static final int quantum_googgreen = 0x7f0601fc;
    public static final int quantum_googgreen100 = 0x7f0601fd;
    public static final int quantum_googgreen200 = 0x7f0601fe;
    public static final int quantum_googgreen300 = 0x7f0601ff;
    public static final int quantum_googgreen400 = 0x7f060200;
    public static final int quantum_googgreen50 = 0x7f060201;
    public static final int quantum_googgreen500 = 0x7f060202;
    public static final int quantum_googgreen600 = 0x7f060203;
    public static final int quantum_googgreen700 = 0x7f060204;
    public static final int quantum_googgreen800 = 0x7f060205;
    public static final int quantum_googgreen900 = 0x7f060206;
    public static final int quantum_googgreenA100 = 0x7f060207;
    public static final int quantum_googgreenA200 = 0x7f060208;
    public static final int quantum_googgreenA400 = 0x7f060209;
    public static final int quantum_googgreenA700 = 0x7f06020a;
    public static final int quantum_googred = 0x7f06020b;
    public static final int quantum_googred100 = 0x7f06020c;
    public static final int quantum_googred200 = 0x7f06020d;
    public static final int quantum_googred300 = 0x7f06020e;
    public static final int quantum_googred400 = 0x7f06020f;
    public static final int quantum_googred50 = 0x7f060210;
    public static final int quantum_googred500 = 0x7f060211;
    public static final int quantum_googred600 = 0x7f060212;
    public static final int quantum_googred700 = 0x7f060213;
    public static final int quantum_googred800 = 0x7f060214;
    public static final int quantum_googred900 = 0x7f060215;
    public static final int quantum_googredA100 = 0x7f060216;
    public static final int quantum_googredA200 = 0x7f060217;
    public static final int quantum_googredA400 = 0x7f060218;
    public static final int quantum_googredA700 = 0x7f060219;
    public static final int quantum_googyellow = 0x7f06021a;
    public static final int quantum_googyellow100 = 0x7f06021b;
    public static final int quantum_googyellow200 = 0x7f06021c;
    public static final int quantum_googyellow300 = 0x7f06021d;
    public static final int quantum_googyellow400 = 0x7f06021e;
    public static final int quantum_googyellow50 = 0x7f06021f;
    public static final int quantum_googyellow500 = 0x7f060220;
    public static final int quantum_googyellow600 = 0x7f060221;
    public static final int quantum_googyellow700 = 0x7f060222;
    public static final int quantum_googyellow800 = 0x7f060223;
    public static final int quantum_googyellow900 = 0x7f060224;
    public static final int quantum_googyellowA100 = 0x7f060225;
    public static final int quantum_googyellowA200 = 0x7f060226;
    public static final int quantum_googyellowA400 = 0x7f060227;
    public static final int quantum_googyellowA700 = 0x7f060228;
    public static final int quantum_grey = 0x7f060229;
    public static final int quantum_grey100 = 0x7f06022a;
    public static final int quantum_grey200 = 0x7f06022b;
    public static final int quantum_grey300 = 0x7f06022c;
    public static final int quantum_grey400 = 0x7f06022d;
    public static final int quantum_grey50 = 0x7f06022e;
    public static final int quantum_grey500 = 0x7f06022f;
    public static final int quantum_grey600 = 0x7f060230;
    public static final int quantum_grey700 = 0x7f060231;
    public static final int quantum_grey800 = 0x7f060232;
    public static final int quantum_grey900 = 0x7f060233;
    /**
     * quantum_greyblack1000 follows quantum_grey900 because after the shared "quantum_grey" the
     * digit '9' (0x39) sorts before 'b' (0x62).
     */
    public static final int quantum_greyblack1000 = 0x7f060234;
    public static final int quantum_greywhite1000 = 0x7f060235;
    public static final int quantum_indigo = 0x7f060236;
    public static final int quantum_indigo100 = 0x7f060237;
    public static final int quantum_indigo200 = 0x7f060238;
    public static final int quantum_indigo300 = 0x7f060239;
    public static final int quantum_indigo400 = 0x7f06023a;
    public static final int quantum_indigo50 = 0x7f06023b;
    public static final int quantum_indigo500 = 0x7f06023c;
    public static final int quantum_indigo600 = 0x7f06023d;
    public static final int quantum_indigo700 = 0x7f06023e;
    public static final int quantum_indigo800 = 0x7f06023f;
    public static final int quantum_indigo900 = 0x7f060240;
    public static final int quantum_indigoA100 = 0x7f060241;
    public static final int quantum_indigoA200 = 0x7f060242;
    public static final int quantum_indigoA400 = 0x7f060243;
    public static final int quantum_indigoA700 = 0x7f060244;
    public static final int quantum_lightblue = 0x7f060245;
    public static final int quantum_lightblue100 = 0x7f060246;
    public static final int quantum_lightblue200 = 0x7f060247;
    public static final int quantum_lightblue300 = 0x7f060248;
    public static final int quantum_lightblue400 = 0x7f060249;
    public static final int quantum_lightblue50 = 0x7f06024a;
    public static final int quantum_lightblue500 = 0x7f06024b;
    public static final int quantum_lightblue600 = 0x7f06024c;
    public static final int quantum_lightblue700 = 0x7f06024d;
    public static final int quantum_lightblue800 = 0x7f06024e;
    public static final int quantum_lightblue900 = 0x7f06024f;
    public static final int quantum_lightblueA100 = 0x7f060250;
    public static final int quantum_lightblueA200 = 0x7f060251;
    public static final int quantum_lightblueA400 = 0x7f060252;
    public static final int quantum_lightblueA700 = 0x7f060253;
    public static final int quantum_lightgreen = 0x7f060254;
    public static final int quantum_lightgreen100 = 0x7f060255;
    public static final int quantum_lightgreen200 = 0x7f060256;
    public static final int quantum_lightgreen300 = 0x7f060257;
    public static final int quantum_lightgreen400 = 0x7f060258;
    public static final int quantum_lightgreen50 = 0x7f060259;
    public static final int quantum_lightgreen500 = 0x7f06025a;
    public static final int quantum_lightgreen600 = 0x7f06025b;
    public static final int quantum_lightgreen700 = 0x7f06025c;
    public static final int quantum_lightgreen800 = 0x7f06025d;
    public static final int quantum_lightgreen900 = 0x7f06025e;
    public static final int quantum_lightgreenA100 = 0x7f06025f;
    public static final int quantum_lightgreenA200 = 0x7f060260;
    public static final int quantum_lightgreenA400 = 0x7f060261;
    public static final int quantum_lightgreenA700 = 0x7f060262;
    public static final int quantum_lime = 0x7f060263;
    public static final int quantum_lime100 = 0x7f060264;
    public static final int quantum_lime200 = 0x7f060265;
    public static final int quantum_lime300 = 0x7f060266;
    public static final int quantum_lime400 = 0x7f060267;
    public static final int quantum_lime50 = 0x7f060268;
    public static final int quantum_lime500 = 0x7f060269;
    public static final int quantum_lime600 = 0x7f06026a;
    public static final int quantum_lime700 = 0x7f06026b;
    public static final int quantum_lime800 = 0x7f06026c;
    public static final int quantum_lime900 = 0x7f06026d;
    public static final int quantum_limeA100 = 0x7f06026e;
    public static final int quantum_limeA200 = 0x7f06026f;
    public static final int quantum_limeA400 = 0x7f060270;
    public static final int quantum_limeA700 = 0x7f060271;
    public static final int quantum_orange = 0x7f060272;
    public static final int quantum_orange100 = 0x7f060273;
    public static final int quantum_orange200 = 0x7f060274;
    public static final int quantum_orange300 = 0x7f060275;
    public static final int quantum_orange400 = 0x7f060276;
    public static final int quantum_orange50 = 0x7f060277;
    public static final int quantum_orange500 = 0x7f060278;
    public static final int quantum_orange600 = 0x7f060279;
    public static final int quantum_orange700 = 0x7f06027a;
    public static final int quantum_orange800 = 0x7f06027b;
    public static final int quantum_orange900 = 0x7f06027c;
    public static final int quantum_orangeA100 = 0x7f06027d;
    public static final int quantum_orangeA200 = 0x7f06027e;
    public static final int quantum_orangeA400 = 0x7f06027f;
    public static final int quantum_orangeA700 = 0x7f060280;
    public static final int quantum_pink = 0x7f060281;
    public static final int quantum_pink100 = 0x7f060282;
    public static final int quantum_pink200 = 0x7f060283;
    public static final int quantum_pink300 = 0x7f060284;
    public static final int quantum_pink400 = 0x7f060285;
    public static final int quantum_pink50 = 0x7f060286;
    public static final int quantum_pink500 = 0x7f060287;
    public static final int quantum_pink600 = 0x7f060288;
    public static final int quantum_pink700 = 0x7f060289;
    public static final int quantum_pink800 = 0x7f06028a;
    public static final int quantum_pink900 = 0x7f06028b;
    public static final int quantum_pinkA100 = 0x7f06028c;
    public static final int quantum_pinkA200 = 0x7f06028d;
    public static final int quantum_pinkA400 = 0x7f06028e;
    public static final int quantum_pinkA700 = 0x7f06028f;
    public static final int quantum_purple = 0x7f060290;
    public static final int quantum_purple100 = 0x7f060291;
    public static final int quantum_purple200 = 0x7f060292;
    public static final int quantum_purple300 = 0x7f060293;
    public static final int quantum_purple400 = 0x7f060294;
    public static final int quantum_purple50 = 0x7f060295;
    public static final int quantum_purple500 = 0x7f060296;
    public static final int quantum_purple600 = 0x7f060297;
    public static final int quantum_purple700 = 0x7f060298;
    public static final int quantum_purple800 = 0x7f060299;
    public static final int quantum_purple900 = 0x7f06029a;
    public static final int quantum_purpleA100 = 0x7f06029b;
    public static final int quantum_purpleA200 = 0x7f06029c;
    public static final int quantum_purpleA400 = 0x7f06029d;
    public static final int quantum_purpleA700 = 0x7f06029e;
    public static final int quantum_teal = 0x7f06029f;
    public static final int quantum_teal100 = 0x7f0602a0;
    public static final int quantum_teal200 = 0x7f0602a1;
    public static final int quantum_teal300 = 0x7f0602a2;
    public static final int quantum_teal400 = 0x7f0602a3;
    public static final int quantum_teal50 = 0x7f0602a4;
    public static final int quantum_teal500 = 0x7f0602a5;
    public static final int quantum_teal600 = 0x7f0602a6;
    public static final int quantum_teal700 = 0x7f0602a7;
    public static final int quantum_teal800 = 0x7f0602a8;
    public static final int quantum_teal900 = 0x7f0602a9;
    public static final int quantum_tealA100 = 0x7f0602aa;
    public static final int quantum_tealA200 = 0x7f0602ab;
    public static final int quantum_tealA400 = 0x7f0602ac;
    public static final int quantum_tealA700 = 0x7f0602ad;
    /**
     * The vanilla families have no bare name, so each of the three has 14 fields and they run back
     * to back from 0x2ae to 0x2d7 with no gaps.
     */
    public static final int quantum_vanillablue100 = 0x7f0602ae;
    public static final int quantum_vanillablue200 = 0x7f0602af;
    public static final int quantum_vanillablue300 = 0x7f0602b0;
    public static final int quantum_vanillablue400 = 0x7f0602b1;
    public static final int quantum_vanillablue50 = 0x7f0602b2;
    public static final int quantum_vanillablue500 = 0x7f0602b3;
    public static final int quantum_vanillablue600 = 0x7f0602b4;
    public static final int quantum_vanillablue700 = 0x7f0602b5;
    public static final int quantum_vanillablue800 = 0x7f0602b6;
    public static final int quantum_vanillablue900 = 0x7f0602b7;
    public static final int quantum_vanillablueA100 = 0x7f0602b8;
    public static final int quantum_vanillablueA200 = 0x7f0602b9;
    public static final int quantum_vanillablueA400 = 0x7f0602ba;
    public static final int quantum_vanillablueA700 = 0x7f0602bb;
    public static final int quantum_vanillagreen100 = 0x7f0602bc;
    public static final int quantum_vanillagreen200 = 0x7f0602bd;
    public static final int quantum_vanillagreen300 = 0x7f0602be;
    public static final int quantum_vanillagreen400 = 0x7f0602bf;
    public static final int quantum_vanillagreen50 = 0x7f0602c0;
    public static final int quantum_vanillagreen500 = 0x7f0602c1;
    public static final int quantum_vanillagreen600 = 0x7f0602c2;
    public static final int quantum_vanillagreen700 = 0x7f0602c3;
    public static final int quantum_vanillagreen800 = 0x7f0602c4;
    public static final int quantum_vanillagreen900 = 0x7f0602c5;
    public static final int quantum_vanillagreenA100 = 0x7f0602c6;
    public static final int quantum_vanillagreenA200 = 0x7f0602c7;
    public static final int quantum_vanillagreenA400 = 0x7f0602c8;
    public static final int quantum_vanillagreenA700 = 0x7f0602c9;
    public static final int quantum_vanillared100 = 0x7f0602ca;
    public static final int quantum_vanillared200 = 0x7f0602cb;
    public static final int quantum_vanillared300 = 0x7f0602cc;
    public static final int quantum_vanillared400 = 0x7f0602cd;
    public static final int quantum_vanillared50 = 0x7f0602ce;
    public static final int quantum_vanillared500 = 0x7f0602cf;
    public static final int quantum_vanillared600 = 0x7f0602d0;
    public static final int quantum_vanillared700 = 0x7f0602d1;
    public static final int quantum_vanillared800 = 0x7f0602d2;
    public static final int quantum_vanillared900 = 0x7f0602d3;
    public static final int quantum_vanillaredA100 = 0x7f0602d4;
    public static final int quantum_vanillaredA200 = 0x7f0602d5;
    public static final int quantum_vanillaredA400 = 0x7f0602d6;
    public static final int quantum_vanillaredA700 = 0x7f0602d7;
    /**
     * The white_ names sort after every vanilla name because 'w' follows 'v', and they repeat the
     * 100, divider, hint_text, secondary_text, text pattern of the black_ names.
     */
    public static final int quantum_white_100 = 0x7f0602d8;
    public static final int quantum_white_divider = 0x7f0602d9;
    public static final int quantum_white_hint_text = 0x7f0602da;
    public static final int quantum_white_secondary_text = 0x7f0602db;
    public static final int quantum_white_text = 0x7f0602dc;
    public static final int quantum_yellow = 0x7f0602dd;
    public static final int quantum_yellow100 = 0x7f0602de;
    public static final int quantum_yellow200 = 0x7f0602df;
    public static final int quantum_yellow300 = 0x7f0602e0;
    public static final int quantum_yellow400 = 0x7f0602e1;
    public static final int quantum_yellow50 = 0x7f0602e2;
    public static final int quantum_yellow500 = 0x7f0602e3;
    public static final int quantum_yellow600 = 0x7f0602e4;
    public static final int quantum_yellow700 = 0x7f0602e5;
    public static final int quantum_yellow800 = 0x7f0602e6;
    public static final int quantum_yellow900 = 0x7f0602e7;
    public static final int quantum_yellowA100 = 0x7f0602e8;
    public static final int quantum_yellowA200 = 0x7f0602e9;
    public static final int quantum_yellowA400 = 0x7f0602ea;
    public static final int quantum_yellowA700 = 0x7f0602eb;
    public static final int rate_app_dialog_action = 0x7f0602ec;
    public static final int rate_app_text = 0x7f0602ed;
    public static final int rate_app_title_background = 0x7f0602ee;
    public static final int red = 0x7f0602ef;
    /**
     * After red at 0x2ef the next value is 0x2f3, so 0x2f0 through 0x2f2 are not used by any field
     * in this table.
     */
    public static final int ripple_material_dark = 0x7f0602f3;
    public static final int ripple_material_light = 0x7f0602f4;
    public static final int scan_external_background = 0x7f0602f5;
    public static final int scan_map_background = 0x7f0602f6;
    public static final int scan_preview_timeout_overlay = 0x7f0602f7;
    public static final int scan_screen_button_colours = 0x7f0602f8;
    /**
     * The sdl names sit in dark/light pairs with the dark form always one below the light form,
     * from 0x2fc to 0x305, because 'd' precedes 'l' and no other name sorts between them.
     */
    public static final int sdl_background_dark = 0x7f0602fc;
    public static final int sdl_background_light = 0x7f0602fd;
    public static final int sdl_divider_dark = 0x7f0602fe;
    public static final int sdl_divider_light = 0x7f0602ff;
    public static final int sdl_pressed_dark = 0x7f060300;
    public static final int sdl_pressed_light = 0x7f060301;
    public static final int sdl_text_primary_dark = 0x7f060302;
    public static final int sdl_text_primary_light = 0x7f060303;
    public static final int sdl_text_secondary_dark = 0x7f060304;
    public static final int sdl_text_secondary_light = 0x7f060305;
    public static final int secondary_text_default_material_dark = 0x7f060307;
    public static final int secondary_text_default_material_light = 0x7f060308;
    public static final int secondary_text_disabled_material_dark = 0x7f060309;
    public static final int secondary_text_disabled_material_light = 0x7f06030a;
    public static final int section_header = 0x7f06030b;
    public static final int simpletooltip_arrow = 0x7f06030c;
    public static final int simpletooltip_background = 0x7f06030d;
    public static final int simpletooltip_text = 0x7f06030e;
    /**
     * smi_normal_state at 0x310 follows simpletooltip_text at 0x30e, leaving 0x30f unused, and
     * sn_valid at 0x312 sorts after smi_sn_state because 'n' follows 'm'.
     */
    public static final int smi_normal_state = 0x7f060310;
    public static final int smi_sn_state = 0x7f060311;
    public static final int sn_valid = 0x7f060312;
    public static final int switch_thumb = 0x7f060313;
    public static final int switch_thumb_disabled_material_dark = 0x7f060314;
    public static final int switch_thumb_disabled_material_light = 0x7f060315;
    public static final int switch_thumb_material_dark = 0x7f060316;
    public static final int switch_thumb_material_light = 0x7f060317;
    public static final int switch_thumb_normal_material_dark = 0x7f060318;
    public static final int switch_thumb_normal_material_light = 0x7f060319;
    public static final int switch_track_color = 0x7f06031a;
    public static final int table_background = 0x7f06031b;
    /**
     * The camel-case names come before text_dark because the uppercase 'C' and 'P' have lower
     * codes than '_', so textColorChecked at 0x31e precedes text_dark at 0x322.
     */
    public static final int textColorChecked = 0x7f06031e;
    public static final int textColorDefault = 0x7f06031f;
    public static final int textPrimary = 0x7f060320;
    public static final int text_dark = 0x7f060322;
    public static final int text_selector = 0x7f060328;
    public static final int text_tertiary = 0x7f060329;
    public static final int title = 0x7f06032a;
    public static final int toolbar_background = 0x7f06032b;
    public static final int tooltip_background_dark = 0x7f06032f;
    public static final int tooltip_background_light = 0x7f060330;
    public static final int view_only_background = 0x7f060335;
    public static final int view_only_text = 0x7f060336;
    public static final int viewfinder_border = 0x7f060337;
    public static final int viewfinder_laser = 0x7f060338;
    public static final int viewfinder_mask = 0x7f060339;
    public static final int warning_text = 0x7f06033a;
    /**
     * The zxing run begins at 0x34d after warning_text at 0x33a, so the 18 offsets 0x33b through
     * 0x34c are held by no constant in this table; the zxing_custom names sort before the plain
     * zxing names because 'c' precedes 'p'.
     */
    public static final int zxing_custom_possible_result_points = 0x7f06034d;
    public static final int zxing_custom_result_view = 0x7f06034e;
    public static final int zxing_custom_viewfinder_laser = 0x7f06034f;
    public static final int zxing_custom_viewfinder_mask = 0x7f060350;
    public static final int zxing_possible_result_points = 0x7f060351;
    public static final int zxing_result_view = 0x7f060352;
    public static final int zxing_status_text = 0x7f060353;
    public static final int zxing_transparent = 0x7f060354;
    public static final int zxing_viewfinder_laser = 0x7f060355;
    /**
     * Last field and highest value, 0x7f060356, which is 2131099648 + 854 = 2131100502. The
     * offsets from 0 to 854 give 855 possible values, and the 708 fields use 708 of them, so 147
     * offsets inside that range belong to no constant in this table.
     */
    public static final int zxing_viewfinder_mask = 0x7f060356;
}
