/*
 * A compound view that fetches a site's environment benefits over Retrofit and shows the CO2 saved
 * and the trees equivalent in a ViewFlipper that turns on its own and can be stepped with two
 * arrows. fetchBenefits starts the request, and responseCallback stores the result in benefits and
 * renders it through showBenefits. A later flip, arrow tap or refresh formats that stored value
 * again. When a request fails, the whole wrapper is hidden, but only if nothing has been loaded
 * before, so older figures stay on screen.
 */
package com.evnelio.homeowner.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.evnelio.common.models.EnvironmentBenefits;
import com.evnelio.common.models.EnvironmentBenefitsResponse;
import com.evnelio.common.utils.AppLogger;
import com.evnelio.homeowner.HomeOwnerApplication;
import com.evnelio.homeowner.R;

import app.api.ApiServices;
import app.api.CallUtils;
import app.chart.AnalyticsTracker;
import app.chart.SettingsPrefs;
import app.chart.TranslationManager;

import java.text.NumberFormat;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the CO2 emissions saved and the trees equivalent saved (environment benefits view).
 */
public class EnvironmentBenefitsView extends LinearLayout {
    /**
     * Outer container of the layout; set to GONE when a request fails before any benefits have
     * arrived, and made visible again on a successful body.
     */
    private View wrapper;
    private ViewFlipper flipper;
    private ImageView rightArrow;
    private ImageView leftArrow;
    private TextView gasEmissionsTitle;
    private TextView gasEmissionsValue;
    private TextView treesPlantedTitle;
    private TextView treesPlantedValue;
    /**
     * Null until a successful response body arrives; failures never reset it, so the last good
     * values keep being shown.
     */
    private EnvironmentBenefits benefits = null;
    /**
     * The latest request; an earlier one is cancelled before a new one is made.
     */
    private Call<EnvironmentBenefitsResponse> call;

    /**
     * Shared by both arrows. Stopping and then restarting the flipper around the manual step makes
     * the automatic interval count again from the step, so an auto flip does not follow straight
     * after a tap.
     */
    private OnClickListener arrowClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            flipper.stopFlipping();
            // Any view other than the right arrow, which means the left arrow, steps back.
            if (v == rightArrow) {
                flipTo(true);
            } else {
                flipTo(false);
            }

            flipper.startFlipping();
        }
    };

    /**
     * All three constructors end in initViews, so the child views are found and the arrows wired
     * before any other method can run.
     */
    public EnvironmentBenefitsView(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        initViews();
    }

    public EnvironmentBenefitsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initViews();
    }

    public EnvironmentBenefitsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initViews();
    }

    /**
     * ViewFlipper wraps around at both ends, so showNext on the last child returns to the first.
     * The values are then rendered again, which also restarts flipping.
     */
    private void flipTo(boolean isRight) {
        if (isRight) {
            flipper.showNext();
        } else {
            flipper.showPrevious();
        }

        showBenefits();
    }

    /**
     * Returns null until a successful response has been stored.
     */
    public EnvironmentBenefits getCurrentEnvironmentBenefits() {
        return this.benefits;
    }

    public void fetchBenefits(long siteId) {
        if (call != null) {
            call.cancel();
        }
        call = ApiServices.getInstance().getPermittedActionsApi().getEnvironmentBenefits(siteId);
        CallUtils.enqueue(call, responseCallback);
    }

    /**
     * Only hides when nothing has ever loaded; after one success, later failures leave the shown
     * values in place.
     */
    private void hideIfNoBenefits() {
        if (benefits == null) {
            wrapper.setVisibility(View.GONE);
            flipper.stopFlipping();
        }
    }

    /**
     * Does nothing while benefits is null. The formatter uses the locale from the app settings,
     * not the device default, and keeps at most two decimals: 1234.567 with an English locale
     * becomes "1,234.57", and with the units appended it is shown as "1,234.57 <units>".
     */
    private void showBenefits() {
        if (benefits != null) {
            NumberFormat formatter = NumberFormat.getInstance(SettingsPrefs.getInstance().getLocaleObject(HomeOwnerApplication.getInstance()));
            formatter.setMaximumFractionDigits(2);
            gasEmissionsValue.setText(String.format("%s %s", formatter.format(benefits.getGasEmissionSaved().getCo2()), benefits.getGasEmissionSaved().getUnits()));
            treesPlantedValue.setText(formatter.format(benefits.getTreesPlanted()));

            // Titles are translated again on every render, so a language change shows up on the
            // next flip or refresh.
            updateTitles();

            flipper.startFlipping();
        }
    }

    private void updateTitles() {
        gasEmissionsTitle.setText(TranslationManager.getInstance().translate("API_Dashboard_EnvBenefits_CO2EmissionSaved"));
        treesPlantedTitle.setText(TranslationManager.getInstance().translate("API_Dashboard_EnvBenefits_TreesEquivalentSaved"));
    }

    /**
     * Renders the stored benefits again with the current locale and translations, without a new
     * request.
     */
    public void refresh() {
        showBenefits();
    }

    /**
     * Inflating with this view as root attaches the layout's children directly to it. The titles
     * are set here so they show before any data arrives.
     */
    public void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.environment_benefits_view, this);
        wrapper = v.findViewById(R.id.environment_benefits_wrapper);
        flipper = (ViewFlipper) v.findViewById(R.id.environment_benefits_flipper);
        rightArrow = (ImageView) v.findViewById(R.id.environment_benefits_right_arrow);
        leftArrow = (ImageView) v.findViewById(R.id.environment_benefits_left_arrow);
        gasEmissionsTitle = (TextView) v.findViewById(R.id.environment_benefits_gas_emissions_title);
        gasEmissionsValue = (TextView) v.findViewById(R.id.environment_benefits_gas_emissions_value);
        treesPlantedTitle = (TextView) v.findViewById(R.id.environment_benefits_trees_planted_title);
        treesPlantedValue = (TextView) v.findViewById(R.id.environment_benefits_trees_planted_value);
        rightArrow.setOnClickListener(arrowClickListener);
        leftArrow.setOnClickListener(arrowClickListener);

        updateTitles();
    }

    /**
     * Three outcomes: a success with a body shows the data; a success without a body and an error
     * status both log an analytics event and may hide the view; a failure does the same with the
     * exception message as the event label.
     */
    private Callback<EnvironmentBenefitsResponse> responseCallback = new Callback<EnvironmentBenefitsResponse>() {
        @Override
        public void onResponse(Call<EnvironmentBenefitsResponse> call, Response<EnvironmentBenefitsResponse> response) {
            if (response.isSuccessful()) {
                if (response.body() != null) {
                    // Made visible first because an earlier failure may have set the wrapper to
                    // GONE.
                    wrapper.setVisibility(View.VISIBLE);
                    benefits = response.body().getEnvBenefits();
                    showBenefits();
                } else {
                    // A successful status with an empty body is reported under the fixed label
                    // "Body is Null".
                    Tracker tracker = AnalyticsTracker.getInstance().getTracker();
                    HitBuilders.EventBuilder event = new HitBuilders.EventBuilder("Error", "Env Benefits request failed");
                    event.setLabel("Body is Null");
                    tracker.send(event.build());
                    AppLogger.debug("unSuccessful: " +  response.code());
                    hideIfNoBenefits();
                }

            } else {

                // For a non-success status, the HTTP code is used as the event label, for example
                // "500".
                Tracker tracker = AnalyticsTracker.getInstance().getTracker();
                HitBuilders.EventBuilder event = new HitBuilders.EventBuilder("Error", "Env Benefits request failed");
                event.setLabel(Integer.toString(response.code()));
                tracker.send(event.build());
                AppLogger.debug("unSuccessful: " +  response.code());
                hideIfNoBenefits();
            }
        }

        @Override
        public void onFailure(Call<EnvironmentBenefitsResponse> call, Throwable t) {
            Tracker tracker = AnalyticsTracker.getInstance().getTracker();
            HitBuilders.EventBuilder event = new HitBuilders.EventBuilder("Error", "Env Benefits request failed");
            event.setLabel(t.getMessage());
            tracker.send(event.build());
            t.printStackTrace();
            hideIfNoBenefits();
        }
    };
}
