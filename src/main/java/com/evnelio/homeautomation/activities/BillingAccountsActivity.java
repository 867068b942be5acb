/*
 * Shows a site's billing accounts and lets the user pick, edit or delete one, then hands the
 * choice back to the caller. Each resume fetches the accounts from the server into the shared
 * BillingManager store, and the RecyclerView adapter reads that list. Edits open
 * AddBillingAccountActivity with request 123, and its result either sends the account to the
 * server or deletes it. Each successful change reloads the list, so the progress bar stays up
 * until the reload answers. Back returns the adapter's selected account if there is one, or else a
 * result code telling whether an account was deleted or added.
 */
package com.evnelio.homeautomation.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.evnelio.common.models.BillingAccount;
import com.evnelio.common.models.HAValidationResult;
import com.evnelio.common.models.HAValidationResultEntry;
import com.evnelio.homeautomation.models.response.BillingAccountsResponse;

import app.core.AppSession;
import app.resources.ViewIds;
import app.chart.AnalyticsTracker;
import app.chart.NetworkUtils;
import app.chart.TranslationManager;
import app.resources.DrawableIds;
import app.resources.HomeAutomationClient;
import app.resources.LayoutRes;

import app.ui.adapters.BillingAccountAdapter;
import app.store.BillingManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BillingAccountsActivity extends HomeAutomationBaseActivity {

    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private BillingAccountAdapter adapter;
    /**
     * Comes from the intent extra and seeds the adapter's selection when the adapter is created.
     * It is cleared only if this account is deleted while the adapter also has it selected.
     */
    private BillingAccount selectedBillingAccount;
    private LinearLayout emptyView;
    private ImageView emptyViewImage;
    private TextView emptyViewTitle;
    private TextView emptyViewDescription;
    /**
     * Defaults to -1 when the caller gives no site_id, and is sent with every API call on this
     * screen.
     */
    private long siteId;
    private FirebaseAnalytics analytics;
    /**
     * Set as soon as a delete call gets any HTTP response, before its status is checked. Read only
     * in onBackPressed.
     */
    private boolean accountDeleted = false;
    /**
     * Set once the edit screen returns RESULT_OK, before the update request finishes, whatever its
     * outcome.
     */
    private boolean accountAdded = false;

    /**
     * The activity does nothing on selection because the adapter keeps the selected account
     * itself, and onBackPressed reads it from there. The empty view calls onAccountEdit with a
     * null account and position -1.
     */
    BillingAccountAdapter.OnAccountChangeListener listener = new BillingAccountAdapter.OnAccountChangeListener() {
        @Override
        public void onAccountSelected(BillingAccount account) {
        }

        @Override
        public void onAccountEdit(BillingAccount account, int position) {
            Intent intent = new Intent(BillingAccountsActivity.this, AddBillingAccountActivity.class);
            intent.putExtra("billing_account", account);
            // Request code 123 is what onActivityResult matches to handle this screen's result.
            startActivityForResult(intent, 123);
        }

        @Override
        public void onAccountDelete(final BillingAccount billingAccount, int position) {


            AlertDialog.Builder builder = new AlertDialog.Builder(BillingAccountsActivity.this);
            builder.setMessage(TranslationManager.getInstance().translate("API_SelreRo_Billing_Account_Delete_Account_Dialog_Body__MAX_40"))
                    .setPositiveButton(TranslationManager.getInstance().translate("API_Delete"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            deleteBillingAccount(billingAccount);
                        }
                    })
                    .setNegativeButton(TranslationManager.getInstance().translate("API_Cancel"), null);
            builder.create().show();

        }

    };

    public BillingAccountsActivity() {
        AnalyticsTracker.getInstance().getTracker();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.activity_billing_accounts);

        analytics = FirebaseAnalytics.getInstance(this);

        selectedBillingAccount = getIntent().getParcelableExtra("selected_billing_account");
        siteId = getIntent().getLongExtra("site_id", -1);

        bindViews();
        setupToolbar();
        // At creation the adapter shows whatever BillingManager already holds; the load in
        // onResume replaces it right after.
        setupRecyclerView();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads on every resume, including the first, so the list is fresh after returning from
        // another screen.
        loadBillingAccounts();
    }

    /**
     * Shows the progress bar and fetches accounts asynchronously. On a PASSED response it stores
     * them in BillingManager and refreshes the adapter. Every other outcome hides the bar through
     * the error helpers.
     */
    private void loadBillingAccounts() {

        progressBar.setVisibility(View.VISIBLE);

        HomeAutomationClient.getInstance().getApi2().getBillingAccounts(siteId).enqueue(new Callback<BillingAccountsResponse>() {
            @Override
            public void onResponse(Call<BillingAccountsResponse> call, Response<BillingAccountsResponse> response) {
                progressBar.setVisibility(View.GONE);

                if(response.isSuccessful() && response.body() != null && response.body().getStatus().equals("PASSED")) {
                    BillingManager.getInstance().setBillingAccounts(response.body().getBillingAccounts());

                    // After onCreate the adapter already exists, so this takes the else branch: it
                    // swaps in the new list and recomputes the empty view.
                    setupRecyclerView();

                    // Auto-selects a lone account. For example, if the server returns only account
                    // A and nothing is selected, A becomes selected and pressing back returns it.
                    if(BillingManager.getInstance().getBillingAccounts().size() == 1 && adapter.getSelectedAccount() == null) {
                        adapter.setSelectedAccount(BillingManager.getInstance().getBillingAccounts().get(0));
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    handleErrorResponse(response, "Error_Get_Billing_Accounts");
                }
            }

            @Override
            public void onFailure(Call<BillingAccountsResponse> call, Throwable t) {
                progressBar.setVisibility(View.GONE);

                showRequestFailure(t.getMessage(), "Error_Get_Billing_Accounts");
            }
        });
    }

    /**
     * Builds the layout manager, divider and adapter only on the first call. Later calls just give
     * the adapter the current BillingManager list.
     */
    private void setupRecyclerView() {
        if(adapter == null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);
            DividerItemDecoration itemDecoration = new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL);
            itemDecoration.setDrawable(ContextCompat.getDrawable(this, DrawableIds.horizontal_scenario_icon_divider));
            recyclerView.addItemDecoration(itemDecoration);
            recyclerView.setHasFixedSize(true);

            adapter = new BillingAccountAdapter(this, BillingManager.getInstance().getBillingAccounts(), selectedBillingAccount, listener);
            recyclerView.setAdapter(adapter);
        }
        else {
            adapter.setAccounts(BillingManager.getInstance().getBillingAccounts());
            adapter.notifyDataSetChanged();
        }

        updateEmptyView();
    }

    private void updateEmptyView() {
        // The list counts as empty unless the adapter holds more than one item
        boolean isEmpty = (adapter == null || adapter.getItemCount() <= 1);
        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);

        // While the empty view shows, tapping it opens the edit screen the same way an edit from
        // the list does. When the list is visible, the click handler is removed.
        if (isEmpty) {
            emptyViewImage.setImageResource(DrawableIds.ic_scenario_plus_red);
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAccountEdit(null, -1);
                    }
                }
            });
        } else {
            emptyView.setOnClickListener(null);
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The built-in title is hidden, and the custom toolbar_title TextView shows the translated
        // title instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView toolbarTitle = (TextView) toolbar.findViewById(ViewIds.toolbar_title);
        toolbarTitle.setVisibility(View.VISIBLE);
        toolbarTitle.setText(TranslationManager.getInstance().translate("API_SelreRo_Billing_Accounts_Title__MAX_40"));
    }

    private void bindViews() {
        Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbar);

        recyclerView = (RecyclerView) findViewById(ViewIds.recycler_view);
        emptyView = (LinearLayout) findViewById(ViewIds.empty_view);
        emptyViewImage = (ImageView) findViewById(ViewIds.empty_view_image_view);
        emptyViewTitle = (TextView) findViewById(ViewIds.empty_view_title);
        emptyViewDescription = (TextView) findViewById(ViewIds.empty_view_description);
        progressBar = (ProgressBar) findViewById(ViewIds.billing_accounts_progress);

        emptyViewTitle.setText(TranslationManager.getInstance().translate("API_SelreRo_Billing_Accounts_Empty_View_Title__MAX_40"));
        emptyViewDescription.setText(TranslationManager.getInstance().translate("API_SelreRo_Billing_Accounts_Empty_View_Body__MAX_75"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Sends the Up arrow through onBackPressed so it returns the same result as the back
            // key.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Checks in order: a selected account wins over the flags, and a delete wins over an add. For
     * example, after both an add and a delete with nothing selected, the result is 922.
     */
    @Override
    public void onBackPressed() {
        if(adapter != null && adapter.getSelectedAccount() != null) {
            analytics.logEvent("Billing_Account_Set", new Bundle());

            Intent data = new Intent();
            data.putExtra("selected_billing_account", adapter.getSelectedAccount());
            setResult(RESULT_OK, data);
            finish();
        }
        else if(accountDeleted) {
            setResult(922);
            finish();
        }
        else if(accountAdded) {
            setResult(288);
            finish();
        }
        else
            super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 123) {
            // RESULT_OK carries the edited account, which is sent to the server with the site id.
            if (resultCode == RESULT_OK) {
                accountAdded = true;
                progressBar.setVisibility(View.VISIBLE);

                BillingAccount account = data.getParcelableExtra("billing_account");
                HomeAutomationClient.getInstance().getApi2().updateBillingAccount(siteId, account).enqueue(new Callback<HAValidationResult>() {
                    @Override
                    public void onResponse(Call<HAValidationResult> call, Response<HAValidationResult> response) {

                        if (response.isSuccessful() && response.body() != null && "PASSED".equals(response.body().getStatus())) {
                            // On success the progress bar stays up, because loadBillingAccounts
                            // hides it when the reload answers.
                            loadBillingAccounts();
                        }
                        else {
                            progressBar.setVisibility(View.GONE);
                            handleErrorResponse(response, "Error_Put_Billing_Account");
                        }
                    }

                    @Override
                    public void onFailure(Call<HAValidationResult> call, Throwable t) {
                        progressBar.setVisibility(View.GONE);
                        showRequestFailure(t.getMessage(), "Error_Put_Billing_Account");
                    }
                });
            }
            // The edit screen asked for the account to be deleted
            else if(resultCode == 1911) {
                deleteBillingAccount((BillingAccount) data.getParcelableExtra("billing_account"));
            }
        }
    }

    /**
     * Deletes by the account's site billing account UUID. On a PASSED response it drops the
     * account from the selection if needed and reloads the list. Other outcomes go to the error
     * helpers.
     */
    private void deleteBillingAccount(final BillingAccount billingAccount) {
        progressBar.setVisibility(View.VISIBLE);
        HomeAutomationClient.getInstance().getApi2().deleteBillingAccount(siteId, billingAccount.getSiteBillingAccountUUID())
                .enqueue(new Callback<HAValidationResult>() {
                    @Override
                    public void onResponse(Call<HAValidationResult> call, Response<HAValidationResult> response) {
                        analytics.logEvent("Billing_Account_Deleted", new Bundle());
                        accountDeleted = true;

                        if (response.isSuccessful() && response.body() != null && "PASSED".equals(response.body().getStatus())) {
                            // Uses BillingAccount.equals. Clearing the adapter's selection keeps
                            // onBackPressed from returning an account that no longer exists.
                            if (adapter != null && billingAccount.equals(adapter.getSelectedAccount())) {
                                adapter.setSelectedAccount(null);
                                adapter.notifyDataSetChanged();

                                // selectedBillingAccount is cleared only inside this branch, that
                                // is, when the deleted account was also the adapter's selection.
                                if (billingAccount.equals(selectedBillingAccount)) {
                                    selectedBillingAccount = null;
                                }
                            }
                            loadBillingAccounts();
                        }
                        else {
                            progressBar.setVisibility(View.GONE);
                            handleErrorResponse(response, "Error_Delete_Billing_Account");
                        }
                    }

                    @Override
                    public void onFailure(Call<HAValidationResult> call, Throwable t) {
                        progressBar.setVisibility(View.GONE);
                        showRequestFailure(t.getMessage(), "Error_Delete_Billing_Account");
                    }
                });
    }


    /**
     * Hides the progress bar and shows a toast only when the body carries error messages. The
     * toast uses the first entry: if it has message code 42, the text is the formatted string with
     * "42", and otherwise it is the generic error. The analytics event with the HTTP message is
     * logged either way.
     */
    private void handleErrorResponse(Response<? extends HAValidationResult> response, String eventName) {
        progressBar.setVisibility(View.GONE);
        String responseMessage = response.message();

        if (response != null &&
                response.body() != null &&
                response.body().getErrorMessages() != null &&
                !response.body().getErrorMessages().isEmpty())
        {
            String errorMessage = TranslationManager.getInstance().translate("API_Error_Something_Went_Wrong");
            HAValidationResultEntry entry = response.body().getErrorMessages().get(0);
            if (entry.getMessageCode() != null) {
                errorMessage = TranslationManager.getInstance().format("API_Error_Something_Went_Wrong_With_Error_Code__MAX_70", "" + entry.getMessageCode());
            }

            Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
        }

        Bundle bundle = new Bundle();
        bundle.putString("info", responseMessage);
        analytics.logEvent(eventName, bundle);
    }

    /**
     * Logs the throwable's message under the given event name, then picks the toast by network
     * state: no connection gives the no-internet text, otherwise the generic error. Callers hide
     * the progress bar before calling it.
     */
    private void showRequestFailure(String message, String eventName) {
        Bundle bundle = new Bundle();
        bundle.putString("info", message);
        analytics.logEvent(eventName, bundle);

        if(!NetworkUtils.getInstance().isNetworkAvailable(AppSession.getInstance().getContext()))
            Toast.makeText(this, TranslationManager.getInstance().translate("API_List_No_Internet_Connection"), Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(this, TranslationManager.getInstance().translate("API_Error_Something_Went_Wrong"), Toast.LENGTH_SHORT).show();
    }


}
