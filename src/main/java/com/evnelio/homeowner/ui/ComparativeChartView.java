/*
 * Compound LinearLayout that inflates the comparative chart layout into itself and delegates tabs,
 * position and saved state to a ComparativeChartController. A controller is created by
 * initWithFragment or initWithActivity. getPosition, setPosition, saveState and refreshChart use
 * the controller without a null check, so one of those init methods must be called first.
 * loadCompareData fetches a JSON comparison for a site through Retrofit. The callback parses it
 * into an EnergyCompare, hands that to the controller, rebinds the views and shows or hides the
 * whole view depending on the result.
 */
package com.evnelio.homeowner.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evnelio.common.models.ComparetiveChart.CompareEnergyElement;
import com.evnelio.common.models.ComparetiveChart.EnergyCompare;
import com.evnelio.common.utils.AndroidUiUtils;
import com.evnelio.common.utils.AppLogger;
import com.evnelio.homeowner.R;
import com.evnelio.homeowner.managers.ComparativeChartController;

import app.api.ApiServices;
import app.api.CallUtils;

import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ComparativeChartView extends LinearLayout {

    private View rootView;
    /**
     * Holds the latest in-flight request and is cancelled before each new load; Retrofit reports a
     * cancelled call through onFailure, which here only logs.
     */
    private Call<JsonObject> compareCall;
    private ComparativeChartController chartManager;
    private EnergyCompare energyCompare;

    public ComparativeChartView(Context context) {
        super(context);
        // Each constructor runs this before any controller exists, so the layout is inflated but
        // binding is skipped.
        initView();
    }

    //region Lifecycle


    public int getPosition(){
        return chartManager.getCurrentPosition();
    }

    public void setPosition(int position){
        chartManager.selectTab(position);
    }

    public void saveState(Bundle outState) {
        chartManager.saveState(outState);
    }

    public void refreshChart() {
        // Views are rebound before repopulating. Only fragments that AndroidUiUtils reports as
        // active are redrawn, and nothing is redrawn when the adapter is null.
        chartManager.bindViews(rootView);

        if(chartManager.getAdapter() != null) {
            for(int x = 0; x<chartManager.getAdapter().getCount(); x++) {
                ComparativeChartFragment fragment = chartManager.getAdapter().getChartFragment(x);
                if(AndroidUiUtils.isFragmentActive(fragment)) {
                    fragment.populateChart();
                }
            }
        }
    }

    public void initView() {
        // Inflating with this view as root attaches the layout as its children; the init methods
        // then find comparative_chart_root inside it.
        rootView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.comparative_chart_view, this);
        if (chartManager != null) {
            chartManager.bindViews(rootView);
        }
    }

    public void hideView() {
        this.setVisibility(View.GONE);
    }

    public ComparativeChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ComparativeChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void initWithFragment(androidx.fragment.app.FragmentActivity fragment, String siteName) {
        chartManager = new ComparativeChartController(fragment, 0, false, siteName);
        chartManager.setContainerView(findViewById(R.id.comparative_chart_root));
    }

    public void initWithActivity(Activity context, EnergyCompare energyCompare, int fragmentPosition, String siteName) {
        // Replaces any earlier controller; the container it receives comes from the layout
        // inflated in the constructor.
        chartManager = new ComparativeChartController(context, energyCompare, fragmentPosition, true, siteName);
        chartManager.setContainerView(findViewById(R.id.comparative_chart_root));
    }

     public void loadCompareData(long siteId) {

        if (compareCall != null) {
            compareCall.cancel();
        }
        compareCall = ApiServices.getInstance().getPermittedActionsApi().getEnergyCompare(siteId);
        CallUtils.enqueue(compareCall, compareCallback);

    }

    public void restoreState(Bundle savedInstanceState) {
        if (chartManager != null) {
            chartManager.restoreState(savedInstanceState);
        }
    }
    //endregion


    //region Call backs

    private Callback<JsonObject> compareCallback = new Callback<JsonObject>() {

        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {
            AppLogger.debug(t.getMessage());
        }

        @Override
        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

            Gson gson = new Gson();
            if (response.isSuccessful() && null != response.body()) {
                energyCompare = new EnergyCompare();

                // The body must contain an energyCompare object: get returns null when the key is
                // absent, and getAsJsonObject would then throw.
                Set<Map.Entry<String, JsonElement>> set = response.body().get("energyCompare").getAsJsonObject().entrySet();

                // An empty comparison hides the whole view. A later non-empty load makes it visible
                // again.
                if (set.isEmpty()) {
                    ComparativeChartView.this.setVisibility(View.GONE);
                } else {

                    for (Map.Entry<String, JsonElement> entry : set) {
                        CompareEnergyElement compareEnergyElement = new CompareEnergyElement();
                        compareEnergyElement.setTitle(entry.getKey());

                        JsonObject contentJsonObject = entry.getValue().getAsJsonObject();

                        // Entries without an xAxis key are dropped. Every other key in an entry is
                        // treated as an interval, and Gson parses it into an untyped Map with JSON
                        // numbers as Double. For example, {"A":{"xAxis":[...],"B":{...}}} adds one
                        // element titled A, with interval B filled against A's axis.
                        if (contentJsonObject.has("xAxis")) {
                            compareEnergyElement.setxAxies(gson.fromJson(contentJsonObject.get("xAxis"), List.class));
                            for (Map.Entry<String, JsonElement> intervalEntry : entry.getValue().getAsJsonObject().entrySet()) {
                                if (!intervalEntry.getKey().equalsIgnoreCase("xAxis"))
                                    compareEnergyElement.putAndFillIntervalDataMap(entry.getKey(), compareEnergyElement.getxAxis(), intervalEntry.getKey(), gson.fromJson(intervalEntry.getValue(), Map.class));
                            }
                            energyCompare.getCompareEnergyElementList().add(compareEnergyElement);
                        }
                    }

                    // If every entry lacked xAxis, the list stays empty but the view is still
                    // shown, because only an empty energyCompare object hides it.
                    ComparativeChartView.this.chartManager.setEnergy(energyCompare);
                    ComparativeChartView.this.setVisibility(View.VISIBLE);
                    ComparativeChartView.this.chartManager.bindViews(rootView);

                }
            } else {
                // An unsuccessful response or an empty body hides the view, just as an empty
                // comparison does.
                ComparativeChartView.this.setVisibility(View.GONE);
                AppLogger.debug("comparative response error");
            }
        }
    };

    //endregion
}
