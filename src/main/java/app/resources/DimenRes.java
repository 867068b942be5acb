/*
 * Mirrors the dimension resource ids of the generated R class of the homeowner app package as
 * constants in this package, so code here can name them without importing that R.
 */
package app.resources;

/** Dimension resource identifiers, from the generated R. */
public final class DimenRes {

    /**
     * Each value is an int resource id, not a size; resolve it through Resources, for example with
     * getDimensionPixelSize, to get the pixel size for the current screen density.
     */
    public static final int additional_info_expanded_max_height = com.evnelio.homeowner.R.dimen.additional_info_expanded_max_height;
    public static final int load_control_button_image_size = com.evnelio.homeowner.R.dimen.load_control_button_image_size;
    public static final int load_control_gain_control_layout_height = com.evnelio.homeowner.R.dimen.load_control_gain_control_layout_height;
    public static final int load_control_toggle_height = com.evnelio.homeowner.R.dimen.load_control_toggle_height;
    public static final int load_control_toggle_width = com.evnelio.homeowner.R.dimen.load_control_toggle_width;
    public static final int map_bottom_padding = com.evnelio.homeowner.R.dimen.map_bottom_padding;
    public static final int map_spinners_height = com.evnelio.homeowner.R.dimen.map_spinners_height;
    public static final int margin_x5 = com.evnelio.homeowner.R.dimen.margin_x5;
    public static final int pre_commissioning_bar_height = com.evnelio.homeowner.R.dimen.pre_commissioning_bar_height;
    public static final int priority_slide_right = com.evnelio.homeowner.R.dimen.priority_slide_right;
    public static final int text_xlarge = com.evnelio.homeowner.R.dimen.text_xlarge;
    public static final int text_xxlarge = com.evnelio.homeowner.R.dimen.text_xxlarge;
    public static final int text_xxxlarge = com.evnelio.homeowner.R.dimen.text_xxxlarge;
}
