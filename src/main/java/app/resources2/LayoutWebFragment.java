/*
 * Shows one site in one of three modes: a WebView page for low-cost sites, a WebView page for SMI
 * sites, and otherwise a native LayoutContainer. onCreate reads the mode flags, URL, solar field,
 * zones and image from the arguments or saved state and builds a Cookie header. onCreateView adds
 * either the WebView or the layout container, and onActivityCreated starts loading. Low-cost mode
 * first fetches or reuses the layout URL held in LowCostSingleton. Every web load goes through
 * configureWebView, which clears the WebView cookies, copies the SSO cookies and then loads the
 * URL. A failed main-frame load sets loadFailed, and loadUrlIfReady retries it when the page
 * becomes visible or the connection comes back.
 */
package app.resources2;

import app.resources.LayoutRes;
import app.resources.ViewIds;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evnelio.common.models.LowCostLayout;
import com.evnelio.common.models.LowCostSingleton;
import com.evnelio.common.models.SiteLowCostResponse;
import com.evnelio.common.models.SolarField;
import com.evnelio.common.models.response.AdvantageResponse;
import com.evnelio.common.models.response.Zone;
import com.evnelio.common.utils.AndroidUiUtils;
import com.evnelio.common.utils.AppLogger;
import com.evnelio.common.utils.ConnectivityListener;
import com.evnelio.common.utils.ConnectivityMonitor;
import com.evnelio.layout.utils.EnergyUnitUtils;
import com.evnelio.layout.views.LayoutContainer;

import app.api.ApiServices;
import app.api.CallUtils;
import app.chart.CookieStore;
import app.chart.NetworkUtils;
import app.chart.ToastHelper;
import app.chart.TranslationManager;
import app.core.AppSession;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * LayoutWebFragment
 * <p>
 * layout processing
 */
public class LayoutWebFragment extends Fragment implements ConnectivityListener, LayoutContainer.LayoutErrorListener {


    /**
     * Created only in the native mode by addLayoutView; stays null in both web modes, which the
     * null checks rely on.
     */
    private LayoutContainer layoutView;
    /**
     * The page to load; in low-cost mode it is replaced by the tablet or mobile layout URL and
     * stays empty until that URL is known.
     */
    private String url;
    /**
     * Set when the main frame fails and cleared just before a retry; while set, onPageFinished
     * keeps the WebView hidden.
     */
    private boolean loadFailed;
    private boolean tablet;
    /**
     * If both mode flags are set, low-cost mode wins in onActivityCreated.
     */
    private boolean isLowCost;
    private boolean isSmi;
    /**
     * Gates the error toasts and the retry in loadUrlIfReady; set from setUserVisibleHint or
     * setVisibleToUser.
     */
    private boolean visibleToUser;
    private Bitmap siteImage;
    /**
     * Holds only the Cookie header, built once in onCreate and sent with every loadUrl call.
     */
    private Map<String, String> headers;
    private ProgressBar progressBar;
    private SolarField solarField;
    /**
     * Declared as View and cast to WebView wherever WebView methods are needed.
     */
    private View webView;
    private Zone[] zones;
    /**
     * Taken from solarField; stays null when no solar field was passed.
     */
    private Long siteId;
    private boolean hasZones = false;

    /**
     * Clearing url keeps loadUrlIfReady from loading anything until the low-cost layout URL has
     * been applied. A cached response is reused without a network call.
     */
    private void initLowCostLayout() {
        url = "";
        if (LowCostSingleton.getInstance().getLowCostResponse() == null) {
            fetchLowCostLayout();
        } else {
            applyLowCostLayout();
        }
    }

    /**
     * The layout is shown right away, and refreshLayout runs after both success and failure, so
     * the layout is drawn whether or not the optimizer unit names arrived.
     */
    private void loadAdvantageData() {

        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (layoutView != null) {
            layoutView.setVisibility(View.VISIBLE);
        }

        ApiServices.getInstance().getDeviceApi().getAdvantageOptimizers(siteId).enqueue(new Callback<AdvantageResponse>() {
            @Override
            public void onResponse(Call<AdvantageResponse> call, Response<AdvantageResponse> response) {
                if (response.isSuccessful()) {
                    EnergyUnitUtils.setUnitNames(response.body().getOptimizers());
                }
                layoutView.refreshLayout();
            }

            @Override
            public void onFailure(Call<AdvantageResponse> call, Throwable t) {
                layoutView.refreshLayout();
            }
        });
    }


    /**
     * Does nothing before addWebView has created the WebView.
     */
    private void loadWebUrl() {
        if (webView != null) {
            ((WebView) webView).loadUrl(url, headers);
        }
    }

    /**
     * Cookies are cleared, third-party cookies allowed, SSO cookies copied and only then the URL
     * loaded. On Lollipop and later, removal is asynchronous, so those steps run in its callback
     * to come after the removal finishes.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView() {
        // view null, can't load
        if (webView == null) {
            return;
        }

        WebSettings settings = ((WebView) webView).getSettings();

        settings.setJavaScriptEnabled(true);

        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(false);

        // enable cache
        settings.setAppCacheEnabled(true);
        // getActivity() must be non-null here, so this runs only while the fragment is attached.
        settings.setAppCachePath(getActivity().getCacheDir().getAbsolutePath());

        // enable third-party cookies _before_ loading the page
        final CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean aBoolean) {
                    cookieManager.setAcceptThirdPartyCookies((WebView) webView, true);
                    syncCookies(cookieManager);
                    cookieManager.setAcceptCookie(true);
                    loadWebUrl();
                }
            });
        } else {
            cookieManager.removeAllCookie();
            cookieManager.setAcceptCookie(true);
            syncCookies(cookieManager);
            loadWebUrl();
        }
    }

    /**
     * Retries only a load that failed, only while visible and only with a known URL; called from
     * setUserVisibleHint and onConnected.
     */
    private void loadUrlIfReady() {
        if (visibleToUser && loadFailed && !TextUtils.isEmpty(url)) {
            loadFailed = false;
            loadWebUrl();
        }
    }

    private void applyLowCostLayout() {

        final LowCostLayout lowCostLayout = LowCostSingleton.getInstance().getLowCostResponse().getLowCostLayout();
        // The tablet flag from onCreate chooses between the two layout URLs.
        url = tablet ? lowCostLayout.getTablet().getUrl() : lowCostLayout.getMobile().getUrl();

        configureWebView();
    }

    /**
     * A successful answer is cached in LowCostSingleton for later screens. On failure, url stays
     * empty, so nothing here or in loadUrlIfReady loads a page afterwards; the user only sees a
     * toast when the device is offline.
     */
    private void fetchLowCostLayout() {

        CallUtils.enqueue(ApiServices.getInstance().getPermittedActionsApi().isLowCostSite(siteId), new Callback<SiteLowCostResponse>() {
            @Override
            public void onResponse(Call<SiteLowCostResponse> call, Response<SiteLowCostResponse> response) {
                if (response.isSuccessful() && response.body() != null && response.body().getLowCostLayout() != null) {
                    LowCostSingleton.getInstance().init(response.body());
                    // A screen left meanwhile keeps the answer for its next start but loads nothing.
                    if (isAdded()) {
                        applyLowCostLayout();
                    }
                }
            }

            @Override
            public void onFailure(Call<SiteLowCostResponse> call, Throwable error) {
                AppLogger.debug("failure: " + error.getMessage());

                if (!NetworkUtils.getInstance().isConnected(AppSession.getInstance().getContext())) {
                    ToastHelper.getInstance().showToast(TranslationManager.getInstance().translate("API_List_No_Internet_Connection"), Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * The three layout error callbacks show a toast only while the page is visible, so hidden
     * pages stay silent.
     */
    @Override
    public void onLayoutNotFound() {
        if (visibleToUser) {
            ToastHelper.getInstance().showToast("Layout not found", Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onSiteLoadFailed() {
        if (visibleToUser) {
            ToastHelper.getInstance().showToast("Error loading layout", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Starts loading in the mode chosen in onCreate; runs after onCreateView, so the WebView or
     * layout container already exists.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (isLowCost) {
            initLowCostLayout();
        } else if (isSmi) {
            configureWebView();
        } else {
            loadAdvantageData();
        }
    }


    /**
     * Only the web modes rebuild their view and load the page again; the native layout container
     * is kept as it is.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // if device if changing orientation, re-inflate a new view for the new orientation
        if (isLowCost || isSmi) {
            reinflateLayout(LayoutInflater.from(getActivity()), (ViewGroup) getView());
        }
    }

    /**
     * Unit names are reset here so names left from another site are not shown before
     * loadAdvantageData sets new ones.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadFailed = false;
        tablet = AndroidUiUtils.isTablet(AppSession.getInstance().getContext());
        EnergyUnitUtils.resetUnitNames();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Before Lollipop, CookieSyncManager must exist before syncCookies calls sync on it.
            CookieSyncManager.createInstance(getActivity());
        }

        // either loading a new view w/ the same url, or it's the first time the page was loaded
        if (savedInstanceState == null) {
            // load the page if there was a url
            if (getArguments().containsKey("com.evnelio.monitor.ui.webviewactivity.PARAM_URL")) {
                url = getArguments().getString("com.evnelio.monitor.ui.webviewactivity.PARAM_URL");
                // Rewrites the host part of the passed URL so the page is requested from the API
                // host.
                url = url.replace("monitoring.vendor.example", "api.vendor.example");
            }

            // Both flags default to false, which selects the native layout mode.
            isLowCost = getArguments().getBoolean("ARG_IS_LOW_COST", false);
            isSmi = getArguments().getBoolean("ARG_IS_SMI", false);

            solarField = (SolarField) getArguments().getParcelable("solar_field");
            zones = (Zone[]) getArguments().getParcelableArray("ARG_ZONES");
            siteImage = getArguments().getParcelable("ARG_IMAGE_SITE");
            if (solarField != null) {

                siteId = solarField.getSiteId();
            }
        } else {
            url = savedInstanceState.getString("com.evnelio.monitor.ui.webviewactivity.PARAM_URL");
            isLowCost = savedInstanceState.getBoolean("ARG_IS_LOW_COST");
            isSmi = savedInstanceState.getBoolean("ARG_IS_SMI");
            // onSaveInstanceState does not write the site image, so it comes back null here after
            // a restore.
            solarField = savedInstanceState.getParcelable("solar_field");
            zones = (Zone[]) savedInstanceState.getParcelableArray("ARG_ZONES");
            siteImage = (Bitmap) savedInstanceState.getParcelable("ARG_IMAGE_SITE");

            if (solarField != null) {
                siteId = solarField.getSiteId();
            }
        }

        // build the cookie header from the stored cookies
        final StringBuilder cookieBuilder = new StringBuilder(256);
        List<Cookie> cookies = CookieStore.getInstance().loadCookies(AppSession.getInstance().getContext());
        ApiServices.appendCookies(cookies, cookieBuilder);

        headers = new HashMap<>();
        headers.put("Cookie", cookieBuilder.toString());
    }


    @SuppressLint("SetJavaScriptEnabled")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // hasZones is fixed before addLayoutView passes it to the layout container.
        if (zones != null) {
            hasZones = true;
        }
        View view = inflater.inflate(LayoutRes.fragment_layout, container, false);
        progressBar = view.findViewById(ViewIds.progress_bar);
        // layoutView is set only by addLayoutView below, so state is restored here only when this
        // same fragment instance already had a layout container from an earlier view.
        if (layoutView != null) {
            if (savedInstanceState != null) {
                layoutView.restoreState(savedInstanceState);
            }
        }
        // The same flags decide the view type here and the loading path in onActivityCreated.
        if (isLowCost || isSmi) {
            addWebView((FrameLayout) view);
        } else {
            addLayoutView((FrameLayout) view);
        }
        return view;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The site image is not written, so it comes back null after a restore; the layout
        // container adds its own state to the same bundle.
        outState.putString("com.evnelio.monitor.ui.webviewactivity.PARAM_URL", url);
        outState.putBoolean("ARG_IS_LOW_COST", isLowCost);
        outState.putBoolean("ARG_IS_SMI", isSmi);
        outState.putParcelable("solar_field", solarField);
        outState.putParcelableArray("ARG_ZONES", zones);

        if (layoutView != null) {
            layoutView.saveState(outState);
        }

        super.onSaveInstanceState(outState);
    }


    @Override
    public void onStart() {
        super.onStart();
        // Registered only between start and stop, so onConnected retries a failed load only while
        // started.
        ConnectivityMonitor.getInstance().addListener(this);

    }

    @Override
    public void onStop() {
        super.onStop();
        ConnectivityMonitor.getInstance().removeListener(this);
    }


    @Override
    public void onLayoutError() {
        if (visibleToUser) {
            ToastHelper.getInstance().showToast("Error loading layout", Toast.LENGTH_SHORT);
        }
    }


    public void refreshLayout() {
        if (layoutView != null) {
            layoutView.reloadLayout();
        }
    }

    /**
     * In native mode the layout clears its selection when hidden and refreshes when shown; in the
     * web modes, or before the layout exists, becoming visible retries a failed load.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visibleToUser = isVisibleToUser;

        if (layoutView != null && !isLowCost && !isSmi) {
            if (!isVisibleToUser) {
                layoutView.clearSelection();
            } else {
                layoutView.refreshLayout();
            }
        } else {
            loadUrlIfReady();
        }
    }

    private void addWebView(FrameLayout view) {
        // A new WebView is made on every call, and its load settings come from configureWebView,
        // which callers run afterwards.
        webView = new WebView(getContext());

        ((WebView) webView).setAlwaysDrawnWithCacheEnabled(true);
        ((WebView) webView).setPersistentDrawingCache(ViewGroup.PERSISTENT_ALL_CACHES);

        // hide web view while it loads
        webView.setVisibility(View.INVISIBLE);

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // already added?
        view.removeView(webView);

        // add the web view
        view.addView(webView, 0, lp);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        ((WebView) webView).setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // After a main-frame error the WebView stays invisible and the progress bar stays
                // shown until a retry succeeds.
                if (!loadFailed) {
                    view.setVisibility(View.VISIBLE);
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Errors of the page itself from both overloads end here; the flag enables the
                // retry in loadUrlIfReady.
                loadFailed = true;
            }

            // In low-cost mode, navigations that are not redirects open in an outside app, and
            // returning true stops the WebView from following them; redirects and all navigations
            // in other modes stay in the WebView.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (isLowCost) {
                    Uri uri = Uri.parse(request.getUrl().toString());
                    boolean redirectUrl = request.isRedirect();
                    if (!redirectUrl) {
                        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // no app handles the link; the page stays as it is
                        }
                        return true;
                    }
                }
                return false;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // A failed image or other sub-resource leaves the page shown.
                if (request.isForMainFrame()) {
                    onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
                }
            }

            // The string overload sends only links that isSameSite rejects against the current
            // page URL to an outside app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String inputUrl) {
                if (isLowCost) {
                    Uri uri = Uri.parse(inputUrl);
                    if (!isSameSite(uri.toString(), url)) {
                        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // no app handles the link; the page stays as it is
                        }
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private void addLayoutView(FrameLayout view) {
        layoutView = new LayoutContainer(getContext());
        // Kept hidden until loadAdvantageData shows it.
        layoutView.setVisibility(View.GONE);
        layoutView.setup(siteId, solarField, this, hasZones, zones, siteImage);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // already added?
        view.removeView(layoutView);

        // add the layout view
        view.addView(layoutView, 0, lp);
    }

    /**
     * Only cookies whose names start with the SSO prefix are set, and only for the host of the
     * current url. Before Lollipop the sync is followed by a blocking 500 ms sleep on the calling
     * thread.
     */
    @SuppressWarnings("deprecation")
    private void syncCookies(CookieManager cookieManager) {
        List<Cookie> cookies = CookieStore.getInstance().loadCookies(AppSession.getInstance().getContext());

        Uri uri = Uri.parse(url);

        for (Cookie cookie : cookies) {
            // only sync sso cookies
            if (cookie.name().startsWith("EvneLio_SSO")) {
                cookieManager.setCookie(uri.getHost(), cookie.name() + "=" + cookie.value());
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.flush();
        } else {
            CookieSyncManager.createInstance(webView.getContext()).sync();
            SystemClock.sleep(500);
        }
    }

    @Override
    public void onConnected() {
        loadUrlIfReady();
    }

    public void setVisibleToUser(boolean visibleToUser) {
        this.visibleToUser = visibleToUser;
    }

    private void reinflateLayout(LayoutInflater inflater, ViewGroup container) {
        container.removeAllViewsInLayout();
        // Inflating with a root attaches the new layout and returns that root, so view is the
        // fragment's existing root and the fresh layout is placed inside it.
        View view = inflater.inflate(LayoutRes.fragment_layout, container);
        progressBar = view.findViewById(ViewIds.progress_bar);
        addWebView((FrameLayout) view);
        configureWebView();
    }

    public boolean isSameSite(String url1, String url2) {
        if (url1 == null || url2 == null) {
            return false;
        }
        int index1 = url1.indexOf(".com");
        int index2 = url2.indexOf(".com");

        if (index1 > 0 && index2 > 0) {
            return TextUtils.equals(url1.substring(index1), url2.substring(index2));
        } else {
            return false;
        }
    }

    /**
     * Passes the inset to the native layout; in the web modes there is no layout container, so the
     * call does nothing.
     */
    public void setLayoutMode(int mapBottomInset)
    {
        if (layoutView != null)
        {
            layoutView.setMapBottomInset(mapBottomInset);
        }
    }
}
