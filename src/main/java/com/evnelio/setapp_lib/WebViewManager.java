/*
 * Hosts a WebView that shows pages from the connected device's address and bridges them to native
 * code. The constructor normalizes and checks the URL, creates a keep-alive timer that reloads the
 * current URL when it recovers, and builds a hidden WebView with JavaScript turned on. The host
 * then calls loadUrl, and onResume and onPause start and stop the timer and a focus poller. Pages
 * call the SETAPP_ methods on the object exposed as Android, and native code answers by posting
 * evaluateJavascript calls to the page's WEB_ functions on the handler. The saved address and the
 * web-ready flag are static, so every instance shares them.
 */
package com.evnelio.setapp_lib;

import app.resources.LayoutRes;
import app.resources.ViewIds;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonObject;

import com.evnelio.common.utils.AppLogger;
import com.evnelio.setapp_lib.SetappProtocol.CentralCommissioningConfig;
import com.evnelio.setapp_lib.device.DeviceInitData;
import com.evnelio.setapp_lib.device.HomeGatewayInput;
import com.evnelio.setapp_lib.device.HomeGatewayManager;
import com.evnelio.setapp_lib.device.IpChangeData;
import com.evnelio.setapp_lib.wifi.ServerConfig;
import app.core.AppSession;
import app.device.Version;
import device.connection.Communication;
import device.connection.Notification;
import app.chart.SettingsPrefs;
import app.chart.TranslationManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebViewManager {

    /**
     * Appended to the normalized URL in isCurrentUrl, so a page reported with a trailing hash
     * route still counts as the current page.
     */
    private static String fragmentSuffix = "#/";

    /**
     * Shared by all instances and written only through saveAddress, which reset calls with an
     * empty string.
     */
    private static String savedAddress;

    private Context context;
    private WebView webView;
    /**
     * The page address as given, before normalization. loadUrl and SETAPP_apIpChange replace it,
     * and the keep-alive timer reloads it when it recovers.
     */
    private String url;

    /**
     * Stays null when the constructor rejects the URL, which is why every use checks for null.
     */
    private KeepAliveManager timer;
    /**
     * Bound to the looper of the thread that builds this object; JavaScript bridge calls post here
     * before they touch the WebView.
     */
    private Handler handler = new Handler();
    /**
     * Set when the main page gets an HTTP error, so the next onPageFinished skips onPageLoaded;
     * cleared once that page finishes.
     */
    private boolean httpErrorReported = false;
    private String appName;
    private final WebViewListener listener;

    /**
     * Static and shared by all instances; set only through setWebReady and cleared by reset.
     */
    private static boolean webReady;


    public static String getSavedAddress() {
        return savedAddress;
    }

    public static boolean isWebReady() {
        return webReady;
    }

    public WebViewManager(Context context, String url, String appName, WebViewListener listener) {
        this.context = context;
        this.url = url;
        this.appName = appName;
        this.listener = listener;

        // The check runs on the normalized form, so a relative path passes once the device address
        // has been prefixed to it.
        String nUrl = normalizeUrl(url);
        if (!isValidUrl(nUrl)) {
            // The constructor returns early here and leaves timer and webView null; the later
            // methods then do nothing with them.
            this.listener.onInvalidUrl(nUrl);
            return;
        }

        // On recovery the timer loads this.url as it stands at that moment, so a return URL set by
        // SETAPP_apIpChange is the one loaded; giving up ends the screen through onFinish.
        timer = new KeepAliveManager(new KeepAliveManager.KeepAliveListener() {
            @Override
            public void onStatus(Notification status) {

            }

            @Override
            public void onRecovered() {
                AppLogger.debug("onAddressChanged: Loading URL: " + WebViewManager.this.url);
                loadUrl(WebViewManager.this.url);
            }

            @Override
            public void onGiveUp() {
                WebViewManager.this.listener.onFinish();
            }

            @Override
            public String getCaller() {
                return WebViewManager.this.listener.getScreenName();
            }

        });

        // Must run after the timer is created, because it only adjusts an existing timer.
        startHomeGatewayTimer();

        setupWebView();

    }

    /**
     * When home gateways are present, the keep-alive delay override becomes 5000; SETAPP_showWeb
     * later raises it to 30000 once the page shows.
     */
    private void startHomeGatewayTimer() {
        boolean isHomeGatewayMode = HomeGatewayManager.getInstance().hasGateways();

        if (isHomeGatewayMode) {
            AppLogger.debug("HomeGateway Mode.");
            if (timer != null) {
                //  when in homeGateway Mode, shorten the keep alive delay.
                timer.setDelayOverride(5000);
            }
        }

    }


    private void setupWebView() {
        httpErrorReported = false;
        webView = new WebView(context);
        webView.setVisibility(View.GONE);
        // Registered before any page loads, so page scripts can reach the bridge as Android from
        // the first load.
        webView.addJavascriptInterface(new WebAppInterface(), "Android");
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult jsResult) {
                showAlert(message, jsResult);
                // Returning true tells the WebView that this alert is handled here; the page stays
                // blocked until the dialog button confirms jsResult.
                return true;
            }

            private void showAlert(String message, final JsResult jsResult) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.
                        LAYOUT_INFLATER_SERVICE);
                View dView = inflater.inflate(LayoutRes.setapp_basic_dialog, null);
                builder.setView(dView);
                TextView t_title = (TextView) dView.findViewById(ViewIds.dialog_title);
                t_title.setText(TranslationManager.getInstance().
                        translate("API_WebView_Alert_Title"));
                TextView t_text = (TextView) dView.findViewById(ViewIds.dialog_text);
                t_text.setText(message);
                Button first_btn = (Button) dView.findViewById(ViewIds.first_button);
                first_btn.setVisibility(View.VISIBLE);
                first_btn.setText(TranslationManager.getInstance().
                        translate("API_OK").toUpperCase());

                final Dialog dialog = builder.create();
                // Touching outside or pressing back can't close the dialog, so the OK button is
                // the only way to confirm jsResult and release the page.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                first_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        if (jsResult != null) {
                            jsResult.confirm();
                        }


                    }
                });
                dialog.show();

            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // On firmware 4.7 or later this returns before any reporting, which leaves
                // SETAPP_showWeb as the only path that calls onPageLoaded.
                if (isSupportedVersion()) {
                    return;
                }

                // Only the main page counts; pages finishing at other addresses are ignored.
                if (isCurrentUrl(url)) {

                    if (!httpErrorReported && listener != null) {
                        listener.onPageLoaded();
                    }
                    // Cleared whether or not it was set, so one HTTP error suppresses only one
                    // page-loaded report.
                    httpErrorReported = false;
                }

            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                // Only an error response for the main page ends the session through onGiveUp;
                // errors on other resources are ignored.
                if (Build.VERSION.SDK_INT >= 21) {
                    String mes = "WebViewActivity onReceivedHttpError : " + errorResponse.getReasonPhrase();
                    String requestUrlString = request.getUrl().toString();
                    if (isCurrentUrl(requestUrlString)) {
                        AppLogger.debug("Request url: " + requestUrlString + " --> " + mes);
                        httpErrorReported = true;
                        listener.onGiveUp(errorResponse.getReasonPhrase());
                    }
                }

            }


        });
        WebSettings settings = webView.getSettings();
        // The bridge calls and the WEB_ scripts both need JavaScript turned on.
        settings.setJavaScriptEnabled(true);
    }

    /**
     * Compares without regard to case against the normalized current URL, with or without the hash
     * suffix: for a normalized URL U, both U and U#/ match, but U?x does not.
     */
    private boolean isCurrentUrl(String url) {
        String nUrl = normalizeUrl(this.url);
        return url.equalsIgnoreCase(nUrl) || url.equalsIgnoreCase(nUrl + fragmentSuffix);
    }


    /**
     * Clears the static state shared across instances: the saved address becomes an empty string
     * and the web-ready flag becomes false.
     */
    public static void reset() {

        WebViewManager.saveAddress("");
        WebViewManager.setWebReady(false);
    }

    public void destroy() {

        // Stops any pending load before destroying the view; does nothing when the constructor
        // rejected the URL.
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
        }
    }

    /**
     * Requests focus and retries once a second while the WebView lacks it, and stops rescheduling
     * once the view is focused. It is posted only when webView is non-null.
     */
    private Runnable focusRunnable = new Runnable() {
        @Override
        public void run() {
            if (!webView.isFocused()) {
                AppLogger.debug("Webview isn't focused, trying to request focus.");
                boolean success = webView.requestFocus();
                if (success) {
                    AppLogger.debug("Webview request focus succeeded");
                }
                // Removing the callback before posting again keeps a single pending copy in the
                // queue.
                handler.removeCallbacks(this);
                handler.postDelayed(this, 1000);
            }
        }
    };

    public void onResume() {
        if (webView != null) {
            webView.onResume();
            webView.resumeTimers();

            if (handler != null) {

                // Removing the callback first keeps repeated resumes from running two focus
                // pollers at once.
                handler.removeCallbacks(focusRunnable);
                handler.post(focusRunnable);
            }
        }

        if (timer != null) {
            // Keep-alive runs only while the screen is resumed; onPause stops it.
            timer.start();
        }
    }

    /**
     * True when the firmware version from getPortiaInfo is 4.7 or later; false when that version
     * is null.
     */
    public boolean isSupportedVersion() {
        Version portiaVersion = com.evnelio.setapp_lib.device.PortiaManager.getPortiaInfo();
        return isAtLeast(portiaVersion, 4, 7);
    }

    /**
     * Whether the version is major.minor or later: a later major version counts whatever its minor.
     */
    private static boolean isAtLeast(Version version, int major, int minor) {
        // For 4.7: version 5.0 passes the major check, 4.7 and 4.12 pass the minor check, and 4.6
        // and 3.9 fail.
        return version != null && (version.major > major || (version.major == major && version.minor >= minor));
    }

    public void goBack() {
        if (webView == null) return;
        AppLogger.debug("WebAppInterface: web_goBack called. (current URL: " + webView.getUrl() + ")");
        // evaluateJavascript exists only from KitKat on, so on older releases a back press does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Posted to the handler so the script runs on the WebView's thread; the WebView is
            // checked again when the runnable runs.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    // In KitKat+ you should use the evaluateJavascript method

                    if (webView != null) {
                        webView.evaluateJavascript("javascript: WEB_goBack()", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {
                                AppLogger.debug("evaluateJavascript WEB_goBack onReceiveValue: " + s);

                            }
                        });


                    }
                }
            });
        }
    }

    public void onBackPressed() {
        AppLogger.debug("WebViewManager: onBackPressed");
        // Below firmware 4.7 the back press is not passed on to the page.
        if (isSupportedVersion()) {
            goBack();
        }
    }

    public void onPause() {
        if (webView != null) {
            webView.onPause();
            // pauseTimers applies to every WebView in the process, so it must be paired with
            // resumeTimers in onResume.
            webView.pauseTimers();
            if (handler != null) {
                handler.removeCallbacks(focusRunnable);
            }
        }
        if (timer != null) {
            timer.stop();
        }
    }


    /**
     * Prefixes the device IP address unless the URL already starts with it, then removes every
     * occurrence of the port suffix; with address A and path p, p becomes A followed by p. Null or
     * empty input comes back unchanged.
     */
    private static String normalizeUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (!url.startsWith(PortiaManager.getInstance().getIpAddress())) {
                url = PortiaManager.getInstance().getIpAddress() + url;
            }
            if (url.contains(ServerConfig.portSuffix)) {
                url = url.replace(ServerConfig.portSuffix, "");
            }
        }
        return url;
    }

    public void loadUrl(String address) {
        if (webView != null) {
            // The address is stored before any check, so isCurrentUrl and a keep-alive reload use
            // it even when this load is refused.
            url = address;

            String nUrl = normalizeUrl(address);

            String accessToken = TokenManager.getJwt();

            // Without a JWT nothing loads: the failure goes to Crashlytics and the session ends
            // through onGiveUp with JWT_MISSING.
            if (TextUtils.isEmpty(accessToken)) {
                String msg = "JWT Missing, unable to load url: " + nUrl;
                AppLogger.error(msg);
                Crashlytics.logException(new Exception(msg));
                if (listener != null) {
                    listener.onGiveUp("JWT_MISSING");
                }
                return;
            }

            // Refuses any page off the device address before the header is built, so this call
            // sends the access token only to the device.
            if (!isDeviceUrl(nUrl)) {
                AppLogger.error("Url is not on the device address, unable to load url: " + nUrl);
                if (listener != null) {
                    listener.onInvalidUrl(nUrl);
                }
                return;
            }

            // The JWT goes out as an access_token request header on this top-level load.
            Map<String, String> extraHeaders = new HashMap<String, String>();
            extraHeaders.put("access_token", accessToken);
            webView.loadUrl(nUrl, extraHeaders);
        }
    }

    /**
     * nUrl must start with the device address, with the port suffix removed, and the match must
     * end at a boundary. For base B, the URLs B, B/x, B?x and B#x pass, while Bx fails because its
     * next character continues the host. A base ending in a slash accepts any continuation, and an
     * empty base or URL fails.
     */
    private static boolean isDeviceUrl(String nUrl) {
        String base = PortiaManager.getInstance().getIpAddress();
        if (TextUtils.isEmpty(base) || TextUtils.isEmpty(nUrl)) {
            return false;
        }
        base = base.replace(ServerConfig.portSuffix, "");
        if (!nUrl.startsWith(base)) {
            return false;
        }
        if (nUrl.length() == base.length() || base.endsWith("/")) {
            return true;
        }
        char next = nUrl.charAt(base.length());
        return next == '/' || next == '?' || next == '#';
    }

    public static boolean isValidUrl(String url) {
        // Null or empty strings fail before URLUtil checks the scheme prefix.
        return !TextUtils.isEmpty(url) && URLUtil.isValidUrl(url);
    }

    public static void saveAddress(String url) {
        // An empty string clears the address, and the log line tells the two cases apart.
        AppLogger.debug(TextUtils.isEmpty(url) ? "Clearing saved web view address." :
                "Saving web view address: " + url);
        savedAddress = url;
    }

    /**
     * Returns the WebView as a ViewGroup for the host to attach; null when the constructor
     * rejected the URL.
     */
    public ViewGroup getWebView() {
        return webView;
    }

    /**
     * Exposed to page scripts as window.Android. Each annotated method runs on the WebView's
     * JavaScript bridge thread, so any work on the WebView is posted to the handler.
     */
    public class WebAppInterface {

        private boolean isAllowedForApp() {
            Version portiaVersion = com.evnelio.setapp_lib.device.PortiaManager.getPortiaInfo();
            // Apps not named "setapp" always qualify. "setapp" needs firmware 4.9 or later.
            return !("setapp".equals(appName)) || isAtLeast(portiaVersion, 4, 9);
        }

        /**
         * Sends the init JSON, including the JWT when one exists, to WEB_initWeb, but only when
         * the page now shown is on the device address.
         */
        private void initWeb() {
            AppLogger.debug("WebAppInterface: web_init called.");


            handler.post(new Runnable() {

                @Override
                public void run() {
                    // In KitKat+ you should use the evaluateJavascript method

                    if (webView == null || !isDeviceUrl(webView.getUrl())) {
                        AppLogger.error("Page is not on the device address, web init skipped.");
                        return;
                    }

                    // If buildInitJson throws it returns null, and the page then receives
                    // WEB_initWeb(null).
                    String json = buildInitJson();

                    webView.evaluateJavascript("javascript: WEB_initWeb(" + json + ")", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            AppLogger.debug("evaluateJavascript WEB_initWeb onReceiveValue: " + s);

                        }
                    });


                }
            });
        }

        @JavascriptInterface
        public void SETAPP_backToDashboard() {
            AppLogger.debug("WebAppInterface: SETAPP_backToDashboard.");
            if (listener != null) {
                listener.onBackToDashboard();
            }
        }

        @JavascriptInterface
        public void SETAPP_showWeb() {
            AppLogger.debug("WebAppInterface: SETAPP_showWeb.");
            // Raises the keep-alive delay override to 30000 and reports the page as loaded, which
            // on firmware 4.7 or later is the only load report.
            if (timer != null) {
                timer.setDelayOverride(30000);
            }
            if (listener != null) {
                listener.onPageLoaded();
            }
        }

        @JavascriptInterface
        public void SETAPP_goToOnlineSupport() {
            listener.onGoToOnlineSupport();
        }

        @JavascriptInterface
        public void SETAPP_deviceInit(String json) {
            AppLogger.debug("WebAppInterface: SETAPP_deviceInit: " + json);

            DeviceInitData data = DeviceInitData.fromJson(json);

            // Falls back to an empty list, so onNetworksReceived never gets null when the JSON
            // yields no data or no flags.
            List initFlags = new ArrayList<>();
            if (data != null && data.initFlags != null) {
                initFlags = data.initFlags;
            }
            listener.onNetworksReceived(initFlags);
        }

        @JavascriptInterface
        public void SETAPP_startCentralCommScanning(byte[] configBytes) {
            AppLogger.debug("WebAppInterface: SETAPP_centralCommissioning.");
            try {

                // Decodes the bytes as a CentralCommissioningConfig message; a decode failure
                // lands in the catch below, which only logs it.
                CentralCommissioningConfig config = CentralCommissioningConfig.ADAPTER.decode(configBytes);

                if (config == null) {
                    String msg = "Central commissioning is null, cannot proceed";
                    AppLogger.error(msg);
                    return;
                }

                AppLogger.debug(config.toString());

                // A config with no endpoint or an empty endpoint URL is dropped after logging,
                // like a null one, so the listener hears only about usable configs.
                if (config.endpoint == null || TextUtils.isEmpty(config.endpoint.url)) {
                    String msg = "Central commissioning url invalid, cannot proceed";
                    AppLogger.error(msg);
                    return;
                }
                listener.onCentralCommissioning(config);
            } catch (Exception e) {
                String exMsg = "CentralCommissioning Exception:" + e.getMessage();
                AppLogger.error(exMsg);
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void SETAPP_scanHg(String jsosnScanJson) {
            AppLogger.debug("WebAppInterface: SETAPP_ScanHg: " + jsosnScanJson);
            // Both scan entry points share startScan and differ only in the scan mode, which
            // SETAPP_webHgIsReady later reads to choose the reply function.
            startScan(jsosnScanJson, HomeGatewayManager.ScanMode.HOME_GATEWAY);
        }

        @JavascriptInterface
        public void SETAPP_scanHgRepeaters(String jsosnScanJson) {
            AppLogger.debug("WebAppInterface: SETAPP_ScanHgRepeaters: " + jsosnScanJson);
            startScan(jsosnScanJson, HomeGatewayManager.ScanMode.HOME_GATEWAY_AND_REPEATERS);
        }

        @JavascriptInterface
        public void SETAPP_webHgIsReady() {
            AppLogger.debug("WebAppInterface: SETAPP_webHgIsReady.");
            // the web function to call depends on the current scan mode
            final String functionName = HomeGatewayManager.getInstance().getScanMode() == HomeGatewayManager.ScanMode.HOME_GATEWAY
                    ? "WEB_PostHg" : "WEB_PostHgRepeaters";
            // Serialized here on the bridge thread, so the posted script carries the gateway state
            // as of this call.
            final String gatewayJson = HomeGatewayManager.getInstance().toJson();
            AppLogger.debug("gatewayJson: " + gatewayJson);
            // Below KitKat no reply is sent to the page.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        webView.evaluateJavascript("javascript: " + functionName + "(" + gatewayJson + ")", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {
                                AppLogger.debug("evaluateJavascript " + functionName + " onReceiveValue: " + s);

                            }
                        });
                    }
                });
            }
        }

        @JavascriptInterface
        public void SETAPP_webLog(String log) {
            AppLogger.webAppLog(log);

        }

        @JavascriptInterface
        public void SETAPP_webIsReady() {
            AppLogger.debug("WebAppInterface: SETAPP_webIsReady.");
            // The page's ready signal triggers initWeb, which answers later on the handler.
            initWeb();
        }

        @JavascriptInterface
        public void SETAPP_apIpChange(String json) {
            AppLogger.debug("WebAppInterface: SETAPP_apIpChange:  json: " + json);

            IpChangeData ipChangeData = IpChangeData.fromJson(json);

            if (ipChangeData != null) {
                // A non-empty returnUrl replaces url, so the next keep-alive reload uses that
                // address; a missing or empty value keeps the old URL.
                if (!TextUtils.isEmpty(ipChangeData.returnUrl)) {
                    url = ipChangeData.returnUrl;

                }
            }
            if (timer != null) {
                // The timer is told of the IP change even when no return URL was given.
                timer.onIpChange();
            }
        }

        @JavascriptInterface
        public void SETAPP_openSupport() {
            AppLogger.debug("WebAppInterface: SETAPP_openSupport.");
            listener.onOpenSupport();
        }

        @JavascriptInterface
        public void SETAPP_sendLogs() {
            listener.onSendLogs();
        }


        @JavascriptInterface
        public void SETAPP_finishedCommWizard() {

            AppLogger.debug("WebAppInterface: SETAPP_finishedCommWizard triggered.");

            // Each failure path reports null to onNetworkConfigured, so the listener gets either a
            // status or null and never silence.
            PortiaManager.getInstance().fetchCommunicationStatus(new PortiaManager.CommunicationCallback() {
                @Override
                public void onCommunicationStatus(Communication result) {
                    if (listener != null) {
                        listener.onNetworkConfigured(result);
                    }
                }

                @Override
                public void onGeneralError() {
                    if (listener != null) {
                        Communication result = null;
                        listener.onNetworkConfigured(result);
                    }
                }

                @Override
                public void onFailure2(Throwable t) {
                    if (listener != null) {
                        Communication result = null;
                        listener.onNetworkConfigured(result);
                    }
                }

                @Override
                public void onNotSuccessful(int code) {
                    if (listener != null) {
                        Communication result = null;
                        listener.onNetworkConfigured(result);
                    }
                }
            }, 2);


        }

        /**
         * Always includes app; adds mobile_language only when isAllowedForApp passes and product
         * only when it is non-empty. Returns null if building the JSON throws.
         */
        private String buildInitJson() {

            try {
                JsonObject json = new JsonObject();

                if (isAllowedForApp()) {
                    String language = SettingsPrefs.getInstance().getLocalePreference(AppSession.getInstance().getContext());
                    json.addProperty("mobile_language", language);
                }

                json.addProperty("app", appName);

                String productType = SetappCredentials.getInstance().getProductType();

                if (!TextUtils.isEmpty(productType)) {
                    json.addProperty("product", productType);
                }

                // Logged before the token is added, so the JWT never shows up in this log line.
                AppLogger.debug("WebView Initialization Json: " + json.toString());
                if (!TextUtils.isEmpty(TokenManager.getJwt())){
                    json.addProperty(TokenManager.accessTokenKey, TokenManager.getJwt());
                    AppLogger.debug("JWT also added to Initialization Json");
                }

                return json.toString();


            } catch (Exception e) {
                e.printStackTrace();
                AppLogger.debug("getWebViewInitializationJSON Exception: " + e.getMessage());
            }


            return null;
        }
    }

    /**
     * Does nothing when the input fails to parse. Otherwise it clears earlier gateway data before
     * storing the new input and mode, then tells the listener a scan has started.
     */
    private void startScan(String jsosnScanJson, HomeGatewayManager.ScanMode scanMode) {
        HomeGatewayInput data = HomeGatewayManager.parseInput(jsosnScanJson);
        if (data != null) {
            HomeGatewayManager.getInstance().clear();
            HomeGatewayManager.getInstance().setInputObject(data);
            HomeGatewayManager.getInstance().setScanMode(scanMode);
            listener.onScanStarted();
        }
    }

    public static void setWebReady(boolean webReady) {
        WebViewManager.webReady = webReady;
    }

    /**
     * Callbacks for the host screen. When the page triggers onPageLoaded, onScanStarted or
     * onNetworksReceived through the bridge, they are called on the JavaScript bridge thread, not
     * the main thread.
     */
    public interface WebViewListener {

        void onFinish();

        void onPageLoaded();

        void onCentralCommissioning(CentralCommissioningConfig config);

        void onGoToOnlineSupport();

        String getScreenName();

        void onInvalidUrl(String nUrl);

        void onOpenSupport();

        void onScanStarted();

        void onSendLogs();

        /**
         * Receives null when fetching the communication status fails in any way.
         */
        void onNetworkConfigured(Communication commWizardResult);

        /**
         * Never null; empty when the page sent no flags.
         */
        void onNetworksReceived(List<Object> initFlags);

        /**
         * Gets the HTTP reason phrase, or JWT_MISSING when no token was available.
         */
        void onGiveUp(String errorResponse);

        void onBackToDashboard();
    }
}
