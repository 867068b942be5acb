package com.evnelio.homeowner.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnelio.homeowner.R;

import app.chart.TranslationManager;

/**
 * One row of the welcome action list: an icon, a title and a subtitle. The texts are translation
 * keys given in the layout (waiv_title, waiv_subtitle) and are translated again on refresh().
 */
public class WelcomeActionItemView extends LinearLayout {

    private final ImageView iconView;
    private final TextView titleView;
    private final TextView subtitleView;
    private String titleKey;
    private String subtitleKey;

    public WelcomeActionItemView(Context context) {
        this(context, null);
    }

    public WelcomeActionItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WelcomeActionItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.view_welcome_action_item, this, true);
        iconView = findViewById(R.id.iv_waiv_icon);
        titleView = findViewById(R.id.tv_waiv_title);
        subtitleView = findViewById(R.id.tv_waiv_subtitle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WelcomeActionItemView, defStyleAttr, 0);
        int icon = a.getResourceId(R.styleable.WelcomeActionItemView_waiv_icon, 0);
        titleKey = a.getString(R.styleable.WelcomeActionItemView_waiv_title);
        subtitleKey = a.getString(R.styleable.WelcomeActionItemView_waiv_subtitle);
        a.recycle();

        if (icon != 0) {
            iconView.setImageResource(icon);
        } else {
            iconView.setVisibility(View.GONE);
        }
        refresh();
    }

    /**
     * Translates the title and subtitle keys with the current translations. A row without a
     * subtitle key hides its subtitle.
     */
    public void refresh() {
        titleView.setText(titleKey != null ? TranslationManager.getInstance().translate(titleKey) : "");
        if (subtitleKey != null) {
            subtitleView.setText(TranslationManager.getInstance().translate(subtitleKey));
            subtitleView.setVisibility(View.VISIBLE);
        } else {
            subtitleView.setVisibility(View.GONE);
        }
    }
}
