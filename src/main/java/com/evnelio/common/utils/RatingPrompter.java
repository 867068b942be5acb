/*
 * Decides when to ask the user for a Play Store in-app review and runs the review flow, keeping
 * counters and timestamps in the private preferences file RATING_APP. Callers report outcomes
 * through requestReview. Once the user is both eligible and satisfied, more than a week has passed
 * since the last shown popup, and five such qualifying calls have been counted, it logs an
 * analytics event and starts the review flow. requestInFlight blocks new requests from the moment
 * a popup is attempted until the Play Core callbacks finish, and the process-wide instance comes
 * from getInstance.
 */
package com.evnelio.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateUtils;

import androidx.annotation.NonNull;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.review.testing.FakeReviewManager;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.core.AppSession;

@SuppressWarnings("WeakerAccess")
public class RatingPrompter {

    private static RatingPrompter me;
    /**
     * Read once in the constructor from SKIP_DIALOG; when true, every requestReview call returns
     * at once.
     */
    private boolean skipDialog = false;
    /**
     * satisfied and eligible persist in memory between calls, so a caller can pass null for either
     * one and keep its earlier value.
     */
    private boolean satisfied = false;
    private boolean eligible = false;
    @SuppressWarnings("FieldCanBeLocal")
    private androidx.appcompat.app.AlertDialog ratingDialog = null;
    private boolean requestInFlight = false;
    private Context context = null;
    /**
     * Set only through setDisabled and held in memory, so it resets when the process restarts.
     */
    private boolean disabled = false;
    private final FirebaseAnalytics analytics;

    public RatingPrompter() {
        context = AppSession.getInstance().getContext();
        analytics = FirebaseAnalytics.getInstance(context);
        skipDialog = context.getSharedPreferences("RATING_APP", Context.MODE_PRIVATE).getBoolean("SKIP_DIALOG", false);
    }

    /**
     * Returns 0 when no popup has been recorded.
     */
    private Long getLastPopupTime() {
        return context.getSharedPreferences("RATING_APP", Context.MODE_PRIVATE).getLong("LAST_POPUP_VIEW", 0);
    }

    /**
     * commit() writes synchronously; this runs only after the review info has been obtained, so a
     * failed request does not start the one-week wait.
     */
    private void recordPopupShown() {
        context.getSharedPreferences("RATING_APP", Context.MODE_PRIVATE).edit().putLong("LAST_POPUP_VIEW", System.currentTimeMillis()).commit();
    }

    /**
     * Synchronized lazy creation gives one instance per process; the constructor reads the
     * application context from AppSession, so that context must be available first.
     */
    public synchronized static RatingPrompter getInstance() {
        if (me == null) {
            me = new RatingPrompter();
        }
        return me;
    }

    public synchronized void requestReview(Boolean satisfied, Boolean eligible, Activity activity) {
        if (disabled || requestInFlight || skipDialog) {
            return;
        }

        if (satisfied != null) {
            this.satisfied = satisfied;
        }

        if (eligible != null) {
            this.eligible = eligible;
        }

        Long lastTime = getLastPopupTime();
        // The stored default of 0 makes the first check always pass.
        boolean isEnoughTimeSinceLast = (System.currentTimeMillis() - lastTime) > DateUtils.WEEK_IN_MILLIS;

        if (this.eligible && this.satisfied && isEnoughTimeSinceLast) {
            // Set before the counter check and cleared again in the else branch when no popup is
            // shown; once a popup is started, only the Play Core callbacks clear it.
            requestInFlight = true;

            SharedPreferences sp = context.getSharedPreferences("RATING_APP", Context.MODE_PRIVATE);
            int successCount = sp.getInt("SUCCESS_COUNTER", 0);
            successCount++;
            SharedPreferences.Editor editor = sp.edit();
            int trigger = 5;
            // Each qualifying call adds one: a stored 4 becomes 5, the popup is attempted and 0 is
            // stored, while a stored 2 simply becomes 3.
            if (successCount >= trigger) {
                // was_presented records whether a review was requested before, and selects the
                // analytics action for a first request or a later one.
                boolean presented = sp.getBoolean("was_presented", false);
                sp.edit().putBoolean("was_presented", true).commit();
                Bundle params = new Bundle();
                params.putString("action", (presented ? "May_be_Presented_Again" : "May_be_Presented"));
                analytics.logEvent("Request_Review", params);
                showReviewPopup(activity);
                successCount = 0;
            } else {
                requestInFlight = false;
            }
            editor.putInt("SUCCESS_COUNTER", successCount);
            editor.commit();
        }
    }

    private void showReviewPopup(Activity activity) {
        AppLogger.debug("showing rating popup");
        // Without the Play Store (tests and tries) the setting FAKE_REVIEW_MANAGER picks Play
        // Core's fake review manager, which completes the flow without showing anything.
        ReviewManager manager = context.getSharedPreferences("RATING_APP", Context.MODE_PRIVATE).getBoolean("FAKE_REVIEW_MANAGER", false)
                ? new FakeReviewManager(context) : ReviewManagerFactory.create(context);
        manager.requestReviewFlow().addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(@NonNull Task<ReviewInfo> task) {
                // Both branches clear requestInFlight so the next requestReview can go ahead,
                // whether or not the review info was obtained.
                if (task.isSuccessful()) {
                    // We can get the ReviewInfo object
                    ReviewInfo reviewInfo = task.getResult();
                    recordPopupShown();
                    Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                    flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            requestInFlight = false;
                            if (ratingDialog != null) {
                                ratingDialog.dismiss();
                            }
                        }
                    });
                } else {
                    requestInFlight = false;
                    if (ratingDialog != null) {
                        ratingDialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Restarts the five-call count without touching the last popup time or was_presented.
     */
    public void resetSuccessCounter() {
        SharedPreferences sp = context.getSharedPreferences("RATING_APP", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("SUCCESS_COUNTER", 0);
        editor.commit();
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public void onActivityPaused(Activity activity) {

    }
}
