/*
 * Caches dashboard chart data in memory per site, with one map per period keyed by site id.
 * Callers store results through the put methods, then read them with getCharts or check them with
 * hasCharts, where chartType 0 to 4 selects daily, weekly, monthly, yearly or lifetime. All maps
 * sit on the single instance from getInstance, so cached charts last for the process until
 * clearAll or a per-period clear removes them.
 */
package app.chart;

import com.evnelio.common.models.DashboardCharts;

import java.util.HashMap;

public class DashboardChartCache {

    private static DashboardChartCache instance;

    private HashMap<Integer, DashboardCharts> dailyCharts = new HashMap<>();
    private HashMap<Integer, DashboardCharts> weeklyCharts = new HashMap<>();
    private HashMap<Integer, DashboardCharts> monthlyCharts = new HashMap<>();
    private HashMap<Integer, DashboardCharts> yearlyCharts = new HashMap<>();
    private HashMap<Integer, DashboardCharts> lifetimeCharts = new HashMap<>();
    private HashMap<Integer, DashboardCharts> pendingCharts = new HashMap<>();

    /**
     * Get single instance.
     */
    public static synchronized DashboardChartCache getInstance() {
        if (instance == null) {
            instance = new DashboardChartCache();
        }
        return instance;
    }

    /**
     * Any chartType outside 0 to 4 returns null, the same as a site with nothing cached; e.g.
     * getCharts(7, 2) reads the monthly map for site 7.
     */
    public DashboardCharts getCharts(int siteId, int chartType) {
        switch (chartType) {
            case 0:
                return dailyCharts.get(siteId);
            case 1:
                return weeklyCharts.get(siteId);
            case 2:
                return monthlyCharts.get(siteId);
            case 3:
                return yearlyCharts.get(siteId);
            case 4:
                return lifetimeCharts.get(siteId);
        }
        return null;
    }

    /**
     * True only when a non-null value is stored for the site, so a put with null charts still
     * reads as absent; an unknown chartType gives false. The null map checks match the put
     * methods, which re-create a map that is null.
     */
    public boolean hasCharts(int siteId, int chartType) {
        switch (chartType) {
            case 0:
                return dailyCharts != null && dailyCharts.get(siteId) != null;
            case 1:
                return weeklyCharts != null && weeklyCharts.get(siteId) != null;
            case 2:
                return monthlyCharts != null && monthlyCharts.get(siteId) != null;
            case 3:
                return yearlyCharts != null && yearlyCharts.get(siteId) != null;
            case 4:
                return lifetimeCharts != null && lifetimeCharts.get(siteId) != null;
        }
        return false;
    }

    /**
     * Empties every map in place, including pendingCharts, which getCharts and hasCharts never
     * read.
     */
    public void clearAll() {
        // Clear all
        if (dailyCharts != null) {
            dailyCharts.clear();
        }
        if (weeklyCharts != null) {
            weeklyCharts.clear();
        }
        if (monthlyCharts != null) {
            monthlyCharts.clear();
        }
        if (yearlyCharts != null) {
            yearlyCharts.clear();
        }
        if (pendingCharts != null) {
            pendingCharts.clear();
        }
        if (lifetimeCharts != null) {
            lifetimeCharts.clear();
        }
    }

    /**
     * A second put for the same site id replaces the earlier charts; the other put methods follow
     * the same pattern for their own period.
     */
    public void putYearlyCharts(DashboardCharts charts, int siteId) {

        // Chart init if needed
        if (yearlyCharts == null) {
            yearlyCharts = new HashMap<>();
        }

        // Add the yearly charts
        yearlyCharts.put(siteId, charts);
    }

    public void putWeeklyCharts(DashboardCharts charts, int siteId) {

        // Chart init if needed
        if (weeklyCharts == null) {
            weeklyCharts = new HashMap<>();
        }

        // Add the weekly charts
        weeklyCharts.put(siteId, charts);
    }

    /**
     * Drops weekly data only, by swapping in a new empty map; the other periods stay cached.
     */
    public void clearWeeklyCharts() {
        this.weeklyCharts = new HashMap<>();
    }

    public void putDailyCharts(DashboardCharts charts, int siteId) {

        // Chart init if needed
        if (dailyCharts == null) {
            dailyCharts = new HashMap<>();
        }

        // Add the daily charts
        dailyCharts.put(siteId, charts);
    }

    public void putLifetimeCharts(DashboardCharts charts, int siteId) {

        // Chart init if needed
        if (lifetimeCharts == null) {
            lifetimeCharts = new HashMap<>();
        }

        // Add the lifetime charts
        lifetimeCharts.put(siteId, charts);
    }

    /**
     * Empties only the lifetime map, in place; unlike putLifetimeCharts there is no null check
     * here.
     */
    public void clearLifetimeCharts() {
        this.lifetimeCharts.clear();
    }

    public void putMonthlyCharts(DashboardCharts charts, int siteId) {

        // Chart init if needed
        if (monthlyCharts == null) {
            monthlyCharts = new HashMap<>();
        }

        // Add the monthly charts
        monthlyCharts.put(siteId, charts);
    }
}
