package com.evnelio.homeowner.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.evnelio.common.utils.AndroidUiUtils;
import com.evnelio.common.utils.AppLogger;
import com.evnelio.homeowner.R;
import com.evnelio.homeowner.menu.MenuDialogUtils;
import com.evnelio.setapp_lib.Activity.BaseActivity;
import com.evnelio.setapp_lib.Activity.HomeGateway.BaseHomeGatewayActivity;
import com.evnelio.setapp_lib.Activity.HomeGateway.HomeGatewayHowToConnectActivity;
import com.evnelio.setapp_lib.SetappCredentials;
import com.evnelio.setapp_lib.SetappProtocol.CentralCommissioningConfig;
import com.evnelio.setapp_lib.UploadLogsToFtpWorker;
import com.evnelio.setapp_lib.WebViewManager;
import com.evnelio.setapp_lib.wifi.NetworkBinder;
import com.evnelio.setapp_lib.wifi.WifiTurnOffController;
import com.evnelio.setapp_lib.wifi.WifiUtils;

import java.util.List;

import app.chart.TranslationManager;
import device.connection.Communication;

/**
 * The inverter's own status or communication page, opened by ProcessingActivity with the extras
 * WEB_VIEW_URL, is_view_only, site_name and is_get_status. The page is hosted by WebViewManager;
 * its home-gateway scan call opens the home-gateway wizard, whose result is loaded back here.
 */
public class WebViewActivity extends BaseActivity {

    private WebViewManager webViewHelper;
    private ViewGroup webView;
    private View progressLayout;
    private String siteName;
    private boolean isGetStatus = true;

    @Override
    protected String getScreenName() {
        return "Inverter WebView";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inverter_web_view);

        String url = getIntent().getStringExtra("WEB_VIEW_URL");
        siteName = getIntent().getStringExtra("site_name");
        isGetStatus = getIntent().getBooleanExtra("is_get_status", true);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (!TextUtils.isEmpty(siteName)) {
            TextView titleText = toolbar.findViewById(R.id.toolbar_title);
            findViewById(R.id.toolbar_logo).setVisibility(View.GONE);
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(siteName);
        }
        ((TextView) findViewById(R.id.tv_title)).setText(TranslationManager.getInstance().translate("API_Processing__MAX_30"));
        ((TextView) findViewById(R.id.progress_layout_text)).setText(TranslationManager.getInstance().translate("API_Activator_WebView_Loading_Text"));
        progressLayout = findViewById(R.id.progress_layout);

        WebViewManager.reset();
        webViewHelper = new WebViewManager(this, url, "mysolaredge", pageListener);
        webView = webViewHelper.getWebView();
        if (webView != null) {
            ((LinearLayout) findViewById(R.id.main_layout)).addView(webView, 0,
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        webViewHelper.loadUrl(url);
    }

    private final WebViewManager.WebViewListener pageListener = new WebViewManager.WebViewListener() {
        @Override
        public void onFinish() {
            // the keep-alive gave up: the inverter is out of reach
            onWifiLost();
        }

        @Override
        public void onPageLoaded() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        webView.setVisibility(View.VISIBLE);
                    }
                    progressLayout.setVisibility(View.GONE);
                }
            });
        }

        @Override
        public void onCentralCommissioning(CentralCommissioningConfig config) {
        }

        @Override
        public void onGoToOnlineSupport() {
            AndroidUiUtils.openSupportLink(WebViewActivity.this);
        }

        @Override
        public String getScreenName() {
            return WebViewActivity.this.getScreenName();
        }

        @Override
        public void onInvalidUrl(String nUrl) {
            InverterConnectionErrorActivity.launch(WebViewActivity.this, "general_error", siteName, true);
        }

        @Override
        public void onOpenSupport() {
            AndroidUiUtils.openSupportLink(WebViewActivity.this);
        }

        @Override
        public void onScanStarted() {
            BaseHomeGatewayActivity.setGatewayListener(gatewayListener);
            startActivity(new Intent(WebViewActivity.this, HomeGatewayHowToConnectActivity.class));
        }

        @Override
        public void onSendLogs() {
            UploadLogsToFtpWorker.enqueue(WebViewActivity.this, SetappCredentials.getInstance().getSerialNumber());
        }

        @Override
        public void onNetworkConfigured(Communication commWizardResult) {
            if (commWizardResult != null) {
                InverterConnectionTypeActivity.startFromConnection(WebViewActivity.this, siteName, commWizardResult, isGetStatus, null);
            }
        }

        @Override
        public void onNetworksReceived(List<Object> initFlags) {
        }

        @Override
        public void onGiveUp(String errorResponse) {
            AppLogger.debug("WebViewActivity: giving up: " + errorResponse);
            InverterConnectionErrorActivity.launch(WebViewActivity.this, "general_error", siteName, true);
        }

        @Override
        public void onBackToDashboard() {
            leave();
        }
    };

    private final BaseHomeGatewayActivity.GatewayListener gatewayListener = new BaseHomeGatewayActivity.GatewayListener() {
        @Override
        public void onGatewayResult(String ip) {
            // back to this page, closing the wizard's screens above it, and load the gateway's address
            bringToFront();
            webViewHelper.loadUrl(ip);
        }

        @Override
        public void onBackToDashboard() {
            leave();
        }

        @Override
        public void onGatewayDisconnected() {
            if (WifiUtils.isConnectedToTargetWifi()) {
                onGatewayResult(WebViewManager.getSavedAddress());
            } else {
                onWifiLost();
            }
        }
    };

    private void bringToFront() {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * The inverter Wi-Fi is gone: the error screen offers to search for it again in the same mode.
     */
    private void onWifiLost() {
        InverterConnectionErrorActivity.setCallback(new DashboardListener() {
            @Override
            public void onLoadingChanged(boolean isBack) {
                Intent search = new Intent(WebViewActivity.this, SearchingInverterWifiActivity.class);
                search.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                search.putExtra("site_name", siteName);
                search.putExtra("is_get_status", isGetStatus);
                startActivity(search);
            }

            @Override
            public void onUpdate() {
            }
        });
        InverterConnectionErrorActivity.launch(this, "wifi_signal_lost", siteName, true);
    }

    private void leave() {
        WifiTurnOffController.getInstance().turnOff(false);
        NetworkBinder.getInstance().releaseBinding();
        AndroidUiUtils.navigateToAndFinish(this, TextUtils.isEmpty(siteName) ? WelcomeActionActivity.class : SiteDetailActivity.class);
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.getVisibility() == View.VISIBLE && webViewHelper.isSupportedVersion()) {
            webViewHelper.onBackPressed();
        } else {
            leave();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuDialogUtils.inflateMenu(this, menu, R.menu.menu_mysolaredge_default);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            leave();
            return true;
        }
        return MenuDialogUtils.handleMenuItem(this, item, !TextUtils.isEmpty(siteName), true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (pendingLaunch != null) {
            return;
        }
        webViewHelper.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        webViewHelper.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webViewHelper.destroy();
    }
}
