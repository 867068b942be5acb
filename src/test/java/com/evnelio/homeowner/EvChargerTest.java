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
import android.widget.EditText;
import app.resources.HomeAutomationClient;
import app.resources.ViewIds;
import app.store.BillingManager;
import backend.EvChargerRoutes;
import backend.StandInBackend;
import com.evnelio.common.models.BillingAccount;
import com.evnelio.common.models.LoadDeviceResponse;
import com.evnelio.homeautomation.activities.AddBillingAccountActivity;
import com.evnelio.homeautomation.activities.BillingAccountsActivity;
import com.evnelio.homeautomation.activities.BillingProvidersActivity;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The EV charger's screens as the charger panel of the smart-home tab opens them (site 1001 of
 * owner@example.com, charger 5001), against the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
public class EvChargerTest {

    private static final long SITE = 1001;

    @Before
    public void setUp() throws Exception {
        AppFlow.pointAtStandIn();
        AppFlow.signIn("owner@example.com", "Owner#2024");
        loadDevices();
    }

    /**
     * What the smart-home tab does before the panel is shown: it loads the site's devices, whose
     * answer carries the billing providers.
     */
    private static void loadDevices() throws Exception {
        LoadDeviceResponse devices = HomeAutomationClient.getInstance().getApi2().getDevices(SITE, null).execute().body();
        BillingManager.getInstance().setBillingProviders(devices.getBillingProviders());
    }

    /** Lays out the activity's views, so that lists bind their rows, and returns its texts. */
    private static List<String> shown(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
        return AppFlow.texts(root);
    }

    /** The last activity of the given class that the app started (earlier starts are skipped). */
    private static Intent started(Class<? extends Activity> type) {
        Intent found = null;
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (next.getComponent().getClassName().equals(type.getName())) {
                found = next;
            }
        }
        assertNotNull(type.getSimpleName() + " was not started", found);
        return found;
    }

    private static Intent result(Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        Intent data = shadow.getResultIntent();
        return data == null ? new Intent() : data;
    }

    @Test
    public void billingAccountIsAddedWithTheProvidersCardRule() throws Exception {
        BillingAccountsActivity accounts = AppFlow.start(BillingAccountsActivity.class,
                new Intent().putExtra("site_id", SITE));
        AppFlow.runLooperFor(1000);
        assertTrue(shown(accounts).toString(), shown(accounts).contains("Company card"));

        // the list's header adds an account
        View header = accounts.findViewById(ViewIds.header_text_view);
        header.performClick();
        Intent add = started(AddBillingAccountActivity.class);
        AddBillingAccountActivity form = AppFlow.start(AddBillingAccountActivity.class, add);
        ((EditText) form.findViewById(ViewIds.et_account_name)).setText("Fleet card");
        form.findViewById(ViewIds.toolbar_save_button).performClick();
        assertFalse("a provider is required", form.isFinishing());

        form.findViewById(ViewIds.provider_wrapper).performClick();
        Intent pick = started(BillingProvidersActivity.class);
        BillingProvidersActivity providers = AppFlow.start(BillingProvidersActivity.class, pick);
        assertTrue(shown(providers).toString(), shown(providers).contains("FleetPay"));
        assertTrue(shown(providers).contains("Xximo"));
        clickText(providers, "Xximo");
        // Xximo asks to agree to its terms first
        AppFlow.runLooperFor(100);
        android.app.Dialog terms = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        terms.findViewById(ViewIds.dialog_ok_button).performClick();
        AppFlow.runLooperFor(100);
        providers.onBackPressed();
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, result(providers));
        assertTrue(shown(form).contains("Xximo"));

        EditText card = form.findViewById(ViewIds.et_card_number);
        card.setText("1234");
        form.findViewById(ViewIds.toolbar_save_button).performClick();
        assertFalse("Xximo needs an 8-character card number", form.isFinishing());
        card.setText("87654321");
        form.findViewById(ViewIds.toolbar_save_button).performClick();
        Intent saved = result(form);

        shadowOf(accounts).receiveResult(add, Activity.RESULT_OK, saved);
        AppFlow.runLooperFor(1500);
        assertTrue(shown(accounts).toString(), shown(accounts).contains("Fleet card"));
        assertTrue(shown(accounts).contains("Xximo 87654321"));
        List<EvChargerRoutes.BillingAccount> stored = StandInBackend.evCharger().billingAccounts(SITE);
        assertEquals(2, stored.size());
        assertEquals("87654321", stored.get(1).cardId);
    }

    private static void clickText(Activity activity, String text) {
        View found = find(activity.getWindow().getDecorView(), text);
        assertNotNull(text, found);
        while (!found.hasOnClickListeners()) {
            found = (View) found.getParent();
        }
        found.performClick();
    }

    private static View find(View v, String text) {
        if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
