/*
 * Defines a flat table of named int identifiers as public static final fields, which other code
 * reads by name and then compares or passes on as plain numbers. Most fields get their value at
 * the declaration and so are compile-time constants. A smaller set are blank finals that the
 * static initializer block assigns when the class is initialized, and a trailing group of
 * declaration-initialized constants follows that block. The class has no methods and keeps no
 * state besides these values. The only order that matters is that the static block finishes before
 * any blank final is read, which Java class initialization guarantees.
 */
package app.resources;

/**
 * Made final so it cannot be subclassed, and every member is static, so callers write
 * DrawableIds.name and never need an instance. The fields are public API. Renaming or removing one
 * breaks each class that names it at compile time. Changing only a value gives no error at all to
 * classes compiled earlier against a constant field, as explained below.
 */
public final class DrawableIds {
    /**
     * In the main list that starts here, names run in character-code order and values rise with
     * them: ab_overlay holds 2131230736 and abc_ab_share_pack_mtrl_alpha on the next line holds
     * 2131230737. Keeping that pairing makes a value easy to find by name, and a new entry fits it
     * only if its number lies between those of its alphabetical neighbours.
     */
    public static final int ab_overlay=2131230736;
    /**
     * A field declared with a constant initializer, as here, is a constant variable. The compiler
     * copies the number into each class that reads it, reading it does not trigger initialization
     * of this class, and it may be used as a switch case label or annotation value. The cost is
     * that a class compiled against an old number keeps that number until the class is recompiled.
     */
    public static final int abc_ab_share_pack_mtrl_alpha=2131230737;
    public static final int abc_action_bar_item_background_material=2131230738;
    public static final int abc_btn_borderless_material=2131230739;
    public static final int abc_btn_check_material=2131230740;
    public static final int abc_btn_check_material_anim=2131230741;
    public static final int abc_btn_check_to_on_mtrl_000=2131230742;
    /**
     * Suffixes such as _000 and _015 are part of the names only. abc_btn_check_to_on_mtrl_000 and
     * abc_btn_check_to_on_mtrl_015 hold 2131230742 and 2131230743, a step of 1, so no arithmetic
     * on the suffix digits leads from one value to the other.
     */
    public static final int abc_btn_check_to_on_mtrl_015=2131230743;
    public static final int abc_btn_colored_material=2131230744;
    public static final int abc_btn_default_mtrl_shape=2131230745;
    public static final int abc_btn_radio_material=2131230746;
    public static final int abc_btn_radio_material_anim=2131230747;
    public static final int abc_btn_radio_to_on_mtrl_000=2131230748;
    public static final int abc_btn_radio_to_on_mtrl_015=2131230749;
    /**
     * The switch entries ending in _00001 and _00012 hold consecutive values 2131230750 and
     * 2131230751, following straight on from abc_btn_radio_to_on_mtrl_015 at 2131230749, so the
     * numbering runs across families without a break here.
     */
    public static final int abc_btn_switch_to_on_mtrl_00001=2131230750;
    public static final int abc_btn_switch_to_on_mtrl_00012=2131230751;
    public static final int abc_cab_background_internal_bg=2131230752;
    public static final int abc_cab_background_top_material=2131230753;
    public static final int abc_cab_background_top_mtrl_alpha=2131230754;
    public static final int abc_control_background_material=2131230755;
    public static final int abc_dialog_material_background=2131230756;
    public static final int abc_edit_text_material=2131230757;
    public static final int abc_ic_ab_back_material=2131230758;
    public static final int abc_ic_arrow_drop_right_black_24dp=2131230759;
    public static final int abc_ic_clear_material=2131230760;
    public static final int abc_ic_commit_search_api_mtrl_alpha=2131230761;
    public static final int abc_ic_go_search_api_material=2131230762;
    public static final int abc_ic_menu_copy_mtrl_am_alpha=2131230763;
    public static final int abc_ic_menu_cut_mtrl_alpha=2131230764;
    public static final int abc_ic_menu_overflow_material=2131230765;
    public static final int abc_ic_menu_paste_mtrl_am_alpha=2131230766;
    public static final int abc_ic_menu_selectall_mtrl_alpha=2131230767;
    public static final int abc_ic_menu_share_mtrl_alpha=2131230768;
    public static final int abc_ic_search_api_material=2131230769;
    public static final int abc_ic_star_black_16dp=2131230770;
    public static final int abc_ic_star_black_36dp=2131230771;
    public static final int abc_ic_star_black_48dp=2131230772;
    public static final int abc_ic_star_half_black_16dp=2131230773;
    public static final int abc_ic_star_half_black_36dp=2131230774;
    public static final int abc_ic_star_half_black_48dp=2131230775;
    public static final int abc_ic_voice_search_api_material=2131230776;
    public static final int abc_item_background_holo_dark=2131230777;
    public static final int abc_item_background_holo_light=2131230778;
    public static final int abc_list_divider_material=2131230779;
    public static final int abc_list_divider_mtrl_alpha=2131230780;
    public static final int abc_list_focused_holo=2131230781;
    public static final int abc_list_longpressed_holo=2131230782;
    public static final int abc_list_pressed_holo_dark=2131230783;
    public static final int abc_list_pressed_holo_light=2131230784;
    public static final int abc_list_selector_background_transition_holo_dark=2131230785;
    public static final int abc_list_selector_background_transition_holo_light=2131230786;
    public static final int abc_list_selector_disabled_holo_dark=2131230787;
    public static final int abc_list_selector_disabled_holo_light=2131230788;
    public static final int abc_list_selector_holo_dark=2131230789;
    public static final int abc_list_selector_holo_light=2131230790;
    public static final int abc_menu_hardkey_panel_mtrl_mult=2131230791;
    public static final int abc_popup_background_mtrl_mult=2131230792;
    public static final int abc_ratingbar_indicator_material=2131230793;
    public static final int abc_ratingbar_material=2131230794;
    public static final int abc_ratingbar_small_material=2131230795;
    public static final int abc_scrubber_control_off_mtrl_alpha=2131230796;
    public static final int abc_scrubber_control_to_pressed_mtrl_000=2131230797;
    public static final int abc_scrubber_control_to_pressed_mtrl_005=2131230798;
    public static final int abc_scrubber_primary_mtrl_alpha=2131230799;
    public static final int abc_scrubber_track_mtrl_alpha=2131230800;
    public static final int abc_seekbar_thumb_material=2131230801;
    public static final int abc_seekbar_tick_mark_material=2131230802;
    public static final int abc_seekbar_track_material=2131230803;
    public static final int abc_spinner_mtrl_am_alpha=2131230804;
    public static final int abc_spinner_textfield_background_material=2131230805;
    public static final int abc_switch_thumb_material=2131230806;
    public static final int abc_switch_track_mtrl_alpha=2131230807;
    public static final int abc_tab_indicator_material=2131230808;
    public static final int abc_tab_indicator_mtrl_alpha=2131230809;
    public static final int abc_text_cursor_material=2131230810;
    public static final int abc_text_select_handle_left_mtrl_dark=2131230811;
    public static final int abc_text_select_handle_left_mtrl_light=2131230812;
    public static final int abc_text_select_handle_middle_mtrl_dark=2131230813;
    public static final int abc_text_select_handle_middle_mtrl_light=2131230814;
    public static final int abc_text_select_handle_right_mtrl_dark=2131230815;
    public static final int abc_text_select_handle_right_mtrl_light=2131230816;
    public static final int abc_textfield_activated_mtrl_alpha=2131230817;
    public static final int abc_textfield_default_mtrl_alpha=2131230818;
    public static final int abc_textfield_search_activated_mtrl_alpha=2131230819;
    public static final int abc_textfield_search_default_mtrl_alpha=2131230820;
    public static final int abc_textfield_search_material=2131230821;
    public static final int abc_vector_test=2131230822;
    /**
     * Values rise but are not always consecutive: abc_vector_test above holds 2131230822 and
     * actions_check_box holds 2131230827, a jump of 5. Code must therefore look each value up by
     * its field name rather than add an offset to a neighbouring field.
     */
    public static final int actions_check_box=2131230827;
    public static final int activity_dialog_rounded=2131230828;
    public static final int add_schedule=2131230829;
    public static final int add_site_image=2131230830;
    public static final int alpha_secondary_button=2131230834;
    public static final int amu_bubble_mask=2131230835;
    public static final int amu_bubble_shadow=2131230836;
    public static final int apptheme_list_focused_holo=2131230838;
    public static final int apptheme_list_longpressed_holo=2131230839;
    public static final int apptheme_list_pressed_holo_light=2131230840;
    public static final int apptheme_list_selector_disabled_holo_light=2131230841;
    public static final int apptheme_spinner_default_holo_light=2131230842;
    public static final int apptheme_spinner_disabled_holo_light=2131230843;
    public static final int apptheme_spinner_focused_holo_light=2131230844;
    public static final int apptheme_spinner_pressed_holo_light=2131230845;
    public static final int arrow_right_blue=2131230846;
    /**
     * attention_orange has no initializer, so it is a blank final that the static block sets to
     * 2131230847, between arrow_right_blue (2131230846) and avd_hide_password (2131230849).
     * Because it is not a constant variable, it cannot serve as a case label or annotation value,
     * and reading it from another class first runs this class's initialization.
     */
    public static final int attention_orange;
    /**
     * auto_icon is likewise a blank final, assigned 2131230848 in the static block. Putting an
     * initializer here as well would not compile, because a final field may be assigned only once.
     */
    public static final int auto_icon;
    public static final int avd_hide_password=2131230849;
    public static final int avd_show_password=2131230850;
    public static final int background_radius=2131230853;
    public static final int background_tab=2131230854;
    public static final int background_tab_selector=2131230855;
    /**
     * The bat_ entries mix both kinds. bat_0 (2131230858) and bat_10 (2131230860) are constants,
     * while bat_1 between them is a blank final set to 2131230859 in the static block. A switch
     * over these values can use case bat_0 but not case bat_1; an if chain using == works for
     * either.
     */
    public static final int bat_0=2131230858;
    public static final int bat_1;
    public static final int bat_10=2131230860;
    /**
     * Names sort by character code, and '0' comes before '_'. So bat_10 is followed by bat_100
     * (2131230861) and then bat_10_failure (2131230862): the values follow this name order, not
     * the numbers written in the names.
     */
    public static final int bat_100=2131230861;
    public static final int bat_10_failure=2131230862;
    public static final int bat_20=2131230863;
    public static final int bat_30=2131230864;
    public static final int bat_40=2131230865;
    public static final int bat_50=2131230866;
    public static final int bat_60=2131230867;
    public static final int bat_70=2131230868;
    public static final int bat_80=2131230869;
    public static final int bat_90=2131230870;
    /**
     * bat_backup and bat_charging are blank finals, set to 2131230871 and 2131230872 in the static
     * block, while battery on the line after them is a constant at 2131230876.
     */
    public static final int bat_backup;
    public static final int bat_charging;
    public static final int battery=2131230876;
    public static final int battery_page=2131230877;
    public static final int battery_pic=2131230878;
    public static final int black_frame=2131230879;
    public static final int btn_checkbox_checked_mtrl=2131230880;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation=2131230881;
    public static final int btn_checkbox_unchecked_mtrl=2131230882;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation=2131230883;
    public static final int btn_clear=2131230884;
    public static final int btn_column_advance=2131230885;
    public static final int btn_demo_account=2131230891;
    public static final int btn_demo_account_disabled=2131230892;
    public static final int btn_demo_account_normal=2131230893;
    public static final int btn_demo_account_pressed=2131230894;
    public static final int btn_panel_orientation_horizontal=2131230895;
    public static final int btn_panel_orientation_vertical=2131230896;
    public static final int btn_properties_orientation_horizontal=2131230897;
    public static final int btn_properties_orientation_vertical=2131230898;
    public static final int btn_radio_off_mtrl=2131230899;
    public static final int btn_radio_off_to_on_mtrl_animation=2131230900;
    public static final int btn_radio_on_mtrl=2131230901;
    public static final int btn_radio_on_to_off_mtrl_animation=2131230902;
    public static final int btn_row_advance=2131230903;
    public static final int btn_scan_screen_ratio=2131230904;
    public static final int btn_white_selector=2131230905;
    public static final int button_disabled=2131230906;
    public static final int calendar_black=2131230907;
    public static final int calendar_gray=2131230908;
    public static final int card_bg=2131230910;
    /**
     * The charging_bat_animation_ names sort as _100, _50, _60, _70, _80, _90 because '1' comes
     * before '5'. Their values 2131230917 to 2131230922 therefore do not follow the numbers in the
     * names: _100 holds the lowest of the six, not the highest.
     */
    public static final int charging_bat_animation_100=2131230917;
    public static final int charging_bat_animation_50=2131230918;
    public static final int charging_bat_animation_60=2131230919;
    public static final int charging_bat_animation_70=2131230920;
    public static final int charging_bat_animation_80=2131230921;
    public static final int charging_bat_animation_90=2131230922;
    public static final int charging_off=2131230923;
    public static final int chart_marker_background=2131230925;
    public static final int check_circle=2131230928;
    public static final int check_circle_v=2131230929;
    public static final int check_green=2131230930;
    public static final int checkbox_car=2131230933;
    public static final int circle_blue_mysolaredge_widget=2131230935;
    public static final int circle_blue_shape=2131230936;
    public static final int circle_gray=2131230937;
    public static final int circle_green=2131230938;
    public static final int circle_green_mysolaredge_widget=2131230939;
    /**
     * circle_radio_button_selected and circle_radio_button_unselected are blank finals set to
     * 2131230940 and 2131230941 in the static block. circle_red_mysolaredge_widget after them is a
     * constant at 2131230942, so the numbering passes through both kinds of field without a break.
     */
    public static final int circle_radio_button_selected;
    public static final int circle_radio_button_unselected;
    public static final int circle_red_mysolaredge_widget=2131230942;
    /**
     * circle_toggle_gray_off and circle_toggle_green_on are blank finals (2131230945, 2131230946),
     * while circle_toggle_shape just below is a constant at 2131230947.
     */
    public static final int circle_toggle_gray_off;
    public static final int circle_toggle_green_on;
    public static final int circle_toggle_shape=2131230947;
    public static final int circle_volthera_mysolaredge_widget=2131230948;
    public static final int collapse=2131230950;
    public static final int common_full_open_on_phone=2131230954;
    /**
     * The eighteen common_google_signin_btn_ entries hold the unbroken run 2131230955 to
     * 2131230972, one per line in name order, and all of them are constants.
     */
    public static final int common_google_signin_btn_icon_dark=2131230955;
    public static final int common_google_signin_btn_icon_dark_focused=2131230956;
    public static final int common_google_signin_btn_icon_dark_normal=2131230957;
    public static final int common_google_signin_btn_icon_dark_normal_background=2131230958;
    public static final int common_google_signin_btn_icon_disabled=2131230959;
    public static final int common_google_signin_btn_icon_light=2131230960;
    public static final int common_google_signin_btn_icon_light_focused=2131230961;
    public static final int common_google_signin_btn_icon_light_normal=2131230962;
    public static final int common_google_signin_btn_icon_light_normal_background=2131230963;
    public static final int common_google_signin_btn_text_dark=2131230964;
    public static final int common_google_signin_btn_text_dark_focused=2131230965;
    public static final int common_google_signin_btn_text_dark_normal=2131230966;
    public static final int common_google_signin_btn_text_dark_normal_background=2131230967;
    public static final int common_google_signin_btn_text_disabled=2131230968;
    public static final int common_google_signin_btn_text_light=2131230969;
    public static final int common_google_signin_btn_text_light_focused=2131230970;
    public static final int common_google_signin_btn_text_light_normal=2131230971;
    public static final int common_google_signin_btn_text_light_normal_background=2131230972;
    public static final int csv=2131230974;
    public static final int custom_thumb=2131230975;
    /**
     * dashboard_charging_1 to _6 are constants 2131230984 to 2131230989. dashboard_charging_7,
     * dashboard_charging_off and dashboard_ev_charger_animation are blank finals set to 2131230990
     * to 2131230992 in the static block. The run is numerically unbroken, yet only its first six
     * members are compile-time constants, which matters for any switch that handles the whole
     * series.
     */
    public static final int dashboard_charging_1=2131230984;
    public static final int dashboard_charging_2=2131230985;
    public static final int dashboard_charging_3=2131230986;
    public static final int dashboard_charging_4=2131230987;
    public static final int dashboard_charging_5=2131230988;
    public static final int dashboard_charging_6=2131230989;
    public static final int dashboard_charging_7;
    public static final int dashboard_charging_off;
    public static final int dashboard_ev_charger_animation;
    public static final int dashboard_ev_charger_animation_images=2131230993;
    public static final int day_off=2131230997;
    public static final int day_on=2131230998;
    public static final int day_toggle=2131230999;
    public static final int delete=2131231000;
    public static final int demo_login_section=2131231001;
    public static final int design_bottom_navigation_item_background=2131231002;
    public static final int design_fab_background=2131231003;
    public static final int design_ic_visibility=2131231004;
    public static final int design_ic_visibility_off=2131231005;
    public static final int design_password_eye=2131231006;
    public static final int design_snackbar_background=2131231007;
    /**
     * device_edit_ico and device_ico are blank finals, assigned 2131231010 and 2131231011 in the
     * static block.
     */
    public static final int device_edit_ico;
    public static final int device_ico;
    public static final int dialog_rounded=2131231014;
    public static final int direction_drag_icon=2131231015;
    public static final int divider_holo_light=2131231016;
    public static final int drag_device_icon=2131231017;
    public static final int drawer_item_background=2131231019;
    public static final int dropdown=2131231020;
    public static final int dropdown9patch=2131231021;
    public static final int duplicate=2131231023;
    public static final int edit=2131231024;
    public static final int edit_small=2131231025;
    public static final int edit_text_holo_light=2131231026;
    public static final int edittext_activated_holo_light=2131231027;
    public static final int edittext_default_holo_light=2131231028;
    public static final int edittext_disabled_focused_holo_light=2131231029;
    public static final int edittext_disabled_holo_light=2131231030;
    public static final int edittext_focused_holo_light=2131231031;
    public static final int element_orientation_portrait_below=2131231032;
    public static final int element_orientation_portrait_below_inactive=2131231033;
    public static final int element_orientation_portrait_below_pressed=2131231034;
    public static final int element_orientation_portrait_side=2131231035;
    public static final int element_orientation_portrait_side_inactive=2131231036;
    public static final int element_orientation_portrait_side_pressed=2131231037;
    public static final int error_ico=2131231039;
    public static final int error_input_frame=2131231040;
    /**
     * Within the ev_button_shape_ entries only _off (2131231044) is a constant. _disable, _on and
     * _white are blank finals set to 2131231043, 2131231045 and 2131231046 by the static block.
     */
    public static final int ev_button_shape_disable;
    public static final int ev_button_shape_off=2131231044;
    public static final int ev_button_shape_on;
    public static final int ev_button_shape_white;
    public static final int ev_cable_illustration=2131231048;
    public static final int ev_car_details_edittext_shape=2131231049;
    public static final int ev_charger_activated_car=2131231052;
    public static final int ev_charger_activated_status=2131231053;
    /**
     * The ev_charger_ entries alternate between kinds. The two layout_shape_ fields,
     * not_activated_car and not_connected are blank finals, while activated_car, activated_status,
     * not_activated_status and scan_code_illustration are constants.
     */
    public static final int ev_charger_layout_shape_off_view_only;
    public static final int ev_charger_layout_shape_on_view_only;
    public static final int ev_charger_not_activated_car;
    public static final int ev_charger_not_activated_status=2131231058;
    public static final int ev_charger_not_connected;
    public static final int ev_charger_scan_code_illustration=2131231060;
    public static final int ev_date=2131231065;
    public static final int ev_duration=2131231066;
    public static final int ev_energy=2131231067;
    public static final int ev_milage=2131231068;
    public static final int ev_schedule_icon;
    public static final int ev_setup_comm_icon=2131231075;
    public static final int ev_solar_boost_icon;
    /**
     * All five ev_status_ fields are blank finals, assigned 2131231077 through 2131231081 in the
     * static block in declaration order, so none of them can be a switch case label.
     */
    public static final int ev_status_error;
    public static final int ev_status_excess_pv;
    public static final int ev_status_mostly_solar;
    public static final int ev_status_no_comm;
    public static final int ev_status_solar_powered;
    public static final int ev_turn_on=2131231084;
    public static final int ev_warning_icon;
    /**
     * excess_icon_activa_state (2131231087) and excess_status_icon (2131231091) are blank finals.
     * The two excess_icon_ entries between them are constants at 2131231088 and 2131231089.
     */
    public static final int excess_icon_activa_state;
    public static final int excess_icon_activation_modal=2131231088;
    public static final int excess_icon_active=2131231089;
    public static final int excess_status_icon;
    public static final int expense_report=2131231092;
    public static final int fade_se_logo=2131231094;
    public static final int gif_logo=2131231103;
    /**
     * googleg_disabled_color_18 and googleg_standard_color_18 take 2131231104 and 2131231105,
     * directly after gif_logo at 2131231103.
     */
    public static final int googleg_disabled_color_18=2131231104;
    public static final int googleg_standard_color_18=2131231105;
    public static final int gradient_consumption=2131231106;
    public static final int gradient_production=2131231107;
    public static final int gradient_self_consumption=2131231108;
    public static final int gradient_volthera=2131231109;
    /**
     * gray_plus is a blank final set to 2131231111, one below the constant green_progress
     * (2131231112).
     */
    public static final int gray_plus;
    public static final int green_progress=2131231112;
    public static final int horizontal_scenario_icon_divider;
    public static final int ic_ab_bundle_double=2131231119;
    public static final int ic_ab_bundle_single=2131231120;
    public static final int ic_ab_external_scanner=2131231121;
    public static final int ic_ab_refresh=2131231122;
    public static final int ic_ab_search=2131231123;
    public static final int ic_action_action_search=2131231125;
    public static final int ic_action_camera=2131231126;
    public static final int ic_action_camera_red=2131231127;
    public static final int ic_action_cancel=2131231128;
    public static final int ic_action_content_clear=2131231129;
    public static final int ic_action_delete=2131231130;
    public static final int ic_action_done=2131231131;
    public static final int ic_action_done_red=2131231132;
    public static final int ic_action_download=2131231133;
    public static final int ic_action_navigation_more_vert=2131231134;
    public static final int ic_action_picture=2131231135;
    public static final int ic_add_image=2131231137;
    public static final int ic_alert_error=2131231143;
    public static final int ic_alert_warning=2131231145;
    public static final int ic_arrow_back_black_24dp=2131231146;
    public static final int ic_arrow_left_24dp=2131231151;
    public static final int ic_arrow_right=2131231156;
    public static final int ic_arrow_right_24dp=2131231157;
    public static final int ic_calendar=2131231158;
    public static final int ic_close_blue=2131231170;
    public static final int ic_close_red=2131231171;
    public static final int ic_close_smaller=2131231172;
    public static final int ic_delete_scenario=2131231177;
    public static final int ic_demo_account=2131231178;
    public static final int ic_dot=2131231180;
    public static final int ic_dot_empty=2131231181;
    public static final int ic_external_scanner=2131231187;
    public static final int ic_flashlight_off=2131231190;
    public static final int ic_flashlight_on=2131231191;
    public static final int ic_forgot_password=2131231192;
    public static final int ic_installer_signup=2131231196;
    public static final int ic_launcher=2131231198;
    /**
     * ic_limited_communication is a blank final (2131231204), while ic_popup_limited_communication
     * further down is a constant (2131231241). The two are separate entries with separate values.
     */
    public static final int ic_limited_communication;
    public static final int ic_map_action_delete=2131231209;
    public static final int ic_marker=2131231210;
    public static final int ic_menu_edit=2131231211;
    /**
     * ic_menu_flashlight_off and ic_menu_flashlight_on are blank finals (2131231212, 2131231213)
     * set by the static block, while ic_flashlight_off and ic_flashlight_on above are constants at
     * 2131231190 and 2131231191.
     */
    public static final int ic_menu_flashlight_off;
    public static final int ic_menu_flashlight_on;
    public static final int ic_menu_logout=2131231214;
    public static final int ic_menu_settings=2131231215;
    public static final int ic_minus=2131231217;
    public static final int ic_mtrl_chip_checked_black=2131231219;
    public static final int ic_mtrl_chip_checked_circle=2131231220;
    public static final int ic_mtrl_chip_close_circle=2131231221;
    public static final int ic_my_solar_edge_icon=2131231222;
    public static final int ic_mysolaredge=2131231223;
    /**
     * The twelve ic_new_weather_ entries (2131231224 to 2131231235) and the twelve ic_weather_big_
     * entries further down (2131231274 to 2131231285) list the same suffixes in the same order.
     * Each entry is therefore exactly 50 below its counterpart, a spacing that holds only for
     * these current values.
     */
    public static final int ic_new_weather_cloud=2131231224;
    public static final int ic_new_weather_dust=2131231225;
    public static final int ic_new_weather_fair=2131231226;
    public static final int ic_new_weather_fog=2131231227;
    public static final int ic_new_weather_frozen_mix=2131231228;
    public static final int ic_new_weather_hurricane=2131231229;
    public static final int ic_new_weather_light_rain=2131231230;
    public static final int ic_new_weather_partly_cloudy=2131231231;
    public static final int ic_new_weather_showers=2131231232;
    public static final int ic_new_weather_snow=2131231233;
    public static final int ic_new_weather_sunny=2131231234;
    public static final int ic_new_weather_wind=2131231235;
    public static final int ic_ng_orientation=2131231236;
    public static final int ic_ng_tilt=2131231237;
    /**
     * ic_no_comm is a blank final set to 2131231238 in the static block.
     */
    public static final int ic_no_comm;
    public static final int ic_popup_limited_communication=2131231241;
    public static final int ic_public_sites=2131231242;
    public static final int ic_red_arrow_1=2131231243;
    public static final int ic_red_arrow_2=2131231244;
    public static final int ic_refresh_icon=2131231245;
    public static final int ic_satellite=2131231246;
    public static final int ic_satellite_activated=2131231247;
    public static final int ic_scan=2131231248;
    /**
     * ic_scenario_plus_grey and ic_scenario_plus_red are blank finals (2131231249, 2131231250)
     * between the constants ic_scan (2131231248) and ic_share_black_24dp (2131231254).
     */
    public static final int ic_scenario_plus_grey;
    public static final int ic_scenario_plus_red;
    public static final int ic_share_black_24dp=2131231254;
    public static final int ic_tab_inverter_properties=2131231258;
    public static final int ic_tab_smi_assignment=2131231259;
    public static final int ic_weather_big_cloud=2131231274;
    public static final int ic_weather_big_dust=2131231275;
    public static final int ic_weather_big_fair=2131231276;
    public static final int ic_weather_big_fog=2131231277;
    public static final int ic_weather_big_frozen_mix=2131231278;
    public static final int ic_weather_big_hurricane=2131231279;
    public static final int ic_weather_big_light_rain=2131231280;
    public static final int ic_weather_big_partly_cloudy=2131231281;
    public static final int ic_weather_big_showers=2131231282;
    public static final int ic_weather_big_snow=2131231283;
    public static final int ic_weather_big_sunny=2131231284;
    public static final int ic_weather_big_wind=2131231285;
    public static final int image_placeholder=2131231315;
    public static final int img_ab_logo=2131231316;
    public static final int img_card=2131231317;
    public static final int img_column_adv_left=2131231318;
    public static final int img_column_adv_left_pressed=2131231319;
    public static final int img_column_adv_right=2131231320;
    public static final int img_column_adv_right_pressed=2131231321;
    public static final int img_login_background=2131231325;
    public static final int img_map_item_background=2131231326;
    public static final int img_map_item_background_pressed=2131231327;
    public static final int img_panel_flat_horizontal_properties=2131231328;
    public static final int img_panel_flat_horizontal_properties_selected=2131231329;
    public static final int img_panel_flat_vertical_properties=2131231330;
    public static final int img_panel_flat_vertical_properties_selected=2131231331;
    public static final int img_row_adv_down=2131231332;
    public static final int img_row_adv_down_pressed=2131231333;
    public static final int img_row_adv_neither=2131231334;
    public static final int img_row_adv_neither_pressed=2131231335;
    public static final int img_row_adv_up=2131231336;
    public static final int img_row_adv_up_pressed=2131231337;
    public static final int img_se_logo_big=2131231339;
    public static final int img_se_logo_list=2131231340;
    /**
     * inactive_red is a blank final (2131231341), one below the constant inverter (2131231342).
     */
    public static final int inactive_red;
    public static final int inverter=2131231342;
    public static final int lcd=2131231364;
    public static final int list_focused_holo=2131231366;
    public static final int list_longpressed_holo=2131231367;
    public static final int list_pressed_holo_light=2131231368;
    public static final int list_selector=2131231369;
    public static final int list_selector_background_transition_holo_light=2131231370;
    public static final int list_selector_disabled_holo_light=2131231371;
    /**
     * load_control_icon_shape_selected (2131231374) and load_control_pressed_button (2131231382)
     * are blank finals on either side of a run of constants from 2131231375 to 2131231381.
     */
    public static final int load_control_icon_shape_selected;
    public static final int load_control_layout_shape_off=2131231375;
    public static final int load_control_layout_shape_off_view_only=2131231376;
    public static final int load_control_layout_shape_on=2131231377;
    public static final int load_control_layout_shape_on_timer_view_only=2131231378;
    public static final int load_control_layout_shape_on_view_only=2131231379;
    public static final int load_control_layout_shape_unknown=2131231380;
    public static final int load_control_power_usage_shape=2131231381;
    public static final int load_control_pressed_button;
    public static final int loading_indeterminate_animation=2131231385;
    public static final int location=2131231386;
    public static final int location_big=2131231387;
    /**
     * location_mid is a blank final (2131231388) between the constants location_big (2131231387)
     * and location_small (2131231389), so not all three of these location_ entries can be case
     * labels.
     */
    public static final int location_mid;
    public static final int location_small=2131231389;
    /**
     * lock_button_white, lock_card and logo_toolbar are blank finals set to 2131231390, 2131231391
     * and 2131231393 in the static block.
     */
    public static final int lock_button_white;
    public static final int lock_card;
    public static final int logo_toolbar;
    public static final int map_btn_satellite=2131231398;
    public static final int map_item_background=2131231399;
    public static final int map_marker=2131231400;
    public static final int map_menu_bar_item=2131231401;
    public static final int mapper_push=2131231402;
    public static final int mdtp_done_background_color=2131231404;
    public static final int mdtp_done_background_color_dark=2131231405;
    public static final int mdtp_material_button_background=2131231406;
    public static final int mdtp_material_button_selected=2131231407;
    public static final int meter_icon_device_list=2131231408;
    public static final int meter_icon_dsahboard=2131231409;
    public static final int module=2131231410;
    public static final int monitoring_push=2131231413;
    public static final int mtrl_snackbar_background=2131231414;
    public static final int mtrl_tabs_default_indicator=2131231415;
    public static final int mysolaredge_push=2131231416;
    public static final int navigation_empty_icon=2131231418;
    public static final int next_disabled_button=2131231419;
    public static final int next_enable_button=2131231420;
    public static final int no_communication=2131231421;
    public static final int no_communication_white=2131231422;
    public static final int no_lcd=2131231423;
    /**
     * nocomm_card and nocomm_card_white are blank finals (2131231424, 2131231425), whereas
     * no_communication and no_communication_white above are constants. The no_ names sort before
     * nocomm because '_' has a lower character code than 'c'.
     */
    public static final int nocomm_card;
    public static final int nocomm_card_white;
    public static final int note_icon=2131231426;
    public static final int notification_action_background=2131231427;
    public static final int notification_bg=2131231428;
    public static final int notification_bg_low=2131231429;
    public static final int notification_bg_low_normal=2131231430;
    public static final int notification_bg_low_pressed=2131231431;
    public static final int notification_bg_normal=2131231432;
    public static final int notification_bg_normal_pressed=2131231433;
    public static final int notification_icon_background=2131231434;
    public static final int notification_template_icon_bg=2131231435;
    public static final int notification_template_icon_low_bg=2131231436;
    public static final int notification_tile_bg=2131231437;
    public static final int notify_panel_notification_icon_bg=2131231438;
    public static final int number_picker_background=2131231439;
    public static final int off_ico=2131231440;
    public static final int places_autocomplete_toolbar_shadow=2131231441;
    public static final int places_powered_by_google_dark=2131231442;
    public static final int places_powered_by_google_light=2131231443;
    public static final int play=2131231444;
    public static final int play_gray=2131231445;
    public static final int power=2131231446;
    /**
     * power_green is a blank final (2131231447) between the constants power (2131231446) and
     * previous_disabled_buttonm (2131231448).
     */
    public static final int power_green;
    public static final int previous_disabled_buttonm=2131231448;
    public static final int previous_enable_button=2131231449;
    public static final int primary_button=2131231450;
    public static final int primary_button_active=2131231451;
    public static final int primary_button_grey=2131231452;
    public static final int primary_button_rounded=2131231453;
    public static final int priority_cancel_shape_white=2131231454;
    /**
     * priority_disabled_button and priority_selected_button are blank finals (2131231455,
     * 2131231457), interleaved with the constants priority_cancel_shape_white and
     * priority_save_shape_blue.
     */
    public static final int priority_disabled_button;
    public static final int priority_save_shape_blue=2131231456;
    public static final int priority_selected_button;
    public static final int progressbar_item_color=2131231460;
    public static final int qr_serial_image=2131231465;
    public static final int qr_serial_image_big=2131231466;
    public static final int quantum_ic_arrow_back_grey600_24=2131231467;
    public static final int quantum_ic_clear_grey600_24=2131231468;
    public static final int quantum_ic_cloud_off_vd_theme_24=2131231469;
    public static final int quantum_ic_search_grey600_24=2131231470;
    public static final int rect_light_blue=2131231472;
    /**
     * red_plus is a blank final (2131231473) set in the static block.
     */
    public static final int red_plus;
    public static final int reset=2131231478;
    public static final int right_arrow=2131231479;
    public static final int round_borders_rect=2131231481;
    public static final int round_borders_rect_mysolaredge_widget=2131231482;
    /**
     * rounded_corner and rounded_corner_selected are blank finals (2131231484, 2131231485).
     */
    public static final int rounded_corner;
    public static final int rounded_corner_selected;
    public static final int rounded_dialog_shape=2131231486;
    public static final int rounded_layout=2131231487;
    public static final int save_to_device=2131231490;
    public static final int scan_cursor=2131231493;
    public static final int scan_landscape_orientation=2131231494;
    public static final int scan_portrait_orientation=2131231495;
    public static final int scan_qr_help=2131231496;
    public static final int scan_screen_button=2131231497;
    public static final int scan_screen_button_pressed=2131231498;
    /**
     * sched_active_ico, sched_ico and schedule_toggle are blank finals (2131231499, 2131231500,
     * 2131231502), with the constant sched_off (2131231501) between the last two.
     */
    public static final int sched_active_ico;
    public static final int sched_ico;
    public static final int sched_off=2131231501;
    public static final int schedule_toggle;
    public static final int scrubber_control_disabled_holo=2131231503;
    public static final int scrubber_control_focused_holo=2131231504;
    public static final int scrubber_control_normal_holo=2131231505;
    public static final int scrubber_control_pressed_holo=2131231506;
    public static final int scrubber_control_selector_holo_light=2131231507;
    public static final int scrubber_primary_holo=2131231508;
    public static final int scrubber_progress_horizontal_holo_light=2131231509;
    public static final int scrubber_secondary_holo=2131231510;
    public static final int scrubber_track_holo_light=2131231511;
    public static final int sdl_background=2131231512;
    public static final int sdl_background_dark=2131231513;
    public static final int sdl_button=2131231514;
    public static final int sdl_button_normal=2131231515;
    public static final int sdl_button_pressed=2131231516;
    public static final int sdl_button_selector=2131231517;
    public static final int sdl_list=2131231518;
    public static final int sdl_list_normal=2131231519;
    public static final int sdl_list_pressed=2131231520;
    public static final int sdl_list_selector=2131231521;
    public static final int se_solar_panels=2131231522;
    public static final int secondary_button=2131231523;
    public static final int server_site_newer=2131231525;
    public static final int setapp_push=2131231526;
    public static final int settings_ico=2131231527;
    public static final int share=2131231528;
    public static final int signup_primary_button_inactive=2131231529;
    public static final int signup_scan_manual=2131231530;
    public static final int signup_scan_preview=2131231531;
    public static final int signup_scan_serial_number=2131231532;
    public static final int signup_scan_sn=2131231533;
    public static final int signup_serial_hilight_digits=2131231534;
    /**
     * site_status_no_communication is a blank final (2131231539).
     */
    public static final int site_status_no_communication;
    /**
     * The smart_ entries interleave kinds. smart_active, smart_home_list, smart_ic, smart_ico_auto
     * and smart_inactive are blank finals, and the rest are constants. Code treating the group as
     * one set must not rely on all of it being compile-time constant.
     */
    public static final int smart_active;
    public static final int smart_active_ico=2131231542;
    public static final int smart_energy_widget=2131231543;
    public static final int smart_home_list;
    public static final int smart_home_play_blue=2131231545;
    public static final int smart_home_plus_red=2131231546;
    public static final int smart_ic;
    public static final int smart_ico_auto;
    public static final int smart_inactive;
    public static final int smart_off=2131231550;
    public static final int smart_on=2131231551;
    public static final int smart_saver_info=2131231552;
    public static final int smart_saver_toggle=2131231553;
    public static final int spinner=2131231554;
    public static final int spinner_gray=2131231560;
    /**
     * sun_green_yellow is a blank final (2131231562).
     */
    public static final int sun_green_yellow;
    public static final int svg_drawer_about=2131231565;
    public static final int svg_drawer_communication=2131231566;
    public static final int svg_drawer_ev_charger=2131231567;
    public static final int svg_drawer_inverter_status=2131231568;
    public static final int svg_drawer_inverter_wifi=2131231569;
    public static final int svg_drawer_logout=2131231570;
    public static final int svg_drawer_preferences=2131231571;
    public static final int svg_drawer_setup_selrero=2131231572;
    public static final int svg_drawer_site_details=2131231573;
    public static final int svg_drawer_site_list=2131231574;
    public static final int svg_drawer_support=2131231575;
    public static final int svg_eye_hidden=2131231576;
    public static final int svg_eye_show=2131231577;
    public static final int svg_flash_light_off=2131231578;
    public static final int svg_flash_light_on=2131231579;
    public static final int svg_home_owner_icon=2131231580;
    public static final int svg_location=2131231582;
    public static final int svg_more=2131231583;
    public static final int svg_signup_location=2131231584;
    public static final int svg_signup_qr_scan=2131231585;
    public static final int svg_signup_tooltip_question_mark=2131231586;
    public static final int svg_welcome_ev_icon=2131231587;
    public static final int svg_welcome_inverter_icon=2131231588;
    public static final int svg_welcome_support_icon=2131231590;
    public static final int switch_icon=2131231596;
    public static final int text_input_frame=2131231602;
    /**
     * three_bat_ is a prefix of three_bat_0 and so sorts first, holding 2131231603, one below
     * three_bat_0. Unlike bat_1, three_bat_1 here is a constant. The fourteen three_bat_ entries
     * (2131231603 to 2131231616) and the fourteen two_bat_ entries further down (2131231641 to
     * 2131231654) share the same suffixes in the same order, each pair 38 apart.
     */
    public static final int three_bat_=2131231603;
    public static final int three_bat_0=2131231604;
    public static final int three_bat_1=2131231605;
    public static final int three_bat_10=2131231606;
    public static final int three_bat_100=2131231607;
    public static final int three_bat_10_failure=2131231608;
    public static final int three_bat_20=2131231609;
    public static final int three_bat_30=2131231610;
    public static final int three_bat_40=2131231611;
    public static final int three_bat_50=2131231612;
    public static final int three_bat_60=2131231613;
    public static final int three_bat_70=2131231614;
    public static final int three_bat_80=2131231615;
    public static final int three_bat_90=2131231616;
    /**
     * The three_charging_bat_animation_ entries follow the same character-code order as
     * charging_bat_animation_, so _100 (2131231617) again holds the lowest value of its six.
     */
    public static final int three_charging_bat_animation_100=2131231617;
    public static final int three_charging_bat_animation_50=2131231618;
    public static final int three_charging_bat_animation_60=2131231619;
    public static final int three_charging_bat_animation_70=2131231620;
    public static final int three_charging_bat_animation_80=2131231621;
    public static final int three_charging_bat_animation_90=2131231622;
    /**
     * Every timer_ entry is a blank final except timer_custom_up, which is declared with a
     * constant. A switch over timer_ values can therefore name only timer_custom_up in a case
     * label.
     */
    public static final int timer_120_active;
    public static final int timer_120_up;
    public static final int timer_30_active;
    public static final int timer_30_up;
    public static final int timer_60_active;
    public static final int timer_60_up;
    public static final int timer_90_active;
    public static final int timer_90_up;
    public static final int timer_active;
    public static final int timer_custom_active;
    public static final int timer_custom_up=2131231633;
    public static final int timer_ico;
    public static final int timer_up;
    public static final int toggle_off=2131231636;
    public static final int toggle_on=2131231637;
    public static final int tooltip_frame_dark=2131231638;
    public static final int tooltip_frame_light=2131231639;
    public static final int trash=2131231640;
    public static final int two_bat_=2131231641;
    public static final int two_bat_0=2131231642;
    public static final int two_bat_1=2131231643;
    public static final int two_bat_10=2131231644;
    public static final int two_bat_100=2131231645;
    public static final int two_bat_10_failure=2131231646;
    public static final int two_bat_20=2131231647;
    public static final int two_bat_30=2131231648;
    public static final int two_bat_40=2131231649;
    public static final int two_bat_50=2131231650;
    public static final int two_bat_60=2131231651;
    public static final int two_bat_70=2131231652;
    public static final int two_bat_80=2131231653;
    public static final int two_bat_90=2131231654;
    /**
     * The two_charging_bat_animation_ entries (2131231655 to 2131231660) start one above
     * two_bat_90, continuing that run.
     */
    public static final int two_charging_bat_animation_100=2131231655;
    public static final int two_charging_bat_animation_50=2131231656;
    public static final int two_charging_bat_animation_60=2131231657;
    public static final int two_charging_bat_animation_70=2131231658;
    public static final int two_charging_bat_animation_80=2131231659;
    public static final int two_charging_bat_animation_90=2131231660;
    /**
     * unknown_orange is a blank final (2131231664).
     */
    public static final int unknown_orange;
    public static final int up_icon=2131231666;
    /**
     * xximo_card ends the main list and holds 2131231676, the largest value in the class, since
     * both the static block and the trailing group stay below it.
     */
    public static final int xximo_card=2131231676;

    static {
        // The static block runs once, when the class is first initialized, and sets every blank
        // final declared above. The compiler rejects the class if any of them is left unassigned
        // or assigned twice, so adding or removing a blank final means editing both its
        // declaration and this block.
        attention_orange=2131230847;
        // Assignments follow the same alphabetical order as the declarations, and none reads
        // another field, so their order affects nothing at run time. Keeping the order only makes
        // each name easy to match with its declaration.
        auto_icon=2131230848;
        bat_1=2131230859;
        bat_backup=2131230871;
        bat_charging=2131230872;
        circle_radio_button_selected=2131230940;
        circle_radio_button_unselected=2131230941;
        circle_toggle_gray_off=2131230945;
        circle_toggle_green_on=2131230946;
        // These three continue the dashboard_charging_ run past 2131230989, where the constants
        // above stop.
        dashboard_charging_7=2131230990;
        dashboard_charging_off=2131230991;
        dashboard_ev_charger_animation=2131230992;
        device_edit_ico=2131231010;
        device_ico=2131231011;
        ev_button_shape_disable=2131231043;
        ev_button_shape_on=2131231045;
        ev_button_shape_white=2131231046;
        ev_charger_layout_shape_off_view_only=2131231054;
        ev_charger_layout_shape_on_view_only=2131231055;
        ev_charger_not_activated_car=2131231057;
        ev_charger_not_connected=2131231059;
        ev_schedule_icon=2131231074;
        ev_solar_boost_icon=2131231076;
        ev_status_error=2131231077;
        ev_status_excess_pv=2131231078;
        ev_status_mostly_solar=2131231079;
        ev_status_no_comm=2131231080;
        ev_status_solar_powered=2131231081;
        ev_warning_icon=2131231086;
        excess_icon_activa_state=2131231087;
        excess_status_icon=2131231091;
        gray_plus=2131231111;
        horizontal_scenario_icon_divider=2131231118;
        ic_limited_communication=2131231204;
        ic_menu_flashlight_off=2131231212;
        ic_menu_flashlight_on=2131231213;
        ic_no_comm=2131231238;
        ic_scenario_plus_grey=2131231249;
        ic_scenario_plus_red=2131231250;
        inactive_red=2131231341;
        load_control_icon_shape_selected=2131231374;
        load_control_pressed_button=2131231382;
        location_mid=2131231388;
        lock_button_white=2131231390;
        lock_card=2131231391;
        logo_toolbar=2131231393;
        nocomm_card=2131231424;
        nocomm_card_white=2131231425;
        power_green=2131231447;
        priority_disabled_button=2131231455;
        priority_selected_button=2131231457;
        red_plus=2131231473;
        rounded_corner=2131231484;
        rounded_corner_selected=2131231485;
        sched_active_ico=2131231499;
        sched_ico=2131231500;
        schedule_toggle=2131231502;
        site_status_no_communication=2131231539;
        smart_active=2131231541;
        smart_home_list=2131231544;
        smart_ic=2131231547;
        smart_ico_auto=2131231548;
        smart_inactive=2131231549;
        sun_green_yellow=2131231562;
        // These twelve timer_ assignments cover 2131231623 to 2131231635 except 2131231633, which
        // timer_custom_up holds as a constant.
        timer_120_active=2131231623;
        timer_120_up=2131231624;
        timer_30_active=2131231625;
        timer_30_up=2131231626;
        timer_60_active=2131231627;
        timer_60_up=2131231628;
        timer_90_active=2131231629;
        timer_90_up=2131231630;
        timer_active=2131231631;
        timer_custom_active=2131231632;
        timer_ico=2131231634;
        timer_up=2131231635;
        // unknown_orange receives the highest value set in this block, 2131231664.
        unknown_orange=2131231664;
    }

    // Joined from the other copies of this table (app.core, app.resources2, setapp_lib).
    public static final int gateway_sticker_credentials = 2131231095;
    /**
     * The fields from here to the end are constants like those in the main list, so placing them
     * after the static block changes nothing about when they are set. Their numbers fill gaps in
     * the main list: gateway_sticker_credentials and gateway_sticker_qr take 2131231095 and
     * 2131231096, between fade_se_logo (2131231094) and gif_logo (2131231103).
     */
    public static final int gateway_sticker_qr = 2131231096;
    /**
     * Because this group sits outside the alphabetical main list, a lookup by name or value has to
     * cover both places. ic_additional_info_group_collapse and _expand (2131231138, 2131231139),
     * for instance, belong between ic_add_image (2131231137) and ic_alert_error (2131231143).
     */
    public static final int ic_additional_info_group_collapse = 2131231138;
    public static final int ic_additional_info_group_expand = 2131231139;
    /**
     * ic_collapse (2131231173) falls between ic_close_smaller (2131231172) and ic_delete_scenario
     * (2131231177), and ic_expand (2131231186) falls between ic_dot_empty (2131231181) and
     * ic_external_scanner (2131231187).
     */
    public static final int ic_collapse = 2131231173;
    public static final int ic_expand = 2131231186;
    /**
     * ic_gateway_received_anim (2131231194) falls between ic_forgot_password (2131231192) and
     * ic_installer_signup (2131231196), and ic_meter_symbol (2131231216) falls between
     * ic_menu_settings (2131231215) and ic_minus (2131231217).
     */
    public static final int ic_gateway_received_anim = 2131231194;
    public static final int ic_meter_symbol = 2131231216;
    /**
     * inverter_lcd_icon and the inverter_switch_ and inverter_symbols entries (2131231346 to
     * 2131231358) all fall between inverter (2131231342) and lcd (2131231364) in the main list.
     */
    public static final int inverter_lcd_icon = 2131231346;
    public static final int inverter_switch_default = 2131231352;
    public static final int inverter_switch_default_anim = 2131231353;
    public static final int inverter_switch_new_3ph_anim = 2131231355;
    public static final int inverter_switch_old_3ph_anim = 2131231357;
    public static final int inverter_symbols = 2131231358;
    /**
     * master_inverter_background (2131231403) falls between mapper_push (2131231402) and
     * mdtp_done_background_color (2131231404).
     */
    public static final int master_inverter_background = 2131231403;
    /**
     * repeater_sticker_credentials and repeater_sticker_qr (2131231476, 2131231477) fall between
     * the blank final red_plus (2131231473) and the constant reset (2131231478). They are
     * themselves constants.
     */
    public static final int repeater_sticker_credentials = 2131231476;
    public static final int repeater_sticker_qr = 2131231477;
}
