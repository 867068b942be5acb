/*
 * Robolectric tests drive the energy graph on a site's dashboard and the screens it opens: the
 * full-screen chart, the billing-cycle settings, the period pickers and the comparative chart.
 * setUp fixes the StandInBackend dashboard clock at 10:00 UTC today, signs in through the site
 * list, and keeps the dashboard intent and its parceled site. tearDown puts the running clock
 * back. Under Robolectric a click only records a launch intent, so each test starts the next
 * screen from that intent itself. Where a screen hands something back, the test feeds its result
 * code and intent to the dashboard with receiveResult, which closes the round trip before the
 * dashboard is checked.
 */
package com.evnelio.homeowner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.shadows.ShadowDialog;
import android.content.Intent;
import com.evnelio.common.models.EnergySpanInfo;
import com.evnelio.common.models.SolarField;
import com.evnelio.common.ui.period.PeriodPagerAdapter;
import com.evnelio.common.views.NonSwipeViewPager;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import backend.StandInBackend;
import com.evnelio.homeowner.ui.BillingCycleActivity;
import com.evnelio.homeowner.ui.ChartsActivity;
import com.evnelio.homeowner.ui.ComparativeChartActivity;
import com.evnelio.homeowner.ui.ComparativeChartFragment;
import com.evnelio.homeowner.ui.ComparativeChartView;
import com.evnelio.homeowner.ui.adapters.ComparativeChartPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.fragment.app.Fragment;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.evnelio.homeowner.ui.SiteDetailActivity;
import com.evnelio.common.ui.fragments.ChartFragment;
import android.view.ViewGroup;
import android.widget.TextView;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import com.google.gson.JsonObject;
import java.util.Calendar;
import org.robolectric.shadows.ShadowToast;
import com.google.android.material.tabs.TabLayout;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import java.time.Clock;
import java.time.LocalDate;
import java.time.ZoneOffset;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChartsTest {

    /**
     * The site the dashboard opens with, read from the "solar_field" extra. Its id is the key the
     * backend uses to look up the saved billing cycle.
     */
    private SolarField site;
    /**
     * The dashboard intent from the sign-in. Every test opens its dashboard from it, and
     * theChosenPeriodIsRememberedPerSite opens it twice to see what the app kept between
     * instances.
     */
    private Intent signedIn;

    @Before
    public void setUp() throws Exception {
        AppFlow.pointAtStandIn();
        // The dashboard's readings at 10:00 UTC, as in DashboardTest.
        StandInBackend.dashboard().setClock(Clock.fixed(LocalDate.now(ZoneOffset.UTC).atTime(10, 0).toInstant(ZoneOffset.UTC), ZoneOffset.UTC));
        // The installer opens Birch Lane Farm (id 1002, readings since 2021-09-01) from the site list.
        signedIn = AppFlow.openFromSiteList("installer@example.com", "Install#2024", "Birch Lane Farm");
        site = signedIn.getParcelableExtra("solar_field");
    }

    @After
    public void tearDown() {
        // Undoes the fixed clock from setUp, so the dashboard routes read the running UTC clock
        // again.
        StandInBackend.dashboard().setClock(Clock.systemUTC());
    }

    /**
     * Starts a new dashboard from the shared intent, then runs the looper so its first loads
     * finish before the caller inspects the graph. Each call gives a fresh activity.
     */
    private SiteDetailActivity dashboard() throws Exception {
        SiteDetailActivity dashboard = AppFlow.start(SiteDetailActivity.class, signedIn);
        AppFlow.runLooperFor(3000);
        return dashboard;
    }

    /** A tap on the dashboard's graph opens it full screen. */
    private static ChartsActivity fullScreen(SiteDetailActivity dashboard) throws Exception {
        // The dashboard's graph is a pager of period pages, and the fragment of the current page
        // holds the chart card.
        NonSwipeViewPager pager = dashboard.findViewById(R.id.graph_pager);
        ChartFragment page = ((PeriodPagerAdapter) pager.getAdapter()).getFragmentAt(pager.getCurrentItem());
        ((ViewGroup) page.getView().findViewById(R.id.chart_card)).getChildAt(0).performClick();
        // The click leaves only a recorded intent. The full-screen chart is started from it, and
        // the looper runs so its graph fills.
        ChartsActivity charts = AppFlow.start(ChartsActivity.class, AppFlow.nextStarted());
        AppFlow.runLooperFor(2000);
        return charts;
    }

    /**
     * Picks the week tab in full screen, steps back one period, then backs out. Even though the
     * result is RESULT_CANCELED, the dashboard must take over both the tab and the page. With N
     * pages, last is N - 1, and one step back leaves N - 2, which is the item checked at the end.
     */
    @Test
    public void dashboardGraphOpensFullScreenAndCarriesOnFromItsPeriodAndPage() throws Exception {
        SiteDetailActivity dashboard = dashboard();
        List<String> shown = AppFlow.texts(dashboard.findViewById(R.id.graph_pager));
        assertTrue(shown.toString(), shown.contains("Production: "));
        ChartsActivity charts = fullScreen(dashboard);
        ((TabLayout) charts.findViewById(R.id.time_interval_tabs)).getTabAt(1).select();
        AppFlow.runLooperFor(1500);
        NonSwipeViewPager pager = charts.findViewById(R.id.graph_pager);
        // Read before the back step. Since one step lands on last - 1, the week tab must open on
        // the newest page.
        int last = pager.getAdapter().getCount() - 1;
        charts.findViewById(R.id.btn_previous_period).performClick();
        AppFlow.runLooperFor(1500);
        assertTrue(AppFlow.texts(charts.findViewById(R.id.charts_wrapper)).contains("Energy per day of the week"));
        charts.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(charts).getResultCode());

        // The request passed is the chart's own starting intent, so the dashboard gets the same
        // request it made.
        shadowOf(dashboard).receiveResult(charts.getIntent(), shadowOf(charts).getResultCode(), shadowOf(charts).getResultIntent());
        AppFlow.runLooperFor(1500);
        assertEquals(1, ((TabLayout) dashboard.findViewById(R.id.time_interval_tabs)).getSelectedTabPosition());
        assertEquals(last - 1, ((NonSwipeViewPager) dashboard.findViewById(R.id.graph_pager)).getCurrentItem());
    }

    /**
     * With no cycle saved, the billing tab sends the user to the settings, and backing out leaves
     * a tooltip. A rolling-months start on day 30 is refused with a toast and nothing is saved.
     * Day 15 is kept with a one-month duration, and the returned result makes the dashboard show a
     * billing period starting on the 15th.
     */
    @Test
    public void billingCycleRefusesRollingMonthsFromDay29AndASavedCycleDrivesTheGraph() throws Exception {
        SiteDetailActivity dashboard = dashboard();
        ((TabLayout) dashboard.findViewById(R.id.time_interval_tabs)).getTabAt(4).select();
        Intent settings = AppFlow.nextStarted();
        assertEquals(BillingCycleActivity.class.getName(), settings.getComponent().getClassName());
        BillingCycleActivity billing = AppFlow.start(BillingCycleActivity.class, settings);
        billing.onBackPressed();
        shadowOf(dashboard).receiveResult(settings, shadowOf(billing).getResultCode(), shadowOf(billing).getResultIntent());
        AppFlow.runLooperFor(500);
        // The tooltip is read as the application's latest popup window, not through the
        // dashboard's views.
        PopupWindow tooltip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(AppFlow.texts(tooltip.getContentView()).contains("Set your billing cycle to see the energy of each billing period."));

        // Tapping the graph wrapper while the billing tab is chosen opens the settings once more.
        dashboard.findViewById(R.id.detail_graph_wrapper).performClick();
        settings = AppFlow.nextStarted();
        billing = AppFlow.start(BillingCycleActivity.class, settings);
        // The second option is the rolling-months cycle, as the saved "rollingMonths" value below
        // confirms.
        billing.findViewById(R.id.billing_cycle_options_two_wrapper).performClick();
        DatePicker start = billing.findViewById(R.id.starts_date_picker);
        Calendar lastMonth = Calendar.getInstance();
        // Moving two months back keeps the start date in the past. updateDate takes the same
        // zero-based month that Calendar gives, so the values pass straight through.
        lastMonth.add(Calendar.MONTH, -2);
        start.updateDate(lastMonth.get(Calendar.YEAR), lastMonth.get(Calendar.MONTH), 30);
        billing.findViewById(R.id.save_billing_cycle).performClick();
        // The save is refused while the screen stays open: the toast appears, and the backend
        // still holds no cycle afterwards.
        assertEquals("A rolling-months cycle can't start on day 29, 30 or 31.", ShadowToast.getTextOfLatestToast());
        AppFlow.runLooperFor(500);
        assertNull(billingPeriodOf(site.getSiteId()));

        start.updateDate(lastMonth.get(Calendar.YEAR), lastMonth.get(Calendar.MONTH), 15);
        billing.findViewById(R.id.save_billing_cycle).performClick();
        AppFlow.runLooperFor(1500);
        // A valid save closes the settings.
        assertTrue(billing.isFinishing());
        JsonObject saved = billingPeriodOf(site.getSiteId());
        assertEquals("rollingMonths", saved.get("billingCycle").getAsString());
        assertEquals(1, saved.get("duration").getAsInt());

        shadowOf(dashboard).receiveResult(settings, shadowOf(billing).getResultCode(), shadowOf(billing).getResultIntent());
        AppFlow.runLooperFor(1500);
        NonSwipeViewPager pager = dashboard.findViewById(R.id.graph_pager);
        EnergySpanInfo shownPeriod = ((PeriodPagerAdapter) pager.getAdapter()).getPeriodInfo(pager.getCurrentItem());
        // Period type 4 matches the billing tab at index 4, and the shown page starts on the
        // chosen day 15.
        assertEquals(4, shownPeriod.getTimePeriod());
        assertEquals(15, shownPeriod.getPeriodStartDate().get(Calendar.DAY_OF_MONTH));
        assertTrue(AppFlow.texts(pager).contains("Production: "));
    }

    /**
     * Returns the billing cycle the backend stores for the site. It stays null until a valid cycle
     * is saved, as the refused save shows.
     */
    private static JsonObject billingPeriodOf(long siteId) {
        return StandInBackend.charts().billingPeriod(siteId);
    }

    /**
     * The year and month pickers are limited to the site's readings, which start on 2021-09-01. In
     * 2025, for example, the year list holds 2025 - 2021 + 1 = 5 rows. Row 0 is the oldest year,
     * so picking it opens pager page 0, which starts in 2021.
     */
    @Test
    public void pickersOfferOnlyTheSitesDataSpan() throws Exception {
        ChartsActivity charts = fullScreen(dashboard());
        TabLayout tabs = charts.findViewById(R.id.time_interval_tabs);
        tabs.getTabAt(3).select();
        AppFlow.runLooperFor(1000);
        charts.findViewById(R.id.detail_graph_wrapper).performClick();
        Dialog years = ShadowDialog.getLatestDialog();
        RecyclerView list = years.findViewById(app.resources.ViewIds.years_selection_recyclerview);
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        assertEquals(thisYear - 2021 + 1, list.getAdapter().getItemCount());
        // Without a measure and a layout, the RecyclerView creates no view holders, and
        // findViewHolderForAdapterPosition would return null.
        list.measure(0, 0);
        list.layout(0, 0, 400, 1000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppFlow.runLooperFor(1500);
        NonSwipeViewPager pager = charts.findViewById(R.id.graph_pager);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(2021, ((PeriodPagerAdapter) pager.getAdapter()).getPeriodInfo(0).getPeriodStartDate().get(Calendar.YEAR));

        tabs.getTabAt(2).select();
        AppFlow.runLooperFor(1000);
        charts.findViewById(R.id.detail_graph_wrapper).performClick();
        DatePicker month = ShadowDialog.getLatestDialog().findViewById(app.resources.ViewIds.date_picker);
        Calendar first = Calendar.getInstance();
        first.setTimeInMillis(month.getMinDate());
        // %tF prints the calendar as year-month-day, so the minimum date must be the site's first
        // reading day.
        assertEquals("2021-09-01", String.format("%tF", first));
        // The picker ends at the present, so no future month can be chosen.
        assertTrue(month.getMaxDate() <= System.currentTimeMillis());
    }

    /**
     * The day tab's picker is a DatePickerDialog fragment. Once July 4, 2024 is chosen and
     * confirmed, the dashboard labels the period 07/04/2024, month first.
     */
    @Test
    public void theDayPickerOpensThePickedDay() throws Exception {
        SiteDetailActivity dashboard = dashboard();
        ((TabLayout) dashboard.findViewById(R.id.time_interval_tabs)).getTabAt(0).select();
        AppFlow.runLooperFor(1000);
        dashboard.findViewById(R.id.detail_graph_wrapper).performClick();
        AppFlow.runLooperFor(500);
        DatePickerDialog picker = null;
        // Keeps the last DatePickerDialog among the fragments. If none was added, picker stays
        // null and the call below it fails.
        for (Fragment f : dashboard.getSupportFragmentManager().getFragments()) {
            picker = f instanceof DatePickerDialog ? (DatePickerDialog) f : picker;
        }
        // Calendar.JULY is the zero-based month 6.
        picker.onDayOfMonthSelected(2024, Calendar.JULY, 4);
        picker.getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        AppFlow.runLooperFor(1500);
        assertEquals("07/04/2024", ((TextView) dashboard.findViewById(R.id.detail_graph_period)).getText().toString());
    }

    /**
     * A dashboard is built, set to the month tab, then paused, stopped and destroyed. A fresh
     * dashboard for the same site must open on tab 2 with the month title.
     */
    @Test
    public void theChosenPeriodIsRememberedPerSite() throws Exception {
        ActivityController<SiteDetailActivity> first = Robolectric.buildActivity(SiteDetailActivity.class, signedIn).setup();
        AppFlow.runLooperFor(3000);
        ((TabLayout) first.get().findViewById(R.id.time_interval_tabs)).getTabAt(2).select();
        AppFlow.runLooperFor(1000);
        // The full teardown leaves the next dashboard no live instance to reuse, so anything it
        // shows must have been stored.
        first.pause().stop().destroy();

        SiteDetailActivity again = dashboard();
        assertEquals(2, ((TabLayout) again.findViewById(R.id.time_interval_tabs)).getSelectedTabPosition());
        assertEquals("Energy per day of the month", ((TextView) again.findViewById(R.id.energy_view_title)).getText().toString());
    }

    /**
     * recreate runs the teardown and rebuild of a configuration change. The month tab and its
     * title must survive it.
     */
    @Test
    public void theFullScreenGraphKeepsItsPeriodWhenTurned() throws Exception {
        SiteDetailActivity dashboard = dashboard();
        NonSwipeViewPager pager = dashboard.findViewById(R.id.graph_pager);
        ChartFragment page = ((PeriodPagerAdapter) pager.getAdapter()).getFragmentAt(pager.getCurrentItem());
        ((ViewGroup) page.getView().findViewById(R.id.chart_card)).getChildAt(0).performClick();
        ActivityController<ChartsActivity> charts = Robolectric.buildActivity(ChartsActivity.class, AppFlow.nextStarted()).setup();
        AppFlow.runLooperFor(2000);
        ((TabLayout) charts.get().findViewById(R.id.time_interval_tabs)).getTabAt(2).select();
        AppFlow.runLooperFor(1000);
        charts.recreate();
        AppFlow.runLooperFor(1500);
        assertEquals(2, ((TabLayout) charts.get().findViewById(R.id.time_interval_tabs)).getSelectedTabPosition());
        assertEquals("Energy per day of the month", ((TextView) charts.get().findViewById(R.id.energy_view_title)).getText().toString());
    }

    /**
     * Opens the first comparative page in full screen. Backing out returns
     * comparative_fragment_position 0 in the result intent, and the dashboard's comparison view
     * takes it as its position.
     */
    @Test
    public void comparativeChartOpensFullScreenAndHandsBackItsTab() throws Exception {
        SiteDetailActivity dashboard = dashboard();
        ComparativeChartView comparison = dashboard.findViewById(R.id.comparative_chart_view);
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        List<String> shown = AppFlow.texts(comparison);
        // Readings since 2021: the five latest years are compared.
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("Energy comparison", "Yearly", String.valueOf(thisYear - 4), String.valueOf(thisYear))));
        // In 2025 this means 2021 to 2025 are shown and 2020 is not.
        assertFalse(shown.toString(), shown.contains(String.valueOf(thisYear - 5)));
        ViewPager pages = comparison.findViewById(R.id.comparative_graph_pager);
        ComparativeChartFragment page = ((ComparativeChartPagerAdapter) pages.getAdapter()).getChartFragment(0);
        ((ViewGroup) page.getView().findViewById(R.id.comparative_chart_head)).getChildAt(0).performClick();
        Intent opened = AppFlow.nextStarted();
        ComparativeChartActivity full = AppFlow.start(ComparativeChartActivity.class, opened);
        AppFlow.runLooperFor(1500);
        // Texts are taken from the whole window, so the site's name counts wherever that screen
        // shows it.
        shown = AppFlow.texts(full.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("Birch Lane Farm", "Yearly", String.valueOf(thisYear))));
        full.onBackPressed();
        assertEquals(0, shadowOf(full).getResultIntent().getIntExtra("comparative_fragment_position", -1));
        shadowOf(dashboard).receiveResult(opened, shadowOf(full).getResultCode(), shadowOf(full).getResultIntent());
        AppFlow.runLooperFor(500);
        assertEquals(0, comparison.getPosition());
    }
}
