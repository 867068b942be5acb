/*
 * Pages a chart through consecutive date periods inside an energy span. getCount divides the span
 * according to the time-period code of energySpanInfo (days, weeks, months, years, or billing
 * chunks from billingCycleData), getPeriodInfo builds each page's start and end dates, and getItem
 * hands those dates plus the shared settings to a new ChartFragment. instantiateItem and
 * destroyItem keep fragmentsByPosition in step with the live pages so getFragmentAt can find them.
 * Code 4 needs billingCycleData to be set, since both getCount and getPeriodInfo read it.
 */
package com.evnelio.common.ui.period;

import android.app.Activity;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.chart.EnergyGraphController;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evnelio.common.models.BillingCycleData;
import com.evnelio.common.models.ChartDataSetVisibilityMap;
import com.evnelio.common.models.EnergySpanInfo;
import com.evnelio.common.models.SolarField;
import com.evnelio.common.ui.fragments.ChartFragment;
import com.evnelio.common.ui.fragments.ChartFragment.PositionListener;
import com.evnelio.common.utils.DateUtils2;

import java.util.Calendar;
import java.util.Map;

public class PeriodPagerAdapter extends FragmentStatePagerAdapter {

    protected EnergySpanInfo energySpanInfo;
    protected SolarField solarField;
    /**
     * Holds only pages currently instantiated; a position whose page was destroyed or never
     * created gives null from getFragmentAt.
     */
    protected SparseArray<ChartFragment> fragmentsByPosition = new SparseArray<>();
    private BillingCycleData billingCycleData;
    private PositionListener fragmentCallback;

    /**
     * Day of month that monthly pages start on; with 1 they start on the 1st.
     */
    protected int startDayOffset = 1;

    public PeriodPagerAdapter(FragmentManager fm, EnergySpanInfo energySpanInfo, SolarField solarField,
                              Activity con, boolean isSummaryMode, BillingCycleData billingCycleData,
                              PositionListener fragmentCallback, EnergyGraphController dataProvider) {
        super(fm);
        this.energySpanInfo = energySpanInfo;
        this.solarField = solarField;
        this.isSummaryMode = isSummaryMode;
        this.billingCycleData = billingCycleData;
        this.fragmentCallback = fragmentCallback;
        this.dataProvider = dataProvider;
    }

    private final EnergyGraphController dataProvider;

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Creation goes through instantiatePageItem so it can be overridden while the page is
        // still registered below.
        ChartFragment fragment = (ChartFragment) instantiatePageItem(container, position);
        if (fragmentsByPosition == null) {
            fragmentsByPosition = new SparseArray<ChartFragment>();
        }
        fragmentsByPosition.put(position, fragment);
        return fragment;
    }

    @Override
    public Fragment getItem(int i) {
        ChartFragment fragment = ChartFragment.newInstance(getPeriodInfo(i), solarField, this.isSummaryMode, i, primaryVisibilityMaps, secondaryVisibilityMaps, billingCycleData);
        fragment.setPositionListener(fragmentCallback);
        fragment.setSettings(dataProvider);
        return fragment;
    }

    public EnergySpanInfo getPeriodInfo(int eSelection) {
        // Each call starts from a new EnergySpanInfo built from energySpanInfo and sets only its
        // period dates; codes 1, 2 and 4 place pages back from the span end, so the last page
        // (eSelection = getCount() - 1) ends in the final week, month or chunk, while codes 0 and
        // 3 count forward from the span start.
        EnergySpanInfo info = new EnergySpanInfo(energySpanInfo);
        switch (info.getTimePeriod()) {
            case 0:
                // Day pages run from midnight of the span start day plus eSelection days to one
                // second before the next midnight; a span starting on the 5th with eSelection 2
                // gives the 7th, 00:00:00 to 23:59:59.
                info.setPeriodStartDate(info.getEnergySpanStartDate().getTimeInMillis());
                info.getPeriodStartDate().set(Calendar.HOUR_OF_DAY, 0);
                info.getPeriodStartDate().set(Calendar.MINUTE, 0);
                info.getPeriodStartDate().set(Calendar.SECOND, 0);
                info.getPeriodStartDate().add(Calendar.DAY_OF_YEAR, eSelection);
                info.setPeriodEndDate(info.getPeriodStartDate().getTimeInMillis());
                info.getPeriodEndDate().add(Calendar.DAY_OF_YEAR, 1);
                info.getPeriodEndDate().add(Calendar.SECOND, -1);
                break;
            case 1:
                info.setPeriodEndDate(info.getEnergySpanEndDate().getTimeInMillis());
                // Week pages end (count - eSelection - 1) × 7 days before the span end and start 6
                // days before their end; with 3 pages, page 0 ends 14 days before the span end and
                // page 2 ends on it.
                info.getPeriodEndDate().add(Calendar.DAY_OF_YEAR, (getCount() - eSelection - 1) * 7 * -1);
                info.setPeriodStartDate(info.getPeriodEndDate().getTimeInMillis());
                info.getPeriodStartDate().add(Calendar.DAY_OF_YEAR, -6);
                break;
            case 2:
                info.setPeriodStartDate(info.getEnergySpanEndDate().getTimeInMillis());
                // The span end is moved back to day startDayOffset of its month (ending on the
                // 15th, -15 + 1 days gives the 1st), then back (count - eSelection - 1) months;
                // the end is the last day of that month.
                Integer startMonthFirstDate = info.getEnergySpanEndDate().get(Calendar.DAY_OF_MONTH);
                info.getPeriodStartDate().add(Calendar.DAY_OF_MONTH, -startMonthFirstDate + startDayOffset);
                Integer eSelectionForMonth = (getCount() - eSelection - 1) * -1;
                info.getPeriodStartDate().add(Calendar.MONTH, eSelectionForMonth);
                Integer monthLastDate = info.getPeriodStartDate().getActualMaximum(Calendar.DAY_OF_MONTH);
                info.setPeriodEndDate(info.getPeriodStartDate().getTimeInMillis());
                info.getPeriodEndDate().set(Calendar.DAY_OF_MONTH, monthLastDate);
                break;
            case 3:
                info.setPeriodStartDate(info.getEnergySpanStartDate().getTimeInMillis());
                // Year pages start on the first day of the span start's year plus eSelection years
                // and end on that year's last day.
                info.getPeriodStartDate().set(Calendar.DAY_OF_YEAR, 1);
                info.getPeriodStartDate().add(Calendar.YEAR, eSelection);
                info.setPeriodEndDate(info.getPeriodStartDate().getTimeInMillis());
                info.getPeriodEndDate().set(Calendar.DAY_OF_YEAR, info.getPeriodEndDate().getActualMaximum(Calendar.DAY_OF_YEAR));
                break;
            case 4:
                // Periods follow the billing cycle, counted back from its end date
                if ("calendarMonths".equalsIgnoreCase(billingCycleData.getBillingState())) {
                    info.setPeriodStartDate(billingCycleData.getEndSpanDate().getTimeInMillis());

                    // Going back count × chunk - eSelection × chunk - 1 months, then to the 1st at
                    // midnight, gives the chunk's first month; the end is chunk months later less
                    // one second. With 3 pages of 2 months, page 2 goes back 6 - 4 - 1 = 1 month,
                    // covering the month before the span end's month and that month itself.
                    info.getPeriodStartDate().add(Calendar.MONTH, ((getCount() * billingCycleData.getChunkSize()) - (eSelection * billingCycleData.getChunkSize()) - 1) * -1);
                    info.getPeriodStartDate().set(Calendar.DATE, 1);
                    info.getPeriodStartDate().set(Calendar.HOUR_OF_DAY, 0);
                    info.getPeriodStartDate().set(Calendar.MINUTE, 0);
                    info.getPeriodStartDate().set(Calendar.SECOND, 0);
                    info.setPeriodEndDate(info.getPeriodStartDate().getTimeInMillis());
                    info.getPeriodEndDate().add(Calendar.MONTH, billingCycleData.getChunkSize());
                    info.getPeriodEndDate().add(Calendar.SECOND, -1);
                } else if ("rollingMonths".equalsIgnoreCase(billingCycleData.getBillingState())) {
                    info.setPeriodEndDate(billingCycleData.getEndSpanDate().getTimeInMillis());

                    // The end is moved back whole chunks from the span end and the start is chunk
                    // months before it at midnight, on the day of month of getStartPeriodDate; the
                    // start is copied before the end loses its minute, so that step leaves the
                    // start alone.
                    info.getPeriodEndDate().add(Calendar.MONTH, ((getCount() - eSelection - 1) * billingCycleData.getChunkSize()) * -1);
                    info.setPeriodStartDate(info.getPeriodEndDate().getTimeInMillis());
                    info.getPeriodEndDate().add(Calendar.MINUTE, -1);
                    info.getPeriodStartDate().add(Calendar.MONTH, billingCycleData.getChunkSize() * -1);
                    info.getPeriodStartDate().set(Calendar.HOUR_OF_DAY, 0);
                    info.getPeriodStartDate().set(Calendar.MINUTE, 0);
                    info.getPeriodStartDate().set(Calendar.SECOND, 0);

                    int monthFirstDate = billingCycleData.getStartPeriodDate().get(Calendar.DATE);
                    info.getPeriodStartDate().set(Calendar.DATE, monthFirstDate);
                } else {
                    info.setPeriodEndDate(billingCycleData.getEndSpanDate().getTimeInMillis());
                    // Each page covers chunk days ending (count - eSelection - 1) × chunk days
                    // before the span end; with a chunk of 30, the start is 29 days before the
                    // end, at midnight.
                    info.getPeriodEndDate().add(Calendar.DAY_OF_YEAR, ((getCount() - eSelection - 1) * billingCycleData.getChunkSize()) * -1);
                    info.setPeriodStartDate(info.getPeriodEndDate().getTimeInMillis());
                    info.getPeriodStartDate().add(Calendar.DAY_OF_YEAR, (billingCycleData.getChunkSize() - 1) * -1);
                    info.getPeriodStartDate().set(Calendar.HOUR_OF_DAY, 0);
                    info.getPeriodStartDate().set(Calendar.MINUTE, 0);
                    info.getPeriodStartDate().set(Calendar.SECOND, 0);
                }
                break;
            default:
                // Any other code gives a page whose start and end are the same instant, eSelection
                // days after the span start.
                info.setPeriodStartDate(info.getEnergySpanStartDate().getTimeInMillis());
                info.getPeriodStartDate().add(Calendar.DAY_OF_YEAR, eSelection);
                info.setPeriodEndDate(info.getPeriodStartDate().getTimeInMillis());
                break;
        }
        return info;

    }

    public ChartFragment getFragmentAt(int position) {
        if (fragmentsByPosition != null) {
            return fragmentsByPosition.get(position);
        }
        return null;
    }

    @Override
    public int getCount() {
        switch (energySpanInfo.getTimePeriod()) {
            case 0:
                // One page per day, counted with DateUtils2.countDaysInclusive.
                return DateUtils2.countDaysInclusive(energySpanInfo.getEnergySpanStartDate(), energySpanInfo.getEnergySpanEndDate());
            case 1:
                int difference = DateUtils2.countDaysInclusive(energySpanInfo.getEnergySpanStartDate(), energySpanInfo.getEnergySpanEndDate());
                // Rounds up so a partial last week still gets a page: 10 days give 1 + 1 = 2
                // pages.
                return (difference / 7) + ((difference % 7 > 0) ? 1 : 0);
            case 2:
                // Counts calendar months touched, ignoring days: January of one year to March of
                // the next gives 2 - 0 + 12 + 1 = 15.
                return energySpanInfo.getEnergySpanEndDate().get(Calendar.MONTH) - energySpanInfo.getEnergySpanStartDate().get(Calendar.MONTH) + (((energySpanInfo.getEnergySpanEndDate().get(Calendar.YEAR) - energySpanInfo.getEnergySpanStartDate().get(Calendar.YEAR)) * 12) + 1);
            case 3:
                // One page per calendar year touched, both ends included.
                return energySpanInfo.getEnergySpanEndDate().get(Calendar.YEAR) - energySpanInfo.getEnergySpanStartDate().get(Calendar.YEAR) + 1;
            case 4:
                if ("calendarMonths".equalsIgnoreCase(billingCycleData.getBillingState()) || "rollingMonths".equalsIgnoreCase(billingCycleData.getBillingState())) {
                    // Months touched are divided by the chunk size with integer division, so a
                    // leftover partial chunk gets no page: 12 months with a chunk of 5 give 2
                    // pages; a chunk size of 0 throws ArithmeticException here and below.
                    return ((billingCycleData.getEndSpanDate().get(Calendar.MONTH)
                            - billingCycleData.getStartSpanDate().get(Calendar.MONTH))
                            + (12 * (billingCycleData.getEndSpanDate().get(Calendar.YEAR)
                            - billingCycleData.getStartSpanDate().get(Calendar.YEAR)))
                            + 1) / billingCycleData.getChunkSize();
                } else {
                    int timeDifference = DateUtils2.countDaysInclusive(billingCycleData.getStartSpanDate(), billingCycleData.getEndSpanDate());
                    // Day-based billing rounds up instead, so a partial last chunk still gets a
                    // page.
                    return (timeDifference / billingCycleData.getChunkSize()) + ((timeDifference % (billingCycleData.getChunkSize()) > 0) ? 1 : 0);
                }
        }
        // Codes outside 0–4 give a single page.
        return 1;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // super.destroyItem runs only for fragments still added; any exception it throws is
        // printed and recorded in Crashlytics rather than passed on, and the position leaves
        // fragmentsByPosition either way.
        if (((Fragment) object).isAdded()) {
            try {
                super.destroyItem(container, position, object);
            } catch (Exception ex) {
                ex.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
        }
        if (fragmentsByPosition != null) {
            fragmentsByPosition.remove(position);
        }
    }

    /**
     * Passes straight to FragmentStatePagerAdapter.instantiateItem; instantiateItem casts the
     * result to ChartFragment, so an override must return one.
     */
    public Object instantiatePageItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }
    /**
     * These maps and isSummaryMode are read by getItem each time a page is created and passed to
     * ChartFragment.newInstance.
     */
    protected Map<String, ChartDataSetVisibilityMap> primaryVisibilityMaps;
    protected Map<String, ChartDataSetVisibilityMap> secondaryVisibilityMaps;
    protected boolean isSummaryMode;
}
