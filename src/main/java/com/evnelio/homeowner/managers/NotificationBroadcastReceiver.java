/*
 * Handles taps on the action button of the EV charge notification. It reads the device and site
 * ids from the intent extras. For the action "action_ev_charge", it asks the home automation API
 * to set the load to manual mode with value 100 and reports the result in a toast. Every broadcast
 * also shows a toast saying the button was pressed.
 */
package com.evnelio.homeowner.managers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.evnelio.common.models.LoadActivationStateRequestBody;
import com.evnelio.common.models.ValidationResult;

import app.resources.HomeAutomationClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();
        String deviceId = intent.getStringExtra("deviceId");
        String siteId = intent.getStringExtra("siteId");
        // Both extras must be present and numeric; otherwise Long.valueOf throws before the switch
        // is reached.
        long deviceIdLong = Long.valueOf(deviceId);
        long siteIdLong = Long.valueOf(siteId);
        switch (action) {
            case "action_ev_charge":
                LoadActivationStateRequestBody body = new LoadActivationStateRequestBody("MANUAL", 100, null);
                HomeAutomationClient.getInstance().getApi2().updateLoadActivationState(siteIdLong, deviceIdLong, body).enqueue(new Callback<ValidationResult>() {
                    @Override
                    public void onResponse(Call<ValidationResult> call, Response<ValidationResult> response) {
                        // Success needs an HTTP success code, a body and the status "PASSED";
                        // anything else shows "not successful". This callback runs later, after
                        // onReceive has returned.
                        String is = (response.isSuccessful() && response.body() != null && response.body().getStatus().equals("PASSED")) ? "successful" : "not successful";
                        Toast.makeText(context, "Action was "+ is, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure(Call<ValidationResult> call, Throwable throwable) {
                        Toast.makeText(context, "Action failed", Toast.LENGTH_SHORT).show();
                    }
                });

        }
        // Shown right away, before the toast with the request result.
        Toast.makeText(context, "SEND button was pressed", Toast.LENGTH_SHORT).show();
    }
}
