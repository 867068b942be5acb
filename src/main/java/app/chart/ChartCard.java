/*
 * Holds the views and span settings that a dashboard chart card shares, and maps series labels to
 * their look. The constructor finds the card, the chart container and the power-unit label inside
 * the given root view, and it stores the span info that later calls branch on. getGradientDrawable
 * and getFillColor turn a series label into a gradient drawable or a fill color. getSlotIndex
 * places a timestamp on the daily chart's 15-minute grid. It reads charts, which this constructor
 * never assigns, so charts must be set before getSlotIndex is called.
 */
package app.chart;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.core.AppSession;
import app.resources.ColorResources;
import app.resources.DrawableIds;
import app.resources.ViewIds;

import com.evnelio.common.models.DashboardCharts;
import com.evnelio.common.models.EnergySpanInfo;

import java.util.Calendar;
import java.util.TimeZone;

public class ChartCard {

    /**
     * The span of the shown data. A time period of 0 is the daily view, and it is the only one
     * that getSlotIndex computes slots for.
     */
    protected EnergySpanInfo spanInfo;

    /**
     * When false, the card is a static preview, and subclasses switch off touch features based on
     * it.
     */
    protected boolean interactive;

    protected LinearLayout cardView;

    protected Context context;

    protected TextView powerUnitView;

    /**
     * The chart payload. Its data start date anchors slot numbering, so it must be non-null
     * whenever getSlotIndex runs.
     */
    protected DashboardCharts charts;

    protected LinearLayout chartContainer;

    public ChartCard(View view, Context context, boolean interactive, EnergySpanInfo energySpanInfo) {
        this.context = context;
        this.spanInfo = energySpanInfo;
        this.interactive = interactive;
        if (spanInfo.getTimePeriod() == 0) {
        }

        if(spanInfo.getTimePeriod() != 0) {
        }

        // The lookups search inside the passed root, so it must already contain these ids. An id
        // that is not found leaves its field null.
        cardView = view.findViewById(ViewIds.chart_card);
        chartContainer = view.findViewById(ViewIds.chart_container);
        powerUnitView = (TextView) view.findViewById(ViewIds.power_unit);

    }


    public LinearLayout getChartContainer() {
        return chartContainer;
    }

    /**
     * Both production labels share one gradient and self-consumption has its own. Import, export,
     * storage power and any unknown label all get the consumption gradient. A null label throws,
     * because a switch on a null string does.
     */
    protected Drawable getGradientDrawable(String dataSetLabel) {
        switch (dataSetLabel) {
            case "solarProduction":
                return context.getResources().getDrawable(DrawableIds.gradient_production);
            case "systemProduction":
                return context.getResources().getDrawable(DrawableIds.gradient_production);
            case "consumption":
                return context.getResources().getDrawable(DrawableIds.gradient_consumption);
            case "import":
                return context.getResources().getDrawable(DrawableIds.gradient_consumption);
            case "storagePower":
                return context.getResources().getDrawable(DrawableIds.gradient_consumption);
            case "export":
                return context.getResources().getDrawable(DrawableIds.gradient_consumption);
            case "selfConsumption":
                return context.getResources().getDrawable(DrawableIds.gradient_self_consumption);
            case "volthera":
                return context.getResources().getDrawable(DrawableIds.gradient_volthera);
            default:
                return context.getResources().getDrawable(DrawableIds.gradient_consumption);
        }
    }

    /**
     * Colors are resolved against the session context, not the card's own context. Unlike the
     * gradient lookup, an unknown label gives black. Storage power uses the battery label color.
     */
    protected int getFillColor(String dataSetLabel) {
        switch (dataSetLabel) {
            case "solarProduction":
                return ContextCompat.getColor(AppSession.getInstance().getContext(), ColorResources.chartSystemProductionFill);
            case "systemProduction":
                return ContextCompat.getColor(AppSession.getInstance().getContext(), ColorResources.chartSystemProductionFill);
            case "consumption":
                return ContextCompat.getColor(AppSession.getInstance().getContext(), ColorResources.chartConsumptionFill);
            case "import":
                return ContextCompat.getColor(AppSession.getInstance().getContext(), ColorResources.chartImportFill);
            case "storagePower":
                return ContextCompat.getColor(AppSession.getInstance().getContext(), ColorResources.chartBatteryLabel);
            case "export":
                return ContextCompat.getColor(AppSession.getInstance().getContext(), ColorResources.chartExportFill);
            case "selfConsumption":
                return ContextCompat.getColor(AppSession.getInstance().getContext(), ColorResources.chartSelfConsumptionFill);
            case "volthera":
                return ContextCompat.getColor(AppSession.getInstance().getContext(), ColorResources.chartVolthera);
            default:
                return Color.BLACK;
        }
    }

    // Index of the 15-minute slot since the data start; only daily charts use slots.
    protected int getSlotIndex(Calendar timestamp) {
        // The start date is copied into a GMT calendar, but only its millisecond value is used, so
        // the zone has no effect on the result.
        Calendar minDate = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        minDate.setTimeInMillis(charts.getDataStartDate().getTimeInMillis());
        if (spanInfo.getTimePeriod() != 0) return 0;
        // Whole minutes since the start, with seconds cut off by integer division. For example, 47
        // minutes gives 47 / 15 = slot 3. Division truncates toward zero, so a time up to 14
        // minutes before the start still gives slot 0.
        long interval = (timestamp.getTimeInMillis() - minDate.getTimeInMillis()) / 1000 / 60;
        return (int) interval / 15;
    }

}
