/*
 * Second step of the render chain. Every outcome of the battery request renders the widget with
 * the power-flow response it holds. Storage data is passed only after a successful battery call;
 * otherwise null is passed and the flow is drawn without battery details.
 */
package com.evnelio.homeowner.ui.Widgets;

import com.evnelio.homeautomation.models.Storage;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class StorageResponseCallback implements Callback<Storage>
{
    /**
     * Raw Response holding the power-flow response that led to this battery request; it is passed
     * through to renderWidget unchanged.
     */
    final Response powerFlowResponse;
    final PowerFlowResponseCallback outer;

    StorageResponseCallback(final PowerFlowResponseCallback outer, final Response powerFlowResponse)
    {
        this.outer = outer;
        this.powerFlowResponse = powerFlowResponse;
    }

    @Override public void onFailure(Call<Storage> call, Throwable t)
    {
        MonitorPowerFlowWidgetProvider.renderWidget(outer.manager, outer.appWidgetId, outer.context, outer.field, powerFlowResponse, null);
    }

    @Override public void onResponse(Call<Storage> call, Response<Storage> response)
    {
        if (response.isSuccessful())
            MonitorPowerFlowWidgetProvider.renderWidget(outer.manager, outer.appWidgetId, outer.context, outer.field, powerFlowResponse, response);
        else
            MonitorPowerFlowWidgetProvider.renderWidget(outer.manager, outer.appWidgetId, outer.context, outer.field, powerFlowResponse, null);
    }
}
