package com.evnelio.homeowner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import app.api.homeautomation.PermissionManager;
import app.homeautomation.HomeAutomationFragment;
import app.resources.ViewIds;
import backend.StandInBackend;
import com.evnelio.common.models.SolarField;
import com.google.gson.JsonObject;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The smart-home tab of the owner's site (Maple Street Home, 1001) against the stand-in
 * home-automation routes. Until the site screen (SiteDetailActivity) is merged, the tab is hosted
 * as that screen hosts it: a fragment of an activity that listens for its state changes.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartHomeTest {

    /** Hosts the tab as the site screen does (the fragment calls back StateListener). */
    public static class SiteHost extends FragmentActivity implements app.api.StateListener {
        int stateChanges;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme_NoActionBar);
            super.onCreate(savedInstanceState);
            FrameLayout content = new FrameLayout(this);
            content.setId(View.generateViewId());
            setContentView(content);
            SolarField site = new SolarField();
            site.setSiteId(1001L);
            Bundle args = new Bundle();
            args.putParcelable("solar_field", site);
            args.putLong("site_id", 1001L);
            args.putBoolean("is_show_storage", true);
            HomeAutomationFragment tab = new HomeAutomationFragment();
            tab.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(content.getId(), tab).commitNow();
        }

        @Override
        public void onStateChanged() {
            stateChanges++;
        }
    }

    private SiteHost host;

    @Before
    public void setUp() throws Exception {
        AppFlow.pointAtStandIn();
        PermissionManager.getInstance().clear();
        AppFlow.signIn("owner@example.com", "Owner#2024");
        host = Robolectric.buildActivity(SiteHost.class).setup().get();
        AppFlow.runLooperFor(2000);
    }

    private static JsonObject device(long id) {
        for (com.google.gson.JsonElement d : StandInBackend.homeAutomation().site(1001).getAsJsonArray("devices")) {
            if (d.getAsJsonObject().get("reporterId").getAsLong() == id) {
                return d.getAsJsonObject();
            }
        }
        throw new AssertionError("no device " + id);
    }

    /** The list's row showing text, waiting up to 5 s for it to load. */
    private View row(RecyclerView list, String text) throws InterruptedException {
        for (int t = 0; t < 20; t++) {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (AppFlow.texts(list.getChildAt(i)).contains(text)) {
                    return list.getChildAt(i);
                }
            }
            AppFlow.runLooperFor(250);
        }
        throw new AssertionError(text + " not in " + AppFlow.texts(list) + " vis=" + list.isShown() + " n=" + list.getChildCount() + " items=" + (list.getAdapter() == null ? -1 : list.getAdapter().getItemCount()) + " all=" + AppFlow.texts(host.getWindow().getDecorView()));
    }

    @Test
    public void devicesAreListedAndOneIsSwitchedOff() throws Exception {
        List<String> shown = AppFlow.texts(host.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Pool pump") && shown.contains("Water heater") && shown.contains("Garden socket"));
        ViewPager pager = host.findViewById(ViewIds.site_pages_second);
        assertEquals(3, pager.getAdapter().getCount());

        RecyclerView devices = host.findViewById(ViewIds.load_recycler_view);
        View heater = row(devices, "Water heater");
        heater.findViewById(ViewIds.load_control_head_wrapper).performClick();
        AppFlow.runLooperFor(800);
        heater.findViewById(ViewIds.load_control_off_wrapper).performClick();
        AppFlow.runLooperFor(1500);

        JsonObject status = device(502).getAsJsonObject("status");
        assertEquals("MANUAL", status.get("activeTrigger").getAsString());
        assertEquals(0, status.get("level").getAsInt());
    }

    @Test
    public void aScenarioIsPlayedAndSwitchesItsDevices() throws Exception {
        synchronized (StandInBackend.homeAutomation()) {
            device(502).getAsJsonObject("status").addProperty("level", 100);
        }
        ((ViewPager) host.findViewById(ViewIds.site_pages_second)).setCurrentItem(2);
        AppFlow.runLooperFor(1000);
        RecyclerView scenarios = host.findViewById(ViewIds.scenarios_recycler_view);
        View away = row(scenarios, "Away");
        away.findViewById(ViewIds.play_scenario_button).performClick();
        AppFlow.runLooperFor(1500);
        assertEquals(0, device(502).getAsJsonObject("status").get("level").getAsInt());
        assertEquals(0, device(501).getAsJsonObject("status").get("level").getAsInt());
    }
}
