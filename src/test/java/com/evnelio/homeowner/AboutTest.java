/*
 * Drives the About screen end to end. The test signs in against StandInBackend, opens About from
 * the site drawer and checks the version name and both server URLs. It then sends the logs by
 * email. A mail activity is registered so the mailto intent resolves, and the test reads the
 * written log files to find the failed cloud upload.
 */
package com.evnelio.homeowner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import backend.StandInBackend;
import com.evnelio.homeowner.ui.AboutActivity;
import com.evnelio.homeowner.ui.SiteDetailActivity;
import com.google.android.material.navigation.NavigationView;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * AppLogger fixes its folders from the first application of the sandbox, and FileProvider shares
 * only this test's files: so it runs in a sandbox of its own (native graphics).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AboutTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so every test starts signed out with the app's URLs set to
        // StandInBackend.
        app = AppFlow.pointAtStandIn();
    }

    @Test
    public void drawerAboutShowsVersionAndServersAndSendsTheLogsByEmail() throws Exception {
        Intent dashboard = AppFlow.signIn("owner@example.com", "Owner#2024");
        // An e-mail app on the device.
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
        // Registering the activity and its mailto SENDTO filter lets the app's email intent
        // resolve to this component, which the later check on email.getComponent() depends on.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter mailto = new IntentFilter(Intent.ACTION_SENDTO);
        mailto.addDataScheme("mailto");
        mailto.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mail, mailto);

        SiteDetailActivity site = AppFlow.start(SiteDetailActivity.class, dashboard);
        NavigationView drawer = site.findViewById(R.id.site_detail_navigation);
        // True only if the drawer menu handled the About item; nextStarted then picks up the
        // activity it started.
        assertTrue(drawer.getMenu().performIdentifierAction(R.id.drawer_item_about, 0));
        Intent opened = AppFlow.nextStarted();
        assertEquals(AboutActivity.class.getName(), opened.getComponent().getClassName());
        AboutActivity about = AppFlow.start(AboutActivity.class, opened);
        assertEquals("1.0.0", ((TextView) about.findViewById(R.id.about_version_name)).getText().toString());
        // The env text holds the API URL and the HA URL on two lines, in that order.
        assertEquals(StandInBackend.apiUrl() + "\n" + StandInBackend.haUrl(),
                ((TextView) about.findViewById(R.id.about_env)).getText().toString());

        assertTrue(shadowOf(about).clickMenuItem(R.id.menu_send_logs));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.dialog_edit_text)).setText("Charts stay empty");
        dialog.findViewById(R.id.first_button).performClick();
        // Keeps the main looper running for about 500 ms, so the callbacks of the send step run
        // before the email intent is looked for.
        AppFlow.runLooperFor(500);

        Intent email = AppFlow.nextStarted();
        assertEquals(mail, email.getComponent());
        assertEquals("HomeMonitor Logs", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Charts stay empty", email.getStringExtra(Intent.EXTRA_TEXT));
        ArrayList<Uri> attached = email.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // The zip is shared as a content URI under the app's provider authority and the logs path,
        // not as a file path.
        assertEquals("content://com.evnelio.homeowner.provider/logs/logs.zip", attached.get(0).toString());
        // The cloud-storage copy fails here (no storage can be had); the log tells so.
        StringBuilder log = new StringBuilder();
        // Every file in the regular log folder is read, so the upload error is found whichever
        // file it was written to.
        for (File file : new File(app.getFilesDir(), "Logs/RegularLogs").listFiles()) {
            log.append(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        }
        assertTrue(log.toString().contains("UploadFileToStorage: Error uploading file"));
    }
}
