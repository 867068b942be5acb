/*
 * Checks where the app goes at start and after sign-in, reading each next screen from the intent
 * recorded by AppFlow rather than running it.
 */
package com.evnelio.homeowner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.TextView;
import app.resources.ViewIds;
import com.evnelio.common.models.SolarField;
import com.evnelio.common.registration.LoginActivityHO;
import com.evnelio.homeowner.ui.SplashScreenActivity;
import com.google.android.material.textfield.TextInputLayout;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartAndSignInTest {

    @Before
    public void setUp() throws Exception {
        AppFlow.pointAtStandIn();
    }

    @Test
    public void signedOutStartOpensTheWelcomeScreen() throws Exception {
        // Signed out, the splash screen starts only the welcome screen; nothing else is recorded
        // after it.
        AppFlow.start(SplashScreenActivity.class, new Intent());
        Intent next = AppFlow.nextStarted();
        assertEquals("com.evnelio.homeowner.ui.WelcomeActivity", next.getComponent().getClassName());
        assertNull(AppFlow.nextStartedOrNull());
    }

    @Test
    public void loginChecksItsFieldsThenRoutesByTheAccountsSites() throws Exception {
        LoginActivityHO login = AppFlow.start(LoginActivityHO.class, new Intent());
        login.findViewById(ViewIds.btn_login).performClick();
        // Pressing login with both fields empty marks each field with an error.
        assertNotNull(((TextInputLayout) login.findViewById(ViewIds.til_email)).getError());
        assertNotNull(((TextInputLayout) login.findViewById(ViewIds.til_password)).getError());
        ((TextView) login.findViewById(ViewIds.et_email)).setText("owner@example.com");
        ((TextView) login.findViewById(ViewIds.et_password)).setText("wrong");
        login.findViewById(ViewIds.btn_login).performClick();
        // A wrong password shows login_error once the looper delivers the response.
        AppFlow.runLooperFor(1000);
        assertEquals(TextView.VISIBLE, login.findViewById(ViewIds.login_error).getVisibility());

        // Routing follows the account's sites: one site opens that site's dashboard with site 1001
        // in the solar_field extra, none opens the welcome action screen, and several open the
        // site list.
        Intent oneSite = AppFlow.signIn("owner@example.com", "Owner#2024");
        assertEquals("com.evnelio.homeowner.ui.SiteDetailActivity", oneSite.getComponent().getClassName());
        assertEquals(1001L, ((SolarField) oneSite.getParcelableExtra("solar_field")).getSiteId());

        assertEquals("com.evnelio.homeowner.ui.WelcomeActionActivity",
                AppFlow.signIn("nosite@example.com", "NoSite#2024").getComponent().getClassName());
        assertEquals("com.evnelio.homeowner.ui.SiteListActivity",
                AppFlow.signIn("installer@example.com", "Install#2024").getComponent().getClassName());

        // a limited account's flags are not left to the next account on the device
        AppFlow.signIn("limited@example.com", "Limited#2024");
        assertEquals("com.evnelio.homeowner.ui.SiteDetailActivity",
                AppFlow.signIn("owner@example.com", "Owner#2024").getComponent().getClassName());
    }
}
