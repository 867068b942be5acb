/*
 * Shows one EV charging history session passed in through the launching Intent, and lets the user
 * change which billing account the session is assigned to. onCreate reads the extras, then
 * bindViews sets the static titles and calls populateSessionDetails, which writes the value rows
 * and ends in updateBillingSection. A billing change is sent to the server through Retrofit
 * callbacks. On success the callback updates the shared applianceSession and sets sessionChanged;
 * on failure it reruns populateSessionDetails so the spinner goes back to the stored assignment.
 * onBackPressed returns the updated session to the caller only when sessionChanged is set.
 */
package com.evnelio.homeautomation.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.evnelio.common.models.BillingAccount;
import com.evnelio.common.models.HAValidationResult;
import com.evnelio.common.models.selreRo.ApplianceSession;

import app.core.AppSession;
import app.resources.ViewIds;
import app.chart.NetworkUtils;
import app.chart.SettingsPrefs;
import app.chart.TranslationManager;
import app.resources.HomeAutomationClient;
import app.resources.LayoutRes;

import app.ui.adapters.BillingAccountSpinnerAdapter;
import app.store.BillingManager;

import java.text.NumberFormat;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EVChargingHistorySingleSessionActivity extends HomeAutomationBaseActivity {

    private TextView evNameTitle;
    private TextView evNameValue;
    private TextView connectedTimeTitle;
    private TextView connectedTimeValue;
    private TextView chargingDurationTitle;
    private TextView chargingDurationValue;
    private TextView energyAddedTitle;
    private TextView energyAddedValue;
    private TextView distanceAddedTitle;
    private TextView distanceAddedValue;
    private LinearLayout sessionBillingWrapper;
    private TextView sessionBillingTitle;
    private TextView sessionBillingValue;
    private AppCompatSpinner sessionBillingSpinner;
    /**
     * Created the first time the editable billing section is shown and reused afterwards, so
     * rerunning updateBillingSection after a failed request keeps the same adapter and any
     * placeholder added to it.
     */
    private BillingAccountSpinnerAdapter billingAccountAdapter;
    private View sessionBillingDivider;
    private String timeZone;
    private String applianceName;
    private ApplianceSession applianceSession;
    /**
     * Set only after the server answers a billing change with status "PASSED"; onBackPressed uses
     * it to decide whether to return the session as a result.
     */
    private boolean sessionChanged = false;
    private FirebaseAnalytics analytics;
    /**
     * Read from the Intent with -1 as the default and passed, together with selreRoId, to both
     * billing API calls.
     */
    private long siteId;
    private long selreRoId;
    /**
     * Placeholder for a session whose billing account UUID is not among the locally known
     * accounts. It is created once, so repeated calls to updateBillingSection do not append the
     * same row again.
     */
    private BillingAccount notSetAccount;

    /**
     * Picks one of three states. A session that is not elapsed gets an editable spinner, but only
     * when billing is enabled and at least one account exists. An elapsed session with a stored
     * account name gets that name as read-only text. Any other case hides the section and its
     * divider.
     */
    private void updateBillingSection() {
        if (!applianceSession.isElapsed()) {
            if (!BillingManager.getInstance().isBillingEnabled() || BillingManager.getInstance().getBillingAccounts().isEmpty()) {
                sessionBillingWrapper.setVisibility(View.GONE);
                sessionBillingDivider.setVisibility(View.GONE);
            } else {
                sessionBillingWrapper.setVisibility(View.VISIBLE);
                sessionBillingDivider.setVisibility(View.VISIBLE);
                // A listener that does nothing is installed first, so the programmatic
                // setSelection calls below reach it instead of sending billing requests.
                sessionBillingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                // The adapter is backed by BillingManager's account list; after the first call
                // only the selection is refreshed.
                if (billingAccountAdapter == null) {
                    billingAccountAdapter = new BillingAccountSpinnerAdapter(EVChargingHistorySingleSessionActivity.this, LayoutRes.item_spinner_billing_account, ViewIds.billing_account_name_text_view, BillingManager.getInstance().getBillingAccounts(), true);
                    sessionBillingSpinner.setAdapter(billingAccountAdapter);
                }
                if (applianceSession.getSiteBillingAccountUUID() != null) {
                    BillingAccount billingAccount = BillingManager.getInstance().getBillingAccount(applianceSession.getSiteBillingAccountUUID());
                    if (billingAccount != null) {
                        // Spinner position p shows adapter item p - 1, because row 0 is the "not
                        // set" row handled by the listener. For example, adapter index 2 is
                        // selected as spinner position 3.
                        int position = billingAccountAdapter.getPosition(billingAccount);
                        sessionBillingSpinner.setSelection(position + 1);
                    } else {
                        // When the stored UUID does not match a known account, a row carrying the
                        // session's stored account name is appended, so the spinner can still show
                        // what the session is assigned to.
                        if (notSetAccount == null) {
                            notSetAccount = new BillingAccount();
                            notSetAccount.setBillingAccountName(applianceSession.getSiteBillingAccountName());
                            billingAccountAdapter.add(notSetAccount);
                        }
                        // getCount() includes the "none" row, so the last row, getCount() - 1,
                        // is the placeholder. Example: 3 accounts plus placeholder gives count 5,
                        // and spinner position 4 maps to getItem(3).
                        sessionBillingSpinner.setSelection(billingAccountAdapter.getCount() - 1);
                    }
                    // Refreshes the spinner after a placeholder may have been added to the
                    // adapter.
                    billingAccountAdapter.notifyDataSetChanged();
                }

                // After 500 ms the do-nothing listener is replaced by the real one, so the
                // selections made above during setup do not trigger requests. The Handler uses the
                // Looper of the calling thread, here the UI thread.
                new Handler().postDelayed(new Runnable() {
                                              @Override
                                              public void run() {
                                                  sessionBillingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                      @Override
                                                      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                                          // Row 0 removes the billing assignment from the
                                                          // session; any other row assigns the account at
                                                          // adapter index position - 1.
                                                          if (position == 0) {
                                                              //not set
                                                              Bundle bundle1 = new Bundle();
                                                              bundle1.putString("value", "Not set");
                                                              analytics.logEvent("Billing_Account_Set_History_Session", bundle1);
                                                              // The session is identified by site, charger and the
                                                              // session date as Unix time; the same key is used by
                                                              // setHistoricBillingSession.
                                                              HomeAutomationClient.getInstance().getApi().deleteHistoricBillingSession(siteId, selreRoId, applianceSession.getDateAsUnixTime()).enqueue(new Callback<HAValidationResult>() {
                                                                  @Override
                                                                  public void onResponse(Call<HAValidationResult> call, Response<HAValidationResult> response) {
                                                                      if (response.isSuccessful() && response.body() != null) {
                                                                          HAValidationResult validationResult = response.body();
                                                                          // Only a body whose status is "PASSED" counts as
                                                                          // success. Any other status, or an unsuccessful or
                                                                          // empty response, is logged and the view is
                                                                          // re-rendered from the unchanged session.
                                                                          if ("PASSED".equals(validationResult.getStatus())) {
                                                                              // Clearing the session locally means the session
                                                                              // returned from onBackPressed shows no billing
                                                                              // account.
                                                                              applianceSession.setSiteBillingAccountUUID(null);
                                                                              applianceSession.setSiteBillingAccountName(null);
                                                                              sessionChanged = true;
                                                                          } else {
                                                                              logResponseError(response, "Error_Delete_History_Billing_Account");
                                                                              // Re-rendering calls updateBillingSection again,
                                                                              // which reselects the stored account under the
                                                                              // do-nothing listener and then re-arms the real
                                                                              // listener after the delay.
                                                                              populateSessionDetails();
                                                                          }
                                                                      } else {
                                                                          logResponseError(response, "Error_Delete_History_Billing_Account");
                                                                          populateSessionDetails();
                                                                      }
                                                                  }

                                                                  @Override
                                                                  public void onFailure(Call<HAValidationResult> call, Throwable t) {
                                                                      logRequestFailure(t.getMessage(), "Error_Delete_History_Billing_Account");
                                                                      populateSessionDetails();
                                                                  }
                                                              });
                                                          } else {
                                                              // Maps the spinner row back to the adapter item; see
                                                              // the position + 1 mapping above.
                                                              final BillingAccount billingAccount = billingAccountAdapter.getItem(position - 1);
                                                              // An item without a billing provider UUID is
                                                              // rejected: a toast is shown, and
                                                              // updateBillingSection reapplies the selection from
                                                              // the unchanged session without contacting the
                                                              // server.
                                                              if (billingAccount == null || billingAccount.getBillingProviderUUID() == null) {
                                                                  Toast.makeText(EVChargingHistorySingleSessionActivity.this, TranslationManager.getInstance().translate("API_SelreRo_History_Change_Billing_Session_Error__MAX_40"), Toast.LENGTH_SHORT).show();
                                                                  updateBillingSection();
                                                                  return;
                                                              }
                                                              Bundle bundle2 = new Bundle();
                                                              bundle2.putString("value", billingAccount.getBillingAccountName());
                                                              analytics.logEvent("Billing_Account_Set_History_Session", bundle2);
                                                              // The request sends the account's site billing
                                                              // account UUID, not the provider UUID checked above.
                                                              HomeAutomationClient.getInstance().getApi().setHistoricBillingSession(siteId, selreRoId,
                                                                      billingAccount.getSiteBillingAccountUUID(),
                                                                      applianceSession.getDateAsUnixTime()).enqueue(new Callback<HAValidationResult>() {
                                                                  @Override
                                                                  public void onResponse(Call<HAValidationResult> call, Response<HAValidationResult> response) {

                                                                      if (response.isSuccessful() && response.body() != null) {
                                                                          HAValidationResult validationResult = response.body();
                                                                          if ("PASSED".equals(validationResult.getStatus())) {
                                                                              // The local session now holds the new UUID and name,
                                                                              // so a later updateBillingSection selects this
                                                                              // account and onBackPressed returns it.
                                                                              applianceSession.setSiteBillingAccountUUID(billingAccount.getSiteBillingAccountUUID());
                                                                              applianceSession.setSiteBillingAccountName(billingAccount.getBillingAccountName());
                                                                              sessionChanged = true;
                                                                          } else {
                                                                              logResponseError(response, "Error_Put_History_Billing_Account");
                                                                              populateSessionDetails();
                                                                          }
                                                                      } else {
                                                                          logResponseError(response, "Error_Put_History_Billing_Account");
                                                                          populateSessionDetails();
                                                                      }
                                                                  }

                                                                  @Override
                                                                  public void onFailure(Call<HAValidationResult> call, Throwable t) {
                                                                      logRequestFailure(t.getMessage(), "Error_Put_History_Billing_Account");
                                                                      populateSessionDetails();
                                                                  }
                                                              });
                                                          }
                                                      }

                                                      @Override
                                                      public void onNothingSelected(AdapterView<?> parent) {

                                                      }
                                                  });
                                              }
                                          }
                        , 500);
                // In the editable state the spinner replaces the plain text value.
                sessionBillingSpinner.setVisibility(View.VISIBLE);
                sessionBillingValue.setVisibility(View.GONE);
            }
        } else {
            // An elapsed session cannot be reassigned: its account name is shown as text, or the
            // section is hidden when the name is null or empty.
            if (!TextUtils.isEmpty(applianceSession.getSiteBillingAccountName())) {
                sessionBillingWrapper.setVisibility(View.VISIBLE);
                sessionBillingDivider.setVisibility(View.VISIBLE);
                sessionBillingValue.setText(applianceSession.getSiteBillingAccountName());
                sessionBillingSpinner.setVisibility(View.GONE);
                sessionBillingValue.setVisibility(View.VISIBLE);
            } else {
                sessionBillingWrapper.setVisibility(View.GONE);
                sessionBillingDivider.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Uses a custom title TextView in the toolbar instead of the action bar title, and shows the
     * Up arrow, whose press onOptionsItemSelected routes to onBackPressed.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(ViewIds.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView toolbarTitle = toolbar.findViewById(ViewIds.toolbar_title);
        toolbarTitle.setVisibility(View.VISIBLE);
        toolbarTitle.setText(TranslationManager.getInstance().translate("API_SelreRo_History_Session_Title__MAX_40"));
    }

    /**
     * Looks up the views and sets the titles, which do not depend on the session, then fills the
     * values. The wrapper layouts are only local lookups and are not stored. Every field that
     * populateSessionDetails uses is assigned here before that call.
     */
    private void bindViews() {
        LinearLayout mainLayout = findViewById(ViewIds.main_layout);
        LinearLayout evNameWrapper = findViewById(ViewIds.ev_name_wrapper);
        evNameTitle = findViewById(ViewIds.ev_name_title);
        evNameValue = findViewById(ViewIds.ev_name_value);
        LinearLayout connectedTimeWrapper = findViewById(ViewIds.connected_time_wrapper);
        connectedTimeTitle = findViewById(ViewIds.connected_time_title);
        connectedTimeValue = findViewById(ViewIds.connected_time_value);
        LinearLayout chargingDurationWrapper = findViewById(ViewIds.charging_duration_wrapper);
        chargingDurationTitle = findViewById(ViewIds.charging_duration_title);
        chargingDurationValue = findViewById(ViewIds.charging_duration_value);
        LinearLayout energyAddedWrapper = findViewById(ViewIds.energy_added_wrapper);
        energyAddedTitle = findViewById(ViewIds.energy_added_title);
        energyAddedValue = findViewById(ViewIds.energy_added_value);
        LinearLayout distanceAddedWrapper = findViewById(ViewIds.distance_added_wrapper);
        distanceAddedTitle = findViewById(ViewIds.distance_added_title);
        distanceAddedValue = findViewById(ViewIds.distance_added_value);
        sessionBillingWrapper = findViewById(ViewIds.session_billing_wrapper);
        sessionBillingTitle = findViewById(ViewIds.session_billing_title);
        sessionBillingValue = findViewById(ViewIds.session_billing_value);
        sessionBillingSpinner = findViewById(ViewIds.session_billing_spinner);
        sessionBillingDivider = findViewById(ViewIds.session_billing_div);

        evNameTitle.setText(TranslationManager.getInstance().translate("API_SelreRo_Charging_History_Analytics_EV__MAX_8"));
        connectedTimeTitle.setText(TranslationManager.getInstance().translate("API_SelreRo_History_Session_Connected_Title__MAX_25"));
        chargingDurationTitle.setText(TranslationManager.getInstance().translate("API_SelreRo_History_Session_Duration_Title__MAX_25"));
        energyAddedTitle.setText(TranslationManager.getInstance().translate("API_SelreRo_History_Session_Energy_Added_Title__MAX_25"));
        distanceAddedTitle.setText(TranslationManager.getInstance().translate("API_SelreRo_History_Session_Distance_Added_Title__MAX_25"));
        sessionBillingTitle.setText(TranslationManager.getInstance().translate("API_SelreRo_History_Session_Session_Billing_Title__MAX_25"));

        populateSessionDetails();
    }

    /**
     * Writes every value row from applianceSession and ends with the billing section. It also runs
     * after a failed billing request to undo the user's spinner choice on screen.
     */
    private void populateSessionDetails() {
        // With no appliance name in the Intent, the translated "none" text is shown.
        if (applianceName != null) {
            evNameValue.setText(applianceName);
        } else {
            evNameValue.setText(TranslationManager.getInstance().translate("API_SelreRo_History_None__MAX_10"));
        }

        connectedTimeValue.setText(applianceSession.getDateAndTimeAsString(timeZone));
        chargingDurationValue.setText(applianceSession.getMiniDurationAsString());

        // Numbers are formatted in the locale chosen in the app settings, with at most two
        // fraction digits.
        final NumberFormat numberFormat = NumberFormat.getInstance(SettingsPrefs.getInstance().getLocaleObject(AppSession.getInstance().getContext()));
        numberFormat.setMaximumFractionDigits(2);
        StringBuilder builder = new StringBuilder();
        // Energy is divided by 1000 to get kWh; for example, 7500 is shown as "7.5" followed by
        // the kWh unit. Zero is written as a literal "0".
        builder.append(applianceSession.getEnergy() != 0 ? numberFormat.format((float) applianceSession.getEnergy() / 1000) : "0").append(" ").append(TranslationManager.getInstance().translate("API_SelreRo_Units_KWH__MAX_10"));
        energyAddedValue.setText(builder.toString());

        // Distance is treated as miles. With the "Imperial" setting it is shown unchanged;
        // otherwise it is multiplied by 1.609344, so 10 becomes "16.09" km. A distance of -1
        // leaves both the number and the unit empty, so only a space is shown.
        if (SettingsPrefs.getInstance().getMetrics(AppSession.getInstance().getContext()) != null && SettingsPrefs.getInstance().getMetrics(AppSession.getInstance().getContext()).equals("Imperial")) {
            StringBuilder builder1 = new StringBuilder();
            builder1.append(applianceSession.getDistance() != -1 ? numberFormat.format(applianceSession.getDistance()) : "").append(" ").append(applianceSession.getDistance() != -1 ? TranslationManager.getInstance().translate("API_SelreRo_Units_Miles__MAX_10") : "");
            distanceAddedValue.setText(builder1.toString());

        } else {
            StringBuilder builder1 = new StringBuilder();
            builder1.append(applianceSession.getDistance() != -1 ? numberFormat.format(applianceSession.getDistance() * 1.609344f) : "").append(" ").append(applianceSession.getDistance() != -1 ? TranslationManager.getInstance().translate("API_SelreRo_Units_Km__MAX_10") : "");
            distanceAddedValue.setText(builder1.toString());
        }

        // Billing is refreshed last, after the rows it does not depend on.
        updateBillingSection();
    }

    /**
     * Returns the updated session under "appliance_session" with RESULT_OK only after a successful
     * billing change. Otherwise the default back handling finishes without setting a result.
     */
    @Override
    public void onBackPressed() {
        if (sessionChanged) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("appliance_session", applianceSession);
            setResult(RESULT_OK, returnIntent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * setContentView must come before bindViews, and the extras must be read before it, because
     * populateSessionDetails uses applianceSession and timeZone. analytics is assigned here before
     * any callback can log to it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.activity_evcharging_history_single_session);

        analytics = FirebaseAnalytics.getInstance(this);

        String applianceId = getIntent().getStringExtra("appliance_id");
        applianceName = getIntent().getStringExtra("appliance_name");
        applianceSession = getIntent().getParcelableExtra("appliance_session");
        timeZone = getIntent().getStringExtra("time_zone");
        // -1 is the default for both IDs when the caller omits them.
        siteId = getIntent().getLongExtra("site_id", -1L);
        selreRoId = getIntent().getLongExtra("ev_charger_id", -1L);
        bindViews();
        setupToolbar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar menu items
        switch (item.getItemId()) {
            // The Up arrow behaves like the back button, so it returns the same result.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * A toast is shown only when the response body carries error messages; it includes the first
     * message's code when one is present. For an unsuccessful HTTP response, Retrofit's body() is
     * null, so only the analytics event is logged, with the HTTP status message as "info".
     */
    private void logResponseError(Response<? extends HAValidationResult> response, String errorEventName) {
        String errorMessage = response != null ? response.message() : "error";
        String info = response != null ? errorMessage : "error";
        if (response != null && response.body() != null && response.body().getErrorMessages() != null && !response.body().getErrorMessages().isEmpty()) {
            String toastDescription = TranslationManager.getInstance().translate("API_Error_Something_Went_Wrong");
            if (response.body().getErrorMessages().get(0).getMessageCode() != null) {
                toastDescription = TranslationManager.getInstance().format("API_Error_Something_Went_Wrong_With_Error_Code__MAX_70", "" + response.body().getErrorMessages().get(0).getMessageCode());
            }
            Toast.makeText(this, toastDescription, Toast.LENGTH_SHORT).show();
        }
        Bundle bundle = new Bundle();
        bundle.putString("info", info);
        analytics.logEvent(errorEventName, bundle);
    }

    /**
     * Logs the throwable's message to analytics, then tells the user either that there is no
     * connection or that a general error occurred, based on current connectivity.
     */
    private void logRequestFailure(String info, String errorEventName) {
        Bundle bundle = new Bundle();
        bundle.putString("info", info);
        analytics.logEvent(errorEventName, bundle);
        if (!NetworkUtils.getInstance().isConnected(AppSession.getInstance().getContext())) {
            Toast.makeText(this, TranslationManager.getInstance().translate("API_List_No_Internet_Connection"), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, TranslationManager.getInstance().translate("API_Error_Something_Went_Wrong"), Toast.LENGTH_SHORT).show();
        }
    }
}
