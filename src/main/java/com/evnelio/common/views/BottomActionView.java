/*
 * A vertical LinearLayout that inflates its two buttons from a layout into itself. Clicks are
 * forwarded to whatever listener was set last; until one is set, clicks do nothing. The
 * constructor starts in single-button mode, so the secondary button is hidden until setMode asks
 * for both.
 */
package com.evnelio.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.evnelio.homeowner.R;

/**
 * Bottom bar with a primary button and, in PRIMARY_BUTTON_SECONDARY_BUTTON mode, a secondary one.
 * A primary click calls the listener's render(), a secondary click its onStop().
 */
public class BottomActionView extends LinearLayout {

    public enum Mode {
        PRIMARY_BUTTON, PRIMARY_BUTTON_SECONDARY_BUTTON
    }

    private final Button primaryButton;
    private final Button secondaryButton;
    /**
     * May stay null; each click checks it before calling.
     */
    private BaseViewHolder viewListener;

    public BottomActionView(Context context) {
        this(context, null);
    }

    public BottomActionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomActionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        // attachToRoot true puts the inflated buttons directly under this layout, so findViewById
        // below finds them.
        LayoutInflater.from(context).inflate(R.layout.view_bottom_action, this, true);
        primaryButton = findViewById(R.id.btn_primary_action);
        secondaryButton = findViewById(R.id.btn_secondary_action);
        primaryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewListener != null) {
                    viewListener.render();
                }
            }
        });
        secondaryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewListener != null) {
                    viewListener.onStop();
                }
            }
        });
        // Must follow the findViewById calls, since setMode touches secondaryButton.
        setMode(Mode.PRIMARY_BUTTON);
    }

    public void setViewListener(BaseViewHolder viewListener) {
        this.viewListener = viewListener;
    }

    public void setMode(Mode mode) {
        // GONE rather than INVISIBLE, so the hidden button takes no space in the bar.
        secondaryButton.setVisibility(mode == Mode.PRIMARY_BUTTON_SECONDARY_BUTTON ? VISIBLE : GONE);
    }

    public void setPrimaryButtonText(String text) {
        primaryButton.setText(text);
    }

    public void setSecondaryButtonText(String text) {
        secondaryButton.setText(text);
    }

    public Button getSecondaryButton() {
        return secondaryButton;
    }

    public void setIsVisible(boolean visible) {
        // GONE removes the whole bar from layout, not just its drawing.
        setVisibility(visible ? VISIBLE : GONE);
    }
}
