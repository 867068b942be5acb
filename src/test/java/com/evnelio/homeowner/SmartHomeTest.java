package com.evnelio.homeowner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import app.api.homeautomation.PermissionManager;
import app.homeautomation.HomeAutomationFragment;
import app.resources.ViewIds;
import backend.StandInBackend;
import com.evnelio.common.models.AccessLevel;
import com.evnelio.common.models.SolarField;
import com.evnelio.homeautomation.activities.ConfigureHomeAutomationAccessLevelActivity;
import com.evnelio.homeautomation.activities.HomeAutomationGainControlDialogActivity;
import com.evnelio.homeautomation.activities.LoadControlTimerActivity;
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
        openSmartHomeAs("owner@example.com", "Owner#2024");
    }

    private void openSmartHomeAs(String email, String password) throws Exception {
        PermissionManager.getInstance().clear();
        AppFlow.signIn(email, password);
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
    public void onAsksForATimerAndTheDeviceRunsThatLong() throws Exception {
        RecyclerView devices = host.findViewById(ViewIds.load_recycler_view);
        View pump = row(devices, "Pool pump");
        pump.findViewById(ViewIds.load_control_head_wrapper).performClick();
        AppFlow.runLooperFor(800);
        pump.findViewById(ViewIds.load_control_on_wrapper).performClick();
        Intent timerIntent = AppFlow.nextStarted();
        assertEquals(LoadControlTimerActivity.class.getName(), timerIntent.getComponent().getClassName());
        LoadControlTimerActivity timer = AppFlow.start(LoadControlTimerActivity.class, timerIntent);
        timer.findViewById(ViewIds.load_timer_30_min_wrapper).performClick();
        shadowOf(host).receiveResult(timerIntent, shadowOf(timer).getResultCode(), shadowOf(timer).getResultIntent());
        AppFlow.runLooperFor(1500);

        JsonObject status = device(501).getAsJsonObject("status");
        assertEquals(100, status.get("level").getAsInt());
        assertEquals(30 * 60_000L, status.get("endTime").getAsLong() - status.get("startTime").getAsLong());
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

    @Test
    public void ownerGivesTheInstallerControlAndTheInstallerGainsIt() throws Exception {
        shadowOf(host).clickMenuItem(ViewIds.menu_configure_access);
        Intent configure = AppFlow.nextStarted();
        assertEquals(ConfigureHomeAutomationAccessLevelActivity.class.getName(), configure.getComponent().getClassName());
        ConfigureHomeAutomationAccessLevelActivity access = AppFlow.start(ConfigureHomeAutomationAccessLevelActivity.class, configure);
        AppFlow.runLooperFor(1000);
        Spinner levels = access.findViewById(ViewIds.installers_access_spinner);
        assertEquals(AccessLevel.VIEW.ordinal(), levels.getSelectedItemPosition());
        levels.setSelection(AccessLevel.CONTROL.ordinal());
        AppFlow.runLooperFor(200);
        access.findViewById(ViewIds.installers_access_apply_button).performClick();
        AppFlow.runLooperFor(1000);
        assertTrue(access.isFinishing());
        assertEquals("CONTROL", StandInBackend.homeAutomation().site(1001).get("installerAccessLevel").getAsString());

        openSmartHomeAs("installer@example.com", "Install#2024");
        assertFalse(PermissionManager.getInstance().hasPermission("UserManageHomeAutomation"));
        TextView gainControl = host.findViewById(ViewIds.load_control_account_home_automation_control_text);
        assertTrue(gainControl.getText().toString(), gainControl.isShown());
        ClickableSpan link = ((Spanned) gainControl.getText()).getSpans(0, gainControl.length(), ClickableSpan.class)[0];
        link.onClick(gainControl);
        Intent dialogIntent = AppFlow.nextStarted();
        assertEquals(HomeAutomationGainControlDialogActivity.class.getName(), dialogIntent.getComponent().getClassName());
        HomeAutomationGainControlDialogActivity dialog = AppFlow.start(HomeAutomationGainControlDialogActivity.class, dialogIntent);
        dialog.findViewById(ViewIds.gain_access_positive_button).performClick();
        shadowOf(host).receiveResult(dialogIntent, Activity.RESULT_OK, shadowOf(dialog).getResultIntent());
        AppFlow.runLooperFor(500);
        assertTrue(PermissionManager.getInstance().isEnabled());
    }
}
