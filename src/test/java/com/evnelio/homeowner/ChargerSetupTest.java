package com.evnelio.homeowner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.device.Controller;
import backend.ChargerSetupRoutes;
import com.evnelio.common.utils.AndroidUiUtils;
import com.evnelio.setapp_lib.FetchUrlManager;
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

@RunWith(RobolectricTestRunner.class)
public class ChargerSetupTest {

    /** The charger's id (as the device reports it) and its serial, part number, Wi-Fi on the sticker. */
    static final String CHARGER_ID = "A63B1C2D4";
    static final String SERIAL = "EV1224-" + CHARGER_ID + "-"
            + Integer.toHexString(AndroidUiUtils.calculateChecksum(CHARGER_ID.substring(1))).toUpperCase();
    static final String PART_NUMBER = "SE-EV-SA-EU-000NNU4";
    static final String SSID = "SEDG-" + CHARGER_ID;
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
        AppFlow.runLooperFor(500);
        assertEquals("[ok]", token.toString());

        assertEquals("success /web/v1/myse/evsa-setup PORTIA:" + CHARGER_ID + " EVSE:EV" + CHARGER_ID + " online=false",
                fetchSetupUrl(0));

        // A device that does not trust the key yet answers 400: the app uploads its key, and the retry works.
        StandInDevice.state().trustedKey = null;
        assertEquals("success /web/v1/myse/evsa-setup PORTIA:" + CHARGER_ID + " EVSE:EV" + CHARGER_ID + " online=false",
                fetchSetupUrl(7000));
        assertEquals(ChargerSetupRoutes.publicKey(), StandInDevice.state().trustedKey);

        // Older firmware without device_identity_status: status, then identity.
        StandInDevice.state().identityStatusSupported = false;
        assertTrue(fetchSetupUrl(0).startsWith("success /web/v1/myse/evsa-setup"));

        // Another charger than the one scanned.
        credentials(SERIAL.replace("A63", "B63"));
        assertEquals("general error", fetchSetupUrl(0));
    }

    /** The Wi-Fi QR code on the charger's sticker. */
    static String qr(String serial) {
        return "WIFI:S:" + SSID + ";P:" + PASSWORD + ";T:WPA;SN:" + serial + ";PN:" + PART_NUMBER + ";PT:4;";
    }

    private static void credentials(String serial) {
        SetappCredentials.getInstance().loadQrData(qr(serial));
    }

    /** Asks the device for the EV setup URL as SelreRoConnectingToNetworkActivity does; what came back. */
    private static String fetchSetupUrl(long wait) throws Exception {
        com.evnelio.setapp_lib.PortiaManager.getInstance().reset();
        List<String> result = new ArrayList<>();
        FetchUrlManager manager = new FetchUrlManager();
        manager.start();
        manager.requestUrl("HOME_OWNER_EV", new FetchUrlManager.FetchCallback() {
            @Override
            public void onSuccess(String url, Communication communication, List<Controller> controllers) {
                StringBuilder s = new StringBuilder("success " + url);
                for (Controller c : controllers) {
                    s.append(' ').append(c.deviceType).append(':').append(c.url);
                }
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
        AppFlow.runLooperFor(500);
        for (long t = 0; t < wait && result.isEmpty(); t += 500) {
            AppFlow.advanceClock(500);
        }
        manager.stop();
        assertEquals(1, result.size());
        return result.get(0);
    }
}
