/*
 * Tooltip marker for energy charts that shows the highlighted value with a unit and, when
 * available, a time label. The chart calls refreshContent for the highlighted entry and then draw.
 * draw centres the marker above the point and clamps it into the content area, using the
 * ViewPortHandler that setViewPortHandler must supply before drawing. An optional
 * StackColorProvider recolours the text and the border for stacked bars. The first constructor
 * builds a TimeAxisFormatter for per-point labels; the second sets a fixed description and has no
 * formatter.
 */
package com.evnelio.common.utils.barchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.evnelio.common.models.BillingCycleData;
import com.evnelio.common.models.ComparetiveChart.CompareEnergyElement;
import com.evnelio.common.models.EnergySpanInfo;
import com.evnelio.common.utils.UnitFormatter;

import app.core.AppSession;
import app.resources.ViewIds;
import app.chart.SettingsPrefs;

import java.text.NumberFormat;

public class EnergyMarkerView extends MarkerView {
    /**
     * Passed to UnitFormatter so that daily charts can get a different divisor and unit symbol.
     */
    private boolean isDaily = false;
    private TimeAxisFormatter xAxisFormatter;
    private TextView valueText;
    private TextView descriptionText;
    private LinearLayout contentWrapper;

    /**
     * Returns a colour for a data set and a stack segment; refreshContent uses it for the text and
     * the border stroke.
     */
    public interface StackColorProvider {
        int getStackColor(int dataSetIndex, int stackIndex);
    }

    private ViewPortHandler viewPortHandler;
    protected StackColorProvider colorProvider;

    public EnergyMarkerView(Context context, int layoutResource, EnergySpanInfo spanInfo, int textColor, BillingCycleData billingCycleData) {
        super(context, layoutResource);
        // Time period 0 is the only one treated as daily.
        isDaily = spanInfo.getTimePeriod() == 0;
        valueText = findViewById(ViewIds.tvContent);
        valueText.setTextColor(textColor);
        descriptionText = findViewById(ViewIds.tvDescription);
        descriptionText.setTextColor(textColor);
        contentWrapper = findViewById(ViewIds.wrapper);
        // The formatter counts from the period start date, and refreshContent passes it the
        // highlight x as an index.
        xAxisFormatter = new TimeAxisFormatter(spanInfo.getTimePeriod(), spanInfo.getPeriodStartDate().getTimeInMillis(), billingCycleData);
    }

    public EnergyMarkerView(Context context, int layoutResource, CompareEnergyElement spanInfoCompare, int textColor, String description) {
        super(context, layoutResource);
        // xAxisFormatter stays null here, so refreshContent never replaces the description set
        // below.
        isDaily = false;
        valueText = findViewById(ViewIds.tvContent);
        valueText.setTextColor(textColor);
        descriptionText = findViewById(ViewIds.tvDescription);
        descriptionText.setTextColor(textColor);
        descriptionText.setText(description);
        contentWrapper = findViewById(ViewIds.wrapper);
    }

    @Override
    public void draw(Canvas canvas, float posX, float posY) {
        posX = posX + getOffset().getX();
        posY = posY + getOffset().getY();
        // Overflow past the right edge shifts the marker left: with contentRight 500, width 100
        // and posX 450, posX becomes 450 + (500 - 550) = 400.
        if (getWidth() + posX > viewPortHandler.contentRight()) {
            posX += viewPortHandler.contentRight() - (getWidth() + posX);
        }
        // The left clamp runs after the right one, so a marker wider than the content area aligns
        // to the left edge.
        if (posX < viewPortHandler.contentLeft()) {
            posX += viewPortHandler.contentLeft() - posX;
        }
        // Only the top is clamped; a marker can still extend below the content area.
        if (posY < viewPortHandler.contentTop()) {
            posY += viewPortHandler.contentTop() - posY;
        }

        // The canvas is translated back afterwards so drawing that follows is not offset.
        canvas.translate(posX, posY);
        draw(canvas);
        canvas.translate(-posX, -posY);
    }

    @Override
    public MPPointF getOffset() {
        // Centres the marker horizontally and places its bottom edge 6 dp above the touched point.
        return new MPPointF(-(getWidth() / 2), -getHeight() - (int) Utils.convertDpToPixel(6));
    }


    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // Uses the locale from the settings, with at most two fraction digits.
        NumberFormat format = NumberFormat.getInstance(SettingsPrefs.getInstance().getLocaleObject(AppSession.getInstance().getContext()));
        format.setMaximumFractionDigits(2);

        // The cast requires the wrapper's background to be a GradientDrawable whenever a provider
        // is set.
        if (colorProvider != null) {
            ((GradientDrawable) contentWrapper.getBackground()).setStroke((int) Utils.convertDpToPixel(1), colorProvider.getStackColor(highlight.getDataSetIndex(), highlight.getStackIndex()));
            valueText.setTextColor(colorProvider.getStackColor(highlight.getDataSetIndex(), highlight.getStackIndex()));
        }
        // Candle entries show only their high value, with no unit and no description change.
        if (e instanceof CandleEntry) {
            CandleEntry ce = (CandleEntry) e;
            valueText.setText(format.format(ce.getHigh()));
        } else {
            int stackIndex = -1;
            float yValue = e.getY();
            if (e instanceof BarEntry && highlight.getStackIndex() >= 0) {
                // The colour comes from a different segment index: segment 0 maps to 1, and any
                // other segment maps to 0.
                stackIndex = highlight.getStackIndex() == 0 ? 1 : 0;
                // Shows the touched segment's own value, not the bar total.
                yValue = ((BarEntry) e).getYVals()[highlight.getStackIndex()];
                if (colorProvider != null) {
                    descriptionText.setTextColor(colorProvider.getStackColor(highlight.getDataSetIndex(), stackIndex));
                }

                // Overrides the colours set above with the colours for the swapped index.
                if (colorProvider != null) {
                    ((GradientDrawable) contentWrapper.getBackground()).setStroke((int) Utils.convertDpToPixel(1), colorProvider.getStackColor(highlight.getDataSetIndex(), stackIndex));
                    valueText.setTextColor(colorProvider.getStackColor(highlight.getDataSetIndex(), stackIndex));
                }
            }
            // The divisor and the symbol are chosen from the same value, so the number and the
            // unit always match.
            valueText.setText(String.format("%s %s", format.format(yValue / UnitFormatter.getUnitDivisor(yValue, isDaily)), UnitFormatter.getUnitSymbol(yValue, isDaily)));
            if (xAxisFormatter != null) {
                // The x value is truncated to an int index, so 4.7 labels slot 4.
                descriptionText.setText(xAxisFormatter.formatLabelAt((int) highlight.getX()));
            }
        }

        // Lets MarkerView re-measure and lay out the marker with the new text.
        super.refreshContent(e, highlight);
    }

    public void setCallback(StackColorProvider colorProvider) {
        this.colorProvider = colorProvider;
    }

    public void setViewPortHandler(ViewPortHandler viewPortHandler) {
        this.viewPortHandler = viewPortHandler;
    }
}
