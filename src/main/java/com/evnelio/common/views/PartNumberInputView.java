/*
 * Compound view of a prefix label, an upper-cased text field and an error line inside a frame.
 * Typing any text fades the error out and restores the normal frame, while setAndShowError sets
 * the message and fades it in on an error frame. The getters return the raw field text, or the
 * prefix without a literal "PN: " joined to the field text.
 */
package com.evnelio.common.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnelio.common.utils.AndroidUiUtils;

import app.resources.DrawableIds;
import app.resources.LayoutRes;
import app.resources.ViewIds;

public class PartNumberInputView extends LinearLayout {

    private EditText partNumberInput;
    private TextView prefixText, errorText;
    private LinearLayout inputWrapper;

    public PartNumberInputView(Context context) {
        this(context, null);
    }

    public PartNumberInputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PartNumberInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * setText(null) fires the watcher with empty text, which doesn't hide the error, so the error
     * view and frame keep their visibility and only the message is cleared.
     */
    public void clearInput() {
        errorText.setText(null);
        partNumberInput.setText(null);
    }

    /**
     * Returns the field text alone, without the prefix.
     */
    public String getPartNumber() {
        String partNumber = partNumberInput.getText().toString();
        return partNumber;
    }

    /**
     * Every "PN: " in the prefix is removed and the field text appended, so prefix "PN: 123-" and
     * input "45" give "123-45".
     */
    public String getPartNumberForSelreRo() {
        String partNum = prefixText.getText().toString().replace("PN: ", "");
        return partNum + partNumberInput.getText().toString();
    }

    public String getSimpleInput() {
        String partNumber = partNumberInput.getText().toString();
        return partNumber;
    }

    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(LayoutRes.part_number_input_layout, this);
        prefixText = rootView.findViewById(ViewIds.tv_prefix);
        inputWrapper = rootView.findViewById(ViewIds.ll_input_wrapper);
        partNumberInput = rootView.findViewById(ViewIds.et_input_1);
        errorText = rootView.findViewById(ViewIds.tv_error);

        partNumberInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only non-empty text hides the error; clearing the field leaves it as it is.
                if (s.length() > 0) {
                    setErrorVisible(false);
                }
            }
        });

        AndroidUiUtils.setAllCaps(partNumberInput);
    }

    /**
     * This hides the message at once, without the fade, and leaves the frame background as it is.
     */
    public void hideError() {
        errorText.setVisibility(View.INVISIBLE);
    }

    public boolean isInputBlank() {
        // The expression reduces to clickable and empty, so a field that isn't clickable is never
        // reported blank.
        return partNumberInput.isClickable() && (!partNumberInput.isClickable() || partNumberInput.getText().toString().isEmpty());
    }

    public void setAndShowError(String message) {
        errorText.setText(message);
        setErrorVisible(true);
    }

    /**
     * Clearing the listener when showing keeps a pending hide's end callback from hiding the
     * message and resetting the frame right after it appears.
     */
    public void setErrorVisible(boolean isVisible) {
        if (isVisible) {
            inputWrapper.setBackgroundResource(DrawableIds.error_input_frame);
            errorText.setVisibility(VISIBLE);
            errorText.setAlpha(0);
            errorText.animate().alpha(1.0f).setDuration(200).setListener(null).start();
        } else {
            errorText.animate().alpha(0.0f).setDuration(200).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    errorText.setVisibility(INVISIBLE);
                    inputWrapper.setBackgroundResource(DrawableIds.text_input_frame);
                }
            }).start();
        }
    }

    /**
     * setText fires the watcher, so non-empty input also hides any error.
     */
    public void setInput(String input) {
        partNumberInput.setText(input);
    }

    public void setPrefixInput(String prefix) {
        prefixText.setText(prefix);
    }
}
