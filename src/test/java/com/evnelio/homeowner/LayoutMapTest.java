/*
 * Robolectric tests of a site's layout tab. They cover the native physical and logical maps inside
 * SiteDetailActivity, and the zone, web and low-cost modes of LayoutWebFragment hosted alone in a
 * bare FragmentActivity. Map state is read back through the LayoutManager singleton by component
 * id, which shows what each gesture or spinner change has loaded. openLayoutTab reaches the tab
 * through the site list, while host() adds the fragment with arguments the app does not pass
 * itself. touch, tap and doubleTap send MotionEvents and move the main looper's clock so gesture
 * timing resolves. AppFlow.runLooperFor then waits for the network replies.
 */
package com.evnelio.homeowner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;
import app.api.ApiServices;
import app.layout.builders.LayoutManager;
import app.resources.ViewIds;
import app.resources2.LayoutWebFragment;
import com.evnelio.common.models.LowCostSingleton;
import com.evnelio.common.models.SolarField;
import com.evnelio.common.models.layout.ComponentEnergy;
import com.evnelio.common.models.response.Zone;
import com.evnelio.layout.utils.LayoutSpinner;
import com.evnelio.layout.views.AdditionalInfoView;
import com.evnelio.layout.views.InverterView;
import com.evnelio.layout.views.LogicalLayoutView;
import com.evnelio.layout.views.ModuleView;
import com.evnelio.layout.views.PanelGroupLayout;
import com.evnelio.layout.views.PhysicalLayoutView;
import com.evnelio.layout.views.ProductionMeterView;
import com.evnelio.homeowner.ui.SiteDetailActivity;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LayoutMapTest {

    @Before
    public void setUp() throws Exception {
        AppFlow.pointAtStandIn();
    }

    @Test
    public void nativeMapExpandsAGroupShowsModuleInfoChangesPeriodAndSwitchesToLogical() throws Exception {
        SiteDetailActivity host = openLayoutTab("Cedar Court Offices");
        PhysicalLayoutView physical = host.findViewById(ViewIds.field_physical_map);
        List<PanelGroupLayout> groups = children(physical, PanelGroupLayout.class);
        // The roof site's physical map shows three panel groups and two inverters, all as direct
        // children of the map view.
        assertEquals(3, groups.size());
        assertEquals(2, children(physical, InverterView.class).size());
        // 28 modules are more than the stand-in sends whole: the modules come with their group
        assertEquals(null, LayoutManager.getInstance().getComponent(1003001L));

        // The double tap expands the first group and fetches its modules. After that, module
        // 1003001 exists and carries today's energy in Wh.
        doubleTap(groups.get(0));
        assertTrue(groups.get(0).isExpanded());
        ComponentEnergy today = LayoutManager.getInstance().getComponent(1003001L).getComponentEnergy();
        assertEquals("Wh", today.getUnits());
        assertTrue(today.getEnergy() > 0);

        ModuleView module = (ModuleView) groups.get(0).getChildAt(0);
        // Module coordinates are relative to the group, so the tap goes to the group ten pixels
        // inside the module's top-left corner.
        tap(groups.get(0), module.getX() + 10, module.getY() + 10);
        List<String> info = AppFlow.texts(host.findViewById(ViewIds.map_additional_info_view));
        assertTrue(info.toString(), info.contains("Module 1 (7E1A-4DF9)"));
        assertTrue(info.toString(), info.contains("SunCell SC-400"));
        assertTrue(info.toString(), info.contains("Energy today"));

        host.findViewById(ViewIds.menu_bar_hierarchy).performClick();
        // The hierarchy button marks the layout as changed in LayoutManager.
        assertTrue(LayoutManager.getInstance().isChanged());
        host.findViewById(ViewIds.menu_bar_fit).performClick();

        LayoutSpinner period = host.findViewById(ViewIds.energy_time_span_spinner);
        // Choosing the fifth period refetches energy for the loaded components. Both the module
        // and its inverter change units after the wait.
        period.setSelection(4);
        AppFlow.runLooperFor(1500);
        ComponentEnergy lifetime = LayoutManager.getInstance().getComponent(1003001L).getComponentEnergy();
        assertEquals("kWh", lifetime.getUnits());
        // the inverter above it follows the period too
        assertEquals("MWh", LayoutManager.getInstance().getComponent(1003101L).getComponentEnergy().getUnits());

        LayoutSpinner mode = host.findViewById(ViewIds.physical_logical_spinner);
        // Entry 1 of the mode spinner switches to the logical map and hides the physical one.
        mode.setSelection(1);
        AppFlow.runLooperFor(1500);
        LogicalLayoutView logical = host.findViewById(ViewIds.field_logical_map);
        assertEquals(View.VISIBLE, logical.getVisibility());
        assertEquals(View.GONE, physical.getVisibility());
        // the site's own node, the meter, its two inverters; the roof inverter's two strings came
        // with its group, and a double tap opens them
        assertEquals(1, children(logical, ProductionMeterView.class).size());
        List<InverterView> inverters = children(logical, InverterView.class);
        // Three inverter views appear here, while the physical map had two. The loop below finds
        // the roof one by its id, 1003101.
        assertEquals(3, inverters.size());
        assertEquals(2, children(logical, PanelGroupLayout.class).size());
        InverterView roof = null;
        for (InverterView inverter : inverters) {
            if (inverter.getInverter().getId() == 1003101L) {
                roof = inverter;
            }
        }
        // The roof inverter starts collapsed. Its two strings are already loaded with its group,
        // and the double tap only shows them.
        assertFalse(roof.isExpanded());
        doubleTap(roof);
        assertTrue(roof.isExpanded());

        // module info with no module view to go with it: the general info, no group info
        AdditionalInfoView panel = host.findViewById(ViewIds.map_additional_info_view);
        // Binds a title with no other data, then opens the panel in mode 3. It must show the
        // general section and hide the group section.
        panel.bindSummary("Module 1", null, null, null);
        panel.setExpandedWithMode(true, 3);
        assertEquals(View.VISIBLE, panel.findViewById(ViewIds.additional_info_more_information_title).getVisibility());
        assertEquals(View.GONE, panel.findViewById(ViewIds.additional_info_group_info).getVisibility());
    }

    @Test
    public void zonesAreListedAndASiteWithoutLayoutIsReported() throws Exception {
        AppFlow.signIn("installer@example.com", "Install#2024");
        Bundle zoned = new Bundle();
        // Zones reach the fragment as a parcelable array under ARG_ZONES. The zone helper builds
        // them.
        zoned.putParcelableArray("ARG_ZONES", new Zone[] {zone(1003501, "Roof"), zone(1003502, "Carport")});
        FragmentActivity host = host(siteFromList(1003), zoned);
        LayoutSpinner zones = host.findViewById(ViewIds.site_map_spinner);
        // Two zones give three entries: position 0 is not a zone, so Carport sits at position 2.
        assertEquals(3, zones.getCount());
        assertEquals("Carport", zones.getItemAtPosition(2));
        // Selecting a zone reloads the map with only that zone's components.
        zones.setSelection(2);
        AppFlow.runLooperFor(2000);
        PhysicalLayoutView physical = host.findViewById(ViewIds.field_physical_map);
        // the carport zone: its inverter and its one group
        assertEquals(1, children(physical, PanelGroupLayout.class).size());
        ((LayoutSpinner) host.findViewById(ViewIds.physical_logical_spinner)).setSelection(1);
        AppFlow.runLooperFor(1500);
        LogicalLayoutView logical = host.findViewById(ViewIds.field_logical_map);
        assertEquals(1, children(logical, ProductionMeterView.class).size());
        // In the logical view the carport zone starts with no groups. Double-tapping each
        // non-master inverter fetches the string.
        assertEquals(0, children(logical, PanelGroupLayout.class).size());
        for (InverterView inverter : children(logical, InverterView.class)) {
            if (!inverter.isMaster()) {
                doubleTap(inverter);
            }
        }
        // the carport inverter's one string, asked for with the inverter as reporter
        assertEquals(1, children(logical, PanelGroupLayout.class).size());

        // Site 1004 has no layout. The fragment reports that with a toast instead of a map.
        host(siteFromList(1004), new Bundle());
        assertEquals("Layout not found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void webModesLoadTheirPageWithTheSessionCookies() throws Exception {
        SiteDetailActivity farm = openLayoutTab("Birch Lane Farm");
        // The web mode puts its WebView in the pager. AppFlow.first finds the first one under it.
        WebView web = AppFlow.first(farm.findViewById(R.id.site_detail_pager), WebView.class);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(backend.StandInBackend.apiUrl() + "lowcost/layout/1002?device="));
        Map<String, String> headers = shadowOf(web).getLastAdditionalHttpHeaders();
        // The session cookie goes both as a Cookie header on the load and, below, into
        // CookieManager for the page's host.
        assertTrue(headers.toString(), headers.get("Cookie").contains("JSESSIONID="));
        String synced = CookieManager.getInstance().getCookie(Uri.parse(url).getHost());
        assertTrue(synced, synced.startsWith("EvneLio_SSO_SESSION="));

        Bundle smi = new Bundle();
        smi.putBoolean("ARG_IS_SMI", true);
        // In SMI mode the fragment loads exactly the URL given under PARAM_URL, with no added
        // query, and sends the SSO cookie as a header.
        smi.putString("com.evnelio.monitor.ui.webviewactivity.PARAM_URL", backend.StandInBackend.apiUrl() + "lowcost/layout/1002");
        FragmentActivity host = host(siteFromList(1002), smi);
        web = AppFlow.first(host.findViewById(android.R.id.content), WebView.class);
        assertEquals(backend.StandInBackend.apiUrl() + "lowcost/layout/1002", shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getLastAdditionalHttpHeaders().get("Cookie").contains("EvneLio_SSO_SESSION="));
    }

    @Test
    public void lowCostPageShowsDespiteAFailedImageAndIsDroppedWhenLeftBeforeItsLayoutCame() throws Exception {
        AppFlow.signIn("installer@example.com", "Install#2024");
        SolarField farm = siteFromList(1002);
        Bundle lowCost = new Bundle();
        lowCost.putBoolean("ARG_IS_LOW_COST", true);
        lowCost.putParcelable("solar_field", farm);
        // the user leaves before the low-cost layout comes: it is kept, and nothing crashes
        LowCostSingleton.getInstance().init(null);
        LayoutWebFragment left = new LayoutWebFragment();
        left.setArguments(new Bundle(lowCost));
        ActivityController<FragmentActivity> leaving = Robolectric.buildActivity(FragmentActivity.class).setup();
        leaving.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, left).commitNow();
        // The activity is destroyed before the looper runs, so the layout reply arrives after the
        // fragment is gone.
        leaving.pause().stop().destroy();
        AppFlow.runLooperFor(2500);
        assertNotNull(LowCostSingleton.getInstance().getLowCostResponse());

        // a favicon that fails does not keep the page hidden behind the spinner
        FragmentActivity host = host(farm, lowCost);
        WebView web = AppFlow.first(host.findViewById(android.R.id.content), WebView.class);
        final String page = shadowOf(web).getLastLoadedUrl();
        // The failing request is for a sub-resource, not the main frame, because the request proxy
        // answers false to isForMainFrame.
        shadowOf(web).getWebViewClient().onReceivedError(web, request(page + "/favicon.ico"), new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_FILE_NOT_FOUND; }
            public CharSequence getDescription() { return "Not found"; }
        });
        // After the page finishes, the WebView must be visible even though an error came first.
        shadowOf(web).getWebViewClient().onPageFinished(web, page);
        assertEquals(View.VISIBLE, web.getVisibility());

        // a link that no installed app opens leaves the page as it is
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request("unknownapp://open")));
        assertFalse(host.isFinishing());
    }

    // ---- helpers ----

    /** The installer's site, tapped in the site list, on its dashboard's layout tab. */
    private static SiteDetailActivity openLayoutTab(String site) throws Exception {
        // openFromSiteList signs in and taps the named site. The intent it returns opens the
        // site's dashboard.
        SiteDetailActivity host = AppFlow.start(SiteDetailActivity.class, AppFlow.openFromSiteList("installer@example.com", "Install#2024", site));
        ViewPager tabs = host.findViewById(R.id.site_detail_pager);
        // The layout tab is the pager's last page, and selecting it starts the map load that the
        // wait covers.
        tabs.setCurrentItem(tabs.getAdapter().getCount() - 1);
        AppFlow.runLooperFor(2500);
        return host;
    }

    /** The signed-in user's site as the site list gives it. */
    private static SolarField siteFromList(long siteId) throws Exception {
        // Only the first 50 sites are searched, so a site further down the list would end in the
        // AssertionError below.
        for (SolarField site : ApiServices.getInstance().getTokenApi().searchFields(50, 0, null, null, null).execute()
                .body().getSolarFields()) {
            if (site.getSiteId() == siteId) {
                return site;
            }
        }
        throw new AssertionError("site " + siteId + " not listed");
    }

    /** A request for the url that is neither the main frame nor a redirect. */
    private static WebResourceRequest request(String url) {
        // getUrl returns the parsed URL. Any other method answers false, which suits only the
        // boolean getters such as isForMainFrame and isRedirect.
        return (WebResourceRequest) Proxy.newProxyInstance(LayoutMapTest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(url) : false);
    }

    private static Zone zone(long id, String name) {
        Parcel parcel = Parcel.obtain();
        // The id is written with writeValue and then the name, in the order Zone.CREATOR reads
        // them. The position is reset to 0 before reading.
        parcel.writeValue(id);
        parcel.writeString(name);
        parcel.setDataPosition(0);
        Zone zone = Zone.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return zone;
    }

    /**
     * The layout tab of the site with the given arguments (zones, web modes), which nothing in the
     * app passes yet, once its map or page has loaded.
     */
    private static FragmentActivity host(SolarField site, Bundle args) throws InterruptedException {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LayoutWebFragment fragment = new LayoutWebFragment();
        args.putParcelable("solar_field", site);
        fragment.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // The fragment loads only once marked visible to the user, then the looper waits for the
        // layout reply.
        fragment.setUserVisibleHint(true);
        AppFlow.runLooperFor(2500);
        return host;
    }

    /**
     * Checks direct children only. Views nested inside a group are not found.
     */
    private static <T extends View> List<T> children(ViewGroup parent, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (type.isInstance(parent.getChildAt(i))) {
                found.add(type.cast(parent.getChildAt(i)));
            }
        }
        return found;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now. The 60 ms idle after each event moves the clock
        // on so the gesture detector sees time pass between events.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
    }

    private static void tap(View view, float x, float y) throws InterruptedException {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
        // The 500 ms idle goes past the platform's double-tap timeout, so the tap is taken as a
        // single tap before its reply is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        AppFlow.runLooperFor(1500);
    }

    private static void doubleTap(View view) throws InterruptedException {
        // Taps at the view's centre in its own coordinates. The two down/up pairs are sent 60 ms
        // apart, within the double-tap timeout.
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
        AppFlow.runLooperFor(2000);
    }
}
