/*
 * Builds a serial-number entry widget with a serial EditText, an optional checksum EditText, a
 * prefix label, a separator and an error line. initViews reads the styled attributes and wires
 * text watchers. The watchers clear the error, notify the InputChangeListener and move focus on
 * once a field is full. It then applies the hint symbol, lengths, text size, hints and the
 * upper-case filter in a fixed order. serialLength and checksumLength are shared by the length
 * filters, the auto-advance checks and the hint builder. Several getters join serial and checksum
 * into differently formatted strings.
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
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnelio.common.utils.AndroidUiUtils;

import app.resources.ColorResources;
import app.resources.DimenRes;
import app.resources.DrawableIds;
import app.resources.ViewIds;
import app.resources.LayoutRes;
import app.core.StyleableResources;

import java.util.Locale;

/**
 * A custom view for a serial/checksum input.
 */
public class SerialInputView extends LinearLayout {
    private EditText serialEditText;
    private EditText checksumEditText;
    /**
     * Length used for the auto-advance check and for the number of hint symbols.
     * setSerialInputMaxDigits also applies it as a length filter; setSerialInputLength does not.
     */
    private int serialLength;
    private int checksumLength;
    /**
     * Repeated once per expected character to build the hints. It is not null after initViews,
     * because setHintSymbol falls back to "X".
     */
    private String hintSymbol;
    private TextView prefixLabel;
    private TextView separatorText;
    private InputChangeListener inputChangeListener;
    private LinearLayout inputWrapper;
    private TextView errorText;

    /**
     * Text size steps selected by the size attribute's integer, read as an ordinal: 0 is SMALL, 1
     * is MEDIUM, 2 is BIG. applyTextSize maps each step to a dimension resource.
     */
    private enum SerialInputSize {
        SMALL,
        MEDIUM,
        BIG
    };

    private SerialInputSize viewSize;

    // --------------------------------------------------------------------------
    // region View Init
    // --------------------------------------------------------------------------

    @SuppressWarnings("UnusedDeclaration")
    public SerialInputView(Context context) {
        this(context, null);
    }

    public SerialInputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Walks the view tree depth first and sets the same size on every TextView it reaches,
     * EditTexts included since they extend TextView. The unit is pixels because
     * Resources.getDimension already returns the dimension converted to pixels.
     */
    private static void setTextSizeRecursive(View parent, float size) {
        if (parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
            for (int child = 0; child < group.getChildCount(); ++child) {
                setTextSizeRecursive(group.getChildAt(child), size);
            }
        } else if (parent instanceof TextView) {
            ((TextView) parent).setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    public SerialInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs, defStyleAttr);
    }

    private void initViews(Context context, AttributeSet attrs, int defStyle) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as parent attaches the layout's children directly to it, so
        // root is this view.
        View root = inflater.inflate(LayoutRes.serial_input_layout, this);
        prefixLabel = root.findViewById(ViewIds.tv_prefix_input_label);
        serialEditText = root.findViewById(ViewIds.et_serial_input);
        checksumEditText = root.findViewById(ViewIds.et_checksum_input);
        separatorText = root.findViewById(ViewIds.tv_checksum_separator);
        errorText = root.findViewById(ViewIds.tv_error);
        inputWrapper = findViewById(ViewIds.ll_input_wrapper);
        // Values come from XML or the default style. The TypedArray is recycled at the end of
        // initViews, after every attribute has been read.
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableResources.SerialInputView, defStyle, 0);
        // Without the attributes the field allows 8 serial characters and 2 checksum characters.
        int serialInputLength = a.getInt(StyleableResources.SerialInputView_serial_input_length, 8);
        int checksumInputLength = a.getInt(StyleableResources.SerialInputView_checksum_input_length, 2);
        int prefixColor = a.getColor(StyleableResources.SerialInputView_prefix_label_color, getResources().getColor(ColorResources.edittext_gray_label));
        String prefixStr = a.getString(StyleableResources.SerialInputView_prefix_input_label);
        String hintSymbolStr = a.getString(StyleableResources.SerialInputView_hint_symbol);
        String separator = a.getString(StyleableResources.SerialInputView_separator_symbol);
        boolean isClickable = a.getBoolean(StyleableResources.SerialInputView_is_clickable, true);
        // The size attribute is used as an index into SerialInputSize, defaulting to 0 (SMALL).
        viewSize = SerialInputSize.values()[a.getInt(StyleableResources.SerialInputView_size, 0)];

        // Read-only mode: both fields stop taking clicks and focus, the input frame is removed and
        // hints are drawn in the dark text color.
        if (!isClickable) {
            serialEditText.setClickable(false);
            serialEditText.setFocusable(false);
            checksumEditText.setClickable(false);
            checksumEditText.setFocusable(false);
            inputWrapper.setBackground(null);
            serialEditText.setHintTextColor(getResources().getColor(ColorResources.dark_text));
            checksumEditText.setHintTextColor(getResources().getColor(ColorResources.dark_text));
        }

        serialEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any edit, typed or set through setSerialText, hides the error before the
                // listener is told.
                showError(false);
                if (inputChangeListener != null)
                {
                    inputChangeListener.onSerialChanged(serialEditText.getText().toString());
                }



                // A full serial sends IME_ACTION_NEXT, which moves focus to the next focusable
                // field. With serialLength 8, the eighth character triggers it.
                if (editable.length() == serialLength) {
                    serialEditText.onEditorAction(EditorInfo.IME_ACTION_NEXT);
                }
            }
        });

        // A checksum length of 0 hides both the checksum field and its separator, leaving a
        // serial-only input.
        if (checksumInputLength == 0) {
            checksumEditText.setVisibility(View.GONE);
            separatorText.setVisibility(View.GONE);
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
                showError(false);
                // Once the checksum is full, the editor action reaches the listener set below,
                // which closes the keyboard.
                if (editable.length() == checksumLength) {
                    checksumEditText.onEditorAction(EditorInfo.IME_ACTION_NEXT);
                }

                if (inputChangeListener != null)
                {

                    inputChangeListener.onChecksumChanged(checksumEditText.getText().toString());
                }

                // Deleting the last checksum character sends focus back to the serial field, so
                // backspacing can carry on there.
                if (editable.length() == 0)
                {
                    serialEditText.requestFocus();
                }
            }
        });

        // Every editor action on the checksum field, whatever its action id, closes the keyboard
        // and is reported as handled.
        checksumEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                AndroidUiUtils.hideKeyboardForView(SerialInputView.this);
                return true;
            }
        });

        // Order matters here. The hint symbol and both lengths must be stored before updateHints
        // builds the hints. The max-digit setters replace all filters, so the all-caps filters are
        // appended only after them.
        setHintSymbol(hintSymbolStr);
        setSeparatorSymbol(separator);
        setPrefixInputLabelColor(prefixColor);
        setPrefixInputLabelText(prefixStr);
        setSerialInputMaxDigits(serialInputLength);
        setChecksumInputMaxDigits(checksumInputLength);
        applyTextSize();
        updateHints();

        setAllCapFilter(serialEditText);
        setAllCapFilter(checksumEditText);

        a.recycle();
    }

    /**
     * Picks the dimension for viewSize and pushes it to every TextView inside the input wrapper.
     */
    private void applyTextSize()
    {
        float txtSize = 0;
        switch (viewSize)
        {
            case SMALL:
                txtSize = getResources().getDimension(DimenRes.text_xlarge);
                break;
            case MEDIUM:
                txtSize = getResources().getDimension(DimenRes.text_xxlarge);
                break;
            case BIG:
                txtSize = getResources().getDimension(DimenRes.text_xxxlarge);
                break;
        }

        setTextSizeRecursive(inputWrapper, txtSize);
    }

    /**
     * Each hint repeats hintSymbol once per expected character. With serialLength 8 and symbol "X"
     * the serial hint is "XXXXXXXX"; a length of 0 gives an empty hint.
     */
    private void updateHints() {
        String hintSerial = "";
        for (int i = 0; i < serialLength; i++) {
            hintSerial = hintSerial.concat(hintSymbol);
        }
        setSerialHint(hintSerial);

        String hintChecksum = "";
        for (int i = 0; i < checksumLength; i++) {
            hintChecksum = hintChecksum.concat(hintSymbol);
        }
        setChecksumHint(hintChecksum);
    }

    // endregion view init

    private void setAllCapFilter(EditText editText) {
        // Appends AllCaps after the existing filters, so the length filter stays in force.
        // setSerialInputMaxDigits and setChecksumInputMaxDigits replace the whole filter array, so
        // calling either one later removes the upper-casing.
        InputFilter[] filters = editText.getFilters();
        InputFilter[] newFilters = new InputFilter[filters.length + 1];
        System.arraycopy(filters, 0, newFilters, 0, filters.length);
        newFilters[filters.length] = new InputFilter.AllCaps();
        editText.setFilters(newFilters);
    }

    public void setAndShowError(String error) {
        // The message is set before showError so the fade-in shows the new text.
        errorText.setText(error);
        showError(true);
    }

    // --------------------------------------------------------------------------
    // region Public Methods
    // --------------------------------------------------------------------------

    public String getChecksumInput() {
        return checksumEditText.getText().toString();
    }

    public int getChecksumInputLength() {
        return checksumLength;
    }

    public String getHintSymbol() {
        return hintSymbol;
    }

    public String getSerialInput() {
        // Joins serial and checksum behind the fixed prefix "SEDG-", formatted with Locale.US.
        // Serial "1234ABCD" with checksum "7F" gives "SEDG-1234ABCD-7F".
        return String.format(Locale.US, "SEDG-%s-%s", serialEditText.getText().toString(), checksumEditText.getText().toString());
    }

    public String getSerialInputForSelreRo()
    {
        // Uses the prefix label's text, with every "SSID: " removed, as the start of the format
        // string. Label "SSID: AB-", serial "1234" and checksum "56" give "AB-1234-56".
        return String.format(Locale.US, prefixLabel.getText().toString().replace("SSID: ","") + "%s-%s", serialEditText.getText().toString(), checksumEditText.getText().toString());
    }


    public int getSerialInputLength() {
        return serialLength;
    }

    public String getSerialNumber() {
        String serialNumber = serialEditText.getText().toString();
        // Keeps the last 8 characters. For example, "AB1234ABCD" gives "1234ABCD". A serial
        // shorter than 8 is kept whole.
        String serialTrimmed = serialNumber.substring(Math.max(0, serialNumber.length() - 8));

        return serialTrimmed + "-" + checksumEditText.getText().toString();
    }

    public SerialInputSize getViewSize() { return viewSize; }

    public void setChecksumHint(String hint) {
        checksumEditText.setHint(hint);
    }

    /**
     * Changes only the stored length used for auto-advance. The length filter and the hints built
     * in initViews stay as they were.
     */
    public void setChecksumInputLength(int length) {
        checksumLength = length;
    }

    /**
     * Replaces every filter on the checksum field with a single length filter, dropping the
     * all-caps filter if initViews has already added it. The stored length also drives
     * auto-advance.
     */
    public void setChecksumInputMaxDigits(int length) {
        checksumLength = length;
        checksumEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
    }

    public void setChecksumText(String checksum) {
        // Setting text runs the checksum watcher: the error hides, the listener is called, and an
        // empty string moves focus to the serial field.
        checksumEditText.setText(checksum);
    }

    public void setInputChangeListener(InputChangeListener listener)
    {
        inputChangeListener = listener;
    }

    /**
     * Receives the full current text of a field after each change to it. SerialInverterInputView
     * reuses this interface.
     */
    public interface InputChangeListener
    {
        void onSerialChanged(String serialNumber);

        void onChecksumChanged(String checksum);
    }

    public void setPrefixInputLabelText(String prefix) {
        // A null prefix shows as empty text.
        prefixLabel.setText(prefix == null ? "" : prefix);
    }

    private void setSeparatorSymbol(String separator) {
        separatorText.setText(separator == null ? "" : separator);
    }

    public void setSerialHint(String hint) {
        serialEditText.setHint(hint);
    }

    public void setSerialInputLength(int length) {
        serialLength = length;
    }

    public void setSerialInputMaxDigits(int length) {
        serialLength = length;
        serialEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
    }

    public void setSerialText(String serial) {
        // Runs the serial watcher as typing would: the error hides, the listener is called, and
        // text that fills serialLength moves focus on.
        serialEditText.setText(serial);
    }

    public void setViewSize(SerialInputSize size) {
        // Stores the size only. applyTextSize runs in initViews, so text sized there keeps its
        // size.
        viewSize = size;
    }

    // endregion

    // --------------------------------------------------------------------------
    // region Private Methods
    // --------------------------------------------------------------------------
    private void setHintSymbol(String hintSymbol) {
        // A missing attribute falls back to "X", so updateHints never concatenates null.
        this.hintSymbol = (hintSymbol == null) ? "X" : hintSymbol;
    }

    /**
     * Showing fades the error in over 200 ms. Hiding fades it out, and only at the end makes it
     * INVISIBLE and restores the normal frame, or no frame in non-clickable mode.
     */
    public void showError(boolean showError)
    {
        if (showError)
        {


            // The error frame and VISIBLE are set at once; only the message fades in.
            inputWrapper.setBackgroundResource(DrawableIds.error_input_frame);
            errorText.setVisibility(View.VISIBLE);


            // Alpha restarts at 0 so each show fades from fully transparent. Clearing the listener
            // removes a hide listener that the ViewPropertyAnimator would otherwise keep. That
            // listener would run at the end of this fade-in and make the error INVISIBLE again.
            errorText.setAlpha(0f);
            errorText.animate()
                    .alpha(1f)
                    .setDuration(200)
                    .setListener(null)
                    .start();
        }
        else
        {
            errorText.animate()
                    .alpha(0f)
                    .setDuration(200)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            errorText.setVisibility(View.INVISIBLE);
                            // Focusability marks read-only mode, which initViews set from the
                            // is_clickable attribute.
                            if (serialEditText.isFocusable()) {
                                inputWrapper.setBackgroundResource(DrawableIds.text_input_frame);
                            } else {
                                inputWrapper.setBackground(null);
                            }
                        }
                    })
                    .start();
        }
    }

    private void setPrefixInputLabelColor(int color) {
        prefixLabel.setTextColor(color);
    }

    // endregion
}
