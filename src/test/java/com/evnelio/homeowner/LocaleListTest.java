/*
 * Robolectric tests of LocaleListActivity, where each test starts the screen through AppFlow after
 * setUp has signed in the owner account. The rows, row and checked helpers read the rendered list,
 * and each test then checks the result the screen sets when the back button is pressed. One test
 * goes through SiteDetailActivity's drawer, hands the locale screen's result back to the
 * dashboard, and then starts SiteListActivity to confirm the choice survives in SettingsPrefs.
 * tearDown sets the limited account's locale in the StandInBackend model back to de_DE, so the
 * German starting state other tests rely on doesn't depend on test order.
 */
package com.evnelio.homeowner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import app.chart.SettingsPrefs;
import app.resources.ViewIds;
import backend.StandInBackend;
import com.evnelio.common.ui.activities.LocaleListActivity;
import com.evnelio.homeowner.ui.SiteDetailActivity;
import com.evnelio.homeowner.ui.SiteListActivity;
import com.google.android.material.navigation.NavigationView;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LocaleListTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test: the sign-in follows AppFlow.pointAtStandIn, so each test starts
        // with the owner account signed in.
        AppFlow.pointAtStandIn();
        AppFlow.signIn("owner@example.com", "Owner#2024");
    }

    /**
     * JUnit runs this after every test, passed or failed, so the locale change made by the drawer
     * test is undone even when one of its assertions fails.
     */
    @After
    public void tearDown() {
        // the limited account speaks German again for the other tests
        StandInBackend.model().updateLocale(StandInBackend.model().findUser("limited@example.com"), "de_DE");
    }

    /** The rows as the list shows them: name and whether it is checked. */
    private static List<View> rows(LocaleListActivity screen) {
        ListView list = screen.findViewById(ViewIds.locale_list);
        ListAdapter adapter = list.getAdapter();
        List<View> rows = new ArrayList<>();
        // Each row is built fresh with getView(i, null, list), passing no recycled view, so
        // calling rows again after a click reflects the adapter's state at that moment, including
        // moved check marks.
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(adapter.getView(i, null, list));
        }
        return rows;
    }

    private static View row(LocaleListActivity screen, String name) {
        // Returns the first row whose lbl_locale text equals name exactly. A partial name such as
        // "English" matches nothing and fails the test with the AssertionError below.
        for (View row : rows(screen)) {
            if (((TextView) row.findViewById(ViewIds.lbl_locale)).getText().toString().equals(name)) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static boolean checked(LocaleListActivity screen, String name) {
        // A row counts as checked only when its check_image_view is VISIBLE; GONE and INVISIBLE
        // both read as unchecked.
        return row(screen, name).findViewById(ViewIds.check_image_view).getVisibility() == View.VISIBLE;
    }

    @Test
    public void expenseReportPicksItsLanguageFromTheLocaleList() throws Exception {
        // As ExpenseReportSettingsActivity opens it, with the report's language.
        LocaleListActivity screen = AppFlow.start(LocaleListActivity.class,
                new Intent().putExtra("key_chosen_locale", "de_DE"));
        AppFlow.runLooperFor(500);
        // With de_DE passed under key_chosen_locale, the list holds two entries and the German one
        // starts checked.
        assertEquals(2, rows(screen).size());
        assertEquals(true, checked(screen, "Deutsch (Deutschland)"));

        // The app's own locale is a change for the report.
        row(screen, "English (United States)").findViewById(ViewIds.item_wrapper).performClick();
        assertEquals(true, checked(screen, "English (United States)"));
        // Back press ends the pick: en_US differs from the de_DE passed in, so the screen reports
        // RESULT_OK and returns the new code under the same extra.
        screen.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("en_US", shadowOf(screen).getResultIntent().getStringExtra("key_chosen_locale"));
    }

    @Test
    public void preferencesPickIsShownWhenItsTranslationsArriveAndKeptOnTheServer() throws Exception {
        // The limited account opens the Lindenhof site from the site list. The German logout title
        // Abmelden shows it starts in de_DE, the state tearDown sets.
        ActivityController<SiteDetailActivity> dashboard = Robolectric.buildActivity(SiteDetailActivity.class,
                AppFlow.openFromSiteList("limited@example.com", "Limited#2024", "Lindenhof")).setup();
        AppFlow.runLooperFor(3000);
        assertEquals("Abmelden", logoutTitle(dashboard.get()));
        ((NavigationView) dashboard.get().findViewById(R.id.site_detail_navigation)).getMenu()
                .performIdentifierAction(R.id.drawer_item_preferences, 0);
        // The intent the drawer's preferences item started is used twice: to start the locale
        // screen and, later, as the request intent when its result is delivered back to the
        // dashboard.
        Intent preferences = AppFlow.nextStarted();
        LocaleListActivity screen = AppFlow.start(LocaleListActivity.class, preferences);
        AppFlow.runLooperFor(500);
        row(screen, "English (United States)").findViewById(ViewIds.item_wrapper).performClick();
        screen.onBackPressed();
        // receiveResult hands the locale screen's code and intent to the dashboard as Android
        // would after that screen finishes. After the looper runs, the English logout title shows
        // the dashboard applied en_US.
        shadowOf(dashboard.get()).receiveResult(preferences, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        AppFlow.runLooperFor(1500);
        assertEquals("Log out", logoutTitle(dashboard.get()));

        // the next start refreshes the user from the server: English stays
        AppFlow.start(SiteListActivity.class, new Intent());
        AppFlow.runLooperFor(1500);
        // The preference is read after a fresh SiteListActivity start, so en_US here means the
        // refreshed user data did not overwrite the choice with the old de_DE.
        assertEquals("en_US", SettingsPrefs.getInstance().getLocalePreference(RuntimeEnvironment.getApplication()));
    }

    private static String logoutTitle(SiteDetailActivity dashboard) {
        // The drawer's logout title serves as the probe for which language the dashboard is
        // currently showing.
        NavigationView drawer = dashboard.findViewById(R.id.site_detail_navigation);
        return drawer.getMenu().findItem(R.id.drawer_item_logout).getTitle().toString();
    }

    @Test
    public void preferencesKeepTheAppLocaleWhenThePickIsUnchanged() throws Exception {
        // As the drawer's preferences entry opens it, without a locale.
        LocaleListActivity screen = AppFlow.start(LocaleListActivity.class, new Intent());
        AppFlow.runLooperFor(500);
        // With no locale extra, the checked row is the app's own current locale.
        assertEquals(true, checked(screen, "English (United States)"));
        screen.onBackPressed();
        // Leaving without changing the pick returns RESULT_CANCELED, so the caller has nothing to
        // apply.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }
}
