/*
 * Robolectric tests that walk the homeowner app's charger setup through its real activities,
 * dialogs and system services, with StandInDevice answering as the charger and StandInBackend as
 * the server. Each test signs in through AppFlow, sets the device state, loads credentials from a
 * sticker QR string, then clicks from screen to screen. startNext checks the class of each Intent
 * the app starts before launching it, so a test follows the app's own navigation order.
 * fetchSetupUrl drives FetchUrlManager directly and turns its callback into one string. The
 * singletons SetappCredentials, TokenManager and PortiaManager keep state between steps, so
 * PortiaManager is reset before each fresh connection.
 */
package com.evnelio.homeowner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.ClipboardManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.app.Dialog;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import org.robolectric.shadows.ShadowDialog;
import com.evnelio.homeowner.ui.ConnectToWifiManuallyActivity;
import com.evnelio.homeowner.ui.InverterConnectionErrorActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowWifiInfo;
import app.device.Controller;
import app.device.DeviceType;
import backend.ChargerSetupRoutes;
import com.evnelio.common.utils.AndroidUiUtils;
import com.evnelio.homeowner.ui.WelcomeActionActivity;
import com.evnelio.homeowner.ui.charger_setup.SelreRoConnectedActivity;
import com.evnelio.homeowner.ui.charger_setup.SelreRoConnectingActivity;
import com.evnelio.homeowner.ui.charger_setup.SelreRoConnectedToNetworkActivity;
import com.evnelio.homeowner.ui.charger_setup.SelreRoConnectingToNetworkActivity;
import com.evnelio.homeowner.ui.charger_setup.SelreRoRegisteringChargerActivity;
import com.evnelio.homeowner.ui.charger_setup.SelreRoRegisterChargerFormActivity;
import com.evnelio.homeowner.ui.charger_setup.SelreRoWebViewActivity;
import android.view.ViewGroup;
import android.webkit.WebView;
import backend.StandInBackend;
import java.util.Arrays;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import app.resources.ViewIds;
import com.evnelio.homeowner.ui.charger_setup.SelreRoInstallWithoutPlugActivity;
import com.evnelio.homeowner.ui.charger_setup.SelreRoInstallWithPlugPart1Activity;
import com.evnelio.homeowner.ui.charger_setup.SelreRoInstallWithPlugPart2Activity;
import com.evnelio.homeowner.ui.charger_setup.SelreRoInstallWithPlugPart3Activity;
import com.evnelio.homeowner.ui.charger_setup.SelreRoInstallWithPlugPart4Activity;
import com.evnelio.homeowner.ui.charger_setup.SelreRoScanBarcodeActivity;
import com.evnelio.homeowner.ui.charger_setup.SelreRoScanBarcodeInstructionsActivity;
import com.evnelio.homeowner.ui.charger_setup.SelreRoSetupVideoActivity;
import com.evnelio.setapp_lib.FetchUrlManager;
import com.google.android.libraries.places.widget.PlaceAutocompleteActivity;
import com.google.zxing.BarcodeFormat;
import org.robolectric.RuntimeEnvironment;
import com.evnelio.setapp_lib.SetappCredentials;
import com.evnelio.setapp_lib.TokenManager;
import device.StandInDevice;
import device.connection.Communication;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The Robolectric runner runs Android framework classes on the JVM, so shadowOf can grant
 * permissions, read started intents, dialogs, WebView loads and network callbacks without a
 * device.
 */
@RunWith(RobolectricTestRunner.class)
public class ChargerSetupTest {

    /** The charger's id (as the device reports it) and its serial, part number, Wi-Fi on the sticker. */
    static final String CHARGER_ID = "063B1C2D4";
    /**
     * The serial is "SJ2519-", then the charger id, then the checksum of the id without its first
     * character as upper-case hex. The typed-entry test feeds the last two characters of this
     * value back in as the checksum.
     */
    static final String SERIAL = "SJ2519-" + CHARGER_ID + "-"
            + Integer.toHexString(AndroidUiUtils.calculateChecksum(CHARGER_ID.substring(1))).toUpperCase();
    /**
     * Without a trailing "P" this part number leads to the install steps without the plug; the QR
     * test appends "P" for the plug variant.
     */
    static final String PART_NUMBER = "SE-EV-SA-EU-000NNU4";
    /**
     * substring(7) drops the seven characters of "SJ2519-", so the SSID is "SEDG-063B1C2D4-"
     * followed by the checksum hex.
     */
    static final String SSID = "SEDG-" + SERIAL.substring(7);
    static final String PASSWORD = "Ab12Cd34";

    @Before
    public void setUp() throws Exception {
        AppFlow.pointAtStandIn();
    }

    @Test
    public void theChargersSetupPageIsFetchedWithTheBackendsToken() throws Exception {
        AppFlow.signIn("nosite@example.com", "NoSite#2024");
        AppFlow.pointAtDevice(StandInDevice.evCharger(CHARGER_ID, PART_NUMBER));
        credentials(SERIAL);
        // The list collects the outcome of the asynchronous token callback. The anonymous class
        // can add to it because the variable itself is never reassigned.
        List<String> token = new ArrayList<>();
        TokenManager.getInstance().updateAuthToken(TokenManager.AppType.MY_EVNELIO, new TokenManager.TokenCallback() {
            @Override
            public void onSuccess() {
                token.add("ok");
            }

            @Override
            public void onTokenUpdateFailed(boolean tokenWasValid) {
                token.add("failed");
            }
        });
        // The token update finishes on the looper, so the looper runs first. "[ok]" then proves
        // onSuccess ran exactly once and onTokenUpdateFailed never ran.
        AppFlow.runLooperFor(500);
        assertEquals("[ok]", token.toString());

        // The expected string is built by fetchSetupUrl: the URL, then each controller as
        // deviceType:url, then the internet flag. This charger reports a PORTIA board at its id
        // and an EVSE at "EV" plus its id, and it is offline.
        assertEquals("success /web/v1/myse/evsa-setup PORTIA:" + CHARGER_ID + " EVSE:EV" + CHARGER_ID + " online=false",
                fetchSetupUrl(0));

        // A device that does not trust the key yet answers 400: the app uploads its key, and the retry works.
        StandInDevice.state().trustedKey = null;
        // A wait of 7000 lets fetchSetupUrl advance the clock up to 14 times in 500 ms steps,
        // leaving room for the upload and the retry.
        assertEquals("success /web/v1/myse/evsa-setup PORTIA:" + CHARGER_ID + " EVSE:EV" + CHARGER_ID + " online=false",
                fetchSetupUrl(7000));
        // After the retry, the device trusts exactly the key that ChargerSetupRoutes publishes.
        assertEquals(ChargerSetupRoutes.publicKey(), StandInDevice.state().trustedKey);

        // Older firmware without device_identity_status: status, then identity.
        StandInDevice.state().identityStatusSupported = false;
        // Only the prefix is checked; the older status-then-identity path must still reach the
        // setup URL.
        assertTrue(fetchSetupUrl(0).startsWith("success /web/v1/myse/evsa-setup"));

        // Another charger than the one scanned.
        credentials(SERIAL.replace("063B", "063C"));
        assertEquals("general error", fetchSetupUrl(0));
    }

    @Test
    public void aDeviceTokenWhosePayloadHoldsUrlSafeCharactersReadsAsValid() {
        // A JWT's parts are Base64url: "Zoë Ünal" in the payload encodes with a '_'.
        java.util.Base64.Encoder b64 = java.util.Base64.getUrlEncoder().withoutPadding();
        // The payload has an "exp" one hour (3600 s) past the current Unix time in seconds, so the
        // token counts as unexpired.
        String payload = b64.encodeToString(("{\"sub\":\"nosite@example.com\",\"name\":\"Zo\u00eb \u00dcnal\",\"exp\":"
                + (System.currentTimeMillis() / 1000 + 3600) + "}").getBytes(java.nio.charset.StandardCharsets.UTF_8));
        // The payload string is the failure message, so a failed assertion shows the encoding that
        // lacked '_'.
        assertTrue(payload, payload.contains("_"));
        // The token is header, payload and a third segment joined by dots. commit() writes
        // synchronously, so the check below already sees it.
        app().getSharedPreferences("ACTIVATOR_SHARED", 0).edit().putString("", b64.encodeToString("{\"alg\":\"RS256\"}".getBytes()) + "." + payload + ".c2ln").commit();
        assertTrue(TokenManager.isJwtValid());
    }

    /** The Wi-Fi QR code on the charger's sticker. */
    static String qr(String serial) {
        // Uses the default part number, which has no trailing "P".
        return qr(serial, PART_NUMBER);
    }

    static String qr(String serial, String partNumber) {
        // SSID and PASSWORD are the class constants even when the serial is changed. A QR for
        // another serial still names the same network, so only the serial differs. For SERIAL it
        // reads "WIFI:S:SEDG-063B1C2D4-…;P:Ab12Cd34;T:WPA;SN:SJ2519-063B1C2D4-…;PN:…;PT:4;".
        return "WIFI:S:" + SSID + ";P:" + PASSWORD + ";T:WPA;SN:" + serial + ";PN:" + partNumber + ";PT:4;";
    }

    @Test
    public void theChargersQrLeadsThroughTheInstallStepsToItsWifi() throws Exception {
        Intent actions = AppFlow.signIn("nosite@example.com", "NoSite#2024");
        // The device reports the part number with the trailing P, which matches the QR scanned
        // below.
        AppFlow.pointAtDevice(StandInDevice.evCharger(CHARGER_ID, PART_NUMBER + "P"));
        // signIn returns the intent for the actions screen, and the EV charger tile there opens
        // the scan instructions.
        AppFlow.start(WelcomeActionActivity.class, actions).findViewById(R.id.waiv_ev_charger).performClick();
        Activity instructions = startNext(SelreRoScanBarcodeInstructionsActivity.class);
        Application app = RuntimeEnvironment.getApplication();
        // The camera permission is granted before the scan button is pressed, so the tap moves on
        // to the scanner screen.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        instructions.findViewById(R.id.btn_scan_barcode).performClick();
        SelreRoScanBarcodeActivity scan = startNext(SelreRoScanBarcodeActivity.class);
        AppFlow.runLooperFor(300);

        // A short scan link carries no QR: the scan is refused and the user scans again.
        scan.onBarcodeDecoded("https://scanlinks.example/k3Xy", BarcodeFormat.QR_CODE);
        AlertDialog refused = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(refused.isShowing());
        // Dismissing the refusal with its positive button leaves the scanner open for the next
        // decode on the same activity.
        refused.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The camera reads the sticker's QR: a part number ending in P has the plug.
        scan.onBarcodeDecoded(qr(SERIAL, PART_NUMBER + "P"), BarcodeFormat.QR_CODE);
        // Four install screens follow in fixed order; each must be the next activity started, or
        // startNext fails.
        startNext(SelreRoInstallWithPlugPart1Activity.class).findViewById(R.id.continue_button).performClick();
        startNext(SelreRoInstallWithPlugPart2Activity.class).findViewById(R.id.continue_button).performClick();
        startNext(SelreRoInstallWithPlugPart3Activity.class).findViewById(R.id.continue_button).performClick();
        startNext(SelreRoInstallWithPlugPart4Activity.class).findViewById(R.id.continue_button).performClick();
        Activity video = startNext(SelreRoSetupVideoActivity.class);

        // Joining the charger's Wi-Fi needs the location permission and location turned on.
        video.findViewById(R.id.continue_button).performClick();
        assertNull(AppFlow.nextStartedOrNull());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE);
        // Turning on the GPS provider is the second condition; with both met, the same button
        // moves on.
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        video.findViewById(R.id.continue_button).performClick();
        Activity connecting = startNext(SelreRoConnectingActivity.class);
        connecting.findViewById(R.id.continue_button).performClick();
        Activity connected = startNext(SelreRoConnectedActivity.class);
        // The connected screen shows the scanned serial behind "SN: ", which proves the QR data
        // reached it.
        assertTrue(AppFlow.texts(connected.getWindow().getDecorView()).contains("SN: " + SERIAL));
    }

    @Test
    public void typedChargerDetailsAreCheckedBeforeTheInstallSteps() throws Exception {
        AppFlow.signIn("nosite@example.com", "NoSite#2024");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        SelreRoScanBarcodeActivity scan = AppFlow.start(SelreRoScanBarcodeActivity.class, new Intent());
        scan.findViewById(R.id.tv_type_serial_manually).performClick();
        View serial = scan.findViewById(R.id.siiv_serial_number);
        View partNumber = scan.findViewById(R.id.paiv_part_number);

        // Pressing done on the empty form must flag the serial, the part number and the password
        // at once.
        scan.findViewById(R.id.b_done).performClick();
        assertEquals(View.VISIBLE, serial.findViewById(ViewIds.tv_error).getVisibility());
        assertEquals(View.VISIBLE, partNumber.findViewById(ViewIds.tv_error).getVisibility());
        assertEquals(View.VISIBLE, scan.findViewById(R.id.tv_password_error).getVisibility());

        // A serial whose checksum is wrong is refused by SetappCredentials.
        ((TextView) serial.findViewById(ViewIds.et_serial_input)).setText(CHARGER_ID.substring(3));
        ((TextView) serial.findViewById(ViewIds.et_checksum_input)).setText("00");
        ((TextView) partNumber.findViewById(ViewIds.et_input_1)).setText(PART_NUMBER.substring("SE-EV-SA-".length()));
        ((TextView) scan.findViewById(R.id.et_password)).setText(PASSWORD);
        AppFlow.advanceClock(300);
        scan.findViewById(R.id.b_done).performClick();
        assertEquals(View.VISIBLE, serial.findViewById(ViewIds.tv_error).getVisibility());
        // The part number is now accepted; its error is INVISIBLE rather than GONE, so the layout
        // keeps its space.
        assertEquals(View.INVISIBLE, partNumber.findViewById(ViewIds.tv_error).getVisibility());
        // A bad checksum blocks the flow, and no install screen starts.
        assertNull(AppFlow.nextStartedOrNull());

        ((TextView) serial.findViewById(ViewIds.et_checksum_input)).setText(SERIAL.substring(SERIAL.length() - 2));
        AppFlow.advanceClock(300);
        scan.findViewById(R.id.b_done).performClick();
        // A part number without the trailing P: the install steps without the plug, under their own title.
        Activity withoutPlug = startNext(SelreRoInstallWithoutPlugActivity.class);
        assertEquals("MyEvneLio_EVSA_Installation_Without_Plug_Title__MAX_40",
                ((TextView) withoutPlug.findViewById(R.id.title_text_view)).getText().toString());
        // The typed parts are joined back into the full serial and SSID in the shared credentials
        // singleton, the same state a scanned QR would have set.
        assertEquals(SERIAL, SetappCredentials.getInstance().getSerialNumber());
        assertEquals(SSID, SetappCredentials.getInstance().getSsid());
    }

    @Test
    public void theChargersWifiIsJoinedOverTheRadioOnceWifiIsOn() throws Exception {
        // No device setting here: the phone asks the system for the charger's own network.
        SetappCredentials.getInstance().loadQrData(qr(SERIAL));
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wifi = app.getSystemService(WifiManager.class);
        // Wi-Fi off means the continue tap must stop at a dialog rather than start a connection.
        wifi.setWifiEnabled(false);
        SelreRoConnectingActivity connecting = AppFlow.start(SelreRoConnectingActivity.class, new Intent());
        connecting.findViewById(R.id.continue_button).performClick();
        AppFlow.runLooperFor(500);
        AlertDialog wifiOff = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(wifiOff.isShowing());
        assertNull(AppFlow.nextStartedOrNull());

        // The user turns Wi-Fi on in the settings; back in the app, the app asks for the
        // charger's network by itself, and the radio brings it up.
        wifiOff.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppFlow.runLooperFor(100);
        // The positive button opens a settings screen for result; the test takes that request so
        // it can answer it.
        Intent settings = shadowOf(connecting).getNextStartedActivityForResult().intent;
        wifi.setWifiEnabled(true);
        // Wi-Fi is turned on before the result arrives, and the result is RESULT_CANCELED. The app
        // goes on after the return anyway, as the next steps show.
        shadowOf(connecting).receiveResult(settings, Activity.RESULT_CANCELED, null);
        AppFlow.runLooperFor(500);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        WifiInfo joined = ShadowWifiInfo.newInstance();
        // The SSID is wrapped in double quotes, the form WifiInfo uses for UTF-8 SSIDs, so the app
        // has to match the quoted name.
        shadowOf(joined).setSSID("\"" + SSID + "\"");
        shadowOf(joined).setNetworkId(7);
        shadowOf(joined).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifi).setConnectionInfo(joined);
        // Network id 7 matches the WifiInfo's network id above, so the network and the joined
        // Wi-Fi describe the same connection.
        Network network = ShadowNetwork.newInstance(7);
        // The loop runs over a copy of the registered callbacks, so a callback that unregisters or
        // registers while handling onAvailable cannot break the iteration.
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(cm).getNetworkCallbacks())) {
            callback.onAvailable(network);
        }
        startNext(SelreRoConnectedActivity.class);
    }

    @Test
    public void joiningByHandWaitsUntilTheChargerAnswers() throws Exception {
        AppFlow.pointAtDevice(StandInDevice.evCharger(CHARGER_ID, PART_NUMBER));
        SetappCredentials.getInstance().loadQrData(qr(SERIAL));
        // With the access point off, the charger does not answer, so the manual screen has
        // something to wait for.
        StandInDevice.state().accessPointOn = false;
        SelreRoConnectingActivity connecting = AppFlow.start(SelreRoConnectingActivity.class, new Intent());
        connecting.findViewById(R.id.tv_problem_connecting).performClick();
        ConnectToWifiManuallyActivity manual = startNext(ConnectToWifiManuallyActivity.class);
        List<String> shown = AppFlow.texts(manual.getWindow().getDecorView());
        assertTrue(shown.contains(SSID));
        assertTrue(shown.contains(PASSWORD));
        // Opening the Wi-Fi settings stays disabled until the password has been copied.
        assertFalse(manual.findViewById(R.id.open_wifi_settings).isEnabled());
        manual.findViewById(R.id.copy_button).performClick();
        // The copy button puts exactly the QR password on the clipboard as the first item of the
        // primary clip.
        assertEquals(PASSWORD, app().getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(manual.findViewById(R.id.open_wifi_settings).isEnabled());

        // Not on the charger's network yet: the screen keeps asking.
        AppFlow.advanceClock(4000);
        // After 4000 ms without an answer, the screen is still open.
        assertFalse(manual.isFinishing());
        StandInDevice.state().accessPointOn = true;
        AppFlow.advanceClock(2500);
        // The check repeats on the clock, so an access point turned on is noticed within the next
        // 2500 ms and the screen closes itself.
        assertTrue(manual.isFinishing());
        startNext(SelreRoConnectedActivity.class);
    }

    @Test
    public void theChargerJoinsTheHomeNetworkOnItsPageAndIsAddedToTheSite() throws Exception {
        AppFlow.signIn("owner@example.com", "Owner#2024");
        StandInDevice.State charger5 = StandInDevice.evCharger(CHARGER_ID, PART_NUMBER);
        // Board 0 is replaced by a PORTIA board with firmware "5.0.3". This is the version that
        // the back-press check below and the portia_version extra depend on.
        charger5.boards.set(0, new StandInDevice.Board(DeviceType.PORTIA, "5.0.3", CHARGER_ID));
        AppFlow.pointAtDevice(charger5);
        credentials(SERIAL);
        wizardGrantedAndTokenFetched();

        // The charger is reached (from the site's own setup, site 1001); it has no network yet.
        Intent connected = new Intent().putExtra("site_id", 1001L).putExtra("site_name", "Sunny Roof");
        AppFlow.start(SelreRoConnectedActivity.class, connected).findViewById(R.id.continue_button).performClick();
        startNext(SelreRoConnectingToNetworkActivity.class);
        // The connecting-to-network screen starts the web view itself. The test takes that intent,
        // checks its class and URL, and launches it with the same extras.
        Intent pageIntent = AppFlow.nextStarted();
        assertEquals(SelreRoWebViewActivity.class.getName(), pageIntent.getComponent().getClassName());
        assertEquals("/web/v1/myse/evsa-setup", pageIntent.getStringExtra("WEB_VIEW_URL"));
        SelreRoWebViewActivity web = AppFlow.start(SelreRoWebViewActivity.class, pageIntent);

        // The charger's page loads with the token and, through the bridge, shows itself.
        WebView page = (WebView) ((ViewGroup) web.findViewById(R.id.main_layout)).getChildAt(0);
        // The progress layout stays visible until the page has loaded and called back through the
        // bridge.
        assertEquals(View.VISIBLE, web.findViewById(R.id.progress_layout).getVisibility());
        // The page is loaded from what the WebView last received: the URL, the extra HTTP headers
        // that carry the token, and the JavaScript interface registered as "Android".
        StandInDevice.Page charger = StandInDevice.Page.load(shadowOf(page).getLastLoadedUrl(),
                shadowOf(page).getLastAdditionalHttpHeaders(), shadowOf(page).getJavascriptInterface("Android"));
        AppFlow.runLooperFor(300);
        assertEquals(View.GONE, web.findViewById(R.id.progress_layout).getVisibility());
        // Once the page has answered, the app calls WEB_initWeb in it.
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().startsWith("javascript: WEB_initWeb("));
        // Firmware 5.0 (4.7 or later) handles back inside its page.
        web.onBackPressed();
        AppFlow.runLooperFor(100);
        // Back is passed into the page as WEB_goBack, and the activity stays open.
        assertEquals("javascript: WEB_goBack()", shadowOf(page).getLastEvaluatedJavascript());
        assertFalse(web.isFinishing());

        // The user joins the charger to the home Wi-Fi on the page: the app reads the charger's
        // network, turns the charger's access point off and waits for the phone to be online.
        charger.joinWifi("HomeNet", true);
        AppFlow.advanceClock(1500);
        // Within 1500 ms of joining, the app has read the network and turned the charger's access
        // point off.
        assertFalse(StandInDevice.state().accessPointOn);

        // (The wait ends when a ping of www.google.com answers, which nothing here does; the
        // next screen is started as that receiver starts it.)
        Intent online = new Intent().putExtra("site_id", 1001L).putExtra("site_name", "Sunny Roof")
                .putExtra("connection_name", "HomeNet").putExtra("evsa_serial", pageIntent.getStringExtra("evsa_serial"))
                .putExtra("portia_serial", pageIntent.getStringExtra("portia_serial"))
                .putExtra("portia_version", pageIntent.getStringExtra("portia_version"));
        // portia_version came from the web view intent, so the board firmware travelled through
        // the page step.
        assertEquals("5.0.3", online.getStringExtra("portia_version"));
        Activity onNetwork = AppFlow.start(SelreRoConnectedToNetworkActivity.class, online);
        assertTrue(AppFlow.texts(onNetwork.getWindow().getDecorView()).contains("HomeNet"));
        onNetwork.findViewById(R.id.continue_button).performClick();
        Activity registering = startNext(SelreRoRegisteringChargerActivity.class);
        AppFlow.runLooperFor(500);
        // After registering, site 1001 lists "EV" plus the charger id.
        assertTrue(StandInBackend.model().chargers(1001).contains("EV" + CHARGER_ID));
        registering.findViewById(R.id.continue_button).performClick();
        assertEquals("com.evnelio.homeowner.ui.SiteDetailActivity", AppFlow.nextStarted().getComponent().getClassName());
    }

    @Test
    public void aChargerOnlineAlreadySkipsItsPageAndAnotherChargerIsAnError() throws Exception {
        AppFlow.signIn("owner@example.com", "Owner#2024");
        StandInDevice.State online = StandInDevice.evCharger(CHARGER_ID, PART_NUMBER);
        // The charger already reports Wi-Fi "HomeNet" with internet, so the app has no page to
        // show.
        online.connectionType = Communication.ConnectionType.WIFI;
        online.wifiSsid = "HomeNet";
        online.internet = true;
        AppFlow.pointAtDevice(online);
        wizardGrantedAndTokenFetched();

        // Online already: no page; the app turns the charger's access point off and waits.
        credentials(SERIAL);
        AppFlow.start(SelreRoConnectingToNetworkActivity.class, new Intent().putExtra("site_id", 1001L));
        AppFlow.advanceClock(1500);
        // The access point is still turned off, and nothing is started while the app waits to be
        // online.
        assertFalse(StandInDevice.state().accessPointOn);
        assertNull(AppFlow.nextStartedOrNull());

        // Another charger than the one scanned: the general error screen.
        StandInDevice.state().accessPointOn = true;
        // PortiaManager is reset, as in fetchSetupUrl, so the second connection does not reuse the
        // first one's state.
        com.evnelio.setapp_lib.PortiaManager.getInstance().reset();
        credentials(SERIAL.replace("063B", "063C"));
        AppFlow.start(SelreRoConnectingToNetworkActivity.class, new Intent().putExtra("site_id", 1001L));
        AppFlow.runLooperFor(500);
        Intent error = AppFlow.nextStarted();
        assertEquals(InverterConnectionErrorActivity.class.getName(), error.getComponent().getClassName());
        // The error screen gets its type as the string extra "general_error".
        assertEquals("general_error", error.getStringExtra("inverter_error_type"));
    }

    @Test
    public void aChargerOnAnotherSiteIsNotAddedAndRegisteringCanBeTriedAgain() throws Exception {
        AppFlow.signIn("owner@example.com", "Owner#2024");
        // (The backend runs once for all tests: this charger is one no other test adds.)
        assertTrue(StandInBackend.model().addCharger(1002, "EV063FEDCBA"));
        // The charger already belongs to site 1002, and registering it for site 1001 is refused.
        Intent register = new Intent().putExtra("site_id", 1001L).putExtra("evsa_serial", "EV063FEDCBA")
                .putExtra("portia_serial", CHARGER_ID).putExtra("portia_version", "4.12.31");
        Activity registering = AppFlow.start(SelreRoRegisteringChargerActivity.class, register);
        AppFlow.runLooperFor(500);
        // The refusal shows "Retry", and site 1001 does not gain the charger.
        assertTrue(AppFlow.texts(registering.getWindow().getDecorView()).contains("Retry"));
        assertFalse(StandInBackend.model().chargers(1001).contains("EV063FEDCBA"));

        // The retry asks again (and is refused again).
        registering.findViewById(R.id.continue_button).performClick();
        // The retry shows the progress bar again while it asks.
        assertEquals(View.VISIBLE, registering.findViewById(R.id.progress_bar).getVisibility());
        AppFlow.runLooperFor(500);
        assertTrue(AppFlow.texts(registering.getWindow().getDecorView()).contains("Retry"));
        // A second refusal leaves the screen on "Retry" and starts nothing.
        assertNull(AppFlow.nextStartedOrNull());
    }

    @Test
    public void connectingLaterSkipsThePagesNetworkWizard() throws Exception {
        AppFlow.signIn("owner@example.com", "Owner#2024");
        AppFlow.pointAtDevice(StandInDevice.evCharger(CHARGER_ID, PART_NUMBER));
        credentials(SERIAL);
        wizardGrantedAndTokenFetched();
        // The web view intent is built by hand with the extras the connecting screen would set.
        Intent pageIntent = new Intent().putExtra("site_id", 1001L).putExtra("WEB_VIEW_URL", "/web/v1/myse/evsa-setup")
                .putExtra("evsa_serial", "EV" + CHARGER_ID).putExtra("portia_serial", CHARGER_ID);
        SelreRoWebViewActivity web = AppFlow.start(SelreRoWebViewActivity.class, pageIntent);

        // The toolbar's help button: "connect later", then "skip anyway" on the benefits dialog.
        Toolbar toolbar = web.findViewById(R.id.toolbar);
        // The Help button is found by its text among the toolbar's children, and every child that
        // matches is clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof Button && "Help".contentEquals(((Button) child).getText())) {
                child.performClick();
            }
        }
        Dialog help = ShadowDialog.getLatestDialog();
        help.findViewById(R.id.connect_later_button).performClick();
        AppFlow.runLooperFor(100);
        // "Connect later" opens a second dialog, whose title text is checked below.
        Dialog benefits = ShadowDialog.getLatestDialog();
        assertTrue(AppFlow.texts(benefits.getWindow().getDecorView()).contains("MyEvneLio_EVSA_Online_Benefits_Title__MAX_40"));
        benefits.findViewById(R.id.skip_anyway_button).performClick();
        AppFlow.advanceClock(1500);
        // Skipping shows the progress layout again, and within 1500 ms the charger's access point
        // is off.
        assertEquals(View.VISIBLE, web.findViewById(R.id.progress_layout).getVisibility());
        assertFalse(StandInDevice.state().accessPointOn);
    }

    @Test
    public void withoutASiteTheFormAsksForTheSitesNameAndAddress() throws Exception {
        AppFlow.signIn("nosite@example.com", "NoSite#2024");
        // Without a site_id extra, continuing goes to the register form, which asks for a site.
        Intent online = new Intent().putExtra("connection_name", "HomeNet").putExtra("evsa_serial", "EV" + CHARGER_ID)
                .putExtra("portia_serial", CHARGER_ID).putExtra("portia_version", "4.12.31");
        AppFlow.start(SelreRoConnectedToNetworkActivity.class, online).findViewById(R.id.continue_button).performClick();
        SelreRoRegisterChargerFormActivity form = startNext(SelreRoRegisterChargerFormActivity.class);
        form.findViewById(R.id.continue_button).performClick();
        // An empty form shows the form error.
        assertEquals(View.VISIBLE, form.findViewById(R.id.tv_form_error).getVisibility());
        ((TextView) form.findViewById(R.id.et_site_name)).setText("Home");
        form.findViewById(R.id.tv_address).performClick();
        // The address comes from Google's place picker (Places), which can't be reached here.
        Intent picker = AppFlow.nextStarted();
        assertEquals(PlaceAutocompleteActivity.class.getName(), picker.getComponent().getClassName());
        form.findViewById(R.id.continue_button).performClick();
        assertEquals(View.VISIBLE, form.findViewById(R.id.tv_form_error).getVisibility());
        assertNull(AppFlow.nextStartedOrNull());
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the activity the app starts next, which must be of the given class. */
    private static <T extends Activity> T startNext(Class<T> type) throws Exception {
        Intent next = AppFlow.nextStarted();
        // The check fails with both class names when the app started something else.
        assertEquals(type.getName(), next.getComponent().getClassName());
        // The activity is launched with the very intent the app built, so every extra it set
        // reaches the screen.
        return AppFlow.start(type, next);
    }

    /**
     * What the wizard did before its later screens: the camera (for the QR) and location (for the
     * Wi-Fi) are granted, and the backend's token for the device is fetched.
     */
    private static void wizardGrantedAndTokenFetched() throws InterruptedException {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE);
        // A null callback: the token is fetched for the later screens, and its outcome is not
        // checked here.
        TokenManager.getInstance().updateAuthToken(TokenManager.AppType.MY_EVNELIO, null);
        AppFlow.runLooperFor(300);
    }

    private static void credentials(String serial) {
        // Only the serial varies; the SSID, password and default part number come from the
        // constants.
        SetappCredentials.getInstance().loadQrData(qr(serial));
    }

    /** Asks the device for the EV setup URL as SelreRoConnectingToNetworkActivity does; what came back. */
    private static String fetchSetupUrl(long wait) throws Exception {
        // The reset clears the shared PortiaManager state, so each call starts a fresh session
        // with the device.
        com.evnelio.setapp_lib.PortiaManager.getInstance().reset();
        List<String> result = new ArrayList<>();
        FetchUrlManager manager = new FetchUrlManager();
        // The manager is started before requestUrl and stopped after the result is read.
        manager.start();
        manager.requestUrl("HOME_OWNER_EV", new FetchUrlManager.FetchCallback() {
            @Override
            public void onSuccess(String url, Communication communication, List<Controller> controllers) {
                StringBuilder s = new StringBuilder("success " + url);
                for (Controller c : controllers) {
                    s.append(' ').append(c.deviceType).append(':').append(c.url);
                }
                // The format is "success <url>", then " deviceType:url" for each controller, then
                // " online=<flag>".
                result.add(s + " online=" + communication.internetConnection);
            }

            @Override
            public void onReady() {
                result.add("ready");
            }

            @Override
            public void onNotSupported(String url) {
                result.add("not supported " + url);
            }

            @Override
            public void onRetry() {
                result.add("retry");
            }

            @Override
            public void onGeneralError() {
                result.add("general error");
            }

            @Override
            public void onNotActivated() {
                result.add("not activated");
            }

            @Override
            public void onInvalidState() {
                result.add("invalid state");
            }

            @Override
            public void onGiveUp() {
                result.add("give up");
            }
        });
        // The looper runs first, so a device that answers at once gives its result without the
        // clock moving.
        AppFlow.runLooperFor(500);
        // The clock moves 500 ms at a time only while no result has come and the wait is not used
        // up. A wait of 0 never advances; a wait of 7000 advances at most 14 times.
        for (long t = 0; t < wait && result.isEmpty(); t += 500) {
            AppFlow.advanceClock(500);
        }
        manager.stop();
        // Exactly one callback must have fired; none, or a second, fails the test.
        assertEquals(1, result.size());
        return result.get(0);
    }
}
