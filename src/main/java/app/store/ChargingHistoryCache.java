package app.store;

import com.evnelio.common.models.EnergySpanInfo;
import com.evnelio.common.models.selreRo.ApplianceDetail;
import com.evnelio.common.models.selreRo.ChargingHistoryNew;
import com.evnelio.homeautomation.activities.ChargingHistoryAnalyticsView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * State of the EV charging-history screen shared by its pages and views: the history already
 * loaded for each week, month and year page (keyed by pager position), the metric the analytics
 * show (energy or distance; unset until the analytics view restores the saved choice), and which
 * cars are selected for the chart, summary, sessions and CSV export.
 */
public class ChargingHistoryCache {

    private static ChargingHistoryCache instance;

    private final Map<Integer, ChargingHistoryNew> weekHistory = new HashMap<>();
    private final Map<Integer, ChargingHistoryNew> monthHistory = new HashMap<>();
    private final Map<Integer, ChargingHistoryNew> yearHistory = new HashMap<>();
    private final Map<String, Boolean> applianceSelections = new HashMap<>();
    private ChargingHistoryAnalyticsView.MetricType sortOrder;

    public static synchronized ChargingHistoryCache getInstance() {
        if (instance == null) {
            instance = new ChargingHistoryCache();
        }
        return instance;
    }

    /**
     * Forgets the loaded pages (a new history screen, or a session's billing account changed); the
     * car selections stay, as the pages and the CSV export read them.
     */
    public void clearAll() {
        reset();
    }

    /** Forgets the loaded pages only (their period boundaries moved). */
    public void reset() {
        weekHistory.clear();
        monthHistory.clear();
        yearHistory.clear();
    }

    private Map<Integer, ChargingHistoryNew> pages(int timePeriod) {
        switch (timePeriod) {
            case EnergySpanInfo.TIME_PERIOD_WEEK:
                return weekHistory;
            case EnergySpanInfo.TIME_PERIOD_MONTH:
                return monthHistory;
            case EnergySpanInfo.TIME_PERIOD_YEAR:
                return yearHistory;
            default:
                return null;
        }
    }

    public boolean hasHistory(int position, int timePeriod) {
        Map<Integer, ChargingHistoryNew> pages = pages(timePeriod);
        return pages != null && pages.get(position) != null;
    }

    public ChargingHistoryNew getHistory(int position, int timePeriod) {
        Map<Integer, ChargingHistoryNew> pages = pages(timePeriod);
        return pages == null ? null : pages.get(position);
    }

    public void cacheWeekHistory(ChargingHistoryNew history, int position) {
        weekHistory.put(position, history);
    }

    public void cacheMonthHistory(ChargingHistoryNew history, int position) {
        monthHistory.put(position, history);
    }

    public void cacheYearHistory(ChargingHistoryNew history, int position) {
        yearHistory.put(position, history);
    }

    public ChargingHistoryAnalyticsView.MetricType getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(ChargingHistoryAnalyticsView.MetricType sortOrder) {
        this.sortOrder = sortOrder;
    }

    public ChargingHistoryAnalyticsView.MetricType getMetricType() {
        return sortOrder;
    }

    public Map<String, Boolean> getApplianceSelections() {
        return applianceSelections;
    }

    public void setApplianceSelected(String applianceUuid, boolean selected) {
        applianceSelections.put(applianceUuid, selected);
    }

    /** Cars seen for the first time start selected; earlier choices are kept. */
    public void selectAppliances(List<ApplianceDetail> appliances) {
        for (ApplianceDetail appliance : appliances) {
            if (!applianceSelections.containsKey(appliance.getSiteApplianceUUID())) {
                applianceSelections.put(appliance.getSiteApplianceUUID(), true);
            }
        }
    }
}
