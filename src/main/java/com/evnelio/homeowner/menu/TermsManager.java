/*
 * Process-wide singleton that checks whether updated terms and conditions must be shown and
 * records acceptance. showTermsIfNeeded fetches the current terms, caches them, and opens
 * TermsUpdatedDialogActivity when the response asks for the bar. acceptLatestTerms marks the
 * prompt dismissed and acknowledges the cached version and timestamp with the server. After
 * dismissal, further checks are skipped until reset drops the instance.
 */
package com.evnelio.homeowner.menu;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.evnelio.common.models.TermsAndConditionsResponse;
import com.evnelio.common.utils.AndroidUiUtils;
import com.evnelio.homeowner.ui.TermsUpdatedDialogActivity;

import app.api.ApiServices;
import app.api.CallUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TermsManager {

    private static TermsManager instance;
    /**
     * Once set, showTermsIfNeeded makes no more requests for this instance.
     */
    private boolean dismissed = false;
    /**
     * Last successful terms response. acceptLatestTerms sends nothing if no fetch has succeeded
     * yet.
     */
    private TermsAndConditionsResponse latestTerms = null;

    /**
     * The next getInstance then starts with dismissed false and no cached terms.
     */
    public static void reset() {
        instance = null;
    }

    public static synchronized TermsManager getInstance() {
        if (instance == null) {
            instance = new TermsManager();
        }
        return instance;
    }

    public void showTermsForFragment(Fragment fragment) {
        // The fragment must be active before its activity is taken.
        if (fragment == null || !AndroidUiUtils.isFragmentActive(fragment)) return;
        showTermsIfNeeded(fragment.getActivity());
    }

    public void acceptLatestTerms() {
        // Set before the checks below, so the prompt stays suppressed even when nothing is sent.
        dismissed = true;

        if (latestTerms == null || latestTerms.getVersion() == null || latestTerms.getVersionTS() == null) return;


        Call<Void> callTerms = ApiServices.getInstance().getPermittedActionsApi().acknowledgeTerms(latestTerms.getVersion(), latestTerms.getVersionTS());
        CallUtils.enqueue(callTerms, new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if(response!=null) {
                    response.isSuccessful();
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                // Failures caused by cancelling the call are not logged.
                if (!call.isCanceled()) {
                    t.printStackTrace();
                }
            }
        });
    }

    public void showTermsIfNeeded(Activity fromActivity) {
        if (fromActivity == null || fromActivity.isFinishing() || dismissed) return;

        Call<TermsAndConditionsResponse> callTerms = ApiServices.getInstance().getPermittedActionsApi().getTermsAndConditions();
        CallUtils.enqueue(callTerms, new Callback<TermsAndConditionsResponse>() {
            @Override
            public void onResponse(Call<TermsAndConditionsResponse> call, Response<TermsAndConditionsResponse> response) {
                if(response!=null) {
                    // The activity may have started finishing while the request was pending, so
                    // this is checked again before a new screen is launched.
                    if (fromActivity.isFinishing()) return;

                    if (response.isSuccessful()) {
                        final TermsAndConditionsResponse termsResponse = response.body();
                        if (termsResponse != null) {
                            // Cached even when the bar is not shown, so acceptance can still
                            // acknowledge this version.
                            latestTerms = termsResponse;
                            if (termsResponse.shouldShowBar()) {
                                Intent intent = new Intent(fromActivity, TermsUpdatedDialogActivity.class);
                                fromActivity.startActivity(intent);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<TermsAndConditionsResponse> call, Throwable t) {
                if (!call.isCanceled()) {
                    t.printStackTrace();
                }
            }
        });
    }
}
