/*
 * Drives the EV charger's screens end to end under Robolectric against StandInBackend, resetting
 * its data and signing in before every test so that each starts from the same billing accounts,
 * cars, charger triggers and sessions. Each test starts activities directly with AppFlow.start and
 * collects the intents they launch with started(). It hands each child's finishing result back
 * through receiveResult, lets pending work run with AppFlow.runLooperFor, lays views out with
 * shown() so that lists bind their rows, and then checks both the screen texts and what the
 * backend stored. The helpers find views by their exact text, click the nearest clickable ancestor
 * and pick spinner entries by label.
 */
package com.evnelio.homeowner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import app.resources.HomeAutomationClient;
import app.resources.ViewIds;
import app.store.BillingManager;
import backend.EvChargerRoutes;
import backend.StandInBackend;
import com.evnelio.common.models.BillingAccount;
import com.evnelio.homeautomation.activities.AddBillingAccountActivity;
import com.evnelio.homeautomation.activities.BillingAccountsActivity;
import com.evnelio.homeautomation.activities.BillingProvidersActivity;
import com.evnelio.homeautomation.activities.CarsActivity;
import com.evnelio.homeautomation.models.definedSiteApplianceRequest;
import com.evnelio.homeautomation.models.siteApplianceRequest;
import androidx.recyclerview.widget.RecyclerView;
import com.evnelio.homeautomation.activities.OtherCarReportedActivity;
import com.evnelio.homeautomation.activities.SelectOtherCarActivity;
import com.evnelio.homeautomation.activities.EVChargingHistoryActivity;
import com.evnelio.homeautomation.activities.ExpenseReportSettingsActivity;
import app.export.ChargingHistoryExporter;
import com.evnelio.homeautomation.activities.EVChargingHistorySingleSessionActivity;
import com.evnelio.common.models.SolarField;
import com.evnelio.homeautomation.activities.CarPreferredTimesActivity;
import com.evnelio.homeautomation.activities.SchedulesActivity;
import com.evnelio.homeautomation.views.TextToggleView;
import com.evnelio.common.models.selreRo.SelreRo;
import android.widget.ImageButton;
import com.evnelio.homeautomation.activities.SelectCarActivity;
import com.evnelio.common.views.FloatingLabelInSpinner;
import android.widget.Spinner;
import java.util.Collections;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The EV charger's screens as the charger panel of the smart-home tab opens them (site 1001 of
 * owner@example.com, charger 601), against the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
public class EvChargerTest {

    /**
     * Site id sent as the "site_id" extra to every screen and used for every StandInBackend
     * lookup, so screens and assertions read the same site's data.
     */
    private static final long SITE = 1001;

    /** The site's dashboard, as the start opens it after signing in (it carries the site). */
    private Intent dashboard;

    @Before
    public void setUp() throws Exception {
        AppFlow.pointAtStandIn();
        // Resetting gives every test the same starting data: the other tests expect one billing
        // account ("Company card"), two cars, one charger trigger and a list of sessions.
        StandInBackend.evCharger().reset();
        // The returned intent is kept because openHistory later reads the "solar_field" extra from
        // it.
        dashboard = AppFlow.signIn("owner@example.com", "Owner#2024");
        // Billing providers must be loaded before any billing screen opens, or the provider list
        // would have nothing to offer.
        loadDevices();
    }

    /**
     * What the smart-home tab does before the panel is shown: it loads the site's devices, whose
     * answer carries the billing providers.
     */
    private static void loadDevices() throws Exception {
        // The flag is a one-element array because the lambda can only capture an effectively final
        // variable, yet it must still change the value.
        final boolean[] loaded = {false};
        BillingManager.getInstance().loadDevices(SITE, () -> loaded[0] = true);
        // Polls at most 100 times 25 ms, so 2500 ms of looper time; if the callback never fires,
        // the loop simply ends and the assertion below reports it.
        for (int i = 0; i < 100 && !loaded[0]; i++) {
            AppFlow.runLooperFor(25);
        }
        // Checks the outcome rather than the flag, so a load that completes without providers also
        // fails here.
        assertFalse(BillingManager.getInstance().getBillingProviders().isEmpty());
    }

    /** The site's charger as the device list gives it to the panel. */
    private static SelreRo charger() throws Exception {
        // execute() runs the devices call synchronously, so the charger is read straight from the
        // response body with no looper run needed.
        return HomeAutomationClient.getInstance().getApi2().getDevices(SITE, null).execute().body()
                .getDevicesByType().getSelreRoBySerial("EVC-601");
    }

    /** Lays out the activity's views, so that lists bind their rows, and returns its texts. */
    private static List<String> shown(Activity activity) {
        // Measuring and laying out the decor view is what makes RecyclerView-backed lists create
        // and bind their rows; before that, their texts are absent from the tree.
        View root = activity.getWindow().getDecorView();
        // Exact 1080 by 4000 specs give a fixed, tall area, so the rows the tests look for fit
        // without scrolling.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
        // The texts are read after layout, so they include rows bound during this pass; callers
        // call shown() again after each change to see fresh rows.
        return AppFlow.texts(root);
    }

    /** The last activity of the given class that the app started (earlier starts are skipped). */
    private static Intent started(Class<? extends Activity> type) {
        // Only the last matching intent is kept, so one that a screen launched before the action
        // under test cannot be returned by mistake.
        Intent found = null;
        // getNextStartedActivity removes each intent from the queue as it reads it, so the loop
        // drains every start, including ones of other classes. A later call sees only activities
        // started after this one.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (next.getComponent().getClassName().equals(type.getName())) {
                found = next;
            }
        }
        // Fails with the activity's simple name when no launch of that class was queued.
        assertNotNull(type.getSimpleName() + " was not started", found);
        return found;
    }

    /**
     * Reads an activity's outcome after it was told to finish, for passing on to its parent
     * through receiveResult.
     */
    private static Intent result(Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
        // The result intent is only meaningful once the activity has finished, so a screen still
        // open fails here instead of returning stale data.
        assertTrue(activity.isFinishing());
        Intent data = shadow.getResultIntent();
        // An activity that finished without setting data yields an empty Intent, so receiveResult
        // never gets null.
        return data == null ? new Intent() : data;
    }

    @Test
    public void billingAccountIsAddedWithTheProvidersCardRule() throws Exception {
        BillingAccountsActivity accounts = AppFlow.start(BillingAccountsActivity.class,
                new Intent().putExtra("site_id", SITE));
        // Gives the accounts request time to answer before the list is laid out and read.
        AppFlow.runLooperFor(1000);
        // Calls shown() twice: once to build the failure message and once for the check, and each
        // call lays the views out again.
        assertTrue(shown(accounts).toString(), shown(accounts).contains("Company card"));

        // the list's header adds an account
        View header = accounts.findViewById(ViewIds.header_text_view);
        // The click only queues a start of AddBillingAccountActivity; the test creates that
        // activity itself from the captured intent.
        header.performClick();
        Intent add = started(AddBillingAccountActivity.class);
        AddBillingAccountActivity form = AppFlow.start(AddBillingAccountActivity.class, add);
        ((EditText) form.findViewById(ViewIds.et_account_name)).setText("Fleet card");
        form.findViewById(ViewIds.toolbar_save_button).performClick();
        // With a name but no provider, the save click must leave the form open.
        assertFalse("a provider is required", form.isFinishing());

        form.findViewById(ViewIds.provider_wrapper).performClick();
        Intent pick = started(BillingProvidersActivity.class);
        BillingProvidersActivity providers = AppFlow.start(BillingProvidersActivity.class, pick);
        assertTrue(shown(providers).toString(), shown(providers).contains("FleetPay"));
        assertTrue(shown(providers).contains("Xximo"));
        // Clicks the provider row: clickText climbs from the matching TextView to the first
        // ancestor with a click listener.
        clickText(providers, "Xximo");
        // Xximo asks to agree to its terms first
        AppFlow.runLooperFor(100);
        // getLatestDialog returns the most recently shown dialog, which here is the terms dialog
        // opened by the click on Xximo.
        android.app.Dialog terms = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        terms.findViewById(ViewIds.dialog_ok_button).performClick();
        AppFlow.runLooperFor(100);
        // Back press is how the provider list finishes and sets its result; result() below then
        // asserts that it is finishing.
        providers.onBackPressed();
        // The original pick intent is passed so the form matches the result to the request it
        // made.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, result(providers));
        assertTrue(shown(form).contains("Xximo"));

        EditText card = form.findViewById(ViewIds.et_card_number);
        // A 4-character card number is shorter than the 8 characters the Xximo rule requires, so
        // save keeps the form open.
        card.setText("1234");
        form.findViewById(ViewIds.toolbar_save_button).performClick();
        assertFalse("Xximo needs an 8-character card number", form.isFinishing());
        // "87654321" is exactly 8 characters, so this save finishes the form with the new account
        // in its result.
        card.setText("87654321");
        form.findViewById(ViewIds.toolbar_save_button).performClick();
        Intent saved = result(form);

        // Hands the saved account to the list, as if AddBillingAccountActivity had returned to it.
        shadowOf(accounts).receiveResult(add, Activity.RESULT_OK, saved);
        AppFlow.runLooperFor(1500);
        assertTrue(shown(accounts).toString(), shown(accounts).contains("Fleet card"));
        // The row text joins the provider name and the card number, so this checks both were kept.
        assertTrue(shown(accounts).contains("Xximo 87654321"));
        List<EvChargerRoutes.BillingAccount> stored = StandInBackend.evCharger().billingAccounts(SITE);
        // Two accounts: the "Company card" created by reset plus the new one, which is stored
        // second at index 1.
        assertEquals(2, stored.size());
        assertEquals("87654321", stored.get(1).cardId);
    }

    @Test
    public void carFromTheCatalogueIsAddedAndConnectedToTheCharger() throws Exception {
        // The "site_country" extra is passed because the car screens also receive it where the
        // catalogue is involved; the deletion test opens the list with it too.
        CarsActivity cars = AppFlow.start(CarsActivity.class,
                new Intent().putExtra("site_id", SITE).putExtra("site_country", "US"));
        AppFlow.runLooperFor(1000);
        assertTrue(shown(cars).toString(), shown(cars).contains("Daily driver"));
        assertTrue(shown(cars).contains("Pickup"));

        // The add button queues SelectCarActivity; started() picks up the intent and the test runs
        // the screen itself.
        cars.findViewById(ViewIds.car_add_button).performClick();
        Intent add = started(SelectCarActivity.class);
        SelectCarActivity select = AppFlow.start(SelectCarActivity.class, add);
        // Gives the catalogue time to load before the year spinner is read.
        AppFlow.runLooperFor(1500);
        // Year, make and model are chosen in this order, each through choose(), which lets the
        // looper run after each pick before the next spinner is read.
        choose(select, ViewIds.car_year_floating_spinner, "2019");
        choose(select, ViewIds.car_make_floating_spinner, "Nissan");
        choose(select, ViewIds.car_model_floating_spinner, "Leaf");
        // Picking the make fills the friendly-name field with a default of "My " plus the make,
        // which the test then overwrites.
        assertEquals("My Nissan", ((EditText) select.findViewById(ViewIds.ev_details_car_friendly_name)).getText().toString());
        ((EditText) select.findViewById(ViewIds.ev_details_car_friendly_name)).setText("Second car");
        EditText plate = select.findViewById(ViewIds.ev_details_car_license_plate);
        // This plate is 22 characters long, over the 20-character limit that the assertion message
        // below states, so the save must be refused.
        plate.setText("TX 1234 5678 9012 3456");
        select.findViewById(ViewIds.save_car_button).performClick();
        AppFlow.runLooperFor(300);
        // A refused save leaves the screen open, which is what isFinishing reports here.
        assertFalse("a plate has at most 20 characters", select.isFinishing());
        // "TX 5150" is 7 characters, within the limit, so this save goes through.
        plate.setText("TX 5150");
        select.findViewById(ViewIds.save_car_button).performClick();
        AppFlow.runLooperFor(1000);
        // Reads the result code directly because the new car goes to the backend, and the list is
        // told only that a car was added.
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());

        // An empty result intent is enough, since the list reloads the cars from the backend after
        // RESULT_OK.
        shadowOf(cars).receiveResult(add, Activity.RESULT_OK, new Intent());
        AppFlow.runLooperFor(1000);
        assertTrue(shown(cars).toString(), shown(cars).contains("Second car"));
        // Index 2 is the new car, after the two cars from the reset.
        EvChargerRoutes.Car stored = StandInBackend.evCharger().cars(SITE).get(2);
        assertEquals("Leaf", stored.model);
        assertEquals(Integer.valueOf(2019), stored.manufacturerYear);
        assertEquals("TX 5150", stored.licensePlate);
        // The compared value is what the backend stores for this catalogue model; the tolerance of
        // 1e-6 allows for float rounding.
        assertEquals(0.0035f, stored.energyDistance, 1e-6f);

        // the panel's "connected car" opens the list to pick the car that is plugged in
        CarsActivity connect = AppFlow.start(CarsActivity.class, new Intent().putExtra("site_id", SITE)
                .putExtra("is_from_ev_charger_connection", true).putExtra("selrero_id", 601L));
        // The list opened with "is_from_ev_charger_connection" and "selrero_id" 601 reacts to a
        // row click by connecting that car to charger 601 instead of opening its details.
        AppFlow.runLooperFor(1000);
        clickText(connect, "Second car");
        AppFlow.runLooperFor(1000);
        // Connection is checked in the backend: charger 601's connectedCar must be the car's
        // siteApplianceUUID.
        assertEquals(stored.siteApplianceUUID, StandInBackend.evCharger().charger(SITE, 601).connectedCar);
    }

    @Test
    public void carsWhoseRowsAreScrolledAwayAreDeleted() throws Exception {
        // Adds three more cars straight through the API before the list opens: two from catalogue
        // ids and one user-defined. The site then has five cars.
        HomeAutomationClient.getInstance().getApi2().saveAppliance(SITE, new siteApplianceRequest(
                "Third car", "cat-nissan-leaf-2019", "VEHICLE", null, null, "TX 3")).execute();
        HomeAutomationClient.getInstance().getApi2().saveApplianceInventoryModel(new definedSiteApplianceRequest(
                "Polestar", 2022, "2", "Fourth car", "TX 4", null, "VEHICLE"), SITE).execute();
        HomeAutomationClient.getInstance().getApi2().saveAppliance(SITE, new siteApplianceRequest(
                "Fifth car", "cat-nissan-leaf-2021", "VEHICLE", null, null, "TX 5")).execute();
        CarsActivity cars = AppFlow.start(CarsActivity.class,
                new Intent().putExtra("site_id", SITE).putExtra("site_country", "US"));
        AppFlow.runLooperFor(1000);
        // The list's rows are looked up inside the RecyclerView, since rows scrolled off screen
        // are not bound.
        RecyclerView list = cars.findViewById(ViewIds.rvCars);
        // the last car (from the catalogue), then the fourth (user-defined), each with the first rows scrolled away
        for (String car : new String[]{"Fifth car", "Fourth car"}) {
            // Scrolls to the last position so the targeted car is bound while the first rows are
            // scrolled away; after the first deletion the count is one lower, so the scroll target
            // moves up too.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            AppFlow.runLooperFor(100);
            // find() returns the row's TextView, and the loop below climbs to its SwipeLayout.
            View row = find(list, car);
            // Climbs parents until reaching the view with id swipe, the SwipeLayout that wraps the
            // row.
            while (row.getId() != ViewIds.swipe) {
                row = (View) row.getParent();
            }
            ((com.daimajia.swipe.SwipeLayout) row).open(false, com.daimajia.swipe.SwipeLayout.DragEdge.Left);
            row.findViewById(ViewIds.delete).performClick();
            AppFlow.runLooperFor(500);
            // The delete click only asks for confirmation; the yes button in the latest dialog
            // performs the delete.
            org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(ViewIds.yes_delete_button).performClick();
            AppFlow.runLooperFor(1000);
            // Reads the list's texts without a new layout pass, so a row that was still bound
            // would still show the car.
            assertFalse(AppFlow.texts(list).contains(car));
        }
        // Five cars less the two deleted leaves 3 in the backend.
        assertEquals(3, StandInBackend.evCharger().cars(SITE).size());
    }

    @Test
    public void schedulesAreAddedUpToFour() throws Exception {
        // The charger is passed as a parcelable extra together with its reporter id, which the
        // schedules screen needs.
        SelreRo charger = charger();
        SchedulesActivity schedules = AppFlow.start(SchedulesActivity.class, new Intent().putExtra("site_id", SITE)
                .putExtra("arg_ev_charger", charger).putExtra("reporterId", charger.getReporterId()));
        AppFlow.runLooperFor(1000);
        // After the reset the charger has 1 trigger, so three additions bring it to four.
        assertEquals(shown(schedules).toString(), 1, StandInBackend.evCharger().charger(SITE, 601).triggers.size());

        // Keeps the day chosen in the last loop pass, which is the one checked on the fourth
        // trigger.
        String chosen = null;
        // Hours 9, 10 and 11 add three schedules, each lasting from hour:00 to (hour + 2):30.
        for (int hour = 9; hour <= 11; hour++) {
            ImageButton add = schedules.findViewById(ViewIds.schedule_list_add_button);
            // Until four schedules exist the add button stays clickable; the last assertion of the
            // test checks that it turns off.
            assertTrue(add.isClickable());
            add.performClick();
            Intent edit = started(CarPreferredTimesActivity.class);
            CarPreferredTimesActivity times = AppFlow.start(CarPreferredTimesActivity.class, edit);
            // the day a new schedule starts with (today) is swapped for the next one, before the times are set
            ViewGroup days = times.findViewById(ViewIds.days_selector_layout);
            // Finds the first toggled day view by index; a new schedule starts with only today
            // toggled.
            int today = 0;
            while (!((TextToggleView) days.getChildAt(today)).isToggled()) {
                today++;
            }
            // (today + 1) % 7 wraps the index, so if today is the last of the 7 views, index 6,
            // the next day is index 0.
            View next = days.getChildAt((today + 1) % 7);
            // The tag of the day view is the value stored in scheduledDays, so it is saved for the
            // assertion.
            chosen = (String) next.getTag();
            next.findViewById(ViewIds.button).performClick();
            // Clicking today's button again untoggles it, leaving only the next day selected.
            days.getChildAt(today).findViewById(ViewIds.button).performClick();
            setTime(times, ViewIds.start_edit_text, hour, 0);
            setTime(times, ViewIds.end_edit_text, hour + 2, 30);
            times.findViewById(ViewIds.toolbar_save_button).performClick();
            // The edit screen's result carries the new schedule back to the list, which sends it
            // to the backend.
            shadowOf(schedules).receiveResult(edit, Activity.RESULT_OK, result(times));
            AppFlow.runLooperFor(1500);
        }
        List<EvChargerRoutes.Trigger> stored = StandInBackend.evCharger().charger(SITE, 601).triggers;
        assertEquals(4, stored.size());
        // The fourth trigger is from the hour 11 pass: 11 * 60 = 660 minutes from midnight for
        // 11:00.
        assertEquals(Integer.valueOf(11 * 60), stored.get(3).startTime);
        // The end is 13:30, so 13 * 60 + 30 = 810 minutes.
        assertEquals(Integer.valueOf(13 * 60 + 30), stored.get(3).endTime);
        assertEquals(Collections.singletonList(chosen), stored.get(3).scheduledDays);
        // The list shows the start time as "11:00" in 24-hour form.
        assertTrue(shown(schedules).toString(), shown(schedules).toString().contains("11:00"));
        assertFalse("at most four schedules", schedules.findViewById(ViewIds.schedule_list_add_button).isClickable());
    }

    /**
     * Sets a time field through the TimePickerDialog that clicking the field opens, as a user
     * would.
     */
    private static void setTime(Activity activity, int field, int hour, int minute) throws Exception {
        activity.findViewById(field).performClick();
        // The latest dialog is cast to TimePickerDialog, so a field that opens any other dialog
        // fails here.
        android.app.TimePickerDialog picker = (android.app.TimePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        // Pressing the positive button makes the dialog report the time to the screen; updateTime
        // alone only moves the picker.
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the screen handle the time set before the next field is clicked.
        AppFlow.runLooperFor(50);
    }

    @Test
    public void chargingHistoryShowsTheMonthsSessionsAndASessionsAccountIsChanged() throws Exception {
        // the panel's billing settings load the site's billing accounts
        AppFlow.start(BillingAccountsActivity.class, new Intent().putExtra("site_id", SITE)).finish();
        // Lets the accounts request answer after the screen is finished, so the accounts are
        // loaded before the history opens.
        AppFlow.runLooperFor(1000);
        EVChargingHistoryActivity history = openHistory();
        // the user looks at the year, then back at this month
        com.google.android.material.tabs.TabLayout tabs = history.findViewById(ViewIds.time_interval_tabs);
        // Tab 2 is the year view and tab 1 is the month view; switching away and back reloads this
        // month's page.
        tabs.getTabAt(2).select();
        AppFlow.runLooperFor(1500);
        tabs.getTabAt(1).select();
        AppFlow.runLooperFor(1500);
        List<String> texts = shown(history);
        // this month's page: the summary per car, and the sessions newest first
        assertTrue(texts.toString(), texts.contains("Daily driver"));
        assertTrue(texts.contains("Pickup"));
        // The backend keeps the sessions newest first, matching the list; session 1 has no billing
        // account yet.
        List<EvChargerRoutes.Session> sessions = StandInBackend.evCharger().sessions(SITE);
        EvChargerRoutes.Session unbilled = sessions.get(1);
        // The row shows the session start formatted by localTime, so that string is used both to
        // check the row and to click it.
        String when = localTime(unbilled.start);
        assertTrue(texts + " has " + when, texts.contains(when));
        assertNull(unbilled.account);

        clickText(history, when);
        Intent open = started(EVChargingHistorySingleSessionActivity.class);
        EVChargingHistorySingleSessionActivity session = AppFlow.start(EVChargingHistorySingleSessionActivity.class, open);
        // the screen listens to the account spinner half a second after it is shown
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        assertTrue(shown(session).toString(), shown(session).contains("Pickup"));
        Spinner accounts = session.findViewById(ViewIds.session_billing_spinner);
        // Two entries: index 0 stands for no account, and the only account sits at index 1.
        assertEquals(2, accounts.getAdapter().getCount());
        accounts.setSelection(1);
        // The layout pass after setSelection lets the spinner deliver its selection to the
        // screen's listener.
        shown(session);
        AppFlow.runLooperFor(1000);
        // The backend now holds the session with the account id of the site's only billing
        // account.
        assertEquals("acct-1001-a", unbilled.account);
        session.onBackPressed();
        // The session screen's result goes back to the history so it can redraw the changed row.
        shadowOf(history).receiveResult(open, Activity.RESULT_OK, result(session));
        AppFlow.runLooperFor(1000);
        texts = shown(history);
        // In the row's texts, the account name follows directly after the start time, so the new
        // account shows up as "Company card".
        assertEquals(texts.toString(), "Company card", texts.get(texts.indexOf(when) + 1));
        // the export holds the month's sessions, the changed one with its new account
        shadowOf(history).clickMenuItem(ViewIds.export);
        List<String> csv = java.nio.file.Files.readAllLines(
                new java.io.File(ChargingHistoryExporter.getExportFilePath(history)).toPath());
        // The CSV row for the changed session ends with its car and then its account.
        assertTrue(csv.toString(), csv.stream().anyMatch(line -> line.endsWith(",Pickup,Company card")));
    }

    @Test
    public void historyIsExportedAsCsvAndTheExpenseReportIsDownloaded() throws Exception {
        // Finishing the accounts screen right after start still lets its request answer while the
        // looper runs below.
        AppFlow.start(BillingAccountsActivity.class, new Intent().putExtra("site_id", SITE)).finish();
        AppFlow.runLooperFor(1000);
        EVChargingHistoryActivity history = openHistory();

        shadowOf(history).clickMenuItem(ViewIds.export);
        List<String> csv = java.nio.file.Files.readAllLines(
                new java.io.File(ChargingHistoryExporter.getExportFilePath(history)).toPath());
        // Session 0 is the newest, and it already carries the "Company card" account after the
        // reset.
        EvChargerRoutes.Session billed = StandInBackend.evCharger().sessions(SITE).get(0);
        String row = csv.stream().filter(line -> line.contains("Company card")).findFirst().orElse(null);
        assertNotNull(csv.toString(), row);
        // substring(11) drops the "dd/MM/yyyy " part, since the date is 10 characters plus a
        // space, leaving "HH:mm" such as "14:30", which the CSV row must contain.
        assertTrue(row, row.contains("Daily driver") && row.contains(localTime(billed.start).substring(11)));
        assertTrue(csv.toString(), csv.stream().anyMatch(line -> line.contains("Pickup")));
        // The export leaves a save dialog open; its save button copies the file into public
        // Downloads.
        android.app.Dialog save = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        save.findViewById(ViewIds.dialog_save_button).performClick();
        java.io.File downloads = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS);
        // The check matches only the file name's start, since the rest of the name is not fixed
        // here.
        assertTrue(java.util.Arrays.toString(downloads.list()),
                java.util.Arrays.stream(downloads.list()).anyMatch(name -> name.startsWith("EV charging history")));

        // The expense report menu item queues ExpenseReportSettingsActivity, which the test starts
        // from the captured intent.
        shadowOf(history).clickMenuItem(ViewIds.expense_report);
        ExpenseReportSettingsActivity settings = AppFlow.start(ExpenseReportSettingsActivity.class,
                started(ExpenseReportSettingsActivity.class));
        settings.findViewById(ViewIds.generate_button).performClick();
        AppFlow.runLooperFor(1500);
        java.io.File[] reports = downloads.listFiles((dir, name) -> name.startsWith("expense_report_"));
        // Generating alone writes nothing to Downloads; the report appears only after the save
        // button of the dialog that follows.
        assertEquals(0, reports.length);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(ViewIds.dialog_save_button).performClick();
        reports = downloads.listFiles((dir, name) -> name.startsWith("expense_report_"));
        assertEquals(1, reports.length);
        // Read as US-ASCII, the PDF's header and text parts are plain enough to search for names.
        String pdf = new String(java.nio.file.Files.readAllBytes(reports[0].toPath()), java.nio.charset.StandardCharsets.US_ASCII);
        assertTrue(pdf.startsWith("%PDF"));
        assertTrue(pdf, pdf.contains("Daily driver") && pdf.contains("Company card"));
        // The Pickup session has no account in this test, and sessions without an account do not
        // appear in the report.
        assertFalse("sessions without an account are not billed", pdf.contains("Pickup"));
    }

    @Test
    public void billingAccountSwipedOpenIsDeletedOnlyAfterConfirming() throws Exception {
        BillingAccountsActivity accounts = AppFlow.start(BillingAccountsActivity.class,
                new Intent().putExtra("site_id", SITE));
        AppFlow.runLooperFor(1000);
        // Layout binds the account row, so its SwipeLayout exists to be found by id.
        shown(accounts);
        com.daimajia.swipe.SwipeLayout row = accounts.findViewById(ViewIds.swipe_reveal_layout);
        // Opening the left edge reveals the delete area; clicking it only asks for confirmation.
        row.open(false, com.daimajia.swipe.SwipeLayout.DragEdge.Left);
        accounts.findViewById(ViewIds.delete_layout).performClick();
        // Idles one second so the confirmation dialog is shown before getLatestAlertDialog reads
        // it.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        android.app.AlertDialog confirm = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        // The negative button cancels, so the account stays in the backend.
        confirm.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        AppFlow.runLooperFor(300);
        assertEquals(1, StandInBackend.evCharger().billingAccounts(SITE).size());

        // The same row is opened again, since the cancel leaves the account in the list.
        row.open(false, com.daimajia.swipe.SwipeLayout.DragEdge.Left);
        accounts.findViewById(ViewIds.delete_layout).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        confirm = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Gives the delete request time to answer and the list time to refresh.
        AppFlow.runLooperFor(1500);
        assertTrue(StandInBackend.evCharger().billingAccounts(SITE).isEmpty());
        assertFalse(shown(accounts).contains("Company card"));
        // With no accounts left, the list shows its empty view.
        assertEquals(View.VISIBLE, accounts.findViewById(ViewIds.empty_view).getVisibility());
        // the selection went with the account, so back reports the deletion
        accounts.onBackPressed();
        // 922 is the result code that this screen sets on back when the selected account has been
        // deleted.
        assertEquals(922, shadowOf(accounts).getResultCode());
    }

    @Test
    public void expenseReportRangeIsCutToThreeMonthsBeforeTheReportIsMade() throws Exception {
        // No billing screen runs first here, unlike the other history tests.
        EVChargingHistoryActivity history = openHistory();
        shadowOf(history).clickMenuItem(ViewIds.expense_report);
        ExpenseReportSettingsActivity settings = AppFlow.start(ExpenseReportSettingsActivity.class,
                started(ExpenseReportSettingsActivity.class));
        // the report's language comes from the locale list
        settings.findViewById(ViewIds.language_selection_wrapper).performClick();
        // The click on the language row queues LocaleListActivity, started here from the captured
        // intent.
        Intent languages = started(com.evnelio.common.ui.activities.LocaleListActivity.class);
        com.evnelio.common.ui.activities.LocaleListActivity locales =
                AppFlow.start(com.evnelio.common.ui.activities.LocaleListActivity.class, languages);
        AppFlow.runLooperFor(500);
        // Picking "Deutsch (Deutschland)" becomes the locale that shows up as de_DE in the report.
        clickText(locales, "Deutsch (Deutschland)");
        locales.onBackPressed();
        // The locale list's result goes back to the settings through receiveResult, just as for
        // the other child screens.
        shadowOf(settings).receiveResult(languages, Activity.RESULT_OK, result(locales));
        // the user starts the report on the day of a session five months ago
        EvChargerRoutes.Session old = StandInBackend.evCharger().sessions(SITE).get(6);
        // The calendar reads the session's start in GMT, so year, month and day are taken from GMT
        // and not the site's time zone.
        java.util.Calendar day = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("GMT"));
        day.setTimeInMillis(old.start);
        settings.findViewById(ViewIds.start_time_selection_wrapper).performClick();
        AppFlow.runLooperFor(100);
        // The date picker is a fragment, so it is found by scanning the fragment manager, and the
        // last match is kept.
        com.wdullaer.materialdatetimepicker.date.DatePickerDialog picker = null;
        for (androidx.fragment.app.Fragment f : settings.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.wdullaer.materialdatetimepicker.date.DatePickerDialog) {
                picker = (com.wdullaer.materialdatetimepicker.date.DatePickerDialog) f;
            }
        }
        // Calling the date-set listener directly stands in for a user tapping that day; the month
        // is passed zero-based, as Calendar.MONTH gives it.
        picker.getOnDateSetListener().onDateSet(picker, day.get(java.util.Calendar.YEAR),
                day.get(java.util.Calendar.MONTH), day.get(java.util.Calendar.DAY_OF_MONTH));
        picker.dismiss();
        // Reads the end date before generating so the change made by the cut can be seen.
        String end = ((android.widget.TextView) settings.findViewById(ViewIds.end_time_text_view)).getText().toString();

        // With more than three months between start and end, the first generate moves the end date
        // and makes no report.
        settings.findViewById(ViewIds.generate_button).performClick();
        AppFlow.runLooperFor(1000);
        String cut = ((android.widget.TextView) settings.findViewById(ViewIds.end_time_text_view)).getText().toString();
        assertFalse(end + " was cut", end.equals(cut));
        // No FileDownloadedDialog yet shows the first generate only adjusted the range.
        assertFalse("no report yet", org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof app.downloads.ui.FileDownloadedDialog);

        // The second generate, now within three months, makes the report.
        settings.findViewById(ViewIds.generate_button).performClick();
        AppFlow.runLooperFor(1500);
        android.app.Dialog downloaded = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(downloaded instanceof app.downloads.ui.FileDownloadedDialog);
        downloaded.findViewById(ViewIds.dialog_save_button).performClick();
        java.io.File[] reports = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS)
                .listFiles((dir, name) -> name.startsWith("expense_report_"));
        String pdf = new String(java.nio.file.Files.readAllBytes(reports[0].toPath()), java.nio.charset.StandardCharsets.US_ASCII);
        // The Pickup session five months back is in range, and the report carries the chosen de_DE
        // locale.
        assertTrue(pdf, pdf.contains("Pickup") && pdf.contains("Company card") && pdf.contains("de_DE"));
        // Daily driver's sessions are this month's, past the three months that follow the chosen
        // start, so they are cut off.
        assertFalse("the month's sessions are past the three months", pdf.contains("Daily driver"));
    }

    @Test
    public void unlistedCarIsReportedAndAdded() throws Exception {
        // SelectCarActivity is opened directly, the same way CarsActivity starts it.
        SelectCarActivity select = AppFlow.start(SelectCarActivity.class,
                new Intent().putExtra("site_id", SITE).putExtra("site_country", "US"));
        AppFlow.runLooperFor(1000);
        // The "not listed" button queues SelectOtherCarActivity for a car missing from the
        // catalogue.
        select.findViewById(ViewIds.car_not_listed_button).performClick();
        Intent other = started(SelectOtherCarActivity.class);
        SelectOtherCarActivity form = AppFlow.start(SelectOtherCarActivity.class, other);
        AppFlow.runLooperFor(300);
        ((EditText) form.findViewById(ViewIds.other_car_make)).setText("Polestar");
        ((EditText) form.findViewById(ViewIds.other_car_model)).setText("2");
        // The year still comes from a spinner, so choose() is used for it; make, model and name
        // are free text.
        choose(form, ViewIds.other_car_year_floating_spinner, "2022");
        ((EditText) form.findViewById(ViewIds.other_car_name)).setText("Weekend car");
        ((EditText) form.findViewById(ViewIds.other_car_miles_per_kwh)).setText("3.5");
        form.findViewById(ViewIds.save_other_car_button).performClick();
        AppFlow.runLooperFor(1000);
        // Saving reports the car and queues the screen that confirms the report.
        Intent reported = started(OtherCarReportedActivity.class);
        OtherCarReportedActivity info = AppFlow.start(OtherCarReportedActivity.class, reported);
        info.findViewById(ViewIds.other_car_reported_ok_button).performClick();
        // The confirmation's result is passed back to the form, which then finishes with
        // RESULT_OK.
        shadowOf(form).receiveResult(reported, Activity.RESULT_OK, result(info));
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertTrue(form.isFinishing());
        // Index 2 is the new car, after the two cars from the reset.
        EvChargerRoutes.Car stored = StandInBackend.evCharger().cars(SITE).get(2);
        assertEquals("Weekend car", stored.alias);
        // A car entered by hand is stored with origin USER_DEFINED rather than as a catalogue
        // model.
        assertEquals("USER_DEFINED", stored.origin);
        assertEquals(0.0035f, stored.energyDistance, 1e-6f);
    }

    /** The charger's history as the panel opens it, the app allowed to write its exports to storage. */
    private EVChargingHistoryActivity openHistory() throws Exception {
        // Storage permissions are granted here so that export and report writes succeed without a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SelreRo charger = charger();
        // The site parcelable comes from the dashboard intent that sign-in returned in setUp.
        SolarField site = dashboard.getParcelableExtra("solar_field");
        // The history gets the charger's reporter id and its first session start as "time_span",
        // which sets how far back the history reaches.
        EVChargingHistoryActivity history = AppFlow.start(EVChargingHistoryActivity.class, new Intent()
                .putExtra("solar_field", site).putExtra("selrero_id", charger.getReporterId())
                .putExtra("time_span", charger.getFirstSessionStartTime()));
        AppFlow.runLooperFor(1500);
        // One layout pass binds the first page's rows before the test reads them.
        shown(history);
        return history;
    }

    /** A session start as the history shows it, in the site's time zone. */
    private static String localTime(long millis) {
        // Uses the history's "dd/MM/yyyy HH:mm" pattern with Locale.US, so digits and separators
        // do not depend on the default locale.
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("dd/MM/yyyy HH:mm", java.util.Locale.US);
        // America/Chicago is the site's zone; using any other zone would shift the hour and the
        // strings would not match the rows.
        format.setTimeZone(java.util.TimeZone.getTimeZone("America/Chicago"));
        return format.format(new java.util.Date(millis));
    }

    /** Picks the entry with the label in one of the car screen's spinners. */
    private static void choose(Activity activity, int spinnerId, String label) throws Exception {
        // The wrapper view gets the selection, while its inner Spinner is only read for the
        // entries.
        FloatingLabelInSpinner spinner = activity.findViewById(spinnerId);
        Spinner inner = AppFlow.first(spinner, Spinner.class);
        for (int i = 0; i < inner.getAdapter().getCount(); i++) {
            // Entries are matched with label.equals(item), so only entries that are equal Strings
            // can be picked.
            if (label.equals(inner.getAdapter().getItem(i))) {
                // Setting the selection on the wrapper lets it update its floating label along
                // with the spinner.
                spinner.setSelection(i);
                // Layout, a 100 ms looper run and layout again let anything the selection starts
                // finish and get bound before the caller reads the next spinner.
                shown(activity);
                AppFlow.runLooperFor(100);
                shown(activity);
                return;
            }
        }
        // A label that is not among the entries fails the test and names the label.
        throw new AssertionError(label + " is not offered");
    }

    /**
     * Clicks the view that shows exactly this text, or the nearest ancestor with a click listener,
     * since rows often take clicks on their container.
     */
    private static void clickText(Activity activity, String text) {
        View found = find(activity.getWindow().getDecorView(), text);
        // A text that is not on screen fails here, before any parent is walked.
        assertNotNull(text, found);
        // Climbs parent by parent until it reaches a view with a click listener.
        while (!found.hasOnClickListeners()) {
            found = (View) found.getParent();
        }
        found.performClick();
    }

    /**
     * Depth-first, pre-order search that returns the first TextView whose whole text equals the
     * given text.
     */
    private static View find(View v, String text) {
        // The whole text must match, so a label that only contains the text is skipped.
        if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) {
            return v;
        }
        // Children are searched in index order, so when two views show the same text, the first
        // one in the tree wins.
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        // Null means no view in this subtree shows the text.
        return null;
    }
}
