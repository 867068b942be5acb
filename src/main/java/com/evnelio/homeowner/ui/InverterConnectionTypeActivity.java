/*
 * Shows the result of an inverter's communication check: the connection type, whether it is
 * connected, and for some types the signal level and the network used. The static start methods
 * pack these values into Intent extras, and onCreate reads them back, picks the layout content
 * through showConnection and updateSignalIcon, and logs one analytics event. The bottom action
 * view and the static connectionListener report the user's choice back to the screen that opened
 * this one. Back and Up both turn off the Wi-Fi controller and release the network binding before
 * leaving.
 */
package com.evnelio.homeowner.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.evnelio.common.utils.AndroidUiUtils;
import com.evnelio.common.views.BaseViewHolder;
import com.evnelio.common.views.BottomActionView;
import com.evnelio.homeowner.R;
import com.evnelio.homeowner.menu.MenuDialogUtils;
import com.evnelio.setapp_lib.wifi.NetworkBinder;
import com.evnelio.setapp_lib.wifi.WifiTurnOffController;
import app.chart.TranslationManager;
import app.core.AppSession;
import device.connection.Communication;

import pl.droidsonroids.gif.GifImageView;

public class InverterConnectionTypeActivity extends AppCompatActivity {

    private GifImageView connectionImage;
    private ImageView powerImage;
    private BottomActionView actionView;
    private TextView titleView, networkNameView, networkLabel, rs485DescriptionView;
    private String siteName;
    private String wifiName;
    private TextView statusView;
    private Communication.ConnectionType connectionType;
    private Boolean dhcpEnabled;
    private boolean connected;
    /**
     * Static, so it is shared by every instance and must be set through setConnectionListener
     * before the user acts here; when it is null, the action callbacks only finish the activity.
     */
    private static DashboardListener connectionListener;
    private FirebaseAnalytics analytics;
    /**
     * Set to true only by showConnection for a Wi-Fi connection shown with actions, and passed to
     * the listener when the primary callback runs.
     */
    private boolean showBackButton = false;
    /**
     * -1 means no signal value came in the Intent; it stays -1 unless an extra is present.
     */
    private int signalStrength = -1;
    private LinearLayout networkInfoWrapper, rs485Wrapper;

    /**
     * Picks the signal icon for the current type: Wi-Fi and Wi-Fi gateway are compared with the
     * Wi-Fi levels and cellular with the cellular levels. If the stored value matches no level, no
     * image is set and the layout's own image stays. LAN, ZigBee and RS485 have no branch here.
     */
    private void updateSignalIcon() {
        if (connectionType.getValue() == Communication.ConnectionType.WIFI.getValue() ||
                connectionType.getValue() == Communication.ConnectionType.WIFI_GATEWAY.getValue()) {
            if (signalStrength == Communication.Wifi.WifiSignalLevel.NONE.getValue()) {
                powerImage.setImageResource(R.drawable.svg_wifi_empty);
            }
            if (signalStrength == Communication.Wifi.WifiSignalLevel.LOW.getValue()) {
                powerImage.setImageResource(R.drawable.svg_wifi_low);
            }
            if (signalStrength == Communication.Wifi.WifiSignalLevel.MID.getValue()) {
                powerImage.setImageResource(R.drawable.svg_wifi_mid);
            }
            if (signalStrength == Communication.Wifi.WifiSignalLevel.HIGH.getValue()) {
                powerImage.setImageResource(R.drawable.svg_wifi_high);
            }
            if (signalStrength == Communication.Wifi.WifiSignalLevel.EXCELLENT.getValue()) {
                powerImage.setImageResource(R.drawable.svg_wifi_full);
            }
        }
        if (connectionType.getValue() == Communication.ConnectionType.CELLULAR.getValue()) {
            // The cellular scale has one more step than the Wi-Fi scale, so NONE and LOWEST share
            // the empty icon and the other four map one-to-one onto the Wi-Fi drawables.
            if (signalStrength == Communication.Cellular.SignalStrength.NONE.getValue()) {
                powerImage.setImageResource(R.drawable.svg_wifi_empty);
            }
            if (signalStrength == Communication.Cellular.SignalStrength.LOWEST.getValue()) {
                powerImage.setImageResource(R.drawable.svg_wifi_empty);

            }
            if (signalStrength == Communication.Cellular.SignalStrength.LOW.getValue()) {
                powerImage.setImageResource(R.drawable.svg_wifi_low);
            }
            if (signalStrength == Communication.Cellular.SignalStrength.MEDIUM.getValue()) {
                powerImage.setImageResource(R.drawable.svg_wifi_mid);
            }
            if (signalStrength == Communication.Cellular.SignalStrength.HIGH.getValue()) {
                powerImage.setImageResource(R.drawable.svg_wifi_high);
            }
            if (signalStrength == Communication.Cellular.SignalStrength.HIGHEST.getValue()) {
                powerImage.setImageResource(R.drawable.svg_wifi_full);
            }
        }

    }

    /**
     * Cleans up the Wi-Fi state before leaving, then goes to the site screen when a site name was
     * passed, or to the welcome screen when it was empty or missing.
     */
    @Override
    public void onBackPressed() {
        WifiTurnOffController.getInstance().turnOff(false);
        NetworkBinder.getInstance().releaseBinding();
        AndroidUiUtils.navigateToAndFinish(this, TextUtils.isEmpty(siteName) ? WelcomeActionActivity.class : SiteDetailActivity.class);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inverter_connection_type);

        analytics = FirebaseAnalytics.getInstance(AppSession.getInstance().getContext());

        if (getIntent() != null) {
            siteName = getIntent().getStringExtra(SITE_NAME);
            wifiName = getIntent().getStringExtra(WIFI_NAME);
            // A missing extra gives -1, which is passed unchanged to fromValue.
            int connectionTypeIntent = getIntent().getIntExtra(CONNECTION_VALUE, -1);
            signalStrength = getIntent().getIntExtra(SIGNAL_STRENGTH, -1);
            connected = getIntent().getBooleanExtra(IS_SUCCESSFUL, false);
            dhcpEnabled = getIntent().getBooleanExtra(DHCP, false);

            connectionType = Communication.ConnectionType.fromValue(connectionTypeIntent);

            // Round-trips the raw value through the enum for Wi-Fi and cellular, so the stored
            // number is whatever getValue returns for the level fromValue resolves. Wi-Fi gateway
            // values are kept exactly as received.
            if (signalStrength != -1) {
                if (connectionType == Communication.ConnectionType.WIFI) {
                    signalStrength = Communication.Wifi.WifiSignalLevel.fromValue(signalStrength).getValue();
                }
                if (connectionType == Communication.ConnectionType.CELLULAR) {
                    signalStrength = Communication.Cellular.SignalStrength.fromValue(signalStrength).getValue();
                }
            }

        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView title = toolbar.findViewById(R.id.toolbar_title);
        // With a site name, the toolbar shows that name in place of the logo; without one, the
        // layout's default toolbar stays.
        if (title != null && !TextUtils.isEmpty(siteName)) {
            title.setVisibility(View.VISIBLE);
            findViewById(R.id.toolbar_logo).setVisibility(View.GONE);
            title.setText(siteName);
        }

        titleView = findViewById(R.id.tv_title);

        connectionImage = findViewById(R.id.im_connection);
        statusView = findViewById(R.id.tv_connection);

        networkLabel = findViewById(R.id.tv_wif_network_label);
        networkNameView = findViewById(R.id.tv_wif_network_name);
        powerImage = findViewById(R.id.im_connection_power);
        networkInfoWrapper = findViewById(R.id.ll_network_information_wrapper);
        rs485DescriptionView = findViewById(R.id.tv_rs485_description);
        actionView = findViewById(R.id.bottom_action_view);
        rs485Wrapper = findViewById(R.id.ll_rs485_wrapper);
        // Both callbacks tell the listener, if any, and then close this screen. One sends
        // showBackButton through onLoadingChanged and the other calls onUpdate.
        actionView.setViewListener(new BaseViewHolder() {
            @Override
            public void render() {
                if (connectionListener != null) {
                    connectionListener.onLoadingChanged(showBackButton);
                }
                finish();
            }

            @Override
            public void onStop() {
                if (connectionListener != null) {
                    connectionListener.onUpdate();
                }
                finish();
            }
        });

        // This default label is set before showConnection runs; for the Wi-Fi two-button case
        // showConnection moves the same text to the secondary button.
        actionView.setPrimaryButtonText(TranslationManager.getInstance().translate("API_MyEvneLio_Inverter_Connection_Type_Screen_Action__Max_30"));

        // Each type gets its title, a connected or disconnected image and an analytics label. Only
        // the two Wi-Fi types show the action view. For example, WIFI with connected=true shows
        // wi_fi_connected, sets showAction to true and logs "Wifi"/"Connected". A type matching no
        // branch leaves the layout untouched.
        if (connectionType.getValue() == Communication.ConnectionType.LAN.getValue()) {
            showConnection(TranslationManager.getInstance().translate("API_Ethernet_Lan__Max_20"), connected ? R.drawable.lan_connected : R.drawable.lan_disconnected, false);
            logConnectionViewed("LAN", !connected ? "Not connected" : "Connected");
        } else if (connectionType.getValue() == Communication.ConnectionType.CELLULAR.getValue()) {
            showConnection(TranslationManager.getInstance().translate("API_Cellular__Max_20"), connected ? R.drawable.cellular_connected : R.drawable.cellular_disconnected, false);
            logConnectionViewed("Cellular", !connected ? "Not connected" : "Connected");
        } else if (connectionType.getValue() == Communication.ConnectionType.ZIGBEE_SLAVE.getValue()) {
            showConnection(TranslationManager.getInstance().translate("API_Zigbee__Max_20"), connected ? R.drawable.zigbee_connected : R.drawable.zigbee_disconnected, false);
            logConnectionViewed("ZigBee", !connected ? "Not connected" : "Connected");
        } else if (connectionType.getValue() == Communication.ConnectionType.WIFI.getValue()) {
            showConnection(TranslationManager.getInstance().translate("API_Wifi__Max_20"), !connected ? R.drawable.wi_fi_disconnected : R.drawable.wi_fi_connected, true);
            logConnectionViewed("Wifi", !connected ? "Not connected" : "Connected");
        } else if (connectionType.getValue() == Communication.ConnectionType.WIFI_GATEWAY.getValue()) {
            showConnection(TranslationManager.getInstance().translate("API_Wifi__Max_20"), !connected ? R.drawable.wi_fi_disconnected : R.drawable.wi_fi_connected, true);
            logConnectionViewed("Wifi gateway", !connected ? "Not connected" : "Connected");
        } else if (connectionType.getValue() == Communication.ConnectionType.RS485_1_SLAVE.getValue()) {
            showConnection(TranslationManager.getInstance().translate("API_Rs485__Max_20"), !connected ? R.drawable.rs_485_disconnected : R.drawable.rs_485_connected, false);
            logConnectionViewed("RS485 1", !connected ? "Not connected" : "Connected");
        } else if (connectionType.getValue() == Communication.ConnectionType.RS485_2_SLAVE.getValue()) {
            showConnection(TranslationManager.getInstance().translate("API_Rs485__Max_20"), !connected ? R.drawable.rs_485_disconnected : R.drawable.rs_485_connected, false);
            logConnectionViewed("RS485 2", !connected ? "Not connected" : "Connected");
        }

        // Runs after showConnection, so for Wi-Fi and cellular the signal icon is set on top of
        // what the layout and showConnection left.
        updateSignalIcon();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuDialogUtils.inflateMenu(this, menu, R.menu.menu_mysolaredge_default);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar Up arrow does the same cleanup and navigation as onBackPressed, but does not
        // call super.
        if (item.getItemId() == android.R.id.home) {
            WifiTurnOffController.getInstance().turnOff(false);
            NetworkBinder.getInstance().releaseBinding();
            AndroidUiUtils.navigateToAndFinish(this, TextUtils.isEmpty(siteName) ? WelcomeActionActivity.class : SiteDetailActivity.class);
            return true;
        }

        // Other items go to the shared menu handler, which is told whether a site is known.
        MenuDialogUtils.handleMenuItem(this, item, !TextUtils.isEmpty(siteName), true);
        return super.onOptionsItemSelected(item);
    }

    /**
     * Replaces any listener set earlier; the field is static, so the last caller wins for every
     * instance.
     */
    public static void setConnectionListener(DashboardListener listener) {
        connectionListener = listener;
    }

    /**
     * @param label used for log the label of the communication
     * @param info  used for log if the connection status
     */
    private void logConnectionViewed(String label, String info) {
        // Sends one event per screen build, with the connection label and its status as
        // parameters.
        final Bundle params = new Bundle();
        params.putString("label", label);
        params.putString("info", info);
        analytics.logEvent("User_Viewed_Native_Communication_Screen", params);
    }

    /**
     * Fills the screen for one connection: the title, the image, the status text, and whether the
     * action view is shown. It reads the fields connected, connectionType, wifiName and
     * dhcpEnabled, so onCreate must set them first.
     */
    private void showConnection(String connection, int imageConnection, boolean showAction) {
        titleView.setText(connection);

        connectionImage.setImageResource(imageConnection);
        statusView.setText(connected ? TranslationManager.getInstance().translate("API_MyEvneLio_Inverter_Connection_Type_Screen_Connected__Max_80") :
                TranslationManager.getInstance().translate("API_MyEvneLio_Inverter_Connection_Type_Screen_Not_Connected__Max_80"));
        // Only the disconnected state restyles the status text (20dip, dark colour); the connected
        // state keeps the layout's style.
        if (!connected) {
            statusView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            statusView.setTextColor(getResources().getColor(R.color.dark_text));
        }
        actionView.setIsVisible(showAction);

        // Network details appear only for connected Wi-Fi, Wi-Fi gateway, LAN or cellular. Every
        // other case, including any disconnected one, hides the wrapper.
        if ((connectionType == Communication.ConnectionType.WIFI ||
                connectionType == Communication.ConnectionType.WIFI_GATEWAY ||
                connectionType == Communication.ConnectionType.LAN ||
                connectionType == Communication.ConnectionType.CELLULAR) && connected) {


            // Starts with the Wi-Fi label and SSID, then overrides the text below for gateway, LAN
            // and cellular.
            networkInfoWrapper.setVisibility(View.VISIBLE);
            networkNameView.setText(wifiName);
            networkLabel.setText(TranslationManager.getInstance().translate("API_MyEvneLio_Inverter_Connection_Type_Screen_Wifi_Network__Max_60"));

            if (connectionType == Communication.ConnectionType.WIFI_GATEWAY) {
                networkNameView.setText(TranslationManager.getInstance().translate("API_MyEvneLio_Inverter_Connection_Type_Screen_Gateway__Max_30"));
            }
            if (connectionType == Communication.ConnectionType.LAN) {
                networkLabel.setText(TranslationManager.getInstance().translate("API_MyEvneLio_Inverter_Connection_Type_Screen_Connected_Via__Max_60"));
                // Shows dynamic or static IP based on the DHCP extra, which defaults to false, so
                // a missing extra reads as static.
                networkNameView.setText(dhcpEnabled ? TranslationManager.getInstance().translate("API_MyEvneLio_Inverter_Connection_Type_Screen_Dynamic_Ip__Max_30") :
                        TranslationManager.getInstance().translate("API_MyEvneLio_Inverter_Connection_Type_Screen_Static_Ip__Max_30"));
                // LAN hides the signal icon, which is why updateSignalIcon has no LAN branch.
                powerImage.setVisibility(View.GONE);
            }
            if (connectionType == Communication.ConnectionType.CELLULAR) {
                TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                networkLabel.setText(TranslationManager.getInstance().translate("API_MyEvneLio_Inverter_Connection_Type_Screen_Cellular_Network__Max_60"));
                // Shows the phone's current operator name as given by TelephonyManager.
                networkNameView.setText(manager.getNetworkOperatorName());
            }
            // A connected plain Wi-Fi screen gets two buttons: the primary goes back to the
            // dashboard and the secondary keeps the action text set in onCreate. The secondary
            // button is restyled as a flat accent-coloured text button.
            if (connectionType == Communication.ConnectionType.WIFI && showAction) {
                showBackButton = true;
                actionView.setMode(BottomActionView.Mode.PRIMARY_BUTTON_SECONDARY_BUTTON);
                actionView.getSecondaryButton().setBackground(null);
                actionView.getSecondaryButton().setTextColor(getResources().getColor(R.color.accent));
                actionView.setPrimaryButtonText(TranslationManager.getInstance().translate("API_Back_To_Dashboard__Max_60"));
                actionView.setSecondaryButtonText(TranslationManager.getInstance().translate("API_MyEvneLio_Inverter_Connection_Type_Screen_Action__Max_30"));
            }
        } else {
            networkInfoWrapper.setVisibility(View.GONE);
        }

        // Both RS485 ports share the same description. The wrapper is only ever shown here, never
        // hidden, so its hidden state comes from the layout.
        if (connectionType == Communication.ConnectionType.RS485_1_SLAVE || connectionType == Communication.ConnectionType.RS485_2_SLAVE) {
            rs485DescriptionView.setText(TranslationManager.getInstance().translate("API_MyEvneLio_Inverter_Connection_Type_Screen_RS485_Description__Max_300"));
            rs485Wrapper.setVisibility(View.VISIBLE);
        }

    }

    private static final String SIGNAL_STRENGTH = "signal_strength";
    private static final String CONNECTION_VALUE = "connection_value";
    private static final String SITE_NAME = "site_name";
    private static final String WIFI_NAME = "wifi_name";
    private static final String IS_SUCCESSFUL = "is_successful";
    private static final String DHCP = "DHCP";
    private static final String INVERTER_URL = "inverter_url";

    /**
     * Builds the Intent from a Communication result. DHCP and signal extras are added only when
     * the matching sub-object exists. If both Wi-Fi and cellular exist, the cellular signal is
     * written last and wins.
     */
    public static void startFromConnection(Activity startFrom, String siteName, Communication communication, boolean isGetStatus, String inverterUrl) {
        Intent mainIntent = new Intent(startFrom, InverterConnectionTypeActivity.class);
        mainIntent.putExtra(SITE_NAME, siteName);
        mainIntent.putExtra(CONNECTION_VALUE, communication.connectionType.getValue());
        mainIntent.putExtra(IS_SUCCESSFUL, communication.sOk.booleanValue());
        mainIntent.putExtra("is_get_status", isGetStatus);
        mainIntent.putExtra(INVERTER_URL, inverterUrl);
        if (communication.lan != null) {
            mainIntent.putExtra(DHCP, communication.lan.dhcp);
        }
        if (communication.wifi != null) {
            mainIntent.putExtra(SIGNAL_STRENGTH, communication.wifi.signalStrength.getValue());
            // A literal backslash-escaped sequence in the SSID text is replaced with a plain
            // apostrophe before display.
            mainIntent.putExtra(WIFI_NAME, communication.wifi.ssid.replace("\\xe2\\x80\\x99", "'"));
        }
        if (communication.cellular != null) {
            mainIntent.putExtra(SIGNAL_STRENGTH, communication.cellular.signalStrength.getValue());
        }

        startFrom.startActivity(mainIntent);
    }

    /**
     * Builds the Intent from plain values, where -1 means absent. When both are given,
     * signalStrength is written after componentACommunicationType under the same key, so
     * signalStrength wins. For example, (5, 3) stores 3.
     */
    public static void startFromValues(Activity startFrom, int connectionValue, int componentACommunicationType,
                                       int signalStrength, boolean SUCCESSFUL, boolean DHCPValue) {
        Intent mainIntent = new Intent(startFrom, InverterConnectionTypeActivity.class);
        mainIntent.putExtra(CONNECTION_VALUE, connectionValue);
        mainIntent.putExtra(IS_SUCCESSFUL, SUCCESSFUL);
        mainIntent.putExtra(DHCP, DHCPValue);

        if (componentACommunicationType != -1) {
            mainIntent.putExtra(SIGNAL_STRENGTH, componentACommunicationType);
        }

        if (signalStrength != -1) {
            mainIntent.putExtra(SIGNAL_STRENGTH, signalStrength);
        }

        startFrom.startActivity(mainIntent);
    }
}
