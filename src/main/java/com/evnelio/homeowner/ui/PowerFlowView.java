/*
 * A vertical card container that shows one of three cards: a live site power-flow diagram, a
 * current-power card, or a tappable low-cost image. fetchPowerFlow sends a request. Its callback
 * may first fetch battery data, then binds the result into a PowerFlowWidget attached to the
 * wrapper card, and it also queues the next poll on a Handler; pause and resume stop and restart
 * that loop. The low-cost path either reuses a response held by LowCostSingleton or requests one,
 * then loads the mobile or tablet image through Picasso, sized to the card width.
 * setVisibilityState picks the card and whether polling is active.
 */
package com.evnelio.homeowner.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;

import com.evnelio.common.models.CurrentPowerFlowResponse;
import com.evnelio.common.models.LowCostPowerView;
import com.evnelio.common.models.LowCostSingleton;
import com.evnelio.common.models.SiteCurrentPowerFlow;
import com.evnelio.common.models.SiteLowCostResponse;
import com.evnelio.common.utils.AndroidUiUtils;
import com.evnelio.common.utils.AppLogger;
import com.evnelio.homeautomation.models.Storage;
import com.evnelio.homeowner.HomeOwnerApplication;
import com.evnelio.homeowner.R;
import com.evnelio.homeowner.powerflow.PowerFlowWidget;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import app.api.ApiServices;
import app.api.CallUtils;
import app.chart.CookieStore;
import app.chart.NetworkUtils;
import app.resources.HomeAutomationClient;
import app.homeautomation.HomeAutomationFragment;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PowerFlowView extends LinearLayout {

    /**
     * True only while setVisibilityState shows the power-flow card; pause and resume return at
     * once while it is false, and hideAll clears it.
     */
    private boolean                        active;
    private CardView                       wrapper, lowCostWrapper, currentPowerWrapper;
    private ImageView                      lowCostImage;
    private List<String>                   urlList           = new ArrayList<>();
    private List<String>                   imagesList        = new ArrayList<String>();
    /**
     * Set by fetchPowerFlow or setSiteIdAndLoadLowCost; a scheduled refresh is only posted, and
     * loadLowCostAfterLayout only proceeds, while it is non-null.
     */
    private Long                           siteId;
    private PowerFlowWidget                pfController;
    /**
     * Created in initViews on the constructing thread; every use here first clears all of its
     * pending callbacks, so at most one refresh is queued at a time.
     */
    private Handler                        handler;
    /**
     * The latest power-flow request, cancelled when a new fetch replaces it or on pause; the
     * failure callback of a cancelled call does not reschedule.
     */
    private Call<CurrentPowerFlowResponse> currentCall;
    private Call<SiteLowCostResponse>      lowCostCall;
    /**
     * Taken from the first bound response and reused for every later bind; while it is null,
     * fetchPowerFlow asks the server with displaySelfRaise set to true.
     */
    private SiteCurrentPowerFlow.LoadType  loadType          = null;
    /**
     * Starts true so polling works before any pause, and is checked both when scheduling and when
     * the posted runnable fires, so a refresh queued before pause does nothing.
     */
    private boolean                        resumed           = true;
    /**
     * Time of the last accepted fetch, used by the 500 ms throttle in fetchPowerFlow.
     */
    private Long                           lastRequest;
    private HomeAutomationFragment         homeAutomationFragment;

    public PowerFlowView(Context context) {
        super(context);
        initViews();
    }

    private void refreshFromSiteId() {
        if(siteId != null)
            fetchPowerFlow(siteId);
    }

    public PowerFlowWidget getmPfController() {
        return pfController;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void setHomeAutomationFragment(HomeAutomationFragment homeAutomationFragment) {
        this.homeAutomationFragment = homeAutomationFragment;
    }

    /**
     * Inflates with this view as root, so the layout's children join this LinearLayout; every
     * constructor calls it, so the card fields are set once construction ends.
     */
    private void initViews() {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.power_flow_view, this);

        wrapper = (CardView) v.findViewById(R.id.power_flow_widget_wrapper);
        currentPowerWrapper = (CardView) v.findViewById(R.id.current_power_wrapper);
        lowCostWrapper = v.findViewById(R.id.low_cost_widget_wrapper);
        lowCostImage = v.findViewById(R.id.low_cost_widget_image);

        active = false;
        handler = new Handler();

    }

    public PowerFlowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public PowerFlowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Kept in a field because Picasso references targets weakly; an anonymous target passed inline
     * could be collected before the bitmap arrives.
     */
    private Target picassoTarget = new Target() {
        @Override
        public void onBitmapLoaded(final Bitmap b, Picasso.LoadedFrom arg1) {
            lowCostWrapper.setVisibility(View.VISIBLE);
            View lowCost = lowCostImage;
            ViewGroup.LayoutParams lowCostParams = lowCost.getLayoutParams();
            // Zero measured width means the wrapper has not been laid out yet, so this bitmap is
            // dropped and loadLowCostAfterLayout reloads it once the wrapper has a width.
            if (lowCostWrapper.getMeasuredWidth() == 0) {
                loadLowCostAfterLayout(HomeOwnerApplication.getInstance().getResources().getConfiguration().orientation);
            } else {
                // Keeps the bitmap's aspect ratio at the wrapper's width, multiplying before the
                // integer divide: a 1080 px wrapper and a 600x300 bitmap give 1080*300/600 = 540
                // px.
                lowCostParams.height = lowCostWrapper.getMeasuredWidth()
                        * b.getHeight() / b.getWidth();
                lowCost.setLayoutParams(lowCostParams);
                lowCostImage.setImageBitmap(b);
            }
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable arg1) {
            lowCostWrapper.setVisibility(View.GONE);
        }

        @Override
        public void onPrepareLoad(Drawable arg0) {
        }
    };

    /**
     * A successful response with a low-cost view is cached in LowCostSingleton, so later
     * setSiteIdAndLoadLowCost calls render without a request; every other outcome hides the
     * low-cost card.
     */
    private Callback<SiteLowCostResponse> lowCostCallback =  new Callback<SiteLowCostResponse>() {
        @Override
        public void onFailure(Call<SiteLowCostResponse> call, Throwable t) {
            t.printStackTrace();
            lowCostWrapper.setVisibility(View.GONE);
        }

        @Override
        public void onResponse(Call<SiteLowCostResponse> call, Response<SiteLowCostResponse> response) {
            if (response.isSuccessful()) {
                if(response.body() != null && response.body().getLowCostPowerView() != null) {
                    LowCostSingleton.getInstance().init(response.body());
                    showLowCost();
                } else {
                    AppLogger.debug("unSuccessful: " + response.code());
                    lowCostWrapper.setVisibility(View.GONE);
                }
            } else {
                AppLogger.debug("unSuccessful: " + response.code());
                lowCostWrapper.setVisibility(View.GONE);
            }
        }
    };

    private Callback<CurrentPowerFlowResponse> powerFlowCallback = new Callback<CurrentPowerFlowResponse>() {
        @Override
        public void onFailure(Call<CurrentPowerFlowResponse> call, Throwable t) {
            // A cancelled call or a missing session cookie ends polling; any other failure retries
            // after the failure delay.
            if(call.isCanceled() || !CookieStore.getInstance().hasSessionCookie()) return;
            t.printStackTrace();
            scheduleNextRefresh(false);
        }

        @Override
        public void onResponse(Call<CurrentPowerFlowResponse> call, final Response<CurrentPowerFlowResponse> powerFlowResponse) {
            if (powerFlowResponse.isSuccessful()) {
                if (powerFlowResponse.body() != null && powerFlowResponse.isSuccessful() && powerFlowResponse.body().getSiteCurrentPowerFlow() != null) {
                    // When the flow has a storage element, the batteries for the current siteId
                    // are fetched before binding; a failed or unsuccessful battery call still
                    // binds with null storage so the diagram appears.
                    if(powerFlowResponse.body().getSiteCurrentPowerFlow().getStorageElement() != null) {
                        CallUtils.enqueue(HomeAutomationClient.getInstance().getStorageApi().getBatteries(siteId), new Callback<Storage>() {
                            @Override
                            public void onFailure(Call<Storage> call, Throwable t) {
                                bindPowerFlow(powerFlowResponse, null);
                            }

                            @Override
                            public void onResponse(Call<Storage> call, Response<Storage> response) {
                                if (response.isSuccessful()) {
                                    bindPowerFlow(powerFlowResponse, response);
                                } else {
                                    bindPowerFlow(powerFlowResponse, null);
                                }
                            }
                        });
                    } else {
                        bindPowerFlow(powerFlowResponse, null);
                    }
                } else {
                    bindPowerFlow(powerFlowResponse, null);
                }
            } else {
                AppLogger.debug("unSuccessful: " + powerFlowResponse.code());
            }
            // Rescheduling runs as soon as the battery request is queued, not after binding. Only
            // a cancelled call or a 401 or 403 stops the loop; other unsuccessful codes still
            // reschedule with the success delay.
            if (call.isCanceled() || powerFlowResponse.code() == HttpURLConnection.HTTP_UNAUTHORIZED || powerFlowResponse.code() == HttpURLConnection.HTTP_FORBIDDEN) {
                return;
            }

            scheduleNextRefresh(true);
        }
    };

    /**
     * Needs a power flow with a non-null unit, otherwise it only logs. The widget is created once
     * and keeps the site id it was created with, then is rebound and reattached to the wrapper on
     * each response.
     */
    private void bindPowerFlow(Response<CurrentPowerFlowResponse> powerFlowResponse, Response<Storage> storageResponse) {
        if (powerFlowResponse.body() != null && powerFlowResponse.body().getSiteCurrentPowerFlow() != null && powerFlowResponse.body().getSiteCurrentPowerFlow().getUnit() != null) {
            if (pfController == null) {
                pfController = new PowerFlowWidget();
                pfController.setSiteId(siteId);
            }
            SiteCurrentPowerFlow siteCurrentPowerFlow = powerFlowResponse.body().getSiteCurrentPowerFlow();
            if (loadType == null) {
                loadType = siteCurrentPowerFlow.getLoadType();
            }
            pfController.bind(siteCurrentPowerFlow, storageResponse != null ? storageResponse.body() : null, loadType);
            pfController.attachTo(wrapper);
            pfController.setCallback(homeAutomationFragment);

            wrapper.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams lp = wrapper.getLayoutParams();
            // The card is 220 dp tall when a battery or charger is present and 130 dp otherwise.
            boolean hasBatteryOrCharger = powerFlowResponse.body().getSiteCurrentPowerFlow().getStorageElement() != null || powerFlowResponse.body().getSiteCurrentPowerFlow().getPowerFLowCharger() != null;
            lp.height = (int) AndroidUiUtils.dpToPx(hasBatteryOrCharger ? 220.0F : 130.0F, getContext());
            wrapper.setLayoutParams(lp);
        } else {
            AppLogger.debug("unSuccessful: " + powerFlowResponse.code());
        }
    }

    /**
     * When offline, pending refreshes are cleared and the loop stops until fetchPowerFlow or
     * resume runs again. The delay uses the bound flow's refresh rate in seconds whenever it has
     * one (a rate of 10 gives 10000 ms), ignoring success; otherwise it is 30 s after success and
     * 15 s after failure.
     */
    private void scheduleNextRefresh(boolean success) {
        if(!NetworkUtils.getInstance().isNetworkAvailable(HomeOwnerApplication.getInstance())) {
            if(handler != null) handler.removeCallbacksAndMessages(null);
            return;
        }
        long delay = 0;
        if(pfController == null || pfController.getPowerFlow() == null || pfController.getPowerFlow().getUpdateRefreshRate() == null) {
            if(success) delay = 30 * 1000;
            else delay = 15 * 1000;
        } else {
            delay = pfController.getPowerFlow().getUpdateRefreshRate().longValue() * 1000;
        }

        if(handler != null && resumed && siteId != null) {
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(resumed)
                        refreshFromSiteId();
                }
            }, delay);
        }
    }

    /**
     * Refreshes only once a flow has been bound; before the first bind, resume only sets resumed
     * and the caller must call fetchPowerFlow to start polling.
     */
    public void resume() {
        if(!active) return;
        resumed = true;
        if(pfController == null || pfController.getPowerFlow() == null) return;
        if(handler == null || siteId == null) return;
        handler.removeCallbacksAndMessages(null);
        refreshFromSiteId();
    }

    /**
     * Cancels the in-flight request so its failure callback returns without rescheduling, and
     * drops any queued refresh.
     */
    public void pause() {
        if(!active) return;
        resumed = false;
        if(currentCall != null)
            currentCall.cancel();
        if(handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    /**
     * Calls within 500 ms of the last accepted one are dropped: after a fetch at t=1000, one at
     * t=1300 is ignored, and one at t=1600 goes through and replaces and cancels the earlier call.
     */
    public void fetchPowerFlow(long siteId) {
        long now = System.currentTimeMillis();
        if(lastRequest != null && now - lastRequest < 500) return;
        lastRequest = now;

        this.siteId = siteId;
        if(currentCall != null)
            currentCall.cancel();
        // Passes true only until a load type has been learned; after that the parameter is null.
        Boolean displaySelfRaise = loadType == null ? Boolean.valueOf(true) : null;
        currentCall = ApiServices.getInstance().getPermittedActionsApi().getCurrentPowerFlow(siteId, displaySelfRaise);
        CallUtils.enqueue(currentCall, powerFlowCallback);
    }

    /**
     * Exactly one card is shown: power flow when visible and not low cost, current power when
     * neither, and low cost whenever showLowCost is set. Polling is active only in the first case.
     */
    public void setVisibilityState(boolean visible, boolean showLowCost) {
        active = visible && !showLowCost;
        wrapper.setVisibility(visible && !showLowCost ? VISIBLE : GONE);
        currentPowerWrapper.setVisibility(!visible && !showLowCost ? VISIBLE : GONE);
        lowCostWrapper.setVisibility(showLowCost ? VISIBLE : GONE);
    }

    /**
     * Expects LowCostSingleton to hold a response. The image uses the tablet variant on tablets
     * and also on phones in landscape, while the click URL is chosen by device type alone.
     */
    private void renderLowCost(int orientation) {
        LowCostPowerView lowCost = LowCostSingleton.getInstance().getLowCostResponse().getLowCostPowerView();
        boolean isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
        boolean isTablet = AndroidUiUtils.isTablet(HomeOwnerApplication.getInstance());
        String img = (!isTablet && !isLandscape ? lowCost.getMobile() : lowCost.getTablet()).getImage();
        final String url = (isTablet ? lowCost.getTablet() : lowCost.getMobile()).getUrl();
        // With an empty image path nothing is loaded, no click handler is set, and the card's
        // visibility is left as it was.
        if (!TextUtils.isEmpty(img)) {
            // The image field is a path appended to the API base URL.
            String imageUrl = ApiServices.getInstance().baseUrl.concat(img);
            lowCostImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(getContext() == null) return;
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    getContext().startActivity(intent);
                }
            });
            ApiServices.getPicasso().load(imageUrl).into(picassoTarget);
        }
    }

    /**
     * With a cached response it renders at once; otherwise it cancels any earlier low-cost request
     * and sends a new one, which renders from the callback.
     */
    public void setSiteIdAndLoadLowCost(long siteId) {
        this.siteId = siteId;
        if(LowCostSingleton.getInstance().getLowCostResponse() == null) {
            if (lowCostCall != null) {
                lowCostCall.cancel();
            }
            lowCostCall = ApiServices.getInstance().getPermittedActionsApi().isLowCostSite(siteId);
            CallUtils.enqueue(lowCostCall, lowCostCallback);
        }else{
            showLowCost();
        }
    }


    private void showLowCost() {
        renderLowCost(HomeOwnerApplication.getInstance().getResources().getConfiguration().orientation);
    }

    /**
     * Waits for the first global layout that gives the wrapper a width, removes the listener so it
     * runs once, then renders again with the given orientation. The new Picasso load then finds a
     * non-zero width and sizes the image.
     */
    public void loadLowCostAfterLayout(final int orientation) {
        if(siteId == null || LowCostSingleton.getInstance().getLowCostResponse().getLowCostPowerView() == null) return;
        if(lowCostWrapper == null) return;
        lowCostWrapper.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if(lowCostWrapper.getWidth() > 0) {
                    // Layout has happened, the wrapper has its width now
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        lowCostWrapper.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        // For SDK<=15
                        lowCostWrapper.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    renderLowCost(orientation);
                }
            }
        });
    }

    /**
     * Also clears active, so pause and resume do nothing afterwards; requests in flight and queued
     * refreshes are left as they are.
     */
    public void hideAll() {
        active = false;
        wrapper.setVisibility(GONE);
        currentPowerWrapper.setVisibility(GONE);
        lowCostWrapper.setVisibility(GONE);
    }
}
