/*
 * Compound view that inflates a layout holding a HintSpinner and a label. Alpha, enabled and
 * clickable state are forwarded to those two children rather than kept on the container, and
 * adapter, selection and listener calls pass straight to the spinner. setLabel fades the label in
 * the first time it gets text.
 */
package com.evnelio.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import app.core.AnimationResources;
import app.resources.LayoutRes;
import app.resources.ViewIds;

public class FloatingLabelInSpinner extends LinearLayout {

    private HintSpinner spinner;
    private TextView label;

    public FloatingLabelInSpinner(Context context) {
        this(context, null);
    }

    public FloatingLabelInSpinner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingLabelInSpinner(Context context, AttributeSet attrs,
                                  int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(LayoutRes.floating_label_spinner, this);

        // Pointers
        spinner = rootView.findViewById(ViewIds.spinner);
        label = rootView.findViewById(ViewIds.label);
        LinearLayout linearLayout = rootView.findViewById(ViewIds.floating_label_spinner_layout);

        // Starting with empty text lets the first non-empty setLabel run the fade-in.
        setLabel("");
    }

    /**
     * super isn't called, so the container's own alpha stays as it is and only the children
     * change.
     */
    @Override
    public void setAlpha(float alpha) {
        spinner.setAlpha(alpha);
        label.setAlpha(alpha);
    }

    @Override
    public void setClickable(boolean clickable) {
        spinner.setClickable(clickable);
        label.setClickable(clickable);
    }

    /**
     * As with alpha and clickable, the container's own enabled state isn't changed.
     */
    @Override
    public void setEnabled(boolean enabled) {
        spinner.setEnabled(enabled);
        label.setEnabled(enabled);
    }

    public void setHintSpinnerAdapter(SpinnerAdapter adapter) {
        if (spinner != null) {
            spinner.setAdapter(adapter);
        }
    }

    /**
     * The fade-in is attached only on a change from empty to non-empty text, and its repeat count
     * is infinite. The argument must not be null, since isEmpty is called on it.
     */
    public void setLabel(String label) {
        if (!label.isEmpty() && this.label.getText().toString().isEmpty()) {
            Animation fadeInAnim = AnimationUtils.loadAnimation(getContext(), AnimationResources.fade_in);
            fadeInAnim.setRepeatCount(Animation.INFINITE);
            this.label.setAnimation(fadeInAnim);
        }
        this.label.setText(label);
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        if (spinner != null) {
            spinner.setOnItemSelectedListener(listener);
        }
    }

    public void setSelection(int position) {
        if (spinner != null) {
            spinner.setSelection(position);
        }
    }

    /**
     * A disabled spinner is drawn at half alpha; all three setters reach only the spinner and the
     * label.
     */
    public void setSpinnerState(boolean isEnabled) {
        setEnabled(isEnabled);
        setAlpha(isEnabled ? 1.0f : 0.5f);
        setClickable(isEnabled);
    }
}
