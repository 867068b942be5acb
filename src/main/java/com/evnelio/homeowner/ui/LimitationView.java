/*
 * Shows a banner about account limitations, driven by two RegistrationState flags. Either flag
 * makes the banner visible, and the getVerified flag takes priority for the message.
 * fetchLimitations asks the server for the current flags, stores them in RegistrationState,
 * refreshes the view and saves them to the "AccountLimitation" preferences. The resend button
 * sends a registration email request and, on success, fetches the limitations again so the banner
 * reflects the new state.
 */
package com.evnelio.homeowner.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.evnelio.common.models.response.UserLimitations;
import com.evnelio.common.utils.AppLogger;
import com.evnelio.homeowner.HomeOwnerApplication;
import com.evnelio.homeowner.R;
import com.evnelio.homeowner.menu.BooleanResultListener;
import app.api.ApiServices;
import app.api.CallUtils;
import app.core.RegistrationState;
import app.chart.TranslationManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LimitationView extends LinearLayout {

    private LinearLayout messageWrapper;
    private TextView messageText;
    private Button resendButton;
    /**
     * Told true or false on every updateVisibility call, so a host can adjust its own layout to
     * match the banner.
     */
    private BooleanResultListener visibilityListener;

    public LimitationView(Context context) {
        super(context);
        initView();
    }

    public LimitationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LimitationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Mirrors the two RegistrationState flags into preferences under fixed keys. commit writes
     * synchronously on the calling thread.
     */
    private void saveAccountState() {
        SharedPreferences preferences = HomeOwnerApplication.getInstance().getSharedPreferences("AccountLimitation", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("limitedAccount", RegistrationState.getInstance().getVerified());
        editor.putBoolean("pendingApprovalAccount", RegistrationState.getInstance().getRememberMe());
        editor.commit();
    }

    public void updateVisibility() {
        // The banner shows when either flag is true, and the listener receives that same
        // visibility.
        if (RegistrationState.getInstance().getVerified() || RegistrationState.getInstance().getRememberMe()) {
            messageWrapper.setVisibility(VISIBLE);
            if (visibilityListener != null) {
                visibilityListener.onResult(true);
            }
        } else {
            messageWrapper.setVisibility(GONE);
            if (visibilityListener != null) {
                visibilityListener.onResult(false);
            }
        }

        // When both flags are true, the limited message wins and the resend button is hidden. When
        // neither is true, the text and button keep their last values behind the hidden wrapper.
        if (RegistrationState.getInstance().getVerified()) {
            messageText.setText(TranslationManager.getInstance().translate("API_LMS_Limited_Account_Message"));
            resendButton.setVisibility(GONE);
        } else if (RegistrationState.getInstance().getRememberMe()) {
            messageText.setText(TranslationManager.getInstance().translate("API_LMS_Pending_Account_Message"));
            resendButton.setVisibility(VISIBLE);
            resendButton.setText(TranslationManager.getInstance().translate("API_LMS_Resend_Registration_Request_Message"));
        }
    }

    /**
     * Re-applies the translated button text and then recomputes the banner.
     */
    public void refreshResendButton() {
        resendButton.setText(TranslationManager.getInstance().translate("API_LMS_Resend_Registration_Request_Message"));
        updateVisibility();
    }

    public void setVisibilityListener(BooleanResultListener visibilityListener) {
        this.visibilityListener = visibilityListener;
    }

    /**
     * A failure is only logged. A successful response shows a confirmation and triggers a fresh
     * fetch. An unsuccessful status shows a fixed English message through the application context.
     */
    private Callback<JsonObject> resendCallback = new Callback<JsonObject>() {
        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {
            AppLogger.debug(t.getMessage());
        }

        @Override
        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
            if (response.isSuccessful()) {
                AppLogger.showMessage(getContext(), TranslationManager.getInstance().translate("API_LMS_Resend_Succeeded_Message"));
                fetchLimitations();
            } else {
                AppLogger.showMessage(HomeOwnerApplication.getInstance(), "Error sending request. Please try again.");
            }
        }
    };

    /**
     * Only a successful response updates the flags: it sets state, redraws, then saves, in that
     * order. Failures and error statuses change nothing.
     */
    private Callback<UserLimitations> limitationsCallback = new Callback<UserLimitations>() {
        @Override
        public void onFailure(Call<UserLimitations> call, Throwable t) {
            AppLogger.debug(t.getMessage());
        }

        @Override
        public void onResponse(Call<UserLimitations> call, Response<UserLimitations> response) {
            if (response.isSuccessful()) {
                UserLimitations state = response.body();
                RegistrationState.getInstance().setVerified(state.shouldDisplayLimitedAccountMessage);
                RegistrationState.getInstance().setRememberMe(state.shouldDisplayPendingApprovalAccountMessage);
                updateVisibility();
                saveAccountState();
            }
        }
    };

    public void fetchLimitations() {
        CallUtils.enqueue(ApiServices.getInstance().getPermittedActionsApi().getRegistrationState(), limitationsCallback);
    }

    /**
     * Public and called by every constructor; it inflates the layout into this view and wires the
     * resend button to the request above.
     */
    public void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.limitations_view, this);

        messageWrapper = view.findViewById(R.id.user_limitation_message_wrapper);
        messageText = view.findViewById(R.id.user_limitation_text_view);
        resendButton = view.findViewById(R.id.resend_registration_request_button);
        resendButton.setText(TranslationManager.getInstance().translate("API_LMS_Resend_Registration_Request_Message"));
        resendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CallUtils.enqueue(ApiServices.getInstance().getPermittedActionsApi().resendEmail(), resendCallback);
            }
        });
    }
}
