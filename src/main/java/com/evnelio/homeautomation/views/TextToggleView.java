/*
 * Compound view made of a text button and an indicator view that together act as an on/off toggle.
 * A tap on the inner button flips the state, shows or hides the indicator and swaps the text
 * color, then calls the listener given to setOnClickListener, passing this view. The initial text,
 * size and state come from the TextToggleView styleable attributes.
 */
package com.evnelio.homeautomation.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import app.resources.ColorResources;
import app.resources.LayoutRes;
import app.core.StyleableResources;
import app.resources.ViewIds;

public class TextToggleView extends LinearLayout {
    private Button toggleButton;
    private View indicationView;
    private OnClickListener clickListener;
    /**
     * Kept in step with the indicator and the text color only through setToggle.
     */
    private boolean toggled = false;

    private void setTextSize(float size) {
        toggleButton.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, size);
    }

    /**
     * Overridden to store the listener rather than register it on this layout, so only taps on the
     * inner button reach it.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        this.clickListener = listener;
    }

    public void setText(CharSequence text) {
        toggleButton.setText(text);
    }

    /**
     * Changing the state from code updates the visuals but does not call clickListener. INVISIBLE
     * keeps the indicator's space, so the layout does not shift.
     */
    public void setToggle(boolean val) {
        toggled = val;
        indicationView.setVisibility(toggled ? VISIBLE : INVISIBLE);
        toggleButton.setTextColor(ContextCompat.getColor(getContext(),
                val ? ColorResources.text_dark : ColorResources.ev_charger_gray));
    }

    public TextToggleView(Context context) {
        super(context);

        initView(null, 0);
    }

    public TextToggleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(attrs, 0);
    }

    public TextToggleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initView(attrs, defStyle);
    }

    /**
     * Every constructor calls this method. With null attrs, obtainStyledAttributes still returns
     * defaults, so the text is null, the size is 14 px and the toggle starts off.
     */
    private void initView(AttributeSet attrs, final int defStyle) {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(LayoutRes.view_text_toggle, this, true);
        toggleButton = (Button) view.findViewById(ViewIds.button);
        indicationView = view.findViewById(ViewIds.button_indication);

        // Load attributes
        TypedArray a = getContext().obtainStyledAttributes(
                attrs, StyleableResources.TextToggleView, defStyle, 0);

        CharSequence text = a.getText(StyleableResources.TextToggleView_android_text);
        // The default of 14 is in pixels: getDimensionPixelSize returns pixels, and setTextSize
        // applies them with COMPLEX_UNIT_PX.
        float textSize = a.getDimensionPixelSize(StyleableResources.TextToggleView_textSize, 14);
        boolean toggleOn = a.getBoolean(StyleableResources.TextToggleView_toggleOn, false);
        // recycle must come after all reads, because the TypedArray cannot be used once it is
        // recycled.
        a.recycle();

        setText(text);
        setTextSize(textSize);
        setToggle(toggleOn);

        toggleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is flipped before the listener is called, so isToggled already returns
                // the new value inside the callback.
                toggled = !toggled;
                setToggle(toggled);

                if (clickListener != null) {
                    clickListener.onClick(TextToggleView.this);
                }
            }
        });
    }

    public boolean isToggled() {
        return toggled;
    }
}
