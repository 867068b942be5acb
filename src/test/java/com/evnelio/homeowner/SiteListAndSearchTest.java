/*
 * Robolectric tests of the site list, search and terms prompt. The intent from AppFlow.signIn
 * starts SiteListActivity, AppFlow.texts collects the list's visible texts, and SearchActivity is
 * driven through its editor action. The second test follows the TermsUpdatedDialogActivity the
 * list starts for a staff account and checks that closing it records acceptance in the
 * StandInBackend model.
 */
package com.evnelio.homeowner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import backend.BackendModel;
import backend.StandInBackend;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import com.evnelio.homeowner.R;
import com.evnelio.homeowner.ui.SearchActivity;
import com.evnelio.homeowner.ui.SiteListActivity;
import com.evnelio.homeowner.ui.TermsUpdatedDialogActivity;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SiteListAndSearchTest {

    @Before
    public void setUp() throws Exception {
        AppFlow.pointAtStandIn();
    }

    @Test
    public void siteListShowsTheAccountsSitesAndSearchFindsOne() throws Exception {
        Intent list = AppFlow.signIn("installer@example.com", "Install#2024");
        SiteListActivity sites = AppFlow.start(SiteListActivity.class, list);
        AppFlow.runLooperFor(1500);
        List<String> shown = AppFlow.texts(sites.findViewById(R.id.site_list));
        // The list shows 4 sites, has Aspen Ridge Cabin as its second text (index 1), and does not
        // show Haus am See. Each message prints the full list on failure.
        assertTrue(shown.toString(), shown.contains("4 sites"));
        assertEquals(shown.toString(), 1, shown.indexOf("Aspen Ridge Cabin"));
        assertFalse(shown.toString(), shown.contains("Haus am See"));

        SearchActivity search = AppFlow.start(SearchActivity.class, new Intent());
        EditText input = search.findViewById(R.id.search_input);
        // The query has surrounding spaces and is lower case, yet the search still finds Birch
        // Lane Farm.
        input.setText("  birch ");
        // Firing IME_ACTION_SEARCH submits the query as the keyboard's search key would.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppFlow.runLooperFor(1500);
        shown = AppFlow.texts(search.findViewById(R.id.site_list));
        assertTrue(shown.toString(), shown.contains("Birch Lane Farm"));
        // The result list excludes the site that only the full list showed.
        assertFalse(shown.toString(), shown.contains("Aspen Ridge Cabin"));
    }

    @Test
    public void updatedTermsArePromptedAndAcceptedOnClose() throws Exception {
        Intent list = AppFlow.signIn("staff@example.com", "Staff#2024");
        AppFlow.start(SiteListActivity.class, list);
        Intent terms = AppFlow.nextStarted();
        assertEquals(TermsUpdatedDialogActivity.class.getName(), terms.getComponent().getClassName());
        ActivityController<TermsUpdatedDialogActivity> dialog =
                Robolectric.buildActivity(TermsUpdatedDialogActivity.class, terms).setup();
        dialog.get().findViewById(R.id.ok_close_dialog).performClick();
        assertTrue(dialog.get().isFinishing());
        // Acceptance is checked only after destroy and a looper run, so the model need only show
        // it once the dialog is fully gone.
        dialog.destroy();
        AppFlow.runLooperFor(1000);
        BackendModel model = StandInBackend.model();
        assertTrue(model.hasAcceptedTerms(model.findUser("staff@example.com")));
    }
}
