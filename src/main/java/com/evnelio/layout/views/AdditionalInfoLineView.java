package com.evnelio.layout.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnelio.common.utils.AndroidUiUtils;

/**
 * One "key: value" row of the info panel: the key on the left half, the value on the right half,
 * aligned to the end.
 */
public class AdditionalInfoLineView extends LinearLayout {

    private TextView keyView;
    private TextView valueView;

    public AdditionalInfoLineView(Context context) {
        super(context);
        init(context);
    }

    public AdditionalInfoLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        int padding = (int) AndroidUiUtils.dpToPx(8, context);
        setPadding(padding, padding / 2, padding, padding / 2);

        keyView = new TextView(context);
        keyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        keyView.setTypeface(Typeface.DEFAULT_BOLD);
        addView(keyView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        valueView = new TextView(context);
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        valueView.setGravity(Gravity.END);
        addView(valueView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
    }

    /**
     * A null value shows as an empty value.
     */
    public void setKeyAndValue(String key, String value) {
        keyView.setText(key);
        valueView.setText(value != null ? value : "");
    }
}
