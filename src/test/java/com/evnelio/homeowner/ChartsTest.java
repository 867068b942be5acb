package com.evnelio.homeowner;

import static org.junit.Assert.assertEquals;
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
import backend.StandInBackend;
import com.evnelio.common.models.BillingCycleData;
import com.evnelio.homeowner.ui.BillingCycleActivity;
import com.evnelio.homeowner.ui.ChartsActivity;
import com.google.gson.JsonObject;
import java.util.Calendar;
import org.robolectric.shadows.ShadowToast;
import com.google.android.material.tabs.TabLayout;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChartsTest {

    private SolarField site;

    @Before
    public void setUp() throws Exception {
        AppFlow.pointAtStandIn();
        Intent dashboard = AppFlow.signIn("owner@example.com", "Owner#2024");
        site = dashboard.getParcelableExtra("solar_field");
    }

    /** The dashboard's graph opens full screen as SiteDetailFragment.requestGraphData starts it. */
    private ChartsActivity fullScreen(int period) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChartsActivity.class);
        intent.putExtra("solar_field", site);
        intent.putExtra("com.evnelio.evnelio.ui.ARG_ENERGY_SPAN_INFO", new EnergySpanInfo(period));
        intent.putExtra("com.evnelio.evnelio.ui.ARG_PAGER_POSITION", -1);
        ChartsActivity charts = AppFlow.start(ChartsActivity.class, intent);
        AppFlow.runLooperFor(2000);
        return charts;
    }

    @Test
    public void fullScreenGraphPagesThroughWeeksAndReturnsPeriodAndPage() throws Exception {
        ChartsActivity charts = fullScreen(0);
        List<String> shown = AppFlow.texts(charts.findViewById(R.id.charts_wrapper));
        assertTrue(shown.toString(), shown.contains("Production: "));
        ((TabLayout) charts.findViewById(R.id.time_interval_tabs)).getTabAt(1).select();
        AppFlow.runLooperFor(1500);
        NonSwipeViewPager pager = charts.findViewById(R.id.graph_pager);
        int last = pager.getAdapter().getCount() - 1;
        charts.findViewById(R.id.btn_previous_period).performClick();
        AppFlow.runLooperFor(1500);
        shown = AppFlow.texts(charts.findViewById(R.id.charts_wrapper));
        assertTrue(shown.toString(), shown.contains("Energy per day of the week"));
        charts.onBackPressed();
        Intent result = shadowOf(charts).getResultIntent();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(charts).getResultCode());
        assertEquals(last - 1, result.getIntExtra("com.evnelio.evnelio.ui.ARG_PAGER_POSITION", -1));
        assertEquals(1, ((EnergySpanInfo) result.getParcelableExtra("com.evnelio.evnelio.ui.ARG_ENERGY_SPAN_INFO")).getTimePeriod());
    }

    @Test
    public void billingCycleRefusesRollingMonthsFromDay29AndASavedCycleDrivesTheGraph() throws Exception {
        ChartsActivity charts = fullScreen(0);
        ((TabLayout) charts.findViewById(R.id.time_interval_tabs)).getTabAt(4).select();
        Intent settings = AppFlow.nextStarted();
        assertEquals(BillingCycleActivity.class.getName(), settings.getComponent().getClassName());
        BillingCycleActivity billing = AppFlow.start(BillingCycleActivity.class, settings);
        billing.findViewById(R.id.billing_cycle_options_two_wrapper).performClick();
        DatePicker start = billing.findViewById(R.id.starts_date_picker);
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH, -2);
        start.updateDate(lastMonth.get(Calendar.YEAR), lastMonth.get(Calendar.MONTH), 30);
        billing.findViewById(R.id.save_billing_cycle).performClick();
        assertEquals("A rolling-months cycle can't start on day 29, 30 or 31.", ShadowToast.getTextOfLatestToast());
        AppFlow.runLooperFor(500);
        assertNull(billingPeriodOf(site.getSiteId()));

        start.updateDate(lastMonth.get(Calendar.YEAR), lastMonth.get(Calendar.MONTH), 15);
        billing.findViewById(R.id.save_billing_cycle).performClick();
        AppFlow.runLooperFor(1500);
        assertTrue(billing.isFinishing());
        JsonObject saved = billingPeriodOf(site.getSiteId());
        assertEquals("rollingMonths", saved.get("billingCycle").getAsString());
        assertEquals(1, saved.get("duration").getAsInt());

        Intent result = shadowOf(billing).getResultIntent();
        BillingCycleData cycle = result.getParcelableExtra("billing_cycle_data");
        assertEquals(15, cycle.getStartPeriodDate().get(Calendar.DAY_OF_MONTH));
        shadowOf(charts).receiveResult(settings, Activity.RESULT_OK, result);
        AppFlow.runLooperFor(1500);
        NonSwipeViewPager pager = charts.findViewById(R.id.graph_pager);
        EnergySpanInfo shownPeriod = ((PeriodPagerAdapter) pager.getAdapter()).getPeriodInfo(pager.getCurrentItem());
        assertEquals(4, shownPeriod.getTimePeriod());
        assertEquals(15, shownPeriod.getPeriodStartDate().get(Calendar.DAY_OF_MONTH));
        assertTrue(AppFlow.texts(charts.findViewById(R.id.charts_wrapper)).contains("Production: "));
    }

    private static JsonObject billingPeriodOf(long siteId) {
        return StandInBackend.charts().billingPeriod(siteId);
    }

    @Test
    public void pickersOfferOnlyTheSitesDataSpan() throws Exception {
        ChartsActivity charts = fullScreen(0);
        TabLayout tabs = charts.findViewById(R.id.time_interval_tabs);
        tabs.getTabAt(3).select();
        AppFlow.runLooperFor(1000);
        charts.findViewById(R.id.detail_graph_wrapper).performClick();
        Dialog years = ShadowDialog.getLatestDialog();
        RecyclerView list = years.findViewById(app.resources.ViewIds.years_selection_recyclerview);
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        assertEquals(thisYear - 2023 + 1, list.getAdapter().getItemCount());
        list.measure(0, 0);
        list.layout(0, 0, 400, 1000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppFlow.runLooperFor(1500);
        NonSwipeViewPager pager = charts.findViewById(R.id.graph_pager);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(2023, ((PeriodPagerAdapter) pager.getAdapter()).getPeriodInfo(0).getPeriodStartDate().get(Calendar.YEAR));

        tabs.getTabAt(2).select();
        AppFlow.runLooperFor(1000);
        charts.findViewById(R.id.detail_graph_wrapper).performClick();
        DatePicker month = ShadowDialog.getLatestDialog().findViewById(app.resources.ViewIds.date_picker);
        Calendar first = Calendar.getInstance();
        first.setTimeInMillis(month.getMinDate());
        assertEquals("2023-05-14", String.format("%tF", first));
        assertTrue(month.getMaxDate() <= System.currentTimeMillis());
    }

    @Test
    public void theChosenPeriodIsRememberedPerSite() throws Exception {
        ChartsActivity charts = fullScreen(0);
        ((TabLayout) charts.findViewById(R.id.time_interval_tabs)).getTabAt(2).select();
        AppFlow.runLooperFor(1000);
        charts.onBackPressed();

        ChartsActivity again = fullScreen(0);
        assertEquals(2, ((TabLayout) again.findViewById(R.id.time_interval_tabs)).getSelectedTabPosition());
        assertTrue(AppFlow.texts(again.findViewById(R.id.charts_wrapper)).contains("Energy per day of the month"));
    }
}
