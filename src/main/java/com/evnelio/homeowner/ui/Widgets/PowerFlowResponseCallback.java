/*
 * Handles the power-flow request for one widget. On a transport failure or an unusable response it
 * logs a Firebase error event with the site id and leaves the widget as it is. When the site
 * reports a storage element it chains a battery request through StorageResponseCallback; otherwise
 * it renders the widget directly.
 */
package com.evnelio.homeowner.ui.Widgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Bundle;

import app.core.AppSession;
import app.api.CallUtils;
import app.resources.HomeAutomationClient;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.evnelio.common.models.CurrentPowerFlowResponse;
import com.evnelio.common.models.SolarField;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class PowerFlowResponseCallback implements Callback<CurrentPowerFlowResponse>
{
    /**
     * Package-private so StorageResponseCallback can read the widget target when it finishes the
     * render.
     */
    final Context context;
    final int appWidgetId;
    final AppWidgetManager manager;
    final SolarField field;

    PowerFlowResponseCallback(SolarField field, AppWidgetManager manager, int appWidgetId, Context context)
    {
        this.field = field;
        this.manager = manager;
        this.appWidgetId = appWidgetId;
        this.context = context;
    }

    @Override public void onFailure(Call<CurrentPowerFlowResponse> call, Throwable t)
    {
        // The failure message and site id are logged, and the widget keeps its last image.
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(AppSession.getInstance().getContext());
        Bundle report = new Bundle();
        report.putString("info", t.getMessage());
        report.putString("label", "" + field.getSiteId());
        firebaseAnalytics.logEvent("Error_Widget_Get_Power_Flow", report);
    }

    @Override public void onResponse(Call<CurrentPowerFlowResponse> call, final Response<CurrentPowerFlowResponse> powerFlowResponse)
    {
        // The null body is tested first so the later dereference cannot throw; an unsuccessful
        // response counts as unusable even when a body is present.
        if ((powerFlowResponse.body() == null) || !powerFlowResponse.isSuccessful() || powerFlowResponse.body().getSiteCurrentPowerFlow() == null)
        {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(AppSession.getInstance().getContext());
            Bundle report = new Bundle();
            try {
                // Reading the error body may throw IOException; the event is still logged, without
                // the info entry.
                if (powerFlowResponse.errorBody() != null)
                    report.putString("info", powerFlowResponse.errorBody().string());
            } catch (IOException io_ex) {
                io_ex.printStackTrace();
            }
            report.putString("label", "" + field.getSiteId());
            firebaseAnalytics.logEvent("Error_Widget_Get_Power_Flow", report);
        }
        else if (powerFlowResponse.body().getSiteCurrentPowerFlow().getStorageElement() != null)
        {
            // Rendering waits for the battery request so storage details can be drawn along with
            // the flow.
            CallUtils.enqueue(HomeAutomationClient.getInstance().getApi2().getBatteries(field.getSiteId()), new StorageResponseCallback(this, powerFlowResponse));
        }
        else
            MonitorPowerFlowWidgetProvider.renderWidget(manager, appWidgetId, context, field, powerFlowResponse, null);
    }
}
