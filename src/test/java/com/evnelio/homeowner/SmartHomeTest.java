/*
 * Drives the smart-home tab of site 1001 under Robolectric, clicking its views and then reading
 * the site JSON held by StandInBackend to see what each screen sent. setUp resets the EV charger
 * and the shared PermissionManager, signs in and opens the second tab, leaving the dashboard in
 * host for every test. Child screens are not launched by the host: a test takes the Intent
 * recorded by AppFlow.nextStarted, starts that activity itself, acts on it and hands its result
 * back with receiveResult, so start, act, save, hand back is the order each step needs. Helpers
 * find rows by their visible texts, running the looper while lists load.
 */
package com.evnelio.homeowner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import app.api.homeautomation.HomeAutomationApi;
import app.api.homeautomation.PermissionManager;
import app.resources.HomeAutomationClient;
import app.resources.ViewIds;
import backend.StandInBackend;
import com.evnelio.common.models.AccessLevel;
import com.evnelio.common.models.DevicePriority;
import com.evnelio.common.models.LoadDeviceExcessPVConfiguration;
import com.evnelio.homeautomation.activities.AddLocationAutomationActivity;
import com.evnelio.homeautomation.activities.AddScenarioActionsActivity;
import com.evnelio.homeautomation.activities.AddScenarioActivity;
import com.evnelio.homeautomation.activities.BackupReserveActivity;
import com.evnelio.homeautomation.activities.BackupReserveDuration;
import com.evnelio.homeautomation.activities.ConfigureHomeAutomationAccessLevelActivity;
import com.evnelio.homeautomation.activities.CreateLocationAutomationActivity;
import com.evnelio.homeautomation.activities.EVChargingHistoryActivity;
import com.evnelio.homeautomation.activities.ScheduleActivity;
import com.evnelio.homeautomation.activities.SelectLocationAutomationActivity;
import com.evnelio.homeautomation.activities.SetAutomationDirectionActivity;
import com.evnelio.homeautomation.activities.SolarPrioritiesActivity;
import com.evnelio.homeautomation.models.LocationAutomation;
import com.evnelio.homeautomation.activities.SelectScenarioIconActivity;
import com.evnelio.homeautomation.activities.HomeAutomationAccessLevelDialogActivity;
import com.evnelio.homeautomation.activities.HomeAutomationGainControlDialogActivity;
import com.evnelio.homeautomation.activities.LoadControlTimerActivity;
import com.evnelio.homeowner.ui.SiteDetailActivity;
import com.evnelio.homeowner.ui.SiteListActivity;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The smart-home tab of Maple Street Home (1001) on its dashboard, against the stand-in
 * home-automation routes: the owner signs in (one site: the dashboard opens) and taps the tab.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartHomeTest {

    /**
     * The dashboard opened in setUp and replaced by openAsInstaller; openDevice, the pager lookups
     * and the result hand-offs all act on it.
     */
    private SiteDetailActivity host;

    @Before
    public void setUp() throws Exception {
        AppFlow.pointAtStandIn();
        // The charger's data and the PermissionManager singleton outlive a single test, so both
        // are reset here to keep one test's state from reaching the next.
        StandInBackend.evCharger().reset();
        PermissionManager.getInstance().clear();
        openSmartHome(AppFlow.signIn("owner@example.com", "Owner#2024"));
    }

    private void openSmartHome(Intent dashboard) throws Exception {
        // Fails at once when sign-in routes elsewhere, for example to the site list for an account
        // with several sites, rather than later on a missing view.
        assertEquals(SiteDetailActivity.class.getName(), dashboard.getComponent().getClassName());
        host = AppFlow.start(SiteDetailActivity.class, dashboard);
        // The looper runs between steps so the dashboard's loads finish before the tab is chosen,
        // and again so the tab is filled before a test reads it.
        AppFlow.runLooperFor(1500);
        ((TabLayout) host.findViewById(R.id.site_detail_tabs)).getTabAt(1).select();
        AppFlow.runLooperFor(2000);
    }

    /** Signs in as installer@example.com and opens Maple Street Home's smart-home tab. */
    private void openAsInstaller() throws Exception {
        // Cleared again because setUp has already loaded the owner's permissions into the
        // singleton.
        PermissionManager.getInstance().clear();
        SiteListActivity list = AppFlow.start(SiteListActivity.class, AppFlow.signIn("installer@example.com", "Install#2024"));
        AppFlow.runLooperFor(1500);
        ViewGroup sites = list.findViewById(R.id.site_list);
        // The site row may lie below the visible part of the list; scrolling first makes it a
        // bound child, which is all row() searches.
        scrollToEnd(sites);
        row(sites, "Maple Street Home").performClick();
        // The row click records the dashboard intent, which openSmartHome checks and starts as it
        // does for the owner.
        openSmartHome(AppFlow.nextStarted());
    }

    /**
     * Looks a device up in site 1001's JSON by reporterId, so assertions read what the backend
     * holds after a request rather than what the screen shows; an unknown id fails the test with
     * AssertionError.
     */
    private static JsonObject device(long id) {
        for (com.google.gson.JsonElement d : StandInBackend.homeAutomation().site(1001).getAsJsonArray("devices")) {
            if (d.getAsJsonObject().get("reporterId").getAsLong() == id) {
                return d.getAsJsonObject();
            }
        }
        throw new AssertionError("no device " + id);
    }

    /** Scrolls the list inside v to its last row, as a user does to reach it. */
    private static void scrollToEnd(View v) throws InterruptedException {
        // Recurses until it meets a RecyclerView or AbsListView; for a RecyclerView of 5 items it
        // scrolls to position 4.
        if (v instanceof RecyclerView) {
            ((RecyclerView) v).scrollToPosition(((RecyclerView) v).getAdapter().getItemCount() - 1);
        } else if (v instanceof android.widget.AbsListView) {
            ((android.widget.AbsListView) v).setSelection(((android.widget.AbsListView) v).getCount() - 1);
        } else if (v instanceof ViewGroup) {
            // A plain ViewGroup is searched child by child, so every list nested under v is
            // scrolled.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                scrollToEnd(((ViewGroup) v).getChildAt(i));
            }
        }
        // Lets the looper lay out the rows bound by the scroll.
        AppFlow.runLooperFor(200);
    }

    /** The list's row showing text, waiting up to 5 s for it to load. */
    private View row(ViewGroup list, String text) throws InterruptedException {
        // Descends through wrappers that hold a single group, so the loop below compares actual
        // rows rather than one container.
        while (list.getChildCount() == 1 && list.getChildAt(0) instanceof ViewGroup) {
            list = (ViewGroup) list.getChildAt(0);
        }
        // 20 rounds of 250 ms of looper make the 5 s wait; a row matches when any of its texts
        // equals text exactly, since List.contains compares with equals.
        for (int t = 0; t < 20; t++) {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (AppFlow.texts(list.getChildAt(i)).contains(text)) {
                    return list.getChildAt(i);
                }
            }
            AppFlow.runLooperFor(250);
        }
        // The failure message lists the texts that were found, to show what the list held instead.
        throw new AssertionError(text + " not in " + AppFlow.texts(list));
    }

    /** Grants the location permission; the phone's last known place is Austin (30.2672, -97.7431). */
    private static void putThePhoneInAustin() {
        // The shadow grants ACCESS_FINE_LOCATION with no prompt, and simulateLocation sets the GPS
        // provider's location; the latitude 30.2672 asserted by the place tests is this one.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.2672);
        here.setLongitude(-97.7431);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(here);
    }

    /** Adds a place of that name at the phone's location through the list's add row. */
    private static void addPlaceHere(SelectLocationAutomationActivity select, String name) throws InterruptedException {
        // The add row is the list's last child, so its footer is clicked there.
        RecyclerView places = select.findViewById(ViewIds.recycler_view);
        places.getChildAt(places.getChildCount() - 1).findViewById(ViewIds.footer_wrapper).performClick();
        // Kept because receiveResult must be given the same intent that was started.
        Intent addIntent = AppFlow.nextStarted();
        AddLocationAutomationActivity add = AppFlow.start(AddLocationAutomationActivity.class, addIntent);
        ((TextView) add.findViewById(ViewIds.location_automation_name_edit_text)).setText(name);
        // Fills the place from the phone's location; the looper run lets that finish before
        // saving.
        add.findViewById(ViewIds.my_location_wrapper).performClick();
        AppFlow.runLooperFor(300);
        add.findViewById(ViewIds.toolbar_save_button).performClick();
        // Delivers the add screen's result code and intent to the select screen as
        // onActivityResult would, so its list can show the new place.
        shadowOf(select).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        AppFlow.runLooperFor(300);
    }

    /** The device's row in the tab's device list, with its controls opened by a tap on its head. */
    private View openDevice(String name) throws InterruptedException {
        // Tapping the head opens the row's controls; the 800 ms looper run lets them appear before
        // a test clicks on or off inside them.
        View device = row(host.findViewById(ViewIds.load_recycler_view), name);
        device.findViewById(ViewIds.load_control_head_wrapper).performClick();
        AppFlow.runLooperFor(800);
        return device;
    }

    @Test
    public void devicesAreListedAndOneIsSwitchedOff() throws Exception {
        // The three device names are searched anywhere in the window.
        List<String> shown = AppFlow.texts(host.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Pool pump") && shown.contains("Water heater") && shown.contains("Garden socket"));
        ViewPager pager = host.findViewById(ViewIds.site_pages_second);
        // Three pages: other tests select index 1 for the backup reserve and index 2 for the
        // scenarios.
        assertEquals(3, pager.getAdapter().getCount());
        // the site's EV charger has its panel (fragment_selrero through SelreRoBinding) over the devices
        assertTrue(host.findViewById(ViewIds.container).isShown());
        // filled from the charger of the device list: its car, next schedule and latest session's account
        assertEquals("Daily driver", ((TextView) host.findViewById(ViewIds.ev_charger_car_name)).getText().toString());
        assertEquals("SelreRo_Scheduled_Charge_Next__MAX_25", ((TextView) host.findViewById(ViewIds.ev_charger_schedule_value)).getText().toString());
        assertTrue(AppFlow.texts(host.findViewById(ViewIds.billing_settings_wrapper)).contains("Company card"));
        host.findViewById(ViewIds.charging_history_wrapper).performClick();
        Intent history = AppFlow.nextStarted();
        assertEquals(EVChargingHistoryActivity.class.getName(), history.getComponent().getClassName());
        // The history screen gets the charger's id 601 as the selrero_id extra; 0 is only the
        // fallback when the extra is absent.
        assertEquals(601L, history.getLongExtra("selrero_id", 0));

        // Off is sent straight away, unlike on, which first opens the timer screen.
        openDevice("Water heater").findViewById(ViewIds.load_control_off_wrapper).performClick();
        AppFlow.runLooperFor(1500);

        // Device 502 is the water heater; an off from the screen is recorded as a MANUAL trigger
        // at level 0.
        JsonObject status = device(502).getAsJsonObject("status");
        assertEquals("MANUAL", status.get("activeTrigger").getAsString());
        assertEquals(0, status.get("level").getAsInt());
    }

    @Test
    public void aRefusedSwitchIsReportedAndTheTabStays() throws Exception {
        synchronized (StandInBackend.homeAutomation()) {
            // The installer is limited to VIEW and the heater is set to 100, so the off request
            // that follows is one the backend is expected to refuse.
            StandInBackend.homeAutomation().site(1001).addProperty("installerAccessLevel", "VIEW");
            device(502).getAsJsonObject("status").addProperty("level", 100);
        }
        openAsInstaller();
        ViewPager pager = host.findViewById(ViewIds.site_pages_second);
        assertEquals(3, pager.getAdapter().getCount());
        openDevice("Water heater").findViewById(ViewIds.load_control_off_wrapper).performClick();
        AppFlow.runLooperFor(2000);
        // the permissions load again (the pager was set up once); the tab keeps its three pages
        assertEquals("LoadControl_Action_Not_Permitted", ShadowToast.getTextOfLatestToast());
        assertEquals(3, pager.getAdapter().getCount());
    }

    @Test
    public void onAsksForATimerAndTheDeviceRunsThatLong() throws Exception {
        // On for the pool pump, device 501, opens the timer screen instead of sending a request.
        openDevice("Pool pump").findViewById(ViewIds.load_control_on_wrapper).performClick();
        Intent timerIntent = AppFlow.nextStarted();
        assertEquals(LoadControlTimerActivity.class.getName(), timerIntent.getComponent().getClassName());
        LoadControlTimerActivity timer = AppFlow.start(LoadControlTimerActivity.class, timerIntent);
        // The 30-minute choice becomes the timer's result, which reaches the host only through
        // receiveResult below.
        timer.findViewById(ViewIds.load_timer_30_min_wrapper).performClick();
        shadowOf(host).receiveResult(timerIntent, shadowOf(timer).getResultCode(), shadowOf(timer).getResultIntent());
        AppFlow.runLooperFor(1500);

        JsonObject status = device(501).getAsJsonObject("status");
        assertEquals(100, status.get("level").getAsInt());
        // startTime and endTime are in milliseconds: 30 minutes is 30 × 60,000 = 1,800,000 ms
        // between them.
        assertEquals(30 * 60_000L, status.get("endTime").getAsLong() - status.get("startTime").getAsLong());
    }

    @Test
    public void aTimerCoveredForAMomentIsStillTakenWhenItsCountdownEnds() throws Exception {
        openDevice("Pool pump").findViewById(ViewIds.load_control_on_wrapper).performClick();
        Intent timerIntent = AppFlow.nextStarted();
        // Built with a controller rather than AppFlow.start so the test can pause and resume it.
        ActivityController<LoadControlTimerActivity> shown = Robolectric.buildActivity(LoadControlTimerActivity.class, timerIntent).setup();
        // the notification shade is pulled over the dialog and pushed back
        LoadControlTimerActivity timer = shown.pause().resume().get();
        // Advancing the clock 11 s must run the dialog's countdown to its end, so it finishes on
        // its own and still sets a result despite the pause and resume.
        AppFlow.advanceClock(11000);
        assertTrue(timer.isFinishing());
        shadowOf(host).receiveResult(timerIntent, shadowOf(timer).getResultCode(), shadowOf(timer).getResultIntent());
        AppFlow.runLooperFor(1500);
        assertEquals(100, device(501).getAsJsonObject("status").get("level").getAsInt());
    }

    @Test
    public void aScenarioIsPlayedAndSwitchesItsDevices() throws Exception {
        synchronized (StandInBackend.homeAutomation()) {
            // The heater is switched on first, so a level of 0 after playing shows that the
            // scenario changed it.
            device(502).getAsJsonObject("status").addProperty("level", 100);
        }
        ((ViewPager) host.findViewById(ViewIds.site_pages_second)).setCurrentItem(2);
        AppFlow.runLooperFor(1000);
        RecyclerView scenarios = host.findViewById(ViewIds.scenarios_recycler_view);
        View away = row(scenarios, "Away");
        // Playing Away is expected to set both 502 and 501 to level 0.
        away.findViewById(ViewIds.play_scenario_button).performClick();
        AppFlow.runLooperFor(1500);
        assertEquals(0, device(502).getAsJsonObject("status").get("level").getAsInt());
        assertEquals(0, device(501).getAsJsonObject("status").get("level").getAsInt());
    }

    @Test
    public void ownerGivesTheInstallerControlAndTheInstallerGainsIt() throws Exception {
        // The access menu first shows a warning dialog; only its positive button leads on to the
        // configure screen.
        shadowOf(host).clickMenuItem(ViewIds.menu_configure_access);
        Intent warningIntent = AppFlow.nextStarted();
        HomeAutomationAccessLevelDialogActivity warning = AppFlow.start(HomeAutomationAccessLevelDialogActivity.class, warningIntent);
        warning.findViewById(ViewIds.access_level_dialog_positive_button).performClick();
        shadowOf(host).receiveResult(warningIntent, shadowOf(warning).getResultCode(), shadowOf(warning).getResultIntent());
        Intent configure = AppFlow.nextStarted();
        assertEquals(ConfigureHomeAutomationAccessLevelActivity.class.getName(), configure.getComponent().getClassName());
        // the phone is turned while the level still loads
        ConfigureHomeAutomationAccessLevelActivity access;
        // The recreate happens inside the synchronized block, before runLooperFor lets any
        // response be delivered.
        synchronized (StandInBackend.homeAutomation()) {
            access = Robolectric.buildActivity(ConfigureHomeAutomationAccessLevelActivity.class, configure).setup().recreate().get();
        }
        AppFlow.runLooperFor(1000);
        Spinner levels = access.findViewById(ViewIds.installers_access_spinner);
        // Spinner positions follow AccessLevel's declaration order, so the ordinal selects the
        // level: VIEW is the installer's level at the start.
        assertEquals(AccessLevel.VIEW.ordinal(), levels.getSelectedItemPosition());
        levels.setSelection(AccessLevel.CONTROL.ordinal());
        AppFlow.runLooperFor(200);
        access.findViewById(ViewIds.installers_access_apply_button).performClick();
        AppFlow.runLooperFor(1000);
        assertTrue(access.isFinishing());
        // Apply writes CONTROL into the site JSON and closes the screen.
        assertEquals("CONTROL", StandInBackend.homeAutomation().site(1001).get("installerAccessLevel").getAsString());

        openAsInstaller();
        assertEquals("Maple Street Home", host.getSupportActionBar().getTitle().toString());
        // With CONTROL granted, the installer still lacks UserManageHomeAutomation until it takes
        // control, which is why the gain-control text is shown.
        assertFalse(PermissionManager.getInstance().hasPermission("UserManageHomeAutomation"));
        TextView gainControl = host.findViewById(ViewIds.load_control_account_home_automation_control_text);
        assertTrue(gainControl.getText().toString(), gainControl.isShown());
        // The first clickable span in the text is the link; calling onClick directly does what a
        // tap on that span would.
        ClickableSpan link = ((Spanned) gainControl.getText()).getSpans(0, gainControl.length(), ClickableSpan.class)[0];
        link.onClick(gainControl);
        Intent dialogIntent = AppFlow.nextStarted();
        assertEquals(HomeAutomationGainControlDialogActivity.class.getName(), dialogIntent.getComponent().getClassName());
        HomeAutomationGainControlDialogActivity dialog = AppFlow.start(HomeAutomationGainControlDialogActivity.class, dialogIntent);
        dialog.findViewById(ViewIds.gain_access_positive_button).performClick();
        // RESULT_OK is passed here instead of the dialog's own result code.
        shadowOf(host).receiveResult(dialogIntent, Activity.RESULT_OK, shadowOf(dialog).getResultIntent());
        AppFlow.runLooperFor(500);
        // Accepting the dialog enables the permission singleton for the installer.
        assertTrue(PermissionManager.getInstance().isEnabled());
    }

    @Test
    public void aScenarioIsAddedWithAnIconAndActions() throws Exception {
        ((ViewPager) host.findViewById(ViewIds.site_pages_second)).setCurrentItem(2);
        RecyclerView scenarios = host.findViewById(ViewIds.scenarios_recycler_view);
        row(scenarios, "Away");
        // The first child of the scenario list is its header, whose text opens the add screen.
        scenarios.getChildAt(0).findViewById(ViewIds.header_text_view).performClick();
        Intent addIntent = AppFlow.nextStarted();
        AddScenarioActivity add = AppFlow.start(AddScenarioActivity.class, addIntent);

        add.findViewById(ViewIds.scenario_icon_wrapper).performClick();
        Intent iconIntent = AppFlow.nextStarted();
        SelectScenarioIconActivity icons = AppFlow.start(SelectScenarioIconActivity.class, iconIntent);
        RecyclerView iconList = icons.findViewById(ViewIds.actions_recycler_view);
        // The last icon in the list is picked; the saved scenario's iconName is checked below as
        // night.
        iconList.getChildAt(iconList.getChildCount() - 1).performClick();
        icons.findViewById(ViewIds.toolbar_save_button).performClick();
        shadowOf(add).receiveResult(iconIntent, shadowOf(icons).getResultCode(), shadowOf(icons).getResultIntent());

        add.findViewById(ViewIds.actions_wrapper).performClick();
        Intent actionsIntent = AppFlow.nextStarted();
        AddScenarioActionsActivity actions = AppFlow.start(AddScenarioActionsActivity.class, actionsIntent);
        AppFlow.runLooperFor(1000);
        RecyclerView devices = actions.findViewById(ViewIds.actions_recycler_view);
        // Only the water heater's on button is set, so the single saved operation is ON for device
        // 502.
        row(devices, "Water heater").findViewById(ViewIds.on).performClick();
        actions.findViewById(ViewIds.toolbar_save_button).performClick();
        shadowOf(add).receiveResult(actionsIntent, shadowOf(actions).getResultCode(), shadowOf(actions).getResultIntent());

        ((TextView) add.findViewById(ViewIds.scenario_name_edit_text)).setText("Evening");
        add.findViewById(ViewIds.toolbar_save_button).performClick();
        shadowOf(host).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        // Waits for the new scenario to appear before the backend JSON is read.
        row(scenarios, "Evening");

        JsonObject evening = null;
        // Scans the site's scenarios for the one named Evening.
        for (com.google.gson.JsonElement sc : StandInBackend.homeAutomation().site(1001).getAsJsonArray("scenarios")) {
            if (sc.getAsJsonObject().get("name").getAsString().equals("Evening")) {
                evening = sc.getAsJsonObject();
            }
        }
        assertEquals("night", evening.get("iconName").getAsString());
        JsonObject action = evening.getAsJsonArray("operations").get(0).getAsJsonObject();
        assertEquals(502, action.get("deviceId").getAsLong());
        assertEquals("ON", action.get("operation").getAsString());
    }

    @Test
    public void theBackupReserveIsRaisedForADay() throws Exception {
        ((ViewPager) host.findViewById(ViewIds.site_pages_second)).setCurrentItem(1);
        AppFlow.runLooperFor(1500);
        List<String> shown = AppFlow.texts(host.getWindow().getDecorView());
        // Page 1 must have loaded the battery's data before its container is clicked.
        assertTrue(shown.toString(), shown.contains("65%") && shown.contains("BAT-700"));

        host.findViewById(ViewIds.backup_reserve_single_battery_container).performClick();
        Intent reserveIntent = AppFlow.nextStarted();
        BackupReserveActivity reserve = AppFlow.start(BackupReserveActivity.class, reserveIntent);
        ((SeekBar) reserve.findViewById(ViewIds.simpleSeekBar)).setProgress(50);
        reserve.findViewById(ViewIds.duration_backup_reserve).performClick();
        Intent durationIntent = AppFlow.nextStarted();
        BackupReserveDuration duration = AppFlow.start(BackupReserveDuration.class, durationIntent);
        duration.findViewById(ViewIds.duration_24_hours).performClick();
        duration.findViewById(ViewIds.toolbar_battery_save).performClick();
        shadowOf(reserve).receiveResult(durationIntent, shadowOf(duration).getResultCode(), shadowOf(duration).getResultIntent());
        // opened again, the duration screen shows the 24 hours picked, and saving it untouched keeps them
        reserve.findViewById(ViewIds.duration_backup_reserve).performClick();
        durationIntent = AppFlow.nextStarted();
        duration = AppFlow.start(BackupReserveDuration.class, durationIntent);
        assertTrue(duration.findViewById(ViewIds.duration_24_hours_check).isShown());
        duration.findViewById(ViewIds.toolbar_battery_save).performClick();
        shadowOf(reserve).receiveResult(durationIntent, shadowOf(duration).getResultCode(), shadowOf(duration).getResultIntent());
        // Saving sends the 50% reserve together with the 24-hour duration.
        reserve.findViewById(ViewIds.toolbar_battery_save).performClick();
        AppFlow.runLooperFor(1500);

        JsonObject info = StandInBackend.homeAutomation().site(1001).getAsJsonObject("storage").getAsJsonObject("storageInfo");
        assertEquals(50f, info.get("userBackupReserveValue").getAsFloat(), 0.01f);
        // previousBackupReserve holds the value from before the change, 30.
        assertEquals(30f, info.get("previousBackupReserve").getAsFloat(), 0.01f);
        // The expiry is in seconds, so the clock is divided by 1000; read a few seconds after
        // saving, a 24-hour expiry leaves about 86,395 s, and 86,395 / 3600 is floored by integer
        // division to 23.
        long hoursLeft = (info.get("userBackupReserveCommandExpiration").getAsLong() - System.currentTimeMillis() / 1000) / 3600;
        assertEquals(23, hoursLeft);
    }

    @Test
    public void aPlaceIsAddedAndTheScenarioTriggersOnLeavingIt() throws Exception {
        // The phone's location must be set before the add-place screen asks for it.
        putThePhoneInAustin();

        ((ViewPager) host.findViewById(ViewIds.site_pages_second)).setCurrentItem(2);
        RecyclerView scenarios = host.findViewById(ViewIds.scenarios_recycler_view);
        // The edit layout opens the existing Away scenario rather than a new one.
        row(scenarios, "Away").findViewById(ViewIds.edit_layout).performClick();
        AddScenarioActivity edit = AppFlow.start(AddScenarioActivity.class, AppFlow.nextStarted());
        edit.findViewById(ViewIds.location_activation_wrapper).performClick();
        CreateLocationAutomationActivity create = AppFlow.start(CreateLocationAutomationActivity.class, AppFlow.nextStarted());

        create.findViewById(ViewIds.location_wrapper).performClick();
        Intent selectIntent = AppFlow.nextStarted();
        SelectLocationAutomationActivity select = AppFlow.start(SelectLocationAutomationActivity.class, selectIntent);
        RecyclerView places = select.findViewById(ViewIds.recycler_view);
        addPlaceHere(select, "Home");
        // The new place is chosen by its radio button before saving.
        row(places, "Home").findViewById(ViewIds.radio_button).performClick();
        select.findViewById(ViewIds.toolbar_save_button).performClick();
        shadowOf(create).receiveResult(selectIntent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        // The returned LocationAutomation carries the phone's coordinates.
        LocationAutomation place = shadowOf(select).getResultIntent().getParcelableExtra("selected_location_automation");
        assertEquals(30.2672, place.getLatLng().latitude, 1e-6);
        assertTrue(AppFlow.texts(create.getWindow().getDecorView()).contains("Home"));

        create.findViewById(ViewIds.trigger_wrapper).performClick();
        Intent directionIntent = AppFlow.nextStarted();
        SetAutomationDirectionActivity direction = AppFlow.start(SetAutomationDirectionActivity.class, directionIntent);
        direction.findViewById(ViewIds.exit_wrapper).performClick();
        direction.findViewById(ViewIds.toolbar_save_button).performClick();
        // Exit is handed back as selected_direction 2.
        assertEquals(2, shadowOf(direction).getResultIntent().getIntExtra("selected_direction", 0));
        shadowOf(create).receiveResult(directionIntent, shadowOf(direction).getResultCode(), shadowOf(direction).getResultIntent());
        create.findViewById(ViewIds.toolbar_save_button).performClick();
        assertTrue(create.isFinishing());
        // Saving with a place and a direction closes the screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
    }

    @Test
    public void aPlaceIsRenamedOfflineWhileItsListIsRecreatedAndKeepsItsCoordinates() throws Exception {
        putThePhoneInAustin();
        Application app = RuntimeEnvironment.getApplication();
        // Built on its own with a controller, so the screen can be recreated while a place is
        // being edited.
        ActivityController<SelectLocationAutomationActivity> select = Robolectric.buildActivity(SelectLocationAutomationActivity.class,
                new Intent(app, SelectLocationAutomationActivity.class)).setup();
        addPlaceHere(select.get(), "Workshop");
        RecyclerView places = select.get().findViewById(ViewIds.recycler_view);

        // the geocoder finds nothing (offline); the list is recreated while the place is edited
        row(places, "Workshop").findViewById(ViewIds.edit_button_wrapper).performClick();
        Intent editIntent = AppFlow.nextStarted();
        AddLocationAutomationActivity edit = AppFlow.start(AddLocationAutomationActivity.class, editIntent);
        ((TextView) edit.findViewById(ViewIds.location_automation_name_edit_text)).setText("Garage");
        // The rename must still save with RESULT_OK when no address is found.
        edit.findViewById(ViewIds.toolbar_save_button).performClick();
        AppFlow.runLooperFor(300);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // Recreating before the result arrives checks that the new instance takes the renamed
        // place and drops the old name.
        select.recreate();
        shadowOf(select.get()).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        AppFlow.runLooperFor(300);
        // Looked up again because recreate replaced the activity and its views.
        places = select.get().findViewById(ViewIds.recycler_view);
        assertFalse(AppFlow.texts(places).contains("Workshop"));
        row(places, "Garage").findViewById(ViewIds.radio_button).performClick();
        select.get().findViewById(ViewIds.toolbar_save_button).performClick();
        LocationAutomation place = shadowOf(select.get()).getResultIntent().getParcelableExtra("selected_location_automation");
        // Renaming must not change the stored latitude.
        assertEquals(30.2672, place.getLatLng().latitude, 1e-6);
    }

    @Test
    public void excessSolarPrioritiesAreCustomizedAndSaved() throws Exception {
        shadowOf(host).clickMenuItem(ViewIds.menu_solar_priorities);
        SolarPrioritiesActivity priorities = AppFlow.start(SolarPrioritiesActivity.class, AppFlow.nextStarted());
        AppFlow.runLooperFor(1500);
        RecyclerView list = priorities.findViewById(ViewIds.solar_priority_recyclerview);
        row(list, "Pool pump");
        // Choosing customized on the first row makes the priorities manual, which enables save.
        list.getChildAt(0).findViewById(ViewIds.customized_button).performClick();
        AppFlow.runLooperFor(300);
        assertTrue(priorities.findViewById(ViewIds.solar_priorities_save_button).isEnabled());
        priorities.findViewById(ViewIds.solar_priorities_save_button).performClick();
        AppFlow.runLooperFor(1500);

        JsonObject saved = StandInBackend.homeAutomation().site(1001).getAsJsonObject("excessPvPriorities");
        assertEquals("MANUAL", saved.get("mode").getAsString());
        // All three devices of the list are saved with the manual mode.
        assertEquals(3, saved.getAsJsonArray("devices").size());
    }

    @Test
    public void excessSolarTogglesShowAsSetWhenThePrioritiesReopen() throws Exception {
        ToggleButton heater = solarPriorityToggle("Water heater");
        // The toggle is flipped and then read from a newly opened priorities screen, so the check
        // covers what was saved, not the old view's own state.
        boolean was = heater.isChecked();
        heater.performClick();
        AppFlow.runLooperFor(1000);
        assertEquals(!was, solarPriorityToggle("Water heater").isChecked());

        // the battery's toggle sends the same request (its row shows none)
        HomeAutomationApi api = HomeAutomationClient.getInstance().getApi2();
        // The battery, id 700, shows no toggle in its row, so the same update is sent through the
        // API with its excess-PV flag inverted and then read back.
        DevicePriority battery = api.getExcessPvPriorities(1001L).execute().body().getDevices().stream()
                .filter(d -> d.getDeviceId() == 700).findFirst().get();
        battery.setExcessPVEnabled(!battery.getExcessPVEnabled());
        assertTrue(api.updateLoadExcessPvConfiguration(1001L, 700L, new LoadDeviceExcessPVConfiguration(battery)).execute().isSuccessful());
        assertEquals(battery.getExcessPVEnabled(), api.getExcessPvPriorities(1001L).execute().body().getDevices().stream()
                .filter(d -> d.getDeviceId() == 700).findFirst().get().getExcessPVEnabled());
    }

    /** Opens Solar priorities from the tab's menu and returns the device's excess-solar toggle. */
    private ToggleButton solarPriorityToggle(String device) throws Exception {
        shadowOf(host).clickMenuItem(ViewIds.menu_solar_priorities);
        SolarPrioritiesActivity priorities = AppFlow.start(SolarPrioritiesActivity.class, AppFlow.nextStarted());
        AppFlow.runLooperFor(1500);
        RecyclerView list = priorities.findViewById(ViewIds.solar_priority_recyclerview);
        // Scrolling binds the rows near the end before row() looks for the device.
        scrollToEnd(list);
        return row(list, device).findViewById(ViewIds.device_toggle);
    }

    @Test
    public void aDeviceScheduleIsEditedAndSaved() throws Exception {
        RecyclerView devices = host.findViewById(ViewIds.load_recycler_view);
        row(devices, "Pool pump").findViewById(ViewIds.schedule_edit_button).performClick();
        Intent scheduleIntent = AppFlow.nextStarted();
        ScheduleActivity schedule = AppFlow.start(ScheduleActivity.class, scheduleIntent);
        // The seven day toggles are collected in order; three start checked.
        ToggleButton[] days = new ToggleButton[7];
        int[] ids = {ViewIds.day1_toggle, ViewIds.day2_toggle, ViewIds.day3_toggle, ViewIds.day4_toggle, ViewIds.day5_toggle,
                ViewIds.day6_toggle, ViewIds.day7_toggle};
        int checked = 0;
        for (int i = 0; i < 7; i++) {
            days[i] = schedule.findViewById(ids[i]);
            checked += days[i].isChecked() ? 1 : 0;
        }
        assertEquals(3, checked);
        // Only the first unchecked day is turned on, giving 3 + 1 = 4 scheduled days.
        for (ToggleButton day : days) {
            if (!day.isChecked()) {
                day.performClick();
                break;
            }
        }
        schedule.findViewById(ViewIds.schedule_save).performClick();
        shadowOf(host).receiveResult(scheduleIntent, shadowOf(schedule).getResultCode(), shadowOf(schedule).getResultIntent());
        AppFlow.runLooperFor(1500);

        // The edit updates the existing trigger: the first one keeps id 50101 and now holds four
        // days.
        JsonObject trigger = device(501).getAsJsonArray("deviceTriggers").get(0).getAsJsonObject();
        assertEquals(50101, trigger.get("triggerId").getAsLong());
        assertEquals(4, trigger.getAsJsonArray("scheduledDays").size());
    }
}
