/*
 * Shows a "connecting to network" screen while the app queries the charger over its Wi-Fi, then
 * picks the next setup screen. onCreate reads the site id, site name and edit flag, fills the
 * toolbar and texts, and calls connectToCharger. connectToCharger asks FetchUrlManager for a
 * server URL, the communication state and a controller list. On success it either opens the web
 * view screen at once, or turns Wi-Fi off and waits through a connectivity receiver for a
 * connected network with internet before opening the connected screen. Every other callback, and
 * not being on the target Wi-Fi, opens the general error screen.
 */
package com.evnelio.homeowner.ui.charger_setup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.evnelio.common.utils.AndroidUiUtils;
import com.evnelio.homeowner.R;
import com.evnelio.homeowner.ui.InverterConnectionErrorActivity;
import com.evnelio.setapp_lib.Activity.BaseActivity;
import com.evnelio.setapp_lib.ConnectionLookup;
import com.evnelio.setapp_lib.FetchUrlManager;
import com.evnelio.setapp_lib.wifi.NetworkBinder;
import com.evnelio.setapp_lib.wifi.WifiTurnOffController;
import com.evnelio.setapp_lib.wifi.WifiUtils;

import app.chart.TranslationManager;

import androidx.core.net.ConnectivityManagerCompat;

import app.device.Controller;
import app.device.DeviceType;
import app.device.Version;

import device.connection.Communication;

import java.util.List;

public class SelreRoConnectingToNetworkActivity extends BaseActivity
{
    /**
     * Started in onStart, stopped in onStop and paused in onDestroy; the requestUrl call in
     * connectToCharger reports back through the FetchCallback.
     */
    private FetchUrlManager connector = new FetchUrlManager();

    /**
     * Falls back to -999 when the launching intent has no site_id extra; it is passed unchanged to
     * whichever screen comes next.
     */
    private long siteId;
    private String siteName;
    /**
     * When true, the web view screen is always chosen, whatever the charger reports about
     * internet.
     */
    private boolean isEditMode = false;
    /**
     * Non-null only while waiting for the network. It is nulled when it unregisters itself, so
     * onDestroy does not unregister it a second time, which would throw IllegalArgumentException.
     */
    private BroadcastReceiver broadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ev_charger_connecting_to_network);

        // The extras are read before setupToolbar runs because the toolbar title depends on
        // siteName.
        siteId = getIntent().getLongExtra("site_id", -999L);
        siteName = getIntent().getStringExtra("site_name");
        isEditMode = getIntent().getBooleanExtra("evsa_is_edit_mode", false);

        setupToolbar();
        setupTexts();

        connectToCharger();
    }

    private void connectToCharger()
    {
        // The charger is only queried when the phone is already on the target Wi-Fi; otherwise the
        // else branch goes straight to the error screen.
        if (WifiUtils.isConnectedToTargetWifi())
        {
            connector.requestUrl("HOME_OWNER_EV", new FetchUrlManager.FetchCallback()
            {
                @Override
                public void onSuccess(String serverUrl, Communication communication, List<Controller> controllers)
                {
                    // Both lookups must find a match in the controller list. If either one is
                    // null, the flow cannot build the next screen's extras and ends on the error
                    // screen.
                    String evsaSerial = ConnectionLookup.findUrl(DeviceType.EVSE, controllers);
                    String portiaSerial = ConnectionLookup.findUrl(DeviceType.PORTIA, controllers);
                    Version portiaVersion = ConnectionLookup.findItem(DeviceType.PORTIA, controllers);
                    // Builds major.minor.build, so major 1, minor 4 and build 12 give 1.4.12; when
                    // there is no PORTIA version, the extra is an empty string.
                    String portiaVersionString = portiaVersion != null ? portiaVersion.major + "." + portiaVersion.minor + "." + portiaVersion.build : "";

                    if (evsaSerial == null || portiaSerial == null)
                    {
                        onGeneralError();
                        return;
                    }

                    // sOk is only the fallback: a non-null internetConnection overrides it. For
                    // example, sOk true with internetConnection false gives false, which leads to
                    // the web view path.
                    Boolean isInternetConnection = communication.sOk;
                    if (communication.internetConnection != null)
                    {
                        isInternetConnection = communication.internetConnection;
                    }

                    // The web view path is taken in edit mode, or when internet is unknown (null)
                    // or absent. The waiting path below runs only for a new setup whose charger
                    // reports internet.
                    if (isEditMode || isInternetConnection == null || !isInternetConnection)
                    {
                        Intent intent = new Intent(SelreRoConnectingToNetworkActivity.this, SelreRoWebViewActivity.class);
                        intent.putExtra("site_id", siteId);
                        intent.putExtra("site_name", siteName);
                        intent.putExtra("evsa_is_edit_mode", isEditMode);
                        intent.putExtra("evsa_serial", evsaSerial);
                        intent.putExtra("portia_serial", portiaSerial);
                        intent.putExtra("portia_version", portiaVersionString);
                        intent.putExtra("WEB_VIEW_URL", serverUrl);
                        startScreenAndFinish(intent);
                    }
                    else
                    {
                        IntentFilter intentFilter = new IntentFilter();
                        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                        // Runs on every connectivity broadcast but acts only once the broadcast's
                        // network is connected and internet is reachable; broadcasts for
                        // disconnected or offline states are ignored, and the receiver keeps
                        // waiting.
                        broadcastReceiver = new BroadcastReceiver()
                        {
                            @Override
                            public void onReceive(Context context, Intent intent)
                            {
                                if (intent != null)
                                {
                                    final String action = intent.getAction();
                                    if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION))
                                    {
                                        NetworkInfo wifiNetworkInfo = ConnectivityManagerCompat.getNetworkInfoFromBroadcast(
                                                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE), intent);
                                        if (wifiNetworkInfo != null && wifiNetworkInfo.isConnected())
                                        {
                                            if (AndroidUiUtils.isInternetReachable())
                                            {
                                                // Unregistering first stops a later broadcast from
                                                // opening the connected screen twice. Clearing the
                                                // field makes onDestroy skip it.
                                                unregisterReceiver(this);
                                                broadcastReceiver = null;

                                                // This label goes to the next screen: the charger's
                                                // Wi-Fi SSID, else a translated Ethernet label when
                                                // it reports a LAN connection, else empty.
                                                String connectionName = "";
                                                if (communication.wifi != null)
                                                {
                                                    connectionName = communication.wifi.ssid;
                                                }
                                                else if (communication.lan != null)
                                                {
                                                    connectionName = TranslationManager.getInstance().translate("API_MyEvneLio_EVSA_Connected_Via_Ethernet__MAX_30");
                                                }

                                                Intent connectedIntent = new Intent(SelreRoConnectingToNetworkActivity.this, SelreRoConnectedToNetworkActivity.class);
                                                connectedIntent.putExtra("site_id", siteId);
                                                connectedIntent.putExtra("site_name", siteName);
                                                connectedIntent.putExtra("evsa_is_edit_mode", isEditMode);
                                                connectedIntent.putExtra("connection_name", connectionName);
                                                connectedIntent.putExtra("evsa_serial", evsaSerial);
                                                connectedIntent.putExtra("portia_serial", portiaSerial);
                                                connectedIntent.putExtra("portia_version", portiaVersionString);
                                                startActivity(connectedIntent);
                                                finish();
                                            }
                                        }
                                    }
                                }
                            }
                        };

                        // The receiver is registered before Wi-Fi is turned off and the binding is
                        // released, so the connectivity changes those calls cause reach it.
                        registerReceiver(broadcastReceiver, intentFilter);

                        WifiTurnOffController.getInstance().turnOff(true);
                        NetworkBinder.getInstance().releaseBinding();
                    }
                }

                // Every outcome other than onSuccess, including onRetry and onReady, ends on the
                // same general error screen.
                @Override
                public void onNotSupported(String serverUrl)
                {
                    onGeneralError();
                }

                @Override
                public void onNotActivated()
                {
                    onGeneralError();
                }

                @Override
                public void onInvalidState()
                {
                    onGeneralError();
                }

                @Override
                public void onGiveUp()
                {
                    onGeneralError();
                }

                @Override
                public void onRetry()
                {
                    onGeneralError();
                }

                @Override
                public void onGeneralError()
                {
                    // Only launches the error screen; this activity is not finished here.
                    InverterConnectionErrorActivity.launchDetailed(SelreRoConnectingToNetworkActivity.this,
                            "general_error", "", false, true, false);
                }

                @Override
                public void onReady()
                {
                    onGeneralError();
                }
            });
        }
        else
        {
            // Uses the same error screen and arguments as the fetch callbacks.
            InverterConnectionErrorActivity.launchDetailed(this,
                    "general_error", "", false, true, false);
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back always returns to the barcode instructions screen. CLEAR_TOP with SINGLE_TOP reuses
        // an instance already in the back stack and removes the screens above it, instead of
        // stacking a new copy.
        Intent intent = new Intent(this, SelreRoScanBarcodeInstructionsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        if (connector != null)
        {
            connector.start();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        if (connector != null)
        {
            connector.stop();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Covers leaving the screen while the receiver is still waiting for the network.
        if (broadcastReceiver != null)
        {
            unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
        if (connector != null)
        {
            connector.pause();
        }
    }

    // region Init & Setup
    private void setupToolbar()
    {
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        // The site name replaces the logo only when it is non-empty; otherwise the layout's
        // default logo and title visibility stay.
        if (!TextUtils.isEmpty(siteName))
        {
            findViewById(R.id.toolbar_logo).setVisibility(View.GONE);
            toolbarTitle.setVisibility(View.VISIBLE);
            toolbarTitle.setText(siteName);
        }
    }

    private void setupTexts()
    {
        TextView titleTextView = findViewById(R.id.title_text_view);
        TextView bodyTextView = findViewById(R.id.body_text_view);
        TextView progressTextView = findViewById(R.id.progress_text_view);

        titleTextView.setText(TranslationManager.getInstance().translate("API_MyEvneLio_EVSA_Connecting_To_Network_Title__MAX_40"));
        bodyTextView.setText(TranslationManager.getInstance().translate("API_MyEvneLio_EVSA_Connecting_To_Network_Body__MAX_100"));
        progressTextView.setText(TranslationManager.getInstance().translate("API_MyEvneLio_EVSA_Connecting_To_Network_Sub_Body__MAX_100"));
    }
    // endregion

    // region Options Menu
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The toolbar Up arrow behaves like Back, so it also leads to the barcode instructions
            // screen.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    // endregion
}
