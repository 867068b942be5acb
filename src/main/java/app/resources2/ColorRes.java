/*
 * Holds 714 public int constants and nothing else: there are no methods and no instance fields.
 * Each field is static final with a literal initializer, so javac treats it as a compile-time
 * constant and copies the number into every class that reads it. A value changed here therefore
 * reaches only callers that are recompiled. In declaration order the names run in ASCII order and
 * the values strictly increase, from 2131099648 to 2131100502, so no two fields share a value.
 * That 855-wide span holds 714 fields and leaves 141 numbers that no field holds, so adding to one
 * constant does not reliably give another.
 */
package app.resources2;

/**
 * The class is final, so nothing can extend it. No constructor is written, so javac supplies a
 * public no-argument one, but every member is static and an instance would hold nothing. Each
 * field is a constant variable, so it can serve as a switch case label, and reading it does not
 * trigger initialization of this class. All values are distinct, so any mix of these fields can
 * share one switch without a duplicate-label compile error.
 */
public final class ColorRes {
    /**
     * This is the smallest value in the class. It sits first only because the names follow ASCII
     * order, where capital W (code 87) comes before every lowercase letter (97 and up). The values
     * run close to the int limit: 2 × 2131099648 = 4262199296, which wraps to 4262199296 −
     * 4294967296 = −32768000. Sums of these constants therefore overflow and must not be used as
     * keys or offsets.
     */
    public static final int White = 2131099648;
    /**
     * This name sorts ahead of the abc_ names because '_' (95) is lower than 'c' (99). From the
     * first field through accent, 27 fields hold the 27 consecutive values 2131099648 to
     * 2131099674. Within that run no free number lies between neighbours, so a new name placed
     * inside it could not keep both orderings without renumbering the fields after it.
     */
    public static final int ab_background = 2131099649;
    public static final int abc_background_cache_hint_selector_material_dark = 2131099650;
    public static final int abc_background_cache_hint_selector_material_light = 2131099651;
    public static final int abc_btn_colored_borderless_text_material = 2131099652;
    public static final int abc_btn_colored_text_material = 2131099653;
    public static final int abc_color_highlight_material = 2131099654;
    public static final int abc_hint_foreground_material_dark = 2131099655;
    public static final int abc_hint_foreground_material_light = 2131099656;
    public static final int abc_input_method_navigation_guard = 2131099657;
    public static final int abc_primary_text_disable_only_material_dark = 2131099658;
    public static final int abc_primary_text_disable_only_material_light = 2131099659;
    public static final int abc_primary_text_material_dark = 2131099660;
    public static final int abc_primary_text_material_light = 2131099661;
    public static final int abc_search_url_text = 2131099662;
    public static final int abc_search_url_text_normal = 2131099663;
    public static final int abc_search_url_text_pressed = 2131099664;
    public static final int abc_search_url_text_selected = 2131099665;
    public static final int abc_secondary_text_material_dark = 2131099666;
    public static final int abc_secondary_text_material_light = 2131099667;
    public static final int abc_tint_btn_checkable = 2131099668;
    public static final int abc_tint_default = 2131099669;
    public static final int abc_tint_edittext = 2131099670;
    public static final int abc_tint_seek_thumb = 2131099671;
    public static final int abc_tint_spinner = 2131099672;
    public static final int abc_tint_switch_track = 2131099673;
    /**
     * This field ends the first unbroken run of values. Adding 1 gives 2131099675, which no field
     * holds, so a neighbouring constant cannot be reached by offset from this one. The next field
     * is 3 higher.
     */
    public static final int accent = 2131099674;
    public static final int accent_material_dark = 2131099677;
    public static final int accent_material_light = 2131099678;
    /**
     * This is the second step of 3 in a row, from 2131099678 to 2131099681. From here through
     * additional_info_second_background, seven fields take seven consecutive values.
     */
    public static final int action_red = 2131099681;
    public static final int actionbar_item_focused = 2131099682;
    public static final int actionbar_item_pressed = 2131099683;
    public static final int activator_blue = 2131099684;
    public static final int activator_dark_red = 2131099685;
    public static final int additional_info_first_background = 2131099686;
    public static final int additional_info_second_background = 2131099687;
    /**
     * The values jump from 2131099687 to 2131099694, a step of 7. That leaves the six numbers
     * 2131099688 to 2131099693 held by no field. A name that sorts between
     * additional_info_second_background and app_background could take one of them without moving
     * any other value.
     */
    public static final int app_background = 2131099694;
    public static final int app_background2 = 2131099695;
    public static final int axis = 2131099696;
    public static final int axis_grid = 2131099697;
    public static final int axis_label = 2131099698;
    public static final int background_floating_material_dark = 2131099700;
    public static final int background_floating_material_light = 2131099701;
    public static final int background_material_dark = 2131099703;
    public static final int background_material_light = 2131099704;
    public static final int background_tab_pressed = 2131099705;
    /**
     * The step here is 4, from 2131099705. Between axis_label and this field the values move by 2,
     * 1, 2, 1, 1 and then 4. The spacing follows no fixed pattern, so both neighbours must be
     * checked before choosing a value for a name inserted nearby.
     */
    public static final int black = 2131099709;
    public static final int black_white_label = 2131099710;
    public static final int blue_background = 2131099711;
    /**
     * The value rises by 3 from blue_background (2131099711). That leaves 2131099712 and
     * 2131099713 free, the only room for a name that sorts between these two.
     */
    public static final int blue_lightest = 2131099714;
    public static final int bottom_buttons_separator = 2131099715;
    public static final int bottom_line_separator = 2131099716;
    public static final int bright_foreground_disabled_material_dark = 2131099717;
    public static final int bright_foreground_disabled_material_light = 2131099718;
    public static final int bright_foreground_inverse_material_dark = 2131099719;
    public static final int bright_foreground_inverse_material_light = 2131099720;
    public static final int bright_foreground_material_dark = 2131099721;
    public static final int bright_foreground_material_light = 2131099722;
    /**
     * The value rises by 3 from bright_foreground_material_light (2131099722). From here the next
     * seven fields run consecutively up to 2131099731.
     */
    public static final int browser_actions_bg_grey = 2131099725;
    public static final int browser_actions_divider_color = 2131099726;
    public static final int browser_actions_text_color = 2131099727;
    public static final int browser_actions_title_color = 2131099728;
    public static final int button_material_dark = 2131099729;
    public static final int button_material_light = 2131099730;
    /**
     * This name follows button_material_light because the two differ first where one has '_' (95)
     * and the other 's' (115). The comparison is by character code, not by word, so underscores
     * and capitals decide many placements in this list.
     */
    public static final int buttons_layout_background = 2131099731;
    /**
     * The step is 2 from 2131099731. The name sorts before the cardview_ names because after
     * "card" the '_' (95) comes ahead of 'v' (118).
     */
    public static final int card_view_line = 2131099733;
    public static final int cardview_dark_background = 2131099734;
    public static final int cardview_light_background = 2131099735;
    public static final int cardview_shadow_end_color = 2131099736;
    public static final int cardview_shadow_start_color = 2131099737;
    public static final int chartBatteryLabel = 2131099738;
    public static final int chartConsumption = 2131099739;
    public static final int chartConsumptionColor = 2131099740;
    public static final int chartConsumptionFill = 2131099741;
    public static final int chartConsumptionSelfConsumption = 2131099742;
    /**
     * This name comes after chartConsumptionSelfConsumption because, after the shared prefix, '_'
     * (95) is higher than 'S' (83). A name with a capital letter at that point sorts ahead of one
     * with an underscore.
     */
    public static final int chartConsumption_highlight2 = 2131099743;
    public static final int chartExport = 2131099744;
    public static final int chartExportFill = 2131099745;
    /**
     * The value rises by 2 from chartExportFill (2131099745). Export sorts ahead of Import because
     * 'E' (69) precedes 'I' (73). Exactly one number, 2131099746, lies between the two neighbours.
     */
    public static final int chartImportFill = 2131099747;
    public static final int chartProduction = 2131099748;
    public static final int chartProductionColor = 2131099749;
    public static final int chartProductionFill = 2131099750;
    public static final int chartProductionSelfConsumption = 2131099751;
    public static final int chartProduction_highlight = 2131099752;
    public static final int chartSelfConsumption = 2131099753;
    public static final int chartSelfConsumptionFill = 2131099754;
    public static final int chartSelfConsumption_highlight3 = 2131099755;
    public static final int chartSolarProductionFill = 2131099756;
    public static final int chartSystemProductionFill = 2131099757;
    public static final int chartUnkownGray = 2131099758;
    public static final int chartVolthera = 2131099759;
    /**
     * The value rises by 3 from chartVolthera (2131099759). From here, 17 fields run consecutively
     * through 2131099778.
     */
    public static final int colorAccent = 2131099762;
    public static final int colorCritical = 2131099763;
    public static final int colorListItemBackground = 2131099764;
    public static final int colorPrimary = 2131099765;
    public static final int colorPrimaryDark = 2131099766;
    public static final int colorSecondaryLight = 2131099767;
    public static final int common_google_signin_btn_text_dark = 2131099768;
    public static final int common_google_signin_btn_text_dark_default = 2131099769;
    public static final int common_google_signin_btn_text_dark_disabled = 2131099770;
    public static final int common_google_signin_btn_text_dark_focused = 2131099771;
    public static final int common_google_signin_btn_text_dark_pressed = 2131099772;
    public static final int common_google_signin_btn_text_light = 2131099773;
    public static final int common_google_signin_btn_text_light_default = 2131099774;
    public static final int common_google_signin_btn_text_light_disabled = 2131099775;
    public static final int common_google_signin_btn_text_light_focused = 2131099776;
    public static final int common_google_signin_btn_text_light_pressed = 2131099777;
    public static final int common_google_signin_btn_tint = 2131099778;
    /**
     * The step is 4 from 2131099778, so 2131099779 to 2131099781 are held by no field. The
     * custom_environment_ names then run on by 1 each.
     */
    public static final int custom_environment_dialog_action = 2131099782;
    public static final int custom_environment_title_background = 2131099783;
    public static final int dark_black = 2131099784;
    public static final int dark_gray_text = 2131099787;
    public static final int dark_text = 2131099788;
    /**
     * This name sorts after dark_text because the two first differ at "dark_" versus "darke", and
     * '_' (95) is lower than 'e' (101).
     */
    public static final int darker_label_text_gray = 2131099789;
    /**
     * The value rises by 3 from 2131099789. From here the next 31 fields, through
     * edittext_gray_label, hold the consecutive values 2131099792 to 2131099822.
     */
    public static final int default_gray = 2131099792;
    public static final int design_bottom_navigation_shadow_color = 2131099793;
    public static final int design_default_color_primary = 2131099794;
    public static final int design_default_color_primary_dark = 2131099795;
    public static final int design_error = 2131099796;
    public static final int design_fab_shadow_end_color = 2131099797;
    public static final int design_fab_shadow_mid_color = 2131099798;
    public static final int design_fab_shadow_start_color = 2131099799;
    public static final int design_fab_stroke_end_inner_color = 2131099800;
    public static final int design_fab_stroke_end_outer_color = 2131099801;
    public static final int design_fab_stroke_top_inner_color = 2131099802;
    public static final int design_fab_stroke_top_outer_color = 2131099803;
    public static final int design_snackbar_background_color = 2131099804;
    public static final int design_tint_password_toggle = 2131099805;
    public static final int dim_foreground_disabled_material_dark = 2131099806;
    public static final int dim_foreground_disabled_material_light = 2131099807;
    public static final int dim_foreground_material_dark = 2131099808;
    public static final int dim_foreground_material_light = 2131099809;
    public static final int divider_light_gray = 2131099810;
    public static final int divider_normal_gray = 2131099811;
    public static final int divider_xlight_gray = 2131099812;
    public static final int drawer_filter_label = 2131099813;
    public static final int drawer_filter_labels = 2131099814;
    public static final int drawer_item_background = 2131099815;
    public static final int drawer_item_checked = 2131099816;
    public static final int drawer_item_divider = 2131099817;
    public static final int drawer_item_focused = 2131099818;
    public static final int drawer_item_pressed = 2131099819;
    public static final int drawer_location_labels = 2131099820;
    public static final int edit_text_value = 2131099821;
    public static final int edittext_gray_label = 2131099822;
    /**
     * The step is 4 from 2131099822, so 2131099823 to 2131099825 are held by no field.
     */
    public static final int error = 2131099826;
    public static final int error_color_material_dark = 2131099827;
    public static final int error_color_material_light = 2131099828;
    /**
     * This is the largest step in the first half of the list: 2131099828 to 2131099854 is 26. That
     * leaves 25 numbers between error_color_material_light and this field that no field holds.
     */
    public static final int ev_toolbar_background_gray = 2131099854;
    public static final int floral_white = 2131099857;
    public static final int footer_background = 2131099858;
    public static final int foreground_material_dark = 2131099859;
    public static final int foreground_material_light = 2131099860;
    /**
     * The step is 7 from 2131099860, matching the largest step seen before it. The next four
     * fields follow by 1 each.
     */
    public static final int graph_green = 2131099867;
    public static final int gray = 2131099868;
    public static final int gray_background = 2131099869;
    public static final int gray_bottom_frame = 2131099870;
    public static final int green = 2131099871;
    /**
     * The step is 5 from 2131099871 (green). That leaves 2131099872 to 2131099875 held by no
     * field.
     */
    public static final int highlight_red = 2131099876;
    public static final int highlight_red_50 = 2131099877;
    /**
     * This name follows highlight_red_50 because after "highlight" the '_' (95) comes before 'e'
     * (101). The shorter word's variants therefore sort ahead of the longer word.
     */
    public static final int highlighted_text_material_dark = 2131099878;
    public static final int highlighted_text_material_light = 2131099879;
    /**
     * The value rises by 2 from 2131099879. From here 13 fields run consecutively up to 2131099894
     * at list_divider_color.
     */
    public static final int hint_text_gray = 2131099881;
    public static final int icon_descriptive_text = 2131099882;
    public static final int input_hint_color = 2131099883;
    public static final int inverter_normal_state = 2131099884;
    public static final int inverter_sn_state = 2131099885;
    public static final int label_spinner_dark_gray = 2131099886;
    public static final int label_text_gray = 2131099887;
    public static final int light_black = 2131099888;
    public static final int light_blue = 2131099889;
    public static final int light_gray = 2131099890;
    /**
     * This name sorts after light_gray because "light_" beats "lighte" at the sixth character ('_'
     * 95 versus 'e' 101). All light_ names therefore sort ahead of all lightest_ names.
     */
    public static final int lightest_blue = 2131099891;
    public static final int lightest_gray = 2131099892;
    public static final int list_divider = 2131099893;
    public static final int list_divider_color = 2131099894;
    /**
     * The value rises by 25, from 2131099894 to 2131099919, the second-largest step in the class.
     * It leaves 24 numbers between list_divider_color and this field.
     */
    public static final int login_gray = 2131099919;
    public static final int map_background = 2131099920;
    public static final int map_background_high_contrast = 2131099921;
    public static final int map_progress_disabled_background = 2131099922;
    public static final int map_spinner_bar_background_color = 2131099923;
    public static final int map_spinner_bar_frame_color = 2131099924;
    public static final int map_tab_contents_label = 2131099925;
    public static final int map_tab_selected = 2131099926;
    /**
     * This name follows map_tab_selected because after "map_tab" the '_' (95) precedes 's' (115).
     */
    public static final int map_tabs_background = 2131099927;
    /**
     * The value rises by 2 from 2131099927. From here through
     * notification_material_background_media_default_color, 89 fields hold 89 consecutive values,
     * 2131099929 to 2131100017. No number is free inside that run.
     */
    public static final int marker_description_text = 2131099929;
    public static final int marker_fill = 2131099930;
    public static final int marker_stroke = 2131099931;
    public static final int material_blue_grey_800 = 2131099932;
    public static final int material_blue_grey_900 = 2131099933;
    public static final int material_blue_grey_950 = 2131099934;
    public static final int material_deep_teal_200 = 2131099935;
    public static final int material_deep_teal_500 = 2131099936;
    public static final int material_grey_100 = 2131099937;
    public static final int material_grey_300 = 2131099938;
    /**
     * The numeric suffix sorts as text, not as a number. "50" follows "300" and precedes "600"
     * because the first differing characters compare as '3' < '5' < '6'.
     */
    public static final int material_grey_50 = 2131099939;
    public static final int material_grey_600 = 2131099940;
    public static final int material_grey_800 = 2131099941;
    public static final int material_grey_850 = 2131099942;
    public static final int material_grey_900 = 2131099943;
    /**
     * Every mdtp_ name, 41 of them through mdtp_white, lies inside the consecutive run. Their
     * values are 2131099944 to 2131099984, one apart each.
     */
    public static final int mdtp_accent_color = 2131099944;
    public static final int mdtp_accent_color_dark = 2131099945;
    public static final int mdtp_accent_color_focused = 2131099946;
    public static final int mdtp_ampm_text_color = 2131099947;
    public static final int mdtp_background_color = 2131099948;
    public static final int mdtp_button_color = 2131099949;
    public static final int mdtp_button_selected = 2131099950;
    public static final int mdtp_calendar_header = 2131099951;
    public static final int mdtp_calendar_selected_date_text = 2131099952;
    public static final int mdtp_circle_background = 2131099953;
    public static final int mdtp_circle_background_dark_theme = 2131099954;
    public static final int mdtp_circle_color = 2131099955;
    public static final int mdtp_dark_gray = 2131099956;
    public static final int mdtp_date_picker_month_day = 2131099957;
    public static final int mdtp_date_picker_month_day_dark_theme = 2131099958;
    public static final int mdtp_date_picker_selector = 2131099959;
    public static final int mdtp_date_picker_text_disabled = 2131099960;
    public static final int mdtp_date_picker_text_disabled_dark_theme = 2131099961;
    public static final int mdtp_date_picker_text_highlighted = 2131099962;
    public static final int mdtp_date_picker_text_highlighted_dark_theme = 2131099963;
    public static final int mdtp_date_picker_text_normal = 2131099964;
    public static final int mdtp_date_picker_text_normal_dark_theme = 2131099965;
    public static final int mdtp_date_picker_view_animator = 2131099966;
    public static final int mdtp_date_picker_view_animator_dark_theme = 2131099967;
    public static final int mdtp_date_picker_year_selector = 2131099968;
    public static final int mdtp_done_disabled_dark = 2131099969;
    public static final int mdtp_done_text_color = 2131099970;
    public static final int mdtp_done_text_color_dark = 2131099971;
    public static final int mdtp_done_text_color_dark_disabled = 2131099972;
    public static final int mdtp_done_text_color_dark_normal = 2131099973;
    public static final int mdtp_done_text_color_disabled = 2131099974;
    public static final int mdtp_done_text_color_normal = 2131099975;
    public static final int mdtp_light_gray = 2131099976;
    public static final int mdtp_line_background = 2131099977;
    public static final int mdtp_line_dark = 2131099978;
    public static final int mdtp_neutral_pressed = 2131099979;
    public static final int mdtp_numbers_text_color = 2131099980;
    public static final int mdtp_red = 2131099981;
    public static final int mdtp_red_focused = 2131099982;
    public static final int mdtp_transparent_black = 2131099983;
    public static final int mdtp_white = 2131099984;
    public static final int module_background_normal_state = 2131099985;
    public static final int module_background_sn_state = 2131099986;
    public static final int module_border_normal_state = 2131099987;
    public static final int module_border_sn_state = 2131099988;
    /**
     * The 26 mtrl_ names take 2131099989 to 2131100014 with no break. Inside this run the values
     * cross from 2131099999 to 2131100000, but every value in the class has 10 digits. Their
     * decimal text therefore sorts in the same order as their numeric values.
     */
    public static final int mtrl_bottom_nav_colored_item_tint = 2131099989;
    public static final int mtrl_bottom_nav_item_tint = 2131099990;
    public static final int mtrl_btn_bg_color_disabled = 2131099991;
    public static final int mtrl_btn_bg_color_selector = 2131099992;
    public static final int mtrl_btn_ripple_color = 2131099993;
    public static final int mtrl_btn_stroke_color_selector = 2131099994;
    public static final int mtrl_btn_text_btn_ripple_color = 2131099995;
    public static final int mtrl_btn_text_color_disabled = 2131099996;
    public static final int mtrl_btn_text_color_selector = 2131099997;
    public static final int mtrl_btn_transparent_bg_color = 2131099998;
    public static final int mtrl_chip_background_color = 2131099999;
    public static final int mtrl_chip_close_icon_tint = 2131100000;
    public static final int mtrl_chip_ripple_color = 2131100001;
    public static final int mtrl_chip_text_color = 2131100002;
    public static final int mtrl_fab_ripple_color = 2131100003;
    public static final int mtrl_scrim_color = 2131100004;
    public static final int mtrl_tabs_colored_ripple_color = 2131100005;
    public static final int mtrl_tabs_icon_color_selector = 2131100006;
    public static final int mtrl_tabs_icon_color_selector_colored = 2131100007;
    public static final int mtrl_tabs_legacy_text_color_selector = 2131100008;
    public static final int mtrl_tabs_ripple_color = 2131100009;
    public static final int mtrl_text_btn_text_color_selector = 2131100010;
    public static final int mtrl_textinput_default_box_stroke_color = 2131100011;
    public static final int mtrl_textinput_disabled_color = 2131100012;
    public static final int mtrl_textinput_filled_box_default_background_color = 2131100013;
    public static final int mtrl_textinput_hovered_box_stroke_color = 2131100014;
    public static final int notification_action_color_filter = 2131100015;
    public static final int notification_icon_bg_color = 2131100016;
    public static final int notification_material_background_media_default_color = 2131100017;
    /**
     * The value rises by 3 from 2131100017. The 18 places_ names then hold 2131100020 to
     * 2131100037 consecutively, and the run continues through priority_blue at 2131100049.
     */
    public static final int places_autocomplete_error_button = 2131100020;
    public static final int places_autocomplete_error_message = 2131100021;
    public static final int places_autocomplete_fullscreen_background = 2131100022;
    public static final int places_autocomplete_list_background = 2131100023;
    public static final int places_autocomplete_prediction_primary_text = 2131100024;
    public static final int places_autocomplete_prediction_primary_text_highlight = 2131100025;
    public static final int places_autocomplete_prediction_secondary_text = 2131100026;
    public static final int places_autocomplete_progress_tint = 2131100027;
    public static final int places_autocomplete_search_hint = 2131100028;
    public static final int places_autocomplete_search_text = 2131100029;
    public static final int places_autocomplete_separator = 2131100030;
    public static final int places_text_black_alpha_26 = 2131100031;
    public static final int places_text_black_alpha_87 = 2131100032;
    public static final int places_text_white_alpha_26 = 2131100033;
    public static final int places_text_white_alpha_87 = 2131100034;
    public static final int places_ui_default_primary = 2131100035;
    public static final int places_ui_default_primary_dark = 2131100036;
    public static final int places_ui_default_text = 2131100037;
    public static final int primary = 2131100038;
    public static final int primary_blue = 2131100039;
    public static final int primary_blue_light = 2131100040;
    public static final int primary_dark_material_dark = 2131100041;
    public static final int primary_dark_material_light = 2131100042;
    public static final int primary_material_dark = 2131100043;
    public static final int primary_material_light = 2131100044;
    public static final int primary_text_default_material_dark = 2131100045;
    public static final int primary_text_default_material_light = 2131100046;
    public static final int primary_text_disabled_material_dark = 2131100047;
    public static final int primary_text_disabled_material_light = 2131100048;
    public static final int priority_blue = 2131100049;
    /**
     * The step is 3 from priority_blue (2131100049). That leaves 2131100050 and 2131100051 held by
     * no field.
     */
    public static final int progress_bar_background = 2131100052;
    /**
     * This starts the longest consecutive run in the class. The 343 quantum_ names take 2131100053
     * to 2131100395, and the run continues through red at 2131100399, so 347 fields hold 347
     * consecutive values. Inserting a name anywhere inside the run while keeping values increasing
     * would require renumbering the fields after it.
     */
    public static final int quantum_amber100 = 2131100053;
    public static final int quantum_amber200 = 2131100054;
    public static final int quantum_amber300 = 2131100055;
    public static final int quantum_amber400 = 2131100056;
    /**
     * A suffix of "50" follows "400" because the first differing character is '5' (53) against '4'
     * (52). The rest of the string does not matter. The same rule places every colour's 50 variant
     * between its 400 and 500 variants.
     */
    public static final int quantum_amber50 = 2131100057;
    public static final int quantum_amber500 = 2131100058;
    public static final int quantum_amber600 = 2131100059;
    public static final int quantum_amber700 = 2131100060;
    public static final int quantum_amber800 = 2131100061;
    public static final int quantum_amber900 = 2131100062;
    /**
     * The A-suffixed names follow the 900 variant because 'A' (65) is higher than '9' (57). Every
     * digit sorts ahead of every capital letter.
     */
    public static final int quantum_amberA100 = 2131100063;
    public static final int quantum_amberA200 = 2131100064;
    public static final int quantum_amberA400 = 2131100065;
    public static final int quantum_amberA700 = 2131100066;
    public static final int quantum_black_100 = 2131100067;
    public static final int quantum_black_divider = 2131100068;
    public static final int quantum_black_hint_text = 2131100069;
    public static final int quantum_black_secondary_text = 2131100070;
    public static final int quantum_black_text = 2131100071;
    public static final int quantum_bluegrey100 = 2131100072;
    public static final int quantum_bluegrey200 = 2131100073;
    public static final int quantum_bluegrey300 = 2131100074;
    public static final int quantum_bluegrey400 = 2131100075;
    public static final int quantum_bluegrey50 = 2131100076;
    public static final int quantum_bluegrey500 = 2131100077;
    public static final int quantum_bluegrey600 = 2131100078;
    public static final int quantum_bluegrey700 = 2131100079;
    public static final int quantum_bluegrey800 = 2131100080;
    public static final int quantum_bluegrey900 = 2131100081;
    public static final int quantum_bluegrey950 = 2131100082;
    public static final int quantum_brown = 2131100083;
    public static final int quantum_brown100 = 2131100084;
    public static final int quantum_brown200 = 2131100085;
    public static final int quantum_brown300 = 2131100086;
    public static final int quantum_brown400 = 2131100087;
    public static final int quantum_brown50 = 2131100088;
    public static final int quantum_brown500 = 2131100089;
    public static final int quantum_brown600 = 2131100090;
    public static final int quantum_brown700 = 2131100091;
    public static final int quantum_brown800 = 2131100092;
    public static final int quantum_brown900 = 2131100093;
    public static final int quantum_cyan = 2131100094;
    public static final int quantum_cyan100 = 2131100095;
    public static final int quantum_cyan200 = 2131100096;
    public static final int quantum_cyan300 = 2131100097;
    public static final int quantum_cyan400 = 2131100098;
    public static final int quantum_cyan50 = 2131100099;
    public static final int quantum_cyan500 = 2131100100;
    public static final int quantum_cyan600 = 2131100101;
    public static final int quantum_cyan700 = 2131100102;
    public static final int quantum_cyan800 = 2131100103;
    public static final int quantum_cyan900 = 2131100104;
    public static final int quantum_cyanA100 = 2131100105;
    public static final int quantum_cyanA200 = 2131100106;
    public static final int quantum_cyanA400 = 2131100107;
    public static final int quantum_cyanA700 = 2131100108;
    public static final int quantum_deeporange = 2131100109;
    public static final int quantum_deeporange100 = 2131100110;
    public static final int quantum_deeporange200 = 2131100111;
    public static final int quantum_deeporange300 = 2131100112;
    public static final int quantum_deeporange400 = 2131100113;
    public static final int quantum_deeporange50 = 2131100114;
    public static final int quantum_deeporange500 = 2131100115;
    public static final int quantum_deeporange600 = 2131100116;
    public static final int quantum_deeporange700 = 2131100117;
    public static final int quantum_deeporange800 = 2131100118;
    public static final int quantum_deeporange900 = 2131100119;
    public static final int quantum_deeporangeA100 = 2131100120;
    public static final int quantum_deeporangeA200 = 2131100121;
    public static final int quantum_deeporangeA400 = 2131100122;
    public static final int quantum_deeporangeA700 = 2131100123;
    public static final int quantum_deeppurple = 2131100124;
    public static final int quantum_deeppurple100 = 2131100125;
    public static final int quantum_deeppurple200 = 2131100126;
    public static final int quantum_deeppurple300 = 2131100127;
    public static final int quantum_deeppurple400 = 2131100128;
    public static final int quantum_deeppurple50 = 2131100129;
    public static final int quantum_deeppurple500 = 2131100130;
    public static final int quantum_deeppurple600 = 2131100131;
    public static final int quantum_deeppurple700 = 2131100132;
    public static final int quantum_deeppurple800 = 2131100133;
    public static final int quantum_deeppurple900 = 2131100134;
    public static final int quantum_deeppurpleA100 = 2131100135;
    public static final int quantum_deeppurpleA200 = 2131100136;
    public static final int quantum_deeppurpleA400 = 2131100137;
    public static final int quantum_deeppurpleA700 = 2131100138;
    public static final int quantum_error_dark = 2131100139;
    public static final int quantum_error_light = 2131100140;
    public static final int quantum_googblue = 2131100141;
    public static final int quantum_googblue100 = 2131100142;
    public static final int quantum_googblue200 = 2131100143;
    public static final int quantum_googblue300 = 2131100144;
    public static final int quantum_googblue400 = 2131100145;
    public static final int quantum_googblue50 = 2131100146;
    public static final int quantum_googblue500 = 2131100147;
    public static final int quantum_googblue600 = 2131100148;
    public static final int quantum_googblue700 = 2131100149;
    public static final int quantum_googblue800 = 2131100150;
    public static final int quantum_googblue900 = 2131100151;
    public static final int quantum_googblueA100 = 2131100152;
    public static final int quantum_googblueA200 = 2131100153;
    public static final int quantum_googblueA400 = 2131100154;
    public static final int quantum_googblueA700 = 2131100155;
    public static final int quantum_googgreen = 2131100156;
    public static final int quantum_googgreen100 = 2131100157;
    public static final int quantum_googgreen200 = 2131100158;
    public static final int quantum_googgreen300 = 2131100159;
    public static final int quantum_googgreen400 = 2131100160;
    public static final int quantum_googgreen50 = 2131100161;
    public static final int quantum_googgreen500 = 2131100162;
    public static final int quantum_googgreen600 = 2131100163;
    public static final int quantum_googgreen700 = 2131100164;
    public static final int quantum_googgreen800 = 2131100165;
    public static final int quantum_googgreen900 = 2131100166;
    public static final int quantum_googgreenA100 = 2131100167;
    public static final int quantum_googgreenA200 = 2131100168;
    public static final int quantum_googgreenA400 = 2131100169;
    public static final int quantum_googgreenA700 = 2131100170;
    public static final int quantum_googred = 2131100171;
    public static final int quantum_googred100 = 2131100172;
    public static final int quantum_googred200 = 2131100173;
    public static final int quantum_googred300 = 2131100174;
    public static final int quantum_googred400 = 2131100175;
    public static final int quantum_googred50 = 2131100176;
    public static final int quantum_googred500 = 2131100177;
    public static final int quantum_googred600 = 2131100178;
    public static final int quantum_googred700 = 2131100179;
    public static final int quantum_googred800 = 2131100180;
    public static final int quantum_googred900 = 2131100181;
    public static final int quantum_googredA100 = 2131100182;
    public static final int quantum_googredA200 = 2131100183;
    public static final int quantum_googredA400 = 2131100184;
    public static final int quantum_googredA700 = 2131100185;
    public static final int quantum_googyellow = 2131100186;
    public static final int quantum_googyellow100 = 2131100187;
    public static final int quantum_googyellow200 = 2131100188;
    public static final int quantum_googyellow300 = 2131100189;
    public static final int quantum_googyellow400 = 2131100190;
    public static final int quantum_googyellow50 = 2131100191;
    public static final int quantum_googyellow500 = 2131100192;
    public static final int quantum_googyellow600 = 2131100193;
    public static final int quantum_googyellow700 = 2131100194;
    public static final int quantum_googyellow800 = 2131100195;
    public static final int quantum_googyellow900 = 2131100196;
    public static final int quantum_googyellowA100 = 2131100197;
    public static final int quantum_googyellowA200 = 2131100198;
    public static final int quantum_googyellowA400 = 2131100199;
    public static final int quantum_googyellowA700 = 2131100200;
    public static final int quantum_grey = 2131100201;
    public static final int quantum_grey100 = 2131100202;
    public static final int quantum_grey200 = 2131100203;
    public static final int quantum_grey300 = 2131100204;
    public static final int quantum_grey400 = 2131100205;
    public static final int quantum_grey50 = 2131100206;
    public static final int quantum_grey500 = 2131100207;
    public static final int quantum_grey600 = 2131100208;
    public static final int quantum_grey700 = 2131100209;
    public static final int quantum_grey800 = 2131100210;
    public static final int quantum_grey900 = 2131100211;
    /**
     * This name follows quantum_grey900 because at the first difference 'b' (98) is higher than
     * '9' (57). The bare quantum_grey sorts first of the group because it is a prefix of all the
     * others.
     */
    public static final int quantum_greyblack1000 = 2131100212;
    public static final int quantum_greywhite1000 = 2131100213;
    public static final int quantum_indigo = 2131100214;
    public static final int quantum_indigo100 = 2131100215;
    public static final int quantum_indigo200 = 2131100216;
    public static final int quantum_indigo300 = 2131100217;
    public static final int quantum_indigo400 = 2131100218;
    public static final int quantum_indigo50 = 2131100219;
    public static final int quantum_indigo500 = 2131100220;
    public static final int quantum_indigo600 = 2131100221;
    public static final int quantum_indigo700 = 2131100222;
    public static final int quantum_indigo800 = 2131100223;
    public static final int quantum_indigo900 = 2131100224;
    public static final int quantum_indigoA100 = 2131100225;
    public static final int quantum_indigoA200 = 2131100226;
    public static final int quantum_indigoA400 = 2131100227;
    public static final int quantum_indigoA700 = 2131100228;
    public static final int quantum_lightblue = 2131100229;
    public static final int quantum_lightblue100 = 2131100230;
    public static final int quantum_lightblue200 = 2131100231;
    public static final int quantum_lightblue300 = 2131100232;
    public static final int quantum_lightblue400 = 2131100233;
    public static final int quantum_lightblue50 = 2131100234;
    public static final int quantum_lightblue500 = 2131100235;
    public static final int quantum_lightblue600 = 2131100236;
    public static final int quantum_lightblue700 = 2131100237;
    public static final int quantum_lightblue800 = 2131100238;
    public static final int quantum_lightblue900 = 2131100239;
    public static final int quantum_lightblueA100 = 2131100240;
    public static final int quantum_lightblueA200 = 2131100241;
    public static final int quantum_lightblueA400 = 2131100242;
    public static final int quantum_lightblueA700 = 2131100243;
    public static final int quantum_lightgreen = 2131100244;
    public static final int quantum_lightgreen100 = 2131100245;
    public static final int quantum_lightgreen200 = 2131100246;
    public static final int quantum_lightgreen300 = 2131100247;
    public static final int quantum_lightgreen400 = 2131100248;
    public static final int quantum_lightgreen50 = 2131100249;
    public static final int quantum_lightgreen500 = 2131100250;
    public static final int quantum_lightgreen600 = 2131100251;
    public static final int quantum_lightgreen700 = 2131100252;
    public static final int quantum_lightgreen800 = 2131100253;
    public static final int quantum_lightgreen900 = 2131100254;
    public static final int quantum_lightgreenA100 = 2131100255;
    public static final int quantum_lightgreenA200 = 2131100256;
    public static final int quantum_lightgreenA400 = 2131100257;
    public static final int quantum_lightgreenA700 = 2131100258;
    public static final int quantum_lime = 2131100259;
    public static final int quantum_lime100 = 2131100260;
    public static final int quantum_lime200 = 2131100261;
    public static final int quantum_lime300 = 2131100262;
    public static final int quantum_lime400 = 2131100263;
    public static final int quantum_lime50 = 2131100264;
    public static final int quantum_lime500 = 2131100265;
    public static final int quantum_lime600 = 2131100266;
    public static final int quantum_lime700 = 2131100267;
    public static final int quantum_lime800 = 2131100268;
    public static final int quantum_lime900 = 2131100269;
    public static final int quantum_limeA100 = 2131100270;
    public static final int quantum_limeA200 = 2131100271;
    public static final int quantum_limeA400 = 2131100272;
    public static final int quantum_limeA700 = 2131100273;
    public static final int quantum_orange = 2131100274;
    public static final int quantum_orange100 = 2131100275;
    public static final int quantum_orange200 = 2131100276;
    public static final int quantum_orange300 = 2131100277;
    public static final int quantum_orange400 = 2131100278;
    public static final int quantum_orange50 = 2131100279;
    public static final int quantum_orange500 = 2131100280;
    public static final int quantum_orange600 = 2131100281;
    public static final int quantum_orange700 = 2131100282;
    public static final int quantum_orange800 = 2131100283;
    public static final int quantum_orange900 = 2131100284;
    public static final int quantum_orangeA100 = 2131100285;
    public static final int quantum_orangeA200 = 2131100286;
    public static final int quantum_orangeA400 = 2131100287;
    public static final int quantum_orangeA700 = 2131100288;
    public static final int quantum_pink = 2131100289;
    public static final int quantum_pink100 = 2131100290;
    public static final int quantum_pink200 = 2131100291;
    public static final int quantum_pink300 = 2131100292;
    public static final int quantum_pink400 = 2131100293;
    public static final int quantum_pink50 = 2131100294;
    public static final int quantum_pink500 = 2131100295;
    public static final int quantum_pink600 = 2131100296;
    public static final int quantum_pink700 = 2131100297;
    public static final int quantum_pink800 = 2131100298;
    public static final int quantum_pink900 = 2131100299;
    public static final int quantum_pinkA100 = 2131100300;
    public static final int quantum_pinkA200 = 2131100301;
    public static final int quantum_pinkA400 = 2131100302;
    public static final int quantum_pinkA700 = 2131100303;
    public static final int quantum_purple = 2131100304;
    public static final int quantum_purple100 = 2131100305;
    public static final int quantum_purple200 = 2131100306;
    public static final int quantum_purple300 = 2131100307;
    public static final int quantum_purple400 = 2131100308;
    public static final int quantum_purple50 = 2131100309;
    public static final int quantum_purple500 = 2131100310;
    public static final int quantum_purple600 = 2131100311;
    public static final int quantum_purple700 = 2131100312;
    public static final int quantum_purple800 = 2131100313;
    public static final int quantum_purple900 = 2131100314;
    public static final int quantum_purpleA100 = 2131100315;
    public static final int quantum_purpleA200 = 2131100316;
    public static final int quantum_purpleA400 = 2131100317;
    public static final int quantum_purpleA700 = 2131100318;
    public static final int quantum_teal = 2131100319;
    public static final int quantum_teal100 = 2131100320;
    public static final int quantum_teal200 = 2131100321;
    public static final int quantum_teal300 = 2131100322;
    public static final int quantum_teal400 = 2131100323;
    public static final int quantum_teal50 = 2131100324;
    public static final int quantum_teal500 = 2131100325;
    public static final int quantum_teal600 = 2131100326;
    public static final int quantum_teal700 = 2131100327;
    public static final int quantum_teal800 = 2131100328;
    public static final int quantum_teal900 = 2131100329;
    public static final int quantum_tealA100 = 2131100330;
    public static final int quantum_tealA200 = 2131100331;
    public static final int quantum_tealA400 = 2131100332;
    public static final int quantum_tealA700 = 2131100333;
    public static final int quantum_vanillablue100 = 2131100334;
    public static final int quantum_vanillablue200 = 2131100335;
    public static final int quantum_vanillablue300 = 2131100336;
    public static final int quantum_vanillablue400 = 2131100337;
    public static final int quantum_vanillablue50 = 2131100338;
    public static final int quantum_vanillablue500 = 2131100339;
    public static final int quantum_vanillablue600 = 2131100340;
    public static final int quantum_vanillablue700 = 2131100341;
    public static final int quantum_vanillablue800 = 2131100342;
    public static final int quantum_vanillablue900 = 2131100343;
    public static final int quantum_vanillablueA100 = 2131100344;
    public static final int quantum_vanillablueA200 = 2131100345;
    public static final int quantum_vanillablueA400 = 2131100346;
    public static final int quantum_vanillablueA700 = 2131100347;
    public static final int quantum_vanillagreen100 = 2131100348;
    public static final int quantum_vanillagreen200 = 2131100349;
    public static final int quantum_vanillagreen300 = 2131100350;
    public static final int quantum_vanillagreen400 = 2131100351;
    public static final int quantum_vanillagreen50 = 2131100352;
    public static final int quantum_vanillagreen500 = 2131100353;
    public static final int quantum_vanillagreen600 = 2131100354;
    public static final int quantum_vanillagreen700 = 2131100355;
    public static final int quantum_vanillagreen800 = 2131100356;
    public static final int quantum_vanillagreen900 = 2131100357;
    public static final int quantum_vanillagreenA100 = 2131100358;
    public static final int quantum_vanillagreenA200 = 2131100359;
    public static final int quantum_vanillagreenA400 = 2131100360;
    public static final int quantum_vanillagreenA700 = 2131100361;
    public static final int quantum_vanillared100 = 2131100362;
    public static final int quantum_vanillared200 = 2131100363;
    public static final int quantum_vanillared300 = 2131100364;
    public static final int quantum_vanillared400 = 2131100365;
    public static final int quantum_vanillared50 = 2131100366;
    public static final int quantum_vanillared500 = 2131100367;
    public static final int quantum_vanillared600 = 2131100368;
    public static final int quantum_vanillared700 = 2131100369;
    public static final int quantum_vanillared800 = 2131100370;
    public static final int quantum_vanillared900 = 2131100371;
    public static final int quantum_vanillaredA100 = 2131100372;
    public static final int quantum_vanillaredA200 = 2131100373;
    public static final int quantum_vanillaredA400 = 2131100374;
    public static final int quantum_vanillaredA700 = 2131100375;
    /**
     * The value rises by 1 here, as everywhere in this run. quantum_white_100 precedes
     * quantum_white_divider because '1' (49) is lower than 'd' (100).
     */
    public static final int quantum_white_100 = 2131100376;
    public static final int quantum_white_divider = 2131100377;
    public static final int quantum_white_hint_text = 2131100378;
    public static final int quantum_white_secondary_text = 2131100379;
    public static final int quantum_white_text = 2131100380;
    public static final int quantum_yellow = 2131100381;
    public static final int quantum_yellow100 = 2131100382;
    public static final int quantum_yellow200 = 2131100383;
    public static final int quantum_yellow300 = 2131100384;
    public static final int quantum_yellow400 = 2131100385;
    public static final int quantum_yellow50 = 2131100386;
    public static final int quantum_yellow500 = 2131100387;
    public static final int quantum_yellow600 = 2131100388;
    public static final int quantum_yellow700 = 2131100389;
    public static final int quantum_yellow800 = 2131100390;
    public static final int quantum_yellow900 = 2131100391;
    public static final int quantum_yellowA100 = 2131100392;
    public static final int quantum_yellowA200 = 2131100393;
    public static final int quantum_yellowA400 = 2131100394;
    public static final int quantum_yellowA700 = 2131100395;
    public static final int rate_app_dialog_action = 2131100396;
    public static final int rate_app_text = 2131100397;
    public static final int rate_app_title_background = 2131100398;
    /**
     * This field ends the 347-value run at 2131100399. The next field is 4 higher.
     */
    public static final int red = 2131100399;
    /**
     * The step is 4 from 2131100399, so 2131100400 to 2131100402 are held by no field. From here
     * six fields run consecutively through 2131100408.
     */
    public static final int ripple_material_dark = 2131100403;
    public static final int ripple_material_light = 2131100404;
    public static final int scan_external_background = 2131100405;
    public static final int scan_map_background = 2131100406;
    public static final int scan_preview_timeout_overlay = 2131100407;
    public static final int scan_screen_button_colours = 2131100408;
    /**
     * The step is 4 again, from 2131100408. The ten sdl_ names then hold 2131100412 to 2131100421
     * without a break.
     */
    public static final int sdl_background_dark = 2131100412;
    public static final int sdl_background_light = 2131100413;
    public static final int sdl_divider_dark = 2131100414;
    public static final int sdl_divider_light = 2131100415;
    public static final int sdl_pressed_dark = 2131100416;
    public static final int sdl_pressed_light = 2131100417;
    public static final int sdl_text_primary_dark = 2131100418;
    public static final int sdl_text_primary_light = 2131100419;
    public static final int sdl_text_secondary_dark = 2131100420;
    public static final int sdl_text_secondary_light = 2131100421;
    /**
     * The value rises by 2 from 2131100421. From here eight fields run consecutively up to
     * 2131100430.
     */
    public static final int secondary_text_default_material_dark = 2131100423;
    public static final int secondary_text_default_material_light = 2131100424;
    public static final int secondary_text_disabled_material_dark = 2131100425;
    public static final int secondary_text_disabled_material_light = 2131100426;
    public static final int section_header = 2131100427;
    public static final int simpletooltip_arrow = 2131100428;
    public static final int simpletooltip_background = 2131100429;
    public static final int simpletooltip_text = 2131100430;
    /**
     * The value rises by 2 from 2131100430. The next twelve fields, through table_background, hold
     * 2131100432 to 2131100443.
     */
    public static final int smi_normal_state = 2131100432;
    public static final int smi_sn_state = 2131100433;
    public static final int sn_valid = 2131100434;
    public static final int switch_thumb = 2131100435;
    public static final int switch_thumb_disabled_material_dark = 2131100436;
    public static final int switch_thumb_disabled_material_light = 2131100437;
    public static final int switch_thumb_material_dark = 2131100438;
    public static final int switch_thumb_material_light = 2131100439;
    public static final int switch_thumb_normal_material_dark = 2131100440;
    public static final int switch_thumb_normal_material_light = 2131100441;
    public static final int switch_track_color = 2131100442;
    public static final int table_background = 2131100443;
    /**
     * The value rises by 3 from 2131100443. The capital C keeps this name ahead of text_dark,
     * since 'C' (67) is lower than '_' (95).
     */
    public static final int textColorChecked = 2131100446;
    public static final int textColorDefault = 2131100447;
    public static final int textPrimary = 2131100448;
    /**
     * The step is 2 from 2131100448. This name sorts after textPrimary because 'P' (80) is lower
     * than '_' (95).
     */
    public static final int text_dark = 2131100450;
    /**
     * The step is 6 from 2131100450, so 2131100451 to 2131100455 are held by no field.
     */
    public static final int text_selector = 2131100456;
    public static final int text_tertiary = 2131100457;
    public static final int title = 2131100458;
    public static final int toolbar_background = 2131100459;
    /**
     * The step is 4 from 2131100459. This name follows toolbar_background because at the fifth
     * character 'b' (98) is lower than 't' (116).
     */
    public static final int tooltip_background_dark = 2131100463;
    public static final int tooltip_background_light = 2131100464;
    /**
     * The step is 5 from 2131100464. The next six fields then run consecutively up to 2131100474.
     */
    public static final int view_only_background = 2131100469;
    public static final int view_only_text = 2131100470;
    /**
     * This name sorts after view_only_text because "view_" beats "viewf" at the fifth character
     * ('_' 95 versus 'f' 102).
     */
    public static final int viewfinder_border = 2131100471;
    public static final int viewfinder_laser = 2131100472;
    public static final int viewfinder_mask = 2131100473;
    public static final int warning_text = 2131100474;
    /**
     * The step is 19 from 2131100474, the third-largest in the class, leaving 18 numbers held by
     * no field. The ten zxing_ names that follow take 2131100493 to 2131100502 consecutively.
     */
    public static final int zxing_custom_possible_result_points = 2131100493;
    public static final int zxing_custom_result_view = 2131100494;
    public static final int zxing_custom_viewfinder_laser = 2131100495;
    public static final int zxing_custom_viewfinder_mask = 2131100496;
    public static final int zxing_possible_result_points = 2131100497;
    public static final int zxing_result_view = 2131100498;
    public static final int zxing_status_text = 2131100499;
    public static final int zxing_transparent = 2131100500;
    public static final int zxing_viewfinder_laser = 2131100501;
    /**
     * This is the largest value in the class. It lies 16383145 below Integer.MAX_VALUE
     * (2147483647) and 854 above the first field, 2131099648. The span covers 855 numbers: the 714
     * fields plus the 141 numbers that no field holds add up exactly, confirming that every value
     * is distinct and the values strictly increase.
     */
    public static final int zxing_viewfinder_mask = 2131100502;
}
