package com.evnelio.homeowner.ui.charger_setup;

import android.view.View;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;

/**
 * Handles the Places fetch result for the charger registration form.
 */
class RegisterChargerFormPlaceCallback implements OnCompleteListener<com.google.android.libraries.places.api.net.FetchPlaceResponse> {

    final SelreRoRegisterChargerFormActivity activity;

    RegisterChargerFormPlaceCallback(SelreRoRegisterChargerFormActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onComplete(Task<FetchPlaceResponse> task) {
        // The place is stored and applied only when task.isSuccessful() is true. Either way, the progress bar
        // is hidden and autocomplete opens again.
        if (task.isSuccessful()) {
            FetchPlaceResponse response = task.getResult();
            activity.selectedPlace = response.getPlace();
            activity.applyPlaceDetails();
        }

        activity.progressBar.setVisibility(View.GONE);
        activity.launchAutocomplete();
    }
}
