package com.evnelio.homeowner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import app.chart.CookieStore;
import app.resources.ViewIds;
import com.evnelio.common.utils.AndroidUiUtils;
import com.evnelio.homeowner.ui.InverterConnectionErrorActivity;
import com.evnelio.homeowner.ui.InverterConnectionTypeActivity;
import com.evnelio.homeowner.ui.ProcessingActivity;
import com.evnelio.homeowner.ui.SearchingInverterWifiActivity;
import com.evnelio.homeowner.ui.SplashScreenActivity;
import com.evnelio.homeowner.ui.SupprotedInverterActivity;
import com.evnelio.homeowner.ui.WebViewActivity;
import com.evnelio.homeowner.ui.WelcomeActionActivity;
import com.evnelio.setapp_lib.Activity.HomeGateway.HomeGatewayEnterCredentialsActivity;
import com.evnelio.setapp_lib.Activity.HomeGateway.HomeGatewayFailureActivity;
import com.evnelio.setapp_lib.Activity.HomeGateway.HomeGatewayHowToConnectActivity;
import com.evnelio.setapp_lib.Activity.HomeGateway.ScanHomeGatewayActivity;
import com.evnelio.setapp_lib.SetappCredentials;
import com.evnelio.setapp_lib.device.HomeGatewayData;
import com.google.android.material.textfield.TextInputLayout;
import com.google.zxing.BarcodeFormat;
import device.StandInDevice;
import device.connection.Communication;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InverterToolsTest {

    /** The inverter's id (as it reports it), and the serial, part number and Wi-Fi on its QR sticker. */
    static final String INVERTER_ID = "07E1A2C3F";
    /**
     * The serial ends with the upper-case hex of calculateChecksum over the id minus its first
     * character, so it stays consistent with INVERTER_ID if the id is changed.
     */
    static final String SERIAL = "SJ1224-" + INVERTER_ID + "-"
            + Integer.toHexString(AndroidUiUtils.calculateChecksum(INVERTER_ID.substring(1))).toUpperCase();
    static final String PART_NUMBER = "SE5000H-RW0000NN4";
    static final String GATEWAY_ID = "0A1B2C3D4";
    /**
     * Built the same way as the serial's suffix, so gateway SSIDs in the home-gateway test carry a
     * matching check value.
     */
    static final String GATEWAY_SUM = Integer.toHexString(AndroidUiUtils.calculateChecksum(GATEWAY_ID.substring(1))).toUpperCase();
    /**
     * The Wi-Fi QR that openTool feeds to the scanner. It joins the SSID (SEDG- plus the id), a
     * password, the WPA type, the serial and the part number.
     */
    static final String QR = "WIFI:S:SEDG-" + INVERTER_ID + ";P:Zx81Qw27;T:WPA;SN:" + SERIAL + ";PN:" + PART_NUMBER + ";";

    @Before
    public void setUp() throws Exception {
        // Must come before any screen is opened, because every later network call goes to the
        // address this sets.
        AppFlow.pointAtStandIn();
        // the owner has let the app use the camera, location and Wi-Fi
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_WIFI_STATE);
        // The credentials singleton can outlive one test, so gateway data saved by an earlier test
        // is dropped here.
        SetappCredentials.getInstance().clearData();
    }

    @Test
    public void inverterStatusPageOpensFromTheWelcomeScreen() throws Exception {
        // Runs with the default State. The returned intent is whatever ProcessingActivity started.
        Intent web = openTool(R.id.waiv_inverter_status);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The extra holds only a path. WebViewActivity adds the inverter's address, as the full
        // URL checked in the gateway test shows.
        assertEquals("/web/v1/myse/status", web.getStringExtra("WEB_VIEW_URL"));

        WebViewActivity page = AppFlow.start(WebViewActivity.class, web);
        // showPage returns the loaded Page. The hidden progress layout shows the bridge reported
        // the page as ready.
        assertNotNull(showPage(page));
        assertEquals(View.GONE, page.findViewById(R.id.progress_layout).getVisibility());
    }

    @Test
    public void communicationScreenShowsHowTheInverterReachesTheServer() throws Exception {
        // The default State is a LAN inverter on DHCP, which is why the dynamic-IP text is shown.
        InverterConnectionTypeActivity lan = openCommunication(StandInDevice.inverter(INVERTER_ID, PART_NUMBER));
        List<String> shown = AppFlow.texts(lan.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Ethernet_Lan__Max_20"));
        assertTrue(shown.toString(), shown.contains("MyEvneLio_Inverter_Connection_Type_Screen_Dynamic_Ip__Max_30"));
        // On LAN the screen offers no bottom actions, unlike the Wi-Fi case below.
        assertEquals(View.GONE, lan.findViewById(R.id.bottom_action_view).getVisibility());

        // On Wi-Fi it names the network; its secondary action opens the inverter's communication page.
        StandInDevice.State onWifi = StandInDevice.inverter(INVERTER_ID, PART_NUMBER);
        onWifi.connectionType = Communication.ConnectionType.WIFI;
        onWifi.wifiSsid = "HomeNet";
        InverterConnectionTypeActivity wifi = openCommunication(onWifi);
        shown = AppFlow.texts(wifi.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("HomeNet"));
        // The click goes through startActivity, so AppFlow.nextStarted picks up the web-view
        // intent it produced.
        wifi.findViewById(R.id.btn_secondary_action).performClick();
        Intent web = AppFlow.nextStarted();
        assertEquals("/web/v1/myse/communication", web.getStringExtra("WEB_VIEW_URL"));
        // and its primary action leads back home
        openCommunication(onWifi).findViewById(R.id.btn_primary_action).performClick();
        assertEquals(WelcomeActionActivity.class.getName(), AppFlow.nextStarted().getComponent().getClassName());
    }

    @Test
    public void communicationScreenShowsTheSignalAndAddressTheInverterReports() throws Exception {
        StandInDevice.State weakWifi = StandInDevice.inverter(INVERTER_ID, PART_NUMBER);
        weakWifi.connectionType = Communication.ConnectionType.WIFI;
        weakWifi.wifiSsid = "HomeNet";
        weakWifi.wifiSignal = Communication.Wifi.WifiSignalLevel.LOW;
        // signalIcon compares resource ids, so a LOW Wi-Fi level must map to exactly svg_wifi_low.
        assertEquals(R.drawable.svg_wifi_low, signalIcon(openCommunication(weakWifi)));

        StandInDevice.State staticIp = StandInDevice.inverter(INVERTER_ID, PART_NUMBER);
        // Turning DHCP off on the default LAN State is enough to switch the address text to static
        // IP.
        staticIp.lanDhcp = false;
        List<String> shown = AppFlow.texts(openCommunication(staticIp).getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("MyEvneLio_Inverter_Connection_Type_Screen_Static_Ip__Max_30"));

        // the operator's name on the screen is the phone's (TelephonyManager), the signal the inverter's
        StandInDevice.State cellular = StandInDevice.inverter(INVERTER_ID, PART_NUMBER);
        cellular.connectionType = Communication.ConnectionType.CELLULAR;
        cellular.cellularOperator = "Orbit Mobile";
        cellular.cellularSignal = Communication.Cellular.SignalStrength.MEDIUM;
        InverterConnectionTypeActivity onCellular = openCommunication(cellular);
        shown = AppFlow.texts(onCellular.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Cellular__Max_20"));
        assertTrue(shown.toString(), shown.contains("MyEvneLio_Inverter_Connection_Type_Screen_Cellular_Network__Max_60"));
        // The cellular signal reuses the Wi-Fi drawables: MEDIUM maps to svg_wifi_mid.
        assertEquals(R.drawable.svg_wifi_mid, signalIcon(onCellular));
    }

    @Test
    public void inverterAnswersDecideTheErrorScreen() throws Exception {
        // Older firmware without device_identity_status or keep_alive is asked for status and identity.
        StandInDevice.State old = StandInDevice.inverter(INVERTER_ID, PART_NUMBER);
        old.identityStatusSupported = false;
        old.keepAliveSupported = false;
        // Without those two features the app still reaches the status web view, so the fallback
        // query path leads to the normal page.
        assertEquals(WebViewActivity.class.getName(), openTool(R.id.waiv_inverter_status, old).getComponent().getClassName());

        // Firmware without the owner's pages offers the view-only page from the error screen.
        StandInDevice.State viewOnly = StandInDevice.inverter(INVERTER_ID, PART_NUMBER);
        // Clearing all three owner-page URLs is what makes the app choose the view-only error
        // type.
        viewOnly.myseBaseUrl = null;
        viewOnly.myseStatusSubUrl = null;
        viewOnly.myseCommunicationSubUrl = null;
        Intent error = openTool(R.id.waiv_inverter_status, viewOnly);
        assertEquals("not_supported_view_only_status", error.getStringExtra("inverter_error_type"));
        InverterConnectionErrorActivity notSupported = AppFlow.start(InverterConnectionErrorActivity.class, error);
        // The primary action on this error type opens the view-only page and marks it with
        // is_view_only.
        notSupported.findViewById(R.id.btn_primary_action).performClick();
        Intent web = AppFlow.nextStarted();
        assertEquals("/web/v1/view", web.getStringExtra("WEB_VIEW_URL"));
        assertTrue(web.getBooleanExtra("is_view_only", false));

        // An inverter that is not activated, or another inverter than the one scanned: general error.
        StandInDevice.State inactive = StandInDevice.inverter(INVERTER_ID, PART_NUMBER);
        inactive.activated = false;
        assertEquals("general_error", openTool(R.id.waiv_inverter_status, inactive).getStringExtra("inverter_error_type"));
        // This id differs from the scanned INVERTER_ID only in its last character. The identity
        // check still rejects it.
        assertEquals("general_error", openTool(R.id.waiv_inverter_status,
                StandInDevice.inverter("07E1A2C40", PART_NUMBER)).getStringExtra("inverter_error_type"));
    }

    @Test
    public void scanAcceptsOnlyTheInvertersWifiCode() throws Exception {
        // Started with an empty intent, so this test does not depend on the welcome screen.
        SearchingInverterWifiActivity search = AppFlow.start(SearchingInverterWifiActivity.class, new Intent());
        search.onBarcodeDecoded("WIFI:S:SEDG-" + INVERTER_ID + ";P:short;T:WPA;SN:" + SERIAL + ";PN:" + PART_NUMBER + ";",
                BarcodeFormat.QR_CODE);
        // The code differs from QR only in its password. Its rejection shows as a visible error
        // while the continue button stays hidden.
        assertEquals(View.VISIBLE, search.findViewById(R.id.tv_scan_error).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.continue_button).getVisibility());

        // The inverter's product label: a supported inverter, whose screen leads back to the dashboard.
        search.onBarcodeDecoded(PART_NUMBER, BarcodeFormat.DATA_MATRIX);
        Intent supportedIntent = AppFlow.nextStarted();
        SupprotedInverterActivity supported = AppFlow.start(SupprotedInverterActivity.class, supportedIntent);
        supported.findViewById(R.id.supported_inverter_top_section_button).performClick();
        // The button finishes the screen with result 121. Robolectric does not deliver results on
        // its own, so receiveResult passes it back to the search screen, which then goes home.
        assertEquals(121, shadowOf(supported).getResultCode());
        shadowOf(search).receiveResult(supportedIntent, 121, null);
        assertEquals(WelcomeActionActivity.class.getName(), AppFlow.nextStarted().getComponent().getClassName());
    }

    @Test
    public void homeGatewayScannedForTheInvertersPageIsHandedBackToIt() throws Exception {
        WebViewActivity host = AppFlow.start(WebViewActivity.class, openTool(R.id.waiv_inverter_status));
        StandInDevice.Page page = showPage(host);
        // The page asks the bridge for a gateway scan and passes the sub-path to continue at
        // afterwards.
        page.scanHomeGateway("hg/connect");
        HomeGatewayHowToConnectActivity how = AppFlow.start(HomeGatewayHowToConnectActivity.class, AppFlow.nextStarted());
        // The how-to screen's action starts the scanner. Its intent is kept so the scanner can be
        // started a second time below.
        how.findViewById(ViewIds.action_button).performClick();
        Intent scanIntent = AppFlow.nextStarted();
        ScanHomeGatewayActivity scan = AppFlow.start(ScanHomeGatewayActivity.class, scanIntent);

        // a repeater's code where the gateway is wanted
        scan.onBarcodeDecoded("WIFI:S:SEDG-" + GATEWAY_ID + "-" + GATEWAY_SUM + ";P:Hg5Kq2Lm;T:WPA;SN:" + SERIAL + ";PN:SE-HG-01;PT:1;", BarcodeFormat.QR_CODE);
        // The scanner answers this code with a failure intent carrying wrongDeviceScan, not with a
        // result to the page.
        Intent failure = AppFlow.nextStarted();
        assertEquals(HomeGatewayData.wrongDeviceScan, failure.getStringExtra(HomeGatewayData.argScanError));
        // Started only to show the failure screen builds from that intent without error.
        AppFlow.start(HomeGatewayFailureActivity.class, failure);

        // typed in: the SSID and the password are checked in turn
        scan = AppFlow.start(ScanHomeGatewayActivity.class, scanIntent);
        // Typing the credentials by hand skips the camera and leads to the credentials screen.
        scan.findViewById(ViewIds.type_manually_button).performClick();
        HomeGatewayEnterCredentialsActivity typed = AppFlow.start(HomeGatewayEnterCredentialsActivity.class, AppFlow.nextStarted());
        TextInputLayout ssid = typed.findViewById(ViewIds.ssid_input_layout);
        TextInputLayout password = typed.findViewById(ViewIds.password_input_layout);
        ((TextView) typed.findViewById(ViewIds.ssid_input)).setText("SEDG-" + GATEWAY_ID.substring(0, 8) + "-00");
        // This SSID keeps only eight characters of the id and ends in -00, so the SSID field gets
        // an error and the password is not yet checked.
        typed.findViewById(ViewIds.save_button).performClick();
        assertNotNull(ssid.getError());
        ((TextView) typed.findViewById(ViewIds.ssid_input)).setText("sedg-" + GATEWAY_ID + "-" + GATEWAY_SUM);
        ((TextView) typed.findViewById(ViewIds.password_input)).setText("Hg5Kq");
        // The lower-case prefix is accepted, which clears the SSID error. The five-character
        // password now fails on its own field.
        typed.findViewById(ViewIds.save_button).performClick();
        assertNull(ssid.getError());
        assertNotNull(password.getError());
        ((TextView) typed.findViewById(ViewIds.password_input)).setText("Hg5Kq2Lm");
        // With the full password both checks pass, and saving hands the credentials back to the
        // waiting web view.
        typed.findViewById(ViewIds.save_button).performClick();

        // the inverter's page goes on at the gateway address with the gateway's credentials
        assertEquals(WebViewActivity.class.getName(), AppFlow.nextStarted().getComponent().getClassName());
        WebView view = (WebView) ((ViewGroup) host.findViewById(R.id.main_layout)).getChildAt(0);
        // The sub-path the page passed is appended to the owner pages' base path at the inverter's
        // address.
        assertEquals("http://" + StandInDevice.address() + "/web/v1/myse/hg/connect", shadowOf(view).getLastLoadedUrl());
        page.gatewayPageReady();
        // The gateway data is posted to the page from a main-looper callback, so the looper runs
        // before the JavaScript is read.
        AppFlow.runLooperFor(100);
        String posted = shadowOf(view).getLastEvaluatedJavascript();
        // The post must call WEB_PostHg and carry the SSID typed in, check value included.
        assertTrue(posted, posted.startsWith("javascript: WEB_PostHg(") && posted.contains("SEDG-" + GATEWAY_ID + "-" + GATEWAY_SUM));
    }

    @Test
    public void offTheInverterWifiTheGeneralErrorOffersOnlyTheMenu() throws Exception {
        AppFlow.signIn("nosite@example.com", "NoSite#2024");
        // Drops the activities that signing in started, so the next intent read is the one
        // ProcessingActivity starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Started directly, without the scan and Wi-Fi steps, so the phone is not on the
        // inverter's network and processing can only fail.
        ProcessingActivity processing = AppFlow.start(ProcessingActivity.class,
                new Intent().putExtra("is_get_status", false));
        Intent errorIntent = AppFlow.nextStarted();
        assertEquals("general_error", errorIntent.getStringExtra("inverter_error_type"));
        // ProcessingActivity finishes itself once it hands over to the error screen.
        assertTrue(processing.isFinishing());

        InverterConnectionErrorActivity error = AppFlow.start(InverterConnectionErrorActivity.class, errorIntent);
        List<String> shown = AppFlow.texts(error.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("MyEvneLio_Inverter_General_Error_Screen_Title__MAX_70"));
        assertEquals(View.GONE, error.findViewById(R.id.bottom_action_view).getVisibility());
        // On this general error only the title and the overflow menu remain: the bottom actions
        // and the second body line are gone.
        assertEquals(View.GONE, error.findViewById(R.id.tv_body_2).getVisibility());

        // the overflow menu (the phone has a browser): support opens the support page, back leads
        // home, log out signs out
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
        // Without an activity matching ACTION_VIEW on https, the support item would have nothing
        // to start. The filter and activity make the intent resolve.
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(error.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(error.getPackageManager()).addIntentFilterForActivity(browser, web);
        shadowOf(error).clickMenuItem(R.id.menu_support);
        assertEquals("https://support.example/", AppFlow.nextStarted().getDataString());
        shadowOf(error).clickMenuItem(R.id.menu_back);
        assertEquals(WelcomeActionActivity.class.getName(), AppFlow.nextStarted().getComponent().getClassName());
        shadowOf(error).clickMenuItem(R.id.menu_logout);
        assertEquals(SplashScreenActivity.class.getName(), AppFlow.nextStarted().getComponent().getClassName());
        // Logging out goes back to the splash screen and must also drop the session cookie, not
        // just change screens.
        assertFalse(CookieStore.getInstance().hasSessionCookie());
    }

    private static Intent openTool(int item) throws Exception {
        // The default State: an activated inverter that matches the QR's id and part number.
        return openTool(item, StandInDevice.inverter(INVERTER_ID, PART_NUMBER));
    }

    /**
     * Signs in (no site), opens the welcome screen's inverter item, scans the inverter's QR code,
     * joins its Wi-Fi and returns what ProcessingActivity opens.
     */
    static Intent openTool(int item, StandInDevice.State inverter) throws Exception {
        Intent welcome = AppFlow.signIn("nosite@example.com", "NoSite#2024");
        // Set after signing in, so only the inverter calls go to this State while the backend
        // stays the same.
        AppFlow.pointAtDevice(inverter);
        WelcomeActionActivity home = AppFlow.start(WelcomeActionActivity.class, welcome);
        home.findViewById(item).performClick();
        Intent searchIntent = AppFlow.nextStarted();
        SearchingInverterWifiActivity search = AppFlow.start(SearchingInverterWifiActivity.class, searchIntent);
        // Lets the search screen's pending main-thread work run before the code is fed in.
        AppFlow.runLooperFor(300);
        search.onBarcodeDecoded(QR, BarcodeFormat.QR_CODE);
        // The scan area hides once a code is accepted, which makes the continue button usable.
        assertEquals(View.GONE, search.findViewById(R.id.scan_wrapper).getVisibility());
        search.findViewById(R.id.continue_button).performClick();
        Intent processing = AppFlow.nextStarted();
        assertEquals(ProcessingActivity.class.getName(), processing.getComponent().getClassName());
        AppFlow.start(ProcessingActivity.class, processing);
        // Returns ProcessingActivity's choice, which depends on the State given.
        return AppFlow.nextStarted();
    }

    private static InverterConnectionTypeActivity openCommunication(StandInDevice.State inverter) throws Exception {
        return AppFlow.start(InverterConnectionTypeActivity.class, openTool(R.id.waiv_inverter_communication, inverter));
    }

    /** The drawable the communication screen shows for the signal level. */
    private static int signalIcon(Activity screen) {
        // Reads the resource id the ImageView's drawable was created from, so tests compare ids
        // instead of pixels.
        return shadowOf(((ImageView) screen.findViewById(R.id.im_connection_power)).getDrawable()).getCreatedFromResId();
    }

    /** The inverter's page as loaded in the web view starts and calls the app's bridge. */
    static StandInDevice.Page showPage(Activity host) throws InterruptedException {
        // The app adds its WebView as the first child of main_layout.
        WebView view = (WebView) ((ViewGroup) host.findViewById(R.id.main_layout)).getChildAt(0);
        // Page.load receives the URL, the extra headers and the object registered as "Android", so
        // the page can call the app's bridge the way it would in a browser.
        StandInDevice.Page page = StandInDevice.Page.load(shadowOf(view).getLastLoadedUrl(),
                shadowOf(view).getLastAdditionalHttpHeaders(), shadowOf(view).getJavascriptInterface("Android"));
        // The bridge calls reply through the main looper, so it runs for a while before the page
        // is returned.
        AppFlow.runLooperFor(200);
        return page;
    }
}
