/*
 * Drives each home-screen widget provider end to end under Robolectric: a user signs in, a widget
 * is created and sized in the shadow manager, the site list opened with the widget id picks a site
 * and returns that id, then the provider's worker runs by tag and the widget's views are read back
 * as texts and images. Every helper goes through the shadow manager that setUp stores in host, and
 * ShadowLauncher makes partial updates land in the view that getViewFor returns. Each test places
 * its widget before running the worker, since the widget's figures are checked against the site
 * picked there. setUp fixes the dashboard's clock at NOON and tearDown restores the system clock,
 * because the dashboard is reached statically and keeps its clock between tests.
 */
package com.evnelio.homeowner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import backend.DashboardRoutes;
import backend.StandInBackend;
import com.evnelio.common.models.SolarField;
import com.evnelio.common.registration.LoginActivityHO;
import com.evnelio.homeowner.ui.SiteListActivity;
import com.evnelio.homeowner.ui.Widgets.HomeAutomationWidgetProvider;
import com.evnelio.homeowner.ui.Widgets.MonitorChartWidgetProvider;
import com.evnelio.homeowner.ui.Widgets.MonitorCurrentPowerWidgetProvider;
import com.evnelio.homeowner.ui.Widgets.MonitorPowerFlowWidgetProvider;
import com.evnelio.homeowner.ui.Widgets.MyEvneLioWidgetProvider;
import java.time.Clock;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.List;
import java.util.Locale;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Home-screen widgets, with Robolectric's AppWidgetManager as the launcher: a widget is placed,
 * its site is picked in the site list the launcher opens for it, and its worker runs when due.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetsTest.ShadowLauncher.class)
public class WidgetsTest {

    /**
     * A launcher applies a partial update to the widget's views as they stand (Robolectric's
     * manager drops it); rebuilding the widget (rotation) takes the last full update it was sent.
     */
    @Implements(AppWidgetManager.class)
    public static class ShadowLauncher extends ShadowAppWidgetManager {
        /**
         * reapply changes the existing widget view in place, so a partial update such as the
         * "Updating..." state appears in getViewFor(id), while rebuilt() still starts from the
         * last full update and shows what a launcher would show after rotation.
         */
        @Implementation
        protected void partiallyUpdateAppWidget(int appWidgetId, RemoteViews views) {
            views.reapply(RuntimeEnvironment.getApplication(), getViewFor(appWidgetId));
        }
    }

    /** 20:00 UTC today: noon at the seeded Californian sites. */
    private static final Clock NOON = Clock.fixed(LocalDate.now(ZoneOffset.UTC).atTime(20, 0).toInstant(ZoneOffset.UTC), ZoneOffset.UTC);

    /**
     * Shadow of the application's AppWidgetManager, fetched in setUp; the instance helpers create,
     * read and rebuild widget views through it.
     */
    private ShadowAppWidgetManager host;

    @Before
    public void setUp() throws Exception {
        AppFlow.pointAtStandIn();
        AppFlow.startWorkManager();
        // With a fixed clock the readings and the day's chart are taken at midday at the seeded
        // sites, so the figures are non-trivial and the same on every run.
        StandInBackend.dashboard().setClock(NOON);
        host = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
    }

    @After
    public void tearDown() {
        // Without this reset the fixed clock would stay in force for any later test using the
        // dashboard.
        StandInBackend.dashboard().setClock(Clock.systemUTC());
    }

    /** The installer signs in, places a widget and picks the named site in the widget's site list. */
    private SiteListActivity placeWidget(Class<? extends AppWidgetProvider> provider, int layout, String siteName) throws Exception {
        return placeWidget(provider, layout, "installer@example.com", "Install#2024", siteName);
    }

    /** The owner's account holds one site (Maple Street Home), which the site list picks by itself. */
    private SiteListActivity placeOwnersWidget(Class<? extends AppWidgetProvider> provider, int layout) throws Exception {
        return placeWidget(provider, layout, "owner@example.com", "Owner#2024", null);
    }

    /**
     * The same size is set for minimum and maximum (320 by 300) before the site list opens, so the
     * widget carries fixed options from the start; resize() later changes only the minimums.
     */
    private SiteListActivity placeWidget(Class<? extends AppWidgetProvider> provider, int layout, String email, String password, String siteName) throws Exception {
        Intent list = AppFlow.signIn(email, password);
        int id = host.createWidget(provider, layout);
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(RuntimeEnvironment.getApplication(), provider);
        // Registers provider info for the new id so the manager can tie the widget to its provider
        // class.
        host.putWidgetInfo(id, info);
        Bundle size = new Bundle();
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 320);
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, 320);
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 300);
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 300);
        AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()).updateAppWidgetOptions(id, size);
        // The widget id on the sign-in intent makes the site list act as the widget's
        // configuration screen, which must answer with the same id.
        list.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        SiteListActivity sites = AppFlow.start(SiteListActivity.class, list);
        // Gives the site list 1.5 seconds of main-looper time to load its rows before one is
        // clicked.
        AppFlow.runLooperFor(1500);
        // A null siteName leaves the choice to the list, which for an account with a single site
        // picks it by itself.
        if (siteName != null) {
            AppFlow.rowOf(sites.findViewById(R.id.site_list), siteName).performClick();
        }
        AppFlow.runLooperFor(1000);
        // Both checks fail if no site was chosen: the list must be finishing and its result must
        // carry the placed id, the default 0 meaning it is missing.
        assertTrue(sites.isFinishing());
        assertEquals(id, shadowOf(sites).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        return sites;
    }

    /**
     * Reads the id back from the site list's result intent, 0 when absent; the tests take their
     * widget id from here.
     */
    private static int widgetId(SiteListActivity sites) {
        return shadowOf(sites).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
    }

    /** Runs the widget's worker as the job scheduler does and lets the answers arrive. */
    private static void runWorker(String tag) throws Exception {
        AppFlow.runWork(tag);
        // Three seconds of looper time let the worker's backend answers arrive and the widget be
        // redrawn.
        AppFlow.runLooperFor(3000);
    }

    /** Taps the widget's view and lets the broadcast it sends arrive, not the answers. */
    private void tap(int id, int view) {
        host.getViewFor(id).findViewById(view).performClick();
        // Idling runs only tasks already due on the main looper, so the tap's broadcast is handled
        // but the backend answers are not, leaving the widget in its waiting state to be checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The widget as the launcher rebuilds it, on rotation say. */
    private View rebuilt(int id) {
        // The rebuilt view comes from the last full update alone, so assertions on it show whether
        // the provider re-sent its figures in full rather than only patching them.
        host.reconstructWidgetViewAsIfPhoneWasRotated(id);
        return host.getViewFor(id);
    }

    /** Resizes the widget: its new options, and the system's broadcast of them to its provider. */
    private static void resize(int id, Class<? extends AppWidgetProvider> provider, int minWidth, int minHeight) {
        Bundle size = new Bundle();
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, minWidth);
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, minHeight);
        AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()).updateAppWidgetOptions(id, size);
        // An explicit broadcast naming the provider class reaches its options-changed handling
        // with the new sizes; the idle that follows delivers it.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED, null, RuntimeEnvironment.getApplication(), provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id).putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, size));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean drawn(View widget, int image) {
        ImageView view = widget.findViewById(image);
        // A widget showing a message instead of an image, or an empty bitmap, counts as not drawn;
        // the missing-chart test relies on this.
        return view.getVisibility() == View.VISIBLE && view.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() > 0;
    }

    @Test
    public void currentPowerWidgetShowsThePickedSitesFigures() throws Exception {
        int id = widgetId(placeWidget(MonitorCurrentPowerWidgetProvider.class, R.layout.current_power_widget_layout, "Birch Lane Farm"));
        runWorker("MonitorCurrentPowerWidgetProviderWork");
        // Figures for site 1002, formatted by AppFlow.kilo in the US locale as the widget prints
        // them, e.g. a kilo value followed by " kW" for power and " kWh" for energy today.
        DashboardRoutes.Reading r = StandInBackend.dashboard().reading(1002);
        List<String> shown = AppFlow.texts(host.getViewFor(id));
        assertEquals(shown.toString(), "Birch Lane Farm", shown.get(0));
        assertTrue(shown.toString(), shown.contains("Current power"));
        assertTrue(shown.toString(), shown.contains(AppFlow.kilo(r.pv, Locale.US) + " kW"));
        assertTrue(shown.toString(), shown.contains(AppFlow.kilo(r.todayWh, Locale.US) + " kWh"));

        // Resized, or refreshed until the answers come: the figures stay, also when rebuilt
        resize(id, MonitorCurrentPowerWidgetProvider.class, 200, 300);
        // Resizing from 320 to 200 wide must redraw with the figures, as the rebuilt view only
        // holds full updates.
        assertTrue(AppFlow.texts(rebuilt(id)).contains(AppFlow.kilo(r.pv, Locale.US) + " kW"));
        // After the tap no answers have arrived yet, so the rebuilt view proves the refresh state
        // keeps the last figures in its full update.
        tap(id, R.id.current_power_widget_refresh);
        assertTrue(AppFlow.texts(rebuilt(id)).contains(AppFlow.kilo(r.pv, Locale.US) + " kW"));
    }

    @Test
    public void powerFlowWidgetDrawsTheFlowWithItsBatteryAndRefreshesOnTap() throws Exception {
        int id = widgetId(placeOwnersWidget(MonitorPowerFlowWidgetProvider.class, R.layout.powerflow_widget_layout));
        runWorker("MonitorPowerFlowWidgetProviderWork");
        View widget = host.getViewFor(id);
        assertTrue(drawn(widget, R.id.powerflow_widget_image));
        // The power-flow widget shows the drawing without the site's name among its texts.
        assertFalse(AppFlow.texts(widget).toString(), AppFlow.texts(widget).contains("Maple Street Home"));

        widget.findViewById(R.id.power_flow_widget_refresh).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The waiting text comes from a partial update, while the rebuilt view below must still
        // hold the previous drawing.
        assertTrue(AppFlow.texts(host.getViewFor(id)).contains("Updating..."));
        assertTrue(drawn(rebuilt(id), R.id.powerflow_widget_image));
        // Once the answers arrive the waiting text is gone and the flow is drawn again.
        AppFlow.runLooperFor(3000);
        widget = host.getViewFor(id);
        assertFalse(AppFlow.texts(widget).contains("Updating..."));
        assertTrue(drawn(widget, R.id.powerflow_widget_image));
    }

    @Test
    public void chartWidgetDrawsTheSitesDay() throws Exception {
        int id = widgetId(placeOwnersWidget(MonitorChartWidgetProvider.class, R.layout.chart_widget_layout));
        runWorker("MonitorChartWidgetProviderWork");
        assertTrue(drawn(host.getViewFor(id), R.id.chart_widget_image));

        // Refresh: until the answer comes the chart and the refresh button stay, also when rebuilt
        tap(id, R.id.chart_widget_refresh);
        assertTrue(AppFlow.texts(host.getViewFor(id)).contains("Updating..."));
        View widget = rebuilt(id);
        assertTrue(drawn(widget, R.id.chart_widget_image));
        // The rebuilt refresh button must still have its click handler, or the widget could not be
        // refreshed after a rotation.
        assertTrue(widget.findViewById(R.id.chart_widget_refresh).hasOnClickListeners());
    }

    @Test
    public void myEvneLioWidgetShowsFiguresWeatherAndTheDaysChart() throws Exception {
        int id = widgetId(placeOwnersWidget(MyEvneLioWidgetProvider.class, R.layout.widget_mysolaredge));
        runWorker("MyEvneLioWidgetProviderWork");
        // Site 1001 is the owner's only site, so its reading gives the expected current power.
        DashboardRoutes.Reading r = StandInBackend.dashboard().reading(1001);
        View widget = host.getViewFor(id);
        List<String> shown = AppFlow.texts(widget);
        // The first text of this widget is the time stamp line, unlike the other widgets, which
        // start with the site name.
        assertTrue(shown.toString(), shown.get(0).startsWith("Last update:"));
        assertTrue(shown.toString(), shown.containsAll(List.of("Current power", AppFlow.kilo(r.pv, Locale.US), " kW", "Energy today", "kWh", "Weather")));
        assertTrue(drawn(widget, R.id.mysolaredge_widget_image));

        // Refreshed or resized, until the answers come: the figures stay, also when rebuilt
        tap(id, R.id.mysolaredge_widget_refresh);
        assertTrue(AppFlow.texts(rebuilt(id)).contains("Energy today"));
        // Lets the refresh answers arrive before the resize, so the figures checked after it come
        // from the completed refresh.
        AppFlow.runLooperFor(3000);
        resize(id, MyEvneLioWidgetProvider.class, 320, 300);
        assertTrue(AppFlow.texts(rebuilt(id)).contains("Energy today"));
    }

    @Test
    public void homeAutomationWidgetOpensTheSitesSmartHome() throws Exception {
        int id = widgetId(placeOwnersWidget(HomeAutomationWidgetProvider.class, R.layout.widget_home_automation));
        // A tap on the whole widget starts the site list flagged to show the smart home of site
        // 1001 rather than redrawing anything.
        host.getViewFor(id).findViewById(R.id.widget).performClick();
        Intent next = AppFlow.nextStarted();
        assertEquals(SiteListActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("is_show_smart_home", false));
        assertEquals(1001, ((SolarField) next.getParcelableExtra("site")).getSiteId());
    }

    @Test
    public void afterLogoutAWidgetAsksToLogIn() throws Exception {
        SiteListActivity sites = placeWidget(MonitorCurrentPowerWidgetProvider.class, R.layout.current_power_widget_layout, "Birch Lane Farm");
        int id = widgetId(sites);
        runWorker("MonitorCurrentPowerWidgetProviderWork");
        // Logging out must reach widgets already placed; 1.5 seconds let the widget be redrawn
        // with its login prompt.
        HomeOwnerApplication.getInstance().logout(sites);
        AppFlow.runLooperFor(1500);
        List<String> shown = AppFlow.texts(host.getViewFor(id));
        assertTrue(shown.toString(), shown.contains("Log in to see your site"));
        assertFalse(shown.toString(), shown.contains("Current power"));
        // Drains every activity start queued so far, so the next one read is the login screen the
        // widget opens.
        while (AppFlow.nextStartedOrNull() != null) {
            // the splash screen the logout opens
        }
        host.getViewFor(id).findViewById(R.id.current_power_widget_wrapper).performClick();
        Intent login = AppFlow.nextStarted();
        assertEquals(LoginActivityHO.class.getName(), login.getComponent().getClassName());

        // Signing in from the widget redraws it at once, without waiting for its worker.
        AppFlow.signIn(login, "installer@example.com", "Install#2024");
        AppFlow.runLooperFor(3000);
        shown = AppFlow.texts(host.getViewFor(id));
        assertTrue(shown.toString(), shown.containsAll(List.of("Birch Lane Farm", "Current power")));
        assertFalse(shown.toString(), shown.contains("Log in to see your site"));
    }

    @Test
    public void sitesWithoutAFlowOrWithALowCostPlanSayWhyNothingIsDrawn() throws Exception {
        // A site without a power flow gets a message naming the site instead of the drawing.
        int flow = widgetId(placeWidget(MonitorPowerFlowWidgetProvider.class, R.layout.powerflow_widget_layout, "Cedar Court Offices"));
        runWorker("MonitorPowerFlowWidgetProviderWork");
        List<String> shown = AppFlow.texts(host.getViewFor(flow));
        assertTrue(shown.toString(), shown.containsAll(List.of("Cedar Court Offices", "Power flow is not available for this site")));

        int chart = widgetId(placeWidget(MonitorChartWidgetProvider.class, R.layout.chart_widget_layout, "Birch Lane Farm"));
        runWorker("MonitorChartWidgetProviderWork");
        shown = AppFlow.texts(host.getViewFor(chart));
        assertTrue(shown.toString(), shown.containsAll(List.of("Birch Lane Farm", "Chart data Not supported for this Site")));
        // The unsupported chart leaves no bitmap, so drawn() is false while the message stays
        // shown.
        assertFalse(drawn(host.getViewFor(chart), R.id.chart_widget_image));
        // resized, then rebuilt: the message stays
        resize(chart, MonitorChartWidgetProvider.class, 320, 200);
        shown = AppFlow.texts(rebuilt(chart));
        assertTrue(shown.toString(), shown.containsAll(List.of("Birch Lane Farm", "Chart data Not supported for this Site")));
    }
}
