/*
 * Shared base for dashboard chart cards: the constructor looks up the card's views from a root
 * view once and keeps the context, interactivity flag and span info, and subclasses then draw into
 * those views. It also gives each known series name a fill color. For time period 0 only, it maps
 * a timestamp to its quarter-hour slot, counted from the start date of the loaded chart data.
 */
package app.chart;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.core.content.ContextCompat;

import com.evnelio.common.models.DashboardCharts;
import com.evnelio.common.models.EnergySpanInfo;

import java.util.Calendar;
import java.util.TimeZone;

import org.apmem.tools.layouts.FlowLayout;

import app.core.AppSession;
import app.resources.ColorResources;
import app.resources.ViewIds;

public class ChartCardBase {

    protected Context context;
    protected ViewSwitcher viewSwitcher;
    protected LinearLayout chartCard;
    protected LinearLayout chartContainer;
    protected FlowLayout legendLayout;
    protected TextView powerUnitLabel;
    protected boolean interactive;
    /**
     * Assigned by subclasses. getChunkIndex reads its start date, so it must be set before that
     * call.
     */
    protected DashboardCharts chartData;
    protected EnergySpanInfo energySpanInfo;
    /**
     * Looked up in the constructor with the chart views and exposed only through its getter.
     */
    private final LinearLayout widgetLayoutContainer;

    public ChartCardBase(View rootView, Context context, boolean interactive, EnergySpanInfo energySpanInfo) {
        this.context = context;
        this.energySpanInfo = energySpanInfo;
        this.interactive = interactive;

        if (energySpanInfo.getTimePeriod() == 0) {
            this.interactive = interactive;
        }
        if (energySpanInfo.getTimePeriod() != 0) {
            this.interactive = interactive;
        }


        // Each view is looked up once from rootView, and each cast assumes the ID refers to a view
        // of that type.
        viewSwitcher = (ViewSwitcher) rootView.findViewById(ViewIds.graph_viewSwitcher);
        chartCard = (LinearLayout) rootView.findViewById(ViewIds.chart_card);
        chartContainer = (LinearLayout) rootView.findViewById(ViewIds.chart_container);
        powerUnitLabel = (TextView) rootView.findViewById(ViewIds.power_unit);
        legendLayout = (FlowLayout) rootView.findViewById(ViewIds.chart_legend);


        widgetLayoutContainer = (LinearLayout) rootView.findViewById(ViewIds.um_widget_layout_container);

    }

    public LinearLayout getChartContainer() {
        return chartContainer;
    }


    public LinearLayout getWidgetLayoutContainer() {
        return widgetLayoutContainer;
    }

    /**
     * Colors resolve through the session's context, not this card's context. Solar and system
     * production share one fill, storage power uses a label color, and any unknown name falls back
     * to black. A null name throws NullPointerException in the string switch.
     */
    protected int getSeriesColor(String seriesName) {
        switch (seriesName) {
            case "solarProduction":
                return ContextCompat.getColor(AppSession.getInstance().getContext(), ColorResources.chartSystemProductionFill);
            case "systemProduction":
                return ContextCompat.getColor(AppSession.getInstance().getContext(), ColorResources.chartSystemProductionFill);
            case "consumption":
                return ContextCompat.getColor(AppSession.getInstance().getContext(), ColorResources.chartConsumptionFill);
            case "selfConsumption":
                return ContextCompat.getColor(AppSession.getInstance().getContext(), ColorResources.chartSelfConsumptionFill);
            case "import":
                return ContextCompat.getColor(AppSession.getInstance().getContext(), ColorResources.chartImportFill);
            case "export":
                return ContextCompat.getColor(AppSession.getInstance().getContext(), ColorResources.chartExportFill);
            case "storagePower":
                return ContextCompat.getColor(AppSession.getInstance().getContext(), ColorResources.chartBatteryLabel);
            case "volthera":
                return ContextCompat.getColor(AppSession.getInstance().getContext(), ColorResources.chartVolthera);
            default:
                return Color.BLACK;
        }
    }

    /**
     * Returns the 15-minute slot of date counted from the data start for time period 0, and 0 for
     * every other period. chartData must be set, since its start date is read before the period
     * check.
     */
    protected int getChunkIndex(Calendar date) {
        Calendar targetDate = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        targetDate.setTimeInMillis(this.chartData.getDataStartDate().getTimeInMillis());

        int res = 0;
        if (energySpanInfo.getTimePeriod() != 0) {
            return 0;
        }

        // Example: 47 minutes after the start gives 2,820,000 ms, then 47 whole minutes, then slot
        // 3 by integer division. A time 10 minutes before the start also truncates to slot 0.
        long diffInMill = date.getTimeInMillis() - targetDate.getTimeInMillis();
        res = (int) (diffInMill / 60000L);
        res = res / 15; // index of the quarter-hour slot

        return res;
    }
}
