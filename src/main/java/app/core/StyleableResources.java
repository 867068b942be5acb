/*
 * Re-exports the custom views' styleable attribute arrays, and the index of each attribute within
 * its array, from the generated R class, so code outside that class can read the attributes set on
 * these views in layouts.
 */
package app.core;

/**
 * Styleable ids (attribute arrays and indexes) of the custom views, from the generated R.
 */
public final class StyleableResources {

    /**
     * Attribute array to pass to obtainStyledAttributes; each EnterSerialView_ constant below is
     * an index into the TypedArray that call returns, not a resource id.
     */
    public static final int[] EnterSerialView = com.evnelio.homeowner.R.styleable.EnterSerialView;
    /**
     * Index values follow the order the build fixes for the generated array, so refer to them only
     * by name and never by a literal number.
     */
    public static final int EnterSerialView_hint_char = com.evnelio.homeowner.R.styleable.EnterSerialView_hint_char;
    public static final int EnterSerialView_hint_color = com.evnelio.homeowner.R.styleable.EnterSerialView_hint_color;
    public static final int EnterSerialView_is_enabled = com.evnelio.homeowner.R.styleable.EnterSerialView_is_enabled;
    public static final int EnterSerialView_prefix = com.evnelio.homeowner.R.styleable.EnterSerialView_prefix;
    public static final int EnterSerialView_prefix_color = com.evnelio.homeowner.R.styleable.EnterSerialView_prefix_color;
    public static final int EnterSerialView_serial_length = com.evnelio.homeowner.R.styleable.EnterSerialView_serial_length;
    /**
     * Array for the Module attributes; its two indexes read the fill and rim colours from the
     * resulting TypedArray.
     */
    public static final int[] Module = com.evnelio.homeowner.R.styleable.Module;
    public static final int Module_fillColor = com.evnelio.homeowner.R.styleable.Module_fillColor;
    public static final int Module_rimColor = com.evnelio.homeowner.R.styleable.Module_rimColor;
    /**
     * An index is meaningful only with the array of the same prefix, so reading
     * SerialInputView_size from a TypedArray built with the EnterSerialView array reads a
     * different slot.
     */
    public static final int[] SerialInputView = com.evnelio.homeowner.R.styleable.SerialInputView;
    public static final int SerialInputView_checksum_input_length = com.evnelio.homeowner.R.styleable.SerialInputView_checksum_input_length;
    public static final int SerialInputView_hint_symbol = com.evnelio.homeowner.R.styleable.SerialInputView_hint_symbol;
    public static final int SerialInputView_is_clickable = com.evnelio.homeowner.R.styleable.SerialInputView_is_clickable;
    public static final int SerialInputView_prefix_input_label = com.evnelio.homeowner.R.styleable.SerialInputView_prefix_input_label;
    public static final int SerialInputView_prefix_label_color = com.evnelio.homeowner.R.styleable.SerialInputView_prefix_label_color;
    public static final int SerialInputView_separator_symbol = com.evnelio.homeowner.R.styleable.SerialInputView_separator_symbol;
    public static final int SerialInputView_serial_input_length = com.evnelio.homeowner.R.styleable.SerialInputView_serial_input_length;
    public static final int SerialInputView_size = com.evnelio.homeowner.R.styleable.SerialInputView_size;
    /**
     * SerialInverterInputView has its own array and indexes, even where its attribute names
     * resemble those of SerialInputView.
     */
    public static final int[] SerialInverterInputView = com.evnelio.homeowner.R.styleable.SerialInverterInputView;
    public static final int SerialInverterInputView_checksum_inverter_input_length = com.evnelio.homeowner.R.styleable.SerialInverterInputView_checksum_inverter_input_length;
    public static final int SerialInverterInputView_is_clickable_component = com.evnelio.homeowner.R.styleable.SerialInverterInputView_is_clickable_component;
    public static final int SerialInverterInputView_prefix_label = com.evnelio.homeowner.R.styleable.SerialInverterInputView_prefix_label;
    public static final int SerialInverterInputView_prefix_serial_input_length = com.evnelio.homeowner.R.styleable.SerialInverterInputView_prefix_serial_input_length;
    public static final int SerialInverterInputView_serial_inverter_input_length = com.evnelio.homeowner.R.styleable.SerialInverterInputView_serial_inverter_input_length;
    /**
     * TextToggleView_android_text indexes the framework android:text attribute as declared for
     * this view, while the other two index the app's own attributes.
     */
    public static final int[] TextToggleView = com.evnelio.homeowner.R.styleable.TextToggleView;
    public static final int TextToggleView_android_text = com.evnelio.homeowner.R.styleable.TextToggleView_android_text;
    public static final int TextToggleView_textSize = com.evnelio.homeowner.R.styleable.TextToggleView_textSize;
    public static final int TextToggleView_toggleOn = com.evnelio.homeowner.R.styleable.TextToggleView_toggleOn;
}
