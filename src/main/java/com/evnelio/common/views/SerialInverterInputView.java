/*
 * Builds an inverter serial entry widget with three upper-cased EditTexts (prefix, serial and an
 * optional checksum), plus a label, a separator and an animated error line. initViews reads the
 * expected lengths from styled attributes. Each set*InputLength call then uses one length for the
 * hint, the length filter and the visibility, hiding a field whose length is 0. Text watchers
 * clear the error, forward serial and checksum changes to a SerialInputView.InputChangeListener
 * and move focus on when a field is full. Getters join the parts into formatted serial strings,
 * and isInputComplete checks the typed lengths against the expected ones.
 */
package com.evnelio.common.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnelio.common.utils.AndroidUiUtils;

import app.resources.ColorResources;
import app.resources.DrawableIds;
import app.resources.ViewIds;
import app.resources.LayoutRes;
import app.core.StyleableResources;

/**
 * A custom view for a prefix/serial/checksum inverter input.
 */
public class SerialInverterInputView extends LinearLayout {

    // --------------------------------------------------------------------------
    // region Inner Typedefs
    // --------------------------------------------------------------------------

    public interface TextChangeListener {

    }

    // --------------------------------------------------------------------------
    // region Private Members
    // --------------------------------------------------------------------------
    private EditText prefixSerialEditText;
    private EditText serialEditText;
    private EditText checksumEditText;

    /**
     * The Expected lengths come from attributes and are what isInputComplete compares against. The
     * Max lengths are stored by the set*InputLength methods and drive auto-advance. After
     * initViews each pair holds the same value.
     */
    private int checksumExpectedLength;
    private int checksumMaxLength;
    private int prefixSerialExpectedLength;
    private int prefixSerialMaxLength;
    private int serialExpectedLength;
    private int serialMaxLength;

    private TextView prefixLabel;
    /**
     * Uses the interface from SerialInputView. Serial and checksum changes are forwarded; prefix
     * changes are not.
     */
    private SerialInputView.InputChangeListener inputChangeListener;

    private TextView checksumSeparator;
    private LinearLayout inputWrapper;
    private TextView errorText;

    // --------------------------------------------------------------------------
    // region Constructors
    // --------------------------------------------------------------------------

    @SuppressWarnings("UnusedDeclaration")
    public SerialInverterInputView(Context context) {
        this(context, null);
    }

    public SerialInverterInputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SerialInverterInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs, defStyleAttr);
    }

    // endregion

    // --------------------------------------------------------------------------
    // region Private Methods
    // --------------------------------------------------------------------------
    private void initViews(Context context, AttributeSet attrs, int defStyleAttr) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating into this view attaches the layout's children directly to it.
        View root = inflater.inflate(LayoutRes.serial_inverter_input_layout, this);
        prefixLabel = root.findViewById(ViewIds.tv_prefix_input_label);
        prefixSerialEditText = root.findViewById(ViewIds.et_serial_prefix_input);
        serialEditText = root.findViewById(ViewIds.et_serial_input);
        checksumEditText = root.findViewById(ViewIds.et_checksum_input);
        checksumSeparator = root.findViewById(ViewIds.tv_checksum_separator);
        errorText = root.findViewById(ViewIds.tv_error);
        inputWrapper = findViewById(ViewIds.ll_input_wrapper);
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableResources.SerialInverterInputView, defStyleAttr, 0);

        // All three lengths default to 0, and a length of 0 hides the matching field.
        prefixSerialExpectedLength = a.getInt(StyleableResources.SerialInverterInputView_prefix_serial_input_length, 0);
        serialExpectedLength = a.getInt(StyleableResources.SerialInverterInputView_serial_inverter_input_length, 0);
        checksumExpectedLength = a.getInt(StyleableResources.SerialInverterInputView_checksum_inverter_input_length, 0);
        // Read-only is the default: unless the attribute is true, every field loses click and
        // focus and the frame is removed.
        boolean isClickable = a.getBoolean(StyleableResources.SerialInverterInputView_is_clickable_component, false);
        String prefixLabelTxt = a.getString(StyleableResources.SerialInverterInputView_prefix_label);

        // Each call sets hint, length filter and visibility from one value. The all-caps filters
        // are appended later because these calls replace the filter array.
        setPrefixSerialInputLength(prefixSerialExpectedLength);
        setSerialInputLength(serialExpectedLength);
        setChecksumInputLength(checksumExpectedLength);
        setPrefixInputLabel(prefixLabelTxt);

        if (!isClickable) {

            prefixSerialEditText.setClickable(false);
            prefixSerialEditText.setFocusable(false);
            serialEditText.setClickable(false);
            serialEditText.setFocusable(false);
            checksumEditText.setClickable(false);
            checksumEditText.setFocusable(false);
            inputWrapper.setBackground(null);
            prefixSerialEditText.setHintTextColor(getResources().getColor(ColorResources.dark_text));
            serialEditText.setHintTextColor(getResources().getColor(ColorResources.dark_text));
            checksumEditText.setHintTextColor(getResources().getColor(ColorResources.dark_text));
        }

        prefixSerialEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The error hides only when the prefix has text, so clearing the prefix keeps a
                // shown error.
                if (editable.length() > 0) showError(false);

                // A full prefix sends IME_ACTION_NEXT, moving focus to the next focusable field.
                if (editable.length() == prefixSerialMaxLength) {
                    prefixSerialEditText.onEditorAction(EditorInfo.IME_ACTION_NEXT);
                }
            }
        });

        serialEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) showError(false);

                // Only the serial and checksum watchers notify the listener.
                if (inputChangeListener != null) {
                    inputChangeListener.onSerialChanged(serialEditText.getText().toString());
                }

                if (editable.length() == serialMaxLength) {
                    serialEditText.onEditorAction(EditorInfo.IME_ACTION_NEXT);
                }
            }
        });

        // For length 0, setChecksumInputLength has already hidden the checksum field; this also
        // hides the separator.
        if (checksumExpectedLength == 0) {
            checksumEditText.setVisibility(View.GONE);
            checksumSeparator.setVisibility(View.GONE);
        }

        checksumEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The checksum watcher hides the error on every change, including when the field
                // becomes empty.
                showError(false);
                if (editable.length() == checksumMaxLength) {
                    checksumEditText.onEditorAction(EditorInfo.IME_ACTION_NEXT);
                }

                if (inputChangeListener != null) {

                    inputChangeListener.onChecksumChanged(checksumEditText.getText().toString());
                }

                // Emptying the checksum returns focus to the serial field.
                if (editable.length() == 0) {
                    serialEditText.requestFocus();
                }
            }
        });

        // Any editor action here, including the one sent when the checksum fills, closes the
        // keyboard and is consumed.
        checksumEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                AndroidUiUtils.hideKeyboardForView(SerialInverterInputView.this);
                return true;
            }
        });

        setAllCapFilter(prefixSerialEditText);
        setAllCapFilter(serialEditText);
        setAllCapFilter(checksumEditText);

        a.recycle();
    }

    private void setAllCapFilter(EditText editText) {
        // Appends AllCaps after the existing length filter instead of replacing it.
        InputFilter[] filters = editText.getFilters();
        InputFilter[] newFilters = new InputFilter[filters.length + 1];
        System.arraycopy(filters, 0, newFilters, 0, filters.length);
        newFilters[filters.length] = new InputFilter.AllCaps();
        editText.setFilters(newFilters);
    }

    private void setChecksumInputLength(int length) {
        checksumMaxLength = length;
        checksumEditText.setHint(buildHint(length));
        checksumEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
        checksumEditText.setVisibility(length == 0 ? View.GONE : View.VISIBLE);
    }

    private String buildHint(int length) {
        // Repeats "X" once per character: length 4 gives "XXXX", and length 0 gives an empty hint.
        String hint = "";
        for (int i = 0; i < length; i++) {
            hint += "X";
        }

        return hint;
    }

    private void setPrefixInputLabel(String prefix) {
        prefixLabel.setText(prefix);
    }

    private void setPrefixSerialInputLength(int length) {
        prefixSerialMaxLength = length;
        prefixSerialEditText.setHint(buildHint(length));
        prefixSerialEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
        prefixSerialEditText.setVisibility(length == 0 ? View.GONE : View.VISIBLE);
    }

    private void setSerialInputLength(int length) {
        serialMaxLength = length;
        serialEditText.setHint(buildHint(length));
        serialEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
        serialEditText.setVisibility(length == 0 ? View.GONE : View.VISIBLE);
    }

    // endregion

    // --------------------------------------------------------------------------
    // region Public Methods
    // --------------------------------------------------------------------------

    public String getSerialNumber() {
        // Starts with the literal "SJ" and puts a dash between the prefix, serial and checksum
        // parts. Prefix "12", serial "ABCDEF" and checksum "3G" give "SJ12-ABCDEF-3G". Empty parts
        // still leave their dashes.
        return "SJ" + prefixSerialEditText.getText()
                + "-"
                + serialEditText.getText()
                + "-"
                + checksumEditText.getText();
    }

    public String getSerialNumberForSelreRo()
    {
        // Starts with the literal "SJ2519-" and joins prefix and serial without a dash. The same
        // input gives "SJ2519-12ABCDEF-3G".
        return "SJ2519-" + prefixSerialEditText.getText()
                + serialEditText.getText()
                + "-"
                + checksumEditText.getText();
    }


    public String getSimpleChecksumInput() {
        return checksumEditText.getText().toString();
    }

    public String getSimpleInput() {
        return serialEditText.getText().toString();
    }

    /**
     * A field counts as complete when it is not clickable, or when its text length equals its
     * expected length. With expected lengths 2, 6 and 2 on clickable fields, "AB", "123456" and
     * "7" give false, since the checksum has 1 character. An empty clickable field with expected
     * length 0 counts as complete. In read-only mode every field is skipped and the result is
     * true.
     */
    public boolean isInputComplete() {

        return (!prefixSerialEditText.isClickable()
                || (prefixSerialEditText.isClickable() && prefixSerialEditText.getText().toString().length() == prefixSerialExpectedLength))
                && (!serialEditText.isClickable()
                || (serialEditText.isClickable() && serialEditText.getText().toString().length() == serialExpectedLength))
                && (!checksumEditText.isClickable()
                || (checksumEditText.isClickable() && checksumEditText.getText().toString().length() == checksumExpectedLength));
    }

    public void setAndShowError(String error) {
        errorText.setText(error);
        showError(true);
    }

    public void setChecksumInput(String checkSum) {
        // Runs the checksum watcher, which hides the error, notifies the listener and, on empty
        // text, focuses the serial field.
        checksumEditText.setText(checkSum);
    }

    public void setChecksumText(String checksum) {
        checksumEditText.setText(checksum);
    }

    public void setInputChangeListener(SerialInputView.InputChangeListener listener) {
        inputChangeListener = listener;
    }

    public void setPrefixSerialInput(String preSerialInput) {
        // Setting the prefix goes through its watcher, so a full prefix moves focus onward.
        prefixSerialEditText.setText(preSerialInput);
    }

    public void setPrefixSerialInputClickable(boolean clickable) {
        // A non-clickable prefix is also skipped by isInputComplete.
        prefixSerialEditText.setClickable(clickable);
        prefixSerialEditText.setFocusable(clickable);
    }

    public void setSerialInput(String serialInput) {
        serialEditText.setText(serialInput);
    }

    public void setSerialText(String serial) {
        serialEditText.setText(serial);
    }

    public void setOnTextChangeListener(TextChangeListener listener) {

    }

    public void showError(boolean showError) {
        // Showing sets the error frame and fades the message in over 200 ms. Hiding fades it out
        // and, only at the end, makes it INVISIBLE and restores the frame.
        if (showError) {
            inputWrapper.setBackgroundResource(DrawableIds.error_input_frame);
            errorText.setVisibility(View.VISIBLE);

            // Alpha restarts at 0 for a full fade-in. Clearing the listener stops a kept hide
            // listener from running when this fade-in ends.
            errorText.setAlpha(0f);
            errorText.animate()
                    .alpha(1f)
                    .setDuration(200)
                    .setListener(null)
                    .start();
        } else {
            errorText.animate()
                    .alpha(0f)
                    .setDuration(200)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            errorText.setVisibility(View.INVISIBLE);
                            // Clickability of the serial field marks read-only mode. Resource id 0
                            // removes the background.
                            inputWrapper.setBackgroundResource(serialEditText.isClickable() ? DrawableIds.text_input_frame : 0);
                        }
                    })
                    .start();
        }
    }

    /**
     * Hides at once, without animation, and leaves the frame and alpha as they are.
     */
    public void hideError() {
        errorText.setVisibility(View.INVISIBLE);
    }

    // endregion

}
