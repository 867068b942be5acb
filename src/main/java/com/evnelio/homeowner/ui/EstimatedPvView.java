/*
 * Shows a site's estimated solar production. Estimated energy goes in the first slot, and bill
 * reduction and CO2 savings are spread over the second and third slots depending on which the
 * server returns. Construction inflates the layout, caches its views and calls loadData, which
 * enqueues the request and sets the fixed translated texts. productionCallback later fills the
 * values, swaps the second slot's icon and label, and shows or hides the third slot together with
 * its separator. The whole block is hidden when no estimated energy comes back.
 */
package com.evnelio.homeowner.ui;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.SubscriptSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnelio.common.models.EstimatedPVProductionModel;
import com.evnelio.common.models.EstimatedProductionResponse;
import com.evnelio.common.utils.AppLogger;
import com.evnelio.homeowner.R;

import app.api.ApiServices;
import app.api.CallUtils;
import app.chart.AnalyticsTracker;
import app.chart.TranslationManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EstimatedPvView extends LinearLayout {

    private TextView titleView, firstValue, firstText, secondValue, secondText, thirdValue, thirdText, effectDescription;
    private ImageView secondImage;
    private LinearLayout thirdWrapper;
    private View secondSeparator, estimatedPvWrapper;
    private EstimatedPVProductionModel estimatedPv;
    private long siteId;
    /**
     * Fixed English label used for CO2 text, both in the third slot and, when CO2 moves there, in
     * the second slot. It is not passed through the translator.
     */
    private String emissionSavingsLabel = "CO2 Emission savings";

    public EstimatedPvView(Context context) {
        super(context);
        initLayout(context);
    }

    /**
     * Enqueues the estimated-production request for siteId; the reply is handled by
     * productionCallback.
     */
    private void getEnergyConsumptionData() {
        CallUtils.enqueue(ApiServices.getInstance().getAlertApi().getEstimatedProduction(siteId, "EstimatedProduction"), productionCallback);
    }

    // Renders the "2" of CO2 as a smaller subscript
    private void setEmissionSavingsText(TextView textView) {
        // Only the first 2 is styled, since both spans use indexOf. In the default label that 2 is
        // at index 2, so the spans cover characters 2 to 3. A label without a 2 is set as plain
        // text.
        if (emissionSavingsLabel.contains("2")) {
            SpannableString spannableString = new SpannableString(emissionSavingsLabel);
            spannableString.setSpan(new SubscriptSpan(), emissionSavingsLabel.indexOf("2"), emissionSavingsLabel.indexOf("2") + 1, 0);
            spannableString.setSpan(new RelativeSizeSpan(0.8f), emissionSavingsLabel.indexOf("2"), emissionSavingsLabel.indexOf("2") + 1, 0);
            textView.setText(spannableString);
        } else {
            textView.setText(emissionSavingsLabel);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    private void initLayout(Context context) {
        // siteId comes from getTimeMillis() when the context implements TimeProvider and otherwise
        // stays 0.
        if (context instanceof TimeProvider) {
            siteId = ((TimeProvider) context).getTimeMillis();
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(R.layout.stand_alone_estimated_pv_layout, this);
        titleView = (TextView) root.findViewById(R.id.estimated_pv_title);
        firstValue = (TextView) root.findViewById(R.id.first_value_placeholder);
        firstText = (TextView) root.findViewById(R.id.first_text_placeholder);
        secondImage = (ImageView) root.findViewById(R.id.second_image_placeholder);
        secondValue = (TextView) root.findViewById(R.id.second_value_placeholder);
        secondText = (TextView) root.findViewById(R.id.second_text_placeholder);
        thirdValue = (TextView) root.findViewById(R.id.third_value_placeholder);
        thirdText = (TextView) root.findViewById(R.id.third_text_placeholder);
        effectDescription = (TextView) root.findViewById(R.id.estimated_effect_description);
        thirdWrapper = (LinearLayout) root.findViewById(R.id.third_placeholder_wrapper);
        secondSeparator = root.findViewById(R.id.second_separator);
        estimatedPvWrapper = root.findViewById(R.id.estimated_pv_wrapper);
        // Called after the field initialisers have run, so productionCallback is non-null when
        // getEnergyConsumptionData enqueues it.
        loadData();
    }

    public void loadData() {
        getEnergyConsumptionData();
        titleView.setText(TranslationManager.getInstance().translate(TranslationManager.estimatedProductionTitle));
        firstText.setText(TranslationManager.getInstance().translate(TranslationManager.estimatedProductionEnergy));
        effectDescription.setText(TranslationManager.getInstance().translate(TranslationManager.estimatedProductionExplanation));
        // The third slot gets the CO2 label up front. The callback may later hide that slot or
        // reuse the label in the second slot.
        setEmissionSavingsText(thirdText);
    }

    /**
     * Nothing changes on an unsuccessful response or an empty body. Without a model or its
     * estimated energy, the whole estimated-PV wrapper is hidden. Otherwise the second slot shows
     * bill reduction when present, or CO2 when only that is present.
     */
    private Callback<EstimatedProductionResponse> productionCallback = new Callback<EstimatedProductionResponse>() {
        @Override
        public void onResponse(Call<EstimatedProductionResponse> call, Response<EstimatedProductionResponse> response) {
            if (response.isSuccessful() && response.body() != null) {
                estimatedPv = response.body().getEstimatedPVProductionModel();
                if (estimatedPv != null && estimatedPv.getEstimatedEnergy() != null) {
                    // Energy and CO2 values are shown as received, with a space before the unit
                    // and no number formatting.
                    firstValue.setText(String.format("%s %s", estimatedPv.getEstimatedEnergy().getValue(), estimatedPv.getEstimatedEnergy().getUnit()));

                    if (estimatedPv.getElectricBillReduction() != null){
                        secondImage.setImageDrawable(getResources().getDrawable(R.drawable.cellular_meter_money));
                        // The unit is placed directly before the value with no space, unlike the
                        // other slots.
                        secondValue.setText(estimatedPv.getElectricBillReduction().getUnit() + estimatedPv.getElectricBillReduction().getValue());
                        // Shrink the value when it does not fit on one line
                        secondValue.post(new Runnable() {
                            @Override
                            public void run() {
                                if (secondValue.getLineCount() > 1){
                                    secondValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                                }
                            }
                        });
                        secondText.setText(TranslationManager.getInstance().translate(TranslationManager.estimatedProductionBillReduction));
                        // With bill reduction in the second slot, CO2 can only go in the third
                        // slot, which is shown or hidden together with its separator.
                        if (estimatedPv.getCo2() != null){
                            thirdWrapper.setVisibility(View.VISIBLE);
                            secondSeparator.setVisibility(View.VISIBLE);
                            thirdValue.setText(String.format("%s %s", estimatedPv.getCo2().getValue(), estimatedPv.getCo2().getUnit()));
                        }else {
                            thirdWrapper.setVisibility(View.GONE);
                            secondSeparator.setVisibility(View.GONE);
                        }
                    }else if (estimatedPv.getCo2() != null){
                        secondImage.setImageDrawable(getResources().getDrawable(R.drawable.cellular_meter_co2));
                        secondValue.setText(String.format("%s %s",estimatedPv.getCo2().getValue(), estimatedPv.getCo2().getUnit()));
                        thirdWrapper.setVisibility(View.GONE);
                        secondSeparator.setVisibility(View.GONE);
                        setEmissionSavingsText(secondText);
                    }
                } else {
                    estimatedPvWrapper.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onFailure(Call<EstimatedProductionResponse> call, Throwable t) {
            // A failure leaves the view unchanged. The error is logged and tracked as an Error
            // analytics event, with the message as label and siteId as value.
            AppLogger.debug(t.getMessage());
            com.google.android.gms.analytics.Tracker tracker = AnalyticsTracker.getInstance().getTracker();
            com.google.android.gms.analytics.HitBuilders.EventBuilder eventBuilder = new com.google.android.gms.analytics.HitBuilders.EventBuilder("Error", "Error_Get_Estimated_Production");
            eventBuilder.setLabel(t.getMessage());
            eventBuilder.setValue(siteId);
            tracker.send(eventBuilder.build());
        }
    };
}
