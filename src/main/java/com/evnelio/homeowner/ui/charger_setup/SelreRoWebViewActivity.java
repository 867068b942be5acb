/*
 * Hosts the charger setup web page inside a view supplied by WebViewManager and moves the setup
 * flow on in response to the page's callbacks. onCreate reads site and device details from the
 * intent and builds the toolbar, adding a help button unless in edit mode. It then creates the
 * manager with a listener, puts the manager's view into main_layout and loads the URL; the
 * progress layout stays up until onPageLoaded swaps the two. When the page reports a configured
 * network, or the user picks skip in the help dialogs, the activity calls turnOff(true) and
 * releases the network binding. It then waits for a connectivity broadcast that shows reachable
 * internet before starting the next screen with the same extras. The field
 * networkConfiguredReceiver holds at most one such waiting receiver.
 */
package com.evnelio.homeowner.ui.charger_setup;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.net.ConnectivityManagerCompat;

import com.evnelio.common.utils.AndroidUiUtils;
import com.evnelio.common.utils.AppLogger;
import com.evnelio.homeowner.R;
import com.evnelio.homeowner.ui.DashboardListener;
import com.evnelio.homeowner.ui.InverterConnectionErrorActivity;
import com.evnelio.setapp_lib.Activity.BaseActivity;
import com.evnelio.setapp_lib.WebViewManager;
import com.evnelio.setapp_lib.wifi.NetworkBinder;
import com.evnelio.setapp_lib.wifi.WifiTurnOffController;
import com.evnelio.setapp_lib.UploadLogsToFtpWorker;

import app.chart.TranslationManager;
import app.chart.ToastHelper;

import com.evnelio.setapp_lib.SetappProtocol.CentralCommissioningConfig;
import device.connection.Communication;

import java.util.List;

public class SelreRoWebViewActivity extends BaseActivity {
    /**
     * Intent extra that carries the page address. If the intent lacks it, getStringExtra yields
     * null, and that null is what reaches the WebViewManager constructor and loadUrl.
     */
    private static final String URL_KEY = "WEB_VIEW_URL";
    private ViewGroup webView;
    private LinearLayout progressLayout;
    /**
     * Set by onPageLoaded. Until then, back and the toolbar up arrow leave the activity directly
     * instead of being handed to the page.
     */
    private boolean webViewReady = false;
    /**
     * Lets only the first give-up or invalid-URL message of each start be logged and toasted. Both
     * paths test and set it while holding the activity's monitor, and onStart clears it.
     */
    private boolean urlFailureReported;
    /**
     * Holds -999L when the intent has no site_id. The skip-online path compares against that value
     * to choose the next screen.
     */
    private long siteId;
    private String siteName;
    private boolean editMode = false;
    private String evsaSerial;
    private String portiaSerial;
    private String portiaVersion;
    /**
     * The connectivity receiver that is currently registered, or null. Registering a new one first
     * unregisters the old one. A receiver clears this field when it unregisters itself, and
     * onDestroy unregisters whatever is left, so at most one stays registered.
     */
    private BroadcastReceiver networkConfiguredReceiver;

    /**
     * Used by the page's back-to-dashboard callback. turnOff(true) runs before finish, so the
     * controller is called while the activity is still alive.
     */
    private void finishSetup() {
        WifiTurnOffController.getInstance().turnOff(true);
        finish();
    }

    @Override
    protected String getScreenName() {
        return "WebView";
    }


    /**
     * The no-argument constructor binds to the looper of the thread that builds the activity,
     * which is the main thread. Listener callbacks post their view and toast work through it.
     */
    private Handler handler = new Handler();

    /**
     * Before the page has loaded, back calls turnOff(true) and closes the activity the normal way.
     * After that, back goes only to the manager, so the activity stays open unless the page itself
     * acts on it.
     */
    @Override
    public void onBackPressed() {
        if (!webViewReady) {
            WifiTurnOffController.getInstance().turnOff(true);
            super.onBackPressed();
            return;
        }

        if (webViewHelper != null) {
            webViewHelper.onBackPressed();
        }
    }

    private WebViewManager webViewHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_view);


        // Any extra that is missing keeps its default: -999L for the site id, false for edit mode
        // and null for the strings, and those values are forwarded unchanged to later screens.
        if (getIntent() != null) {
            getIntent().getBooleanExtra("is_get_status", true);
            siteId = getIntent().getLongExtra("site_id", -999L);
            siteName = getIntent().getStringExtra("site_name");
            editMode = getIntent().getBooleanExtra("evsa_is_edit_mode", false);

            evsaSerial = getIntent().getStringExtra("evsa_serial");
            portiaSerial = getIntent().getStringExtra("portia_serial");
            portiaVersion = getIntent().getStringExtra("portia_version");

        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView titleText = toolbar.findViewById(R.id.toolbar_title);
        // With a non-empty site name, the logo is hidden and the name is shown as the title. With
        // a null or empty name, the toolbar keeps its logo.
        if (!TextUtils.isEmpty(siteName)) {
            findViewById(R.id.toolbar_logo).setVisibility(View.GONE);
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(siteName);
        }
        if (!editMode) {
            addHelpButton(toolbar);
        }

        WebViewManager.reset();
        String url = "";
        Intent i = getIntent();
        if (i != null) {
            url = i.getStringExtra(URL_KEY);
            AppLogger.debug("WebViewActivity: URL Received: " + url);
        }

        TextView titleTextView = findViewById(R.id.tv_title);
        titleTextView.setText(TranslationManager.getInstance().translate("API_Processing__MAX_30"));

        TextView progressLayoutText = findViewById(R.id.progress_layout_text);
        progressLayoutText.setText(TranslationManager.getInstance().translate("API_Activator_WebView_Loading_Text"));


        // The anonymous listener carries every page event back to this activity. Callbacks with
        // empty bodies ignore those events.
        webViewHelper = new WebViewManager(this, url, "mysolaredge", new WebViewManager.WebViewListener() {
            // The keep-alive gave up: the charger is out of reach.
            @Override
            public void onFinish() {

                // The callback is registered on the error screen before that screen is launched.
                // When onLoadingChanged is called, it opens SelreRoConnectingActivity with
                // CLEAR_TOP and SINGLE_TOP, which brings back an instance already in the task
                // instead of stacking a new one, and passes the site and edit-mode extras.
                InverterConnectionErrorActivity.setCallback(new DashboardListener() {
                    @Override
                    public void onLoadingChanged(boolean inProgress) {
                        Intent i = new Intent(SelreRoWebViewActivity.this, SelreRoConnectingActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        i.putExtra("site_id", siteId);
                        i.putExtra("site_name", siteName);
                        i.putExtra("evsa_is_edit_mode", editMode);
                        startActivity(i);
                    }

                    @Override
                    public void onUpdate() {

                    }

                });

                InverterConnectionErrorActivity.launch(SelreRoWebViewActivity.this, "wifi_signal_lost", siteName, true);

            }

            @Override
            public void onGiveUp(final String message) {
                // Locks the same monitor that the synchronized reportInvalidUrl uses, so a give-up
                // and an invalid-URL report cannot both pass the flag check. Only the toast and
                // the log line are posted to the main thread.
                synchronized (SelreRoWebViewActivity.this) {
                if (!urlFailureReported) {
                    urlFailureReported = true;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            AppLogger.debug("Giving up : " + message);
                            ToastHelper.getInstance().showToastIfActive(message, Toast.LENGTH_LONG, false);
                        }
                    });
                }
                }
            }

            @Override
            public void onGoToOnlineSupport() {

            }

            @Override
            public void onOpenSupport() {
            }

            @Override
            public void onPageLoaded() {
                // The flag is set at once, so back handling switches as soon as this callback
                // runs. The swap from progress layout to web view happens later, when the posted
                // runnable runs on the main thread.
                webViewReady = true;

                handler.post(new Runnable() {
                    public void run() {
                        if (webView != null)
                            webView.setVisibility(View.VISIBLE);

                        if (progressLayout != null)
                            progressLayout.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onScanStarted() {

            }

            @Override
            public void onSendLogs() {
                // Queues a log upload keyed by the charger serial, which is null if the intent had
                // no evsa_serial.
                UploadLogsToFtpWorker.enqueue(SelreRoWebViewActivity.this, evsaSerial);
            }

            @Override
            public String getScreenName() {
                return SelreRoWebViewActivity.this.getScreenName();
            }

            // The page's own way back to the dashboard ends the setup.
            @Override
            public void onBackToDashboard() {
                finishSetup();
            }

            @Override
            public void onNetworkConfigured(Communication conn) {

                // A null Communication only shows an error toast; no receiver is registered and
                // the activity stays on the page.
                if (conn != null) {

                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

                    // Waits until the phone is back online before moving on
                    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
                        // Broadcasts that do not show a connected network with reachable internet
                        // are ignored, and the receiver stays registered. The first broadcast that
                        // passes both checks unregisters the receiver and then picks the
                        // connection name: the Wi-Fi SSID when one is set, otherwise LAN when a
                        // LAN config exists, otherwise an empty string.
                        public void onReceive(Context context, Intent intent) {
                            if (intent != null && intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

                                NetworkInfo activeNetwork = ConnectivityManagerCompat.getNetworkInfoFromBroadcast(connectivityManager, intent);


                                if (activeNetwork != null && activeNetwork.isConnected()) {
                                    if (AndroidUiUtils.isInternetReachable()) {
                                        unregisterReceiver(this);
                                        networkConfiguredReceiver = null;

                                        String connectionName = "";
                                        if (conn.wifi != null && conn.wifi.ssid != null)
                                            connectionName = conn.wifi.ssid;
                                        else if (conn.lan != null)
                                            connectionName = "LAN";

                                        // All setup extras are forwarded together with the
                                        // connection name. This activity then finishes, so back
                                        // from the next screen does not return to the page.
                                        Intent myIntent = new Intent(SelreRoWebViewActivity.this, SelreRoConnectedToNetworkActivity.class);
                                        myIntent.putExtra("site_id", siteId);
                                        myIntent.putExtra("site_name", siteName);
                                        myIntent.putExtra("connection_name", connectionName);
                                        myIntent.putExtra("evsa_is_edit_mode", editMode);
                                        myIntent.putExtra("evsa_serial", evsaSerial);
                                        myIntent.putExtra("portia_serial", portiaSerial);
                                        myIntent.putExtra("portia_version", portiaVersion);
                                        startActivity(myIntent);
                                        finish();
                                    }
                                }
                            }
                        }
                    };

                    // Replaces any earlier receiver. Without this, a second onNetworkConfigured
                    // would leave two receivers registered, each able to start the next screen.
                    if (networkConfiguredReceiver != null)
                        unregisterReceiver(networkConfiguredReceiver);
                    networkConfiguredReceiver = broadcastReceiver;
                    registerReceiver(broadcastReceiver, intentFilter);

                    // The receiver is already registered at this point, so any connectivity
                    // broadcast sent after these two calls reaches it.
                    WifiTurnOffController.getInstance().turnOff(true);
                    NetworkBinder.getInstance().releaseBinding();

                } else
                    Toast.makeText(SelreRoWebViewActivity.this, TranslationManager.getInstance().translate("API_Error_Something_Went_Wrong"), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNetworksReceived(List<Object> nets) {

            }

            @Override
            public void onInvalidUrl(String url) {
                // Delegates to the synchronized reportInvalidUrl, which shares urlFailureReported
                // with onGiveUp.
                reportInvalidUrl(url);
            }


            @Override
            public void onCentralCommissioning(CentralCommissioningConfig cc) {

            }


        });


        LinearLayout mainLayout = findViewById(R.id.main_layout);

        progressLayout = findViewById(R.id.progress_layout);
        TextView txt = findViewById(R.id.progress_layout_text);
        txt.setText(TranslationManager.getInstance().translate("API_Activator_WebView_Loading_Text"));


        // The manager's view may already sit in another parent, so it is detached first; addView
        // throws IllegalStateException for a child that already has a parent.
        webView = webViewHelper.getWebView();


        if (webView != null) {
            if (webView.getParent() != null)
                ((ViewGroup) webView.getParent()).removeView(webView);

            // Index 0 places the web view before the other children of main_layout.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            mainLayout.addView(webView, 0, lp);
        }

        // loadUrl runs last, after webView and progressLayout are both assigned and the view is
        // attached, so the runnable posted from onPageLoaded finds both fields set.
        if (webViewHelper != null)
            webViewHelper.loadUrl(url);

    }


    /**
     * Destroys the manager and unregisters any receiver still waiting for connectivity, so a
     * pending wait ends with the activity and cannot start a screen afterwards.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webViewHelper != null)
            webViewHelper.destroy();
        if (networkConfiguredReceiver != null) {
            unregisterReceiver(networkConfiguredReceiver);
            networkConfiguredReceiver = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow goes through onBackPressed, so it follows the same webViewReady rules
            // as the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // While pendingLaunch is set, the method returns before it clears urlFailureReported and
        // resumes the manager.
        if (pendingLaunch != null)
            return;

        urlFailureReported = false;

        if (webViewHelper != null)
            webViewHelper.onResume();
    }

    /**
     * Pauses the manager in onStop. This pairs with the onResume call in onStart, so the page is
     * paused whenever the activity is not visible.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (webViewHelper != null)
            webViewHelper.onPause();
    }

    /**
     * Called only when not in edit mode. Builds a borderless button with black text, pinned to the
     * end of the toolbar with Gravity.END, that opens the help dialog.
     */
    private void addHelpButton(Toolbar toolbar) {

        Button button = new Button(SelreRoWebViewActivity.this);
        button.setAllCaps(false);
        ActionBar.LayoutParams lp = new Toolbar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.END;
        button.setLayoutParams(lp);

        button.setText(TranslationManager.getInstance().translate("API_Help"));
        button.setTextColor(getResources().getColor(R.color.black));
        button.setBackground(null);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelpDialog();
            }
        });

        toolbar.addView(button);
    }

    /**
     * Connect-later sets a dismiss listener just before it dismisses, so the online-benefits
     * dialog opens only after this dialog has closed, and only from that button. OK dismisses the
     * dialog without setting a listener.
     */
    private void showHelpDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.dialog_ev_charger_web_view_help);

        dialog.getWindow().getAttributes().windowAnimations = R.style.scaleDialogAnimation;

        ((TextView) dialog.findViewById(R.id.dialog_title)).setText(TranslationManager.getInstance().translate("API_Help"));
        ((TextView) dialog.findViewById(R.id.dialog_body)).setText(TranslationManager.getInstance().translate("API_MyEvneLio_EVSA_Webview_Help_Body__MAX_400"));
        ((Button) dialog.findViewById(R.id.connect_later_button)).setText(TranslationManager.getInstance().translate("API_MyEvneLio_EVSA_Webview_Help_Connect_Later_Button__MAX_30"));
        ((Button) dialog.findViewById(R.id.ok_button)).setText(TranslationManager.getInstance().translate("API_OK"));

        dialog.findViewById(R.id.connect_later_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        showOnlineBenefitsDialog();
                    }
                });
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Skip sets a dismiss listener and then dismisses; go-online only dismisses, which leaves the
     * page as it was.
     */
    private void showOnlineBenefitsDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.dialog_online_benefits);

        dialog.getWindow().getAttributes().windowAnimations = R.style.scaleDialogAnimation;

        ((TextView) dialog.findViewById(R.id.dialog_title)).setText(TranslationManager.getInstance().translate("API_MyEvneLio_EVSA_Online_Benefits_Title__MAX_40"));
        ((TextView) dialog.findViewById(R.id.dialog_body)).setText(TranslationManager.getInstance().translate("API_MyEvneLio_EVSA_Online_Benefits_Body__MAX_200"));
        ((Button) dialog.findViewById(R.id.skip_anyway_button)).setText(TranslationManager.getInstance().translate("API_MyEvneLio_EVSA_Online_Benefits_Skip_Button__MAX_30"));
        ((Button) dialog.findViewById(R.id.go_online_button)).setText(TranslationManager.getInstance().translate("API_MyEvneLio_EVSA_Online_Benefits_Return_Button__MAX_30"));

        dialog.findViewById(R.id.skip_anyway_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After the dialog closes, the page is hidden and the progress layout is shown.
                // The receiver is registered the same way as in onNetworkConfigured, but the next
                // screen is chosen by siteId. NEW_TASK with CLEAR_TASK clears the whole existing
                // task, so this activity closes without a finish call.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {

                        webView.setVisibility(View.GONE);
                        progressLayout.setVisibility(View.VISIBLE);
                        IntentFilter intentFilter = new IntentFilter();
                        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

                        // Waits until the phone is back online before registering the charger
                        BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
                            public void onReceive(Context context, Intent intent) {


                                if (intent != null && intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {

                                    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                                    NetworkInfo activeNetwork = ConnectivityManagerCompat.getNetworkInfoFromBroadcast(connectivityManager, intent);


                                    if (activeNetwork != null && activeNetwork.isConnected()) {
                                        if (AndroidUiUtils.isInternetReachable()) {
                                            unregisterReceiver(this);
                                            networkConfiguredReceiver = null;

                                            // Any site id other than the -999L default goes
                                            // straight to registering. Without one, the form opens
                                            // first. For example, if the activity was launched
                                            // with no site_id, siteId is -999L and
                                            // SelreRoRegisterChargerFormActivity starts.
                                            Intent myIntent = new Intent(SelreRoWebViewActivity.this, (siteId != -999L) ? SelreRoRegisteringChargerActivity.class : SelreRoRegisterChargerFormActivity.class);
                                            myIntent.putExtra("site_id", siteId);
                                            myIntent.putExtra("site_name", siteName);
                                            myIntent.putExtra("evsa_is_edit_mode", editMode);
                                            myIntent.putExtra("evsa_serial", evsaSerial);
                                            myIntent.putExtra("portia_serial", portiaSerial);
                                            myIntent.putExtra("portia_version", portiaVersion);
                                            myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(myIntent);
                                        }
                                    }
                                }
                            }
                        };

                        if (networkConfiguredReceiver != null)
                            unregisterReceiver(networkConfiguredReceiver);
                        networkConfiguredReceiver = broadcastReceiver;
                        registerReceiver(broadcastReceiver, intentFilter);


                        WifiTurnOffController.getInstance().turnOff(true);
                        NetworkBinder.getInstance().releaseBinding();
                    }
                });
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.go_online_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    /**
     * Holds the activity's monitor, like onGiveUp's block, so at most one of the two messages
     * appears per start. Unlike onGiveUp, it shows the toast on the calling thread instead of
     * posting it.
     */
    private synchronized void reportInvalidUrl(String url) {
        if (!urlFailureReported) {
            urlFailureReported = true;
            String message = "URL invalid: " + url;
            AppLogger.debug(message);

            ToastHelper.getInstance().showToastIfActive(message, Toast.LENGTH_LONG, false);
        }
    }

}
