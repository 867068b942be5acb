/*
 * Robolectric tests open a site's dashboard as different accounts and check what it shows and
 * where its taps lead. They cover the power flow, battery, weather, site info, consumption,
 * sharing, polling and the drawer. Each test starts with the StandInBackend dashboard clock fixed
 * at MORNING, and tearDown restores the system clock. Expected values come from
 * StandInBackend.dashboard().reading(siteId) under the same clock and are formatted with the
 * user's locale. The checks therefore follow the backend's numbers rather than fixed ones. Screens
 * opened by a tap are started by the test from the recorded intent, and the looper runs so loads
 * finish before texts are read.
 */
package com.evnelio.homeowner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import backend.DashboardRoutes;
import backend.StandInBackend;
import com.evnelio.common.utils.UnitFormatter;
import com.evnelio.homeowner.ui.ImagePreviewActivity;
import com.evnelio.homeowner.ui.SiteDetailActivity;
import com.evnelio.homeowner.ui.SearchActivity;
import com.evnelio.homeowner.ui.SiteInfoActivity;
import com.evnelio.homeowner.ui.SiteListActivity;
import com.evnelio.homeowner.ui.WeatherForecastActivity;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import java.text.NumberFormat;
import java.time.Clock;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /** 10:00 UTC today: daylight at every seeded site. */
    private static final Clock MORNING = Clock.fixed(LocalDate.now(ZoneOffset.UTC).atTime(10, 0).toInstant(ZoneOffset.UTC), ZoneOffset.UTC);

    @Before
    public void setUp() throws Exception {
        AppFlow.pointAtStandIn();
        // Set before any sign-in, so the first readings the dashboard loads are the morning's.
        StandInBackend.dashboard().setClock(MORNING);
    }

    @After
    public void tearDown() {
        // Returns to the running UTC clock once the test ends.
        StandInBackend.dashboard().setClock(Clock.systemUTC());
    }

    /** Signs the installer (or the given user) in and taps the named site in the site list; returns the dashboard. */
    private static SiteDetailActivity openFromSiteList(String siteName) throws Exception {
        // The installer account, used by most tests here.
        return openFromSiteList("installer@example.com", "Install#2024", siteName);
    }

    /**
     * Signs in, taps the named site, and opens the dashboard that tap asks for.
     */
    private static SiteDetailActivity openFromSiteList(String email, String password, String siteName) throws Exception {
        return openDashboard(AppFlow.openFromSiteList(email, password, siteName));
    }

    /**
     * Fails at once with the class name if the intent leads somewhere else. Otherwise it starts
     * the dashboard and runs the looper so the first loads are on screen.
     */
    private static SiteDetailActivity openDashboard(Intent dashboard) throws Exception {
        assertEquals(SiteDetailActivity.class.getName(), dashboard.getComponent().getClassName());
        SiteDetailActivity activity = AppFlow.start(SiteDetailActivity.class, dashboard);
        AppFlow.runLooperFor(3000);
        return activity;
    }

    /**
     * Collects every text under the window's decor view, so cards, tabs and the action bar are all
     * searched in one list.
     */
    private static List<String> screen(android.app.Activity activity) {
        return AppFlow.texts(activity.getWindow().getDecorView());
    }

    /** A power as the power flow shows it: kW with at most two decimals in the user's locale. */
    private static String kw(double watts, Locale locale) {
        // The number comes from AppFlow.kilo with the given locale, so a German user's value
        // carries a decimal comma.
        return AppFlow.kilo(watts, locale) + " kW";
    }

    /** The limited account's site list (with its banner) holds its one site: tap it. */
    private static SiteDetailActivity openLimitedAccountsSite() throws Exception {
        return openFromSiteList("limited@example.com", "Limited#2024", "Lindenhof");
    }

    /**
     * The owner's sign-in leads straight to the dashboard, with no site list. At 64 % of 9.7 kWh
     * the battery holds 6.208 kWh, which lasts 1.881 h at 3.3 kW. That is 1 h 52.9 min, shown as
     * ~1:52h, so the label drops the partial minute.
     */
    @Test
    public void oneSiteOwnerGetsTheDashboardWithBatteryChargerAndTheSmartHomeTab() throws Exception {
        SiteDetailActivity dashboard = openDashboard(AppFlow.signIn("owner@example.com", "Owner#2024"));
        assertEquals("Maple Street Home", dashboard.getSupportActionBar().getTitle());
        // 04:00 in Austin: no sun; the battery (64 % of 9.7 kWh) gives its 3.3 kW, the grid the rest
        DashboardRoutes.Reading now = StandInBackend.dashboard().reading(1001);
        // A delta of 0 demands exactly 3300 W.
        assertEquals(3300, now.batteryDischarge, 0);
        List<String> shown = screen(dashboard);
        assertTrue(shown.toString(), shown.contains("64% "));
        assertTrue(shown.toString(), shown.contains("~1:52h"));
        assertTrue(shown.toString(), shown.contains("Garage charger"));
        assertTrue(shown.toString(), shown.contains(kw(now.charger, Locale.US)));
        assertTrue(shown.toString(), shown.contains(kw(now.grid, Locale.US)));
        // Both the storage-to-load and grid-to-load lines are drawn, since both feed the home.
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.storage_load_connection).getVisibility());
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.grid_load_connection).getVisibility());
        // one site: no site list in the drawer; smart home: the tabs show
        NavigationView drawer = dashboard.findViewById(R.id.site_detail_navigation);
        // The site-list item is hidden for a one-site owner. The installer's drawer test sees it
        // visible.
        assertFalse(drawer.getMenu().findItem(R.id.drawer_item_site_list).isVisible());
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.site_detail_tabs).getVisibility());
        assertNotNull(dashboard.getSmartHomeFragment());

        // tapping the home in the power flow jumps to the smart-home tab
        dashboard.findViewById(R.id.load_icon).performClick();
        AppFlow.runLooperFor(500);
        // Page 1 of the site pager is the smart-home tab.
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) dashboard.findViewById(R.id.site_detail_pager)).getCurrentItem());
    }

    /**
     * The German account's single site: address, a power flow that exports its surplus, production
     * and benefit cards, a drawer in German, and two pager pages because there is no smart home.
     */
    @Test
    public void dashboardShowsHeaderPowerFlowAndCards() throws Exception {
        SiteDetailActivity dashboard = openLimitedAccountsSite();
        List<String> shown = screen(dashboard);
        DashboardRoutes.Reading now = StandInBackend.dashboard().reading(1006);
        assertEquals("Lindenhof", dashboard.getSupportActionBar().getTitle());
        assertTrue(shown.toString(), shown.contains("Lindenweg 17, München, Germany"));
        assertTrue(shown.toString(), shown.contains("12,4"));
        // the power flow: PV and load, and the surplus to the grid (German user: decimal comma)
        assertTrue(shown.toString(), shown.contains(kw(now.pv, Locale.GERMANY)));
        assertTrue(shown.toString(), shown.contains(kw(now.load, Locale.GERMANY)));
        // A negative grid reading means export. The screen shows it as a positive value, so the
        // load-to-grid line is visible and the grid-to-load line is gone.
        assertTrue(now.grid < 0);
        assertTrue(shown.toString(), shown.contains(kw(-now.grid, Locale.GERMANY)));
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.load_grid_connection).getVisibility());
        assertEquals(View.GONE, dashboard.findViewById(R.id.grid_load_connection).getVisibility());
        assertEquals(View.GONE, dashboard.findViewById(R.id.storage_container).getVisibility());
        // the production card and the benefits, in the user's language
        assertTrue(shown.toString(), shown.contains("Energieproduktion"));
        assertTrue(shown.toString(), shown.contains("Eingesparte CO2-Emissionen"));
        // Relies on each value text coming right after its label in the collected list.
        assertTrue(shown.toString(), shown.get(shown.indexOf("Eingesparte CO2-Emissionen") + 1).endsWith(" kg"));
        // live weather: 3 °C, cloudy
        assertTrue(shown.toString(), shown.contains("3"));
        // no smart home here, so the tabs are the dashboard and the layout; the drawer speaks the
        // user's language
        NavigationView drawer = dashboard.findViewById(R.id.site_detail_navigation);
        assertEquals("Abmelden", drawer.getMenu().findItem(R.id.drawer_item_logout).getTitle().toString());
        assertEquals(2, ((ViewPager) dashboard.findViewById(R.id.site_detail_pager)).getAdapter().getCount());
    }

    /**
     * Three hours later the PV reading is lower. It must not show after 20 s of idle time, and
     * must show once another 11 s bring the total to 31 s, past the site's 30 s polling rate.
     */
    @Test
    public void powerFlowIsPolledAtTheServersRefreshRate() throws Exception {
        SiteDetailActivity dashboard = openLimitedAccountsSite();
        double before = StandInBackend.dashboard().reading(1006).pv;
        assertTrue(screen(dashboard).contains(kw(before, Locale.GERMANY)));

        // three hours later the sun is lower; the next poll (the site's rate: 30 s) shows it
        StandInBackend.dashboard().setClock(Clock.offset(MORNING, Duration.ofHours(3)));
        double later = StandInBackend.dashboard().reading(1006).pv;
        assertTrue(later < before);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        AppFlow.runLooperFor(1000);
        // Checks that nothing refreshed before the poll was due.
        assertFalse(screen(dashboard).contains(kw(later, Locale.GERMANY)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        AppFlow.runLooperFor(1500);
        assertTrue(screen(dashboard).toString(), screen(dashboard).contains(kw(later, Locale.GERMANY)));
    }

    /**
     * The forecast covers the dashboard, which is paused and stopped while the clock moves six
     * hours on, so Austin has sun (later > 0). On resume, the dashboard must fetch the power flow
     * at once, without waiting for a poll or a full reload.
     */
    @Test
    public void powerFlowPollsAgainWhenTheDashboardShowsAgain() throws Exception {
        ActivityController<SiteDetailActivity> controller = Robolectric.buildActivity(SiteDetailActivity.class,
                AppFlow.signIn("owner@example.com", "Owner#2024")).setup();
        AppFlow.runLooperFor(3000);
        SiteDetailActivity dashboard = controller.get();
        // the forecast opens over the dashboard, which stops; meanwhile the sun rises in Austin
        dashboard.findViewById(R.id.details_weather_wrapper).performClick();
        AppFlow.start(WeatherForecastActivity.class, AppFlow.nextStarted());
        controller.pause().stop();
        StandInBackend.dashboard().setClock(Clock.offset(MORNING, Duration.ofHours(6)));
        double later = StandInBackend.dashboard().reading(1001).pv;
        assertTrue(later > 0);
        // Shows that the stopped dashboard did not pick up the new reading by itself.
        assertFalse(screen(dashboard).contains(kw(later, Locale.US)));

        // back within five minutes: no reload is due, but the power flow shows the new reading
        controller.restart().resume();
        AppFlow.runLooperFor(1500);
        assertTrue(screen(dashboard).toString(), screen(dashboard).contains(kw(later, Locale.US)));
    }

    /**
     * The staff account finds the site by id through search. Seven hours after MORNING it is 17:00
     * UTC, and the grid carries the whole 650 W load. So "0,65 kW" appears twice, as load and as
     * grid, and only the grid-to-load line is drawn.
     */
    @Test
    public void staffSearchByIdOpensASiteThatDrawsFromTheGridAfterSunset() throws Exception {
        // 17:00 UTC is after sunset in Germany: the grid carries the 650 W load
        StandInBackend.dashboard().setClock(Clock.offset(MORNING, Duration.ofHours(7)));
        AppFlow.start(SiteListActivity.class, AppFlow.signIn("staff@example.com", "Staff#2024"));
        // (the list loads the user's details, which allow the id search; it may prompt for the
        // new terms first)
        AppFlow.nextStartedOrNull();
        SearchActivity search = AppFlow.start(SearchActivity.class, new Intent());
        EditText input = search.findViewById(R.id.search_input);
        input.setText("id:1005");
        // Fires the keyboard's search action, as pressing search on the keyboard would.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        SiteDetailActivity dashboard = openDashboard(AppFlow.nextStarted());
        assertEquals("Haus am See", dashboard.getSupportActionBar().getTitle());
        List<String> shown = screen(dashboard);
        assertEquals(shown.toString(), 2, Collections.frequency(shown, "0,65 kW"));
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.grid_load_connection).getVisibility());
        assertEquals(View.GONE, dashboard.findViewById(R.id.load_grid_connection).getVisibility());
        assertEquals(View.GONE, dashboard.findViewById(R.id.pv_load_connection).getVisibility());
    }

    /**
     * The installer reads Fahrenheit. The forecast's 7 °C low is 44.6 °F, shown as 45 in "45 - ",
     * and the 19 °C high is 66.2 °F, shown as 66. Wind is given in mph.
     */
    @Test
    public void weatherOpensTheForecastOfTodayAndTheNextDays() throws Exception {
        SiteDetailActivity dashboard = openFromSiteList("Birch Lane Farm");
        // the installer reads °F: 16 °C is 60.8 °F
        assertTrue(screen(dashboard).toString(), screen(dashboard).contains("61"));
        dashboard.findViewById(R.id.details_weather_wrapper).performClick();
        Intent forecast = AppFlow.nextStarted();
        assertEquals(WeatherForecastActivity.class.getName(), forecast.getComponent().getClassName());
        WeatherForecastActivity weather = AppFlow.start(WeatherForecastActivity.class, forecast);
        AppFlow.runLooperFor(2000);
        List<String> shown = screen(weather);
        assertTrue(shown.toString(), shown.contains("Birch Lane Farm"));
        assertTrue(shown.toString(), shown.contains("Forecast"));
        // today from the live weather, then the days: Sunny 7..19 °C (44.6..66.2 °F), Cloudy 9..17 °C
        assertTrue(shown.toString(), shown.contains("Sunny"));
        assertTrue(shown.toString(), shown.contains("45 - "));
        assertTrue(shown.toString(), shown.contains("66"));
        assertTrue(shown.toString(), shown.contains("Cloudy"));
        assertTrue(shown.toString(), shown.contains("mph"));
        // A third forecast day is laid out.
        assertEquals(View.VISIBLE, weather.findViewById(R.id.day3_wrapper).getVisibility());
    }

    /**
     * The site photo leads to the site info, whose photo leads to a full-screen preview. The
     * preview keeps its picture through a recreate.
     */
    @Test
    public void sitePhotoOpensTheSiteInfoAndThenFullScreen() throws Exception {
        SiteDetailActivity dashboard = openFromSiteList("Birch Lane Farm");
        // a low-cost site shows the offer instead of the power flow
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.low_cost_widget_wrapper).getVisibility());
        assertEquals(View.GONE, dashboard.findViewById(R.id.power_flow_widget_wrapper).getVisibility());

        dashboard.findViewById(R.id.details_site_image).performClick();
        Intent info = AppFlow.nextStarted();
        assertEquals(SiteInfoActivity.class.getName(), info.getComponent().getClassName());
        SiteInfoActivity siteInfo = AppFlow.start(SiteInfoActivity.class, info);
        List<String> shown = screen(siteInfo);
        // The address lines are joined with newlines into one text.
        assertTrue(shown.toString(), shown.contains("480 Birch Lane\nFresno\nCA\nUS"));
        assertTrue(shown.toString(), shown.contains("29.9 kWp"));

        siteInfo.findViewById(R.id.site_info_image).performClick();
        Intent preview = AppFlow.nextStarted();
        assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
        // Built with a controller so the preview can be recreated below.
        ActivityController<ImagePreviewActivity> photo = Robolectric.buildActivity(ImagePreviewActivity.class, preview).setup();
        AppFlow.runLooperFor(2000);
        assertNotNull(((ImageView) photo.get().findViewById(R.id.image_fullscreen)).getDrawable());
        // turned: the photo stays
        photo.recreate();
        assertNotNull(((ImageView) photo.get().findViewById(R.id.image_fullscreen)).getDrawable());
    }

    /**
     * Estimated production is kWp times yield: 6.5 × 1620 = 10530 kWh a year. At $0.16 a kWh that
     * is worth 1684.80 dollars, shown rounded as $1685.
     */
    @Test
    public void consumptionSiteShowsConsumptionAndEstimatedProduction() throws Exception {
        SiteDetailActivity dashboard = openFromSiteList("Aspen Ridge Cabin");
        List<String> shown = screen(dashboard);
        // 6.5 kWp at 1620 kWh/kWp: 10530 kWh a year, $0.16 a kWh
        assertTrue(shown.toString(), shown.contains("10530.00 kWh"));
        assertTrue(shown.toString(), shown.contains("$1685"));
        assertTrue(shown.toString(), shown.contains("Energy consumption"));
        assertTrue(shown.toString(), shown.contains("Since Oct 1, 2022"));
        // the consumption since then in the user's number format
        String total = ((TextView) dashboard.findViewById(R.id.total_consumption_value)).getText().toString();
        // The pattern needs at least one thousands comma and at most two decimals, so the total
        // must be 1,000 kWh or more in US format.
        assertTrue(total, total.matches("\\d{1,3}(,\\d{3})+(\\.\\d{1,2})? kWh"));
        // no power flow, no production card, no benefits on a consumption site
        assertFalse(shown.toString(), shown.contains("Energy production"));
        assertEquals(View.GONE, dashboard.findViewById(R.id.environment_benefits_view).getVisibility());
        assertEquals(View.GONE, dashboard.findViewById(R.id.current_power_wrapper).getVisibility());
        // the week's bars show consumption only, with no production series in the legend
        ((TabLayout) dashboard.findViewById(R.id.time_interval_tabs)).getTabAt(1).select();
        AppFlow.runLooperFor(1500);
        // The legend is read from the graph pager after the switch to the week tab.
        List<String> legend = AppFlow.texts(dashboard.findViewById(R.id.graph_pager));
        assertTrue(legend.toString(), legend.contains("Consumption"));
        assertFalse(legend.toString(), legend.contains("Production"));
    }

    /**
     * The share menu builds a chooser. Its wrapped intent carries today's and the lifetime energy,
     * formatted with UnitFormatter, and a screenshot stream.
     */
    @Test
    public void shareSendsTheDaysAndLifetimeEnergyWithAScreenshot() throws Exception {
        // Granted first, so sharing runs with the storage permission already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SiteDetailActivity dashboard = openFromSiteList("Birch Lane Farm");
        DashboardRoutes.Reading now = StandInBackend.dashboard().reading(1002);
        shadowOf(dashboard).clickMenuItem(R.id.menu_share);
        Intent chooser = AppFlow.nextStarted();
        // The chooser holds the actual share intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("My solar system produced " + UnitFormatter.formatWithUnit((float) now.todayWh, false) + " today and "
                + UnitFormatter.formatWithUnit((float) now.lifetimeWh, false) + " so far.", share.getStringExtra(Intent.EXTRA_TEXT));
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /**
     * A site without a power flow shows current power instead. The expected value is the PV watts
     * divided by UnitFormatter's divisor, with at most two decimals in US format, followed by the
     * unit symbol. The drawer opens the inverter tool with the site name and is_get_status false.
     * Its site-list item finishes the dashboard, and logout finishes it and drops the session
     * cookie.
     */
    @Test
    public void drawerOpensTheInverterToolsGoesBackToTheSiteListAndLogsOut() throws Exception {
        SiteDetailActivity dashboard = openFromSiteList("Cedar Court Offices");
        // a site without a power flow shows its current power instead
        assertTrue(screen(dashboard).toString(), screen(dashboard).contains("Current power"));
        float pv = (float) StandInBackend.dashboard().reading(1003).pv;
        NumberFormat format = NumberFormat.getInstance(Locale.US);
        format.setMaximumFractionDigits(2);
        assertTrue(screen(dashboard).toString(), screen(dashboard).contains(format.format(pv / UnitFormatter.getUnitDivisor(pv, true))
                + " " + UnitFormatter.getUnitSymbol(pv, true)));
        NavigationView drawer = dashboard.findViewById(R.id.site_detail_navigation);
        drawer.getMenu().performIdentifierAction(R.id.drawer_item_inverter_communication, 0);
        Intent inverter = AppFlow.nextStarted();
        assertEquals(com.evnelio.homeowner.ui.SearchingInverterWifiActivity.class.getName(), inverter.getComponent().getClassName());
        assertEquals("Cedar Court Offices", inverter.getStringExtra("site_name"));
        assertFalse(inverter.getBooleanExtra("is_get_status", true));
        // Visible for the installer, who has several sites, unlike the one-site owner.
        assertTrue(drawer.getMenu().findItem(R.id.drawer_item_site_list).isVisible());
        drawer.getMenu().performIdentifierAction(R.id.drawer_item_site_list, 0);
        assertTrue(dashboard.isFinishing());

        // A new sign-in reopens the site, since the previous dashboard has finished.
        SiteDetailActivity again = openFromSiteList("Cedar Court Offices");
        ((NavigationView) again.findViewById(R.id.site_detail_navigation)).getMenu().performIdentifierAction(R.id.drawer_item_logout, 0);
        assertTrue(again.isFinishing());
        AppFlow.runLooperFor(1000);
        // After logout, no session cookie is left.
        assertFalse(app.chart.CookieStore.getInstance().hasSessionCookie());
    }
}
