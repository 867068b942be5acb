/*
 * Lets the user create a billing account, or edit one passed in the launching intent, and hands it
 * back to the caller as an activity result. onCreate picks the mode from the "billing_account"
 * extra, binds and labels the views, fills them from the account and only then attaches text
 * watchers; every edit or provider pick re-runs the save check and marks unsaved changes. The
 * provider is chosen on a separate screen under request code 1912, and a provider named "xximo" in
 * any letter case adds an eight-character card number requirement. Save returns RESULT_OK and
 * delete returns 1911, both carrying the account.
 */
package com.evnelio.homeautomation.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.evnelio.common.models.BillingAccount;
import com.evnelio.common.models.BillingProvider;

import app.core.AppSession;
import app.chart.AnalyticsTracker;
import app.chart.TranslationManager;
import app.chart.TypefaceLoader;
import app.resources.ColorResources;
import app.resources.LayoutRes;
import app.resources.StyleIds;
import app.resources.ViewIds;
import app.store.BillingManager;

public class AddBillingAccountActivity extends HomeAutomationBaseActivity {

    private EditText accountNameInput;

    private TextInputLayout accountNameLayout;
    private TextInputLayout cardNumberLayout;
    private TextView titleView;

    private ImageButton backButton;
    private Button saveButton;
    private Button deleteButton;
    /**
     * True when the intent carried an account; it locks the card field and provider picker, hides
     * the arrow and shows the delete button.
     */
    private boolean isEditMode;
    /**
     * The working account that is edited in place and returned to the caller; in add mode it
     * starts as a new empty BillingAccount.
     */
    private BillingAccount billingAccount;

    private EditText cardNumberInput;
    /**
     * Set by any text edit or provider pick and never cleared; it decides whether back shows the
     * discard prompt.
     */
    private boolean hasChanges;
    private LinearLayout providerWrapper;
    private TextView providerTitle;
    private TextView providerValue;
    private TextView providerArrow;
    private TextView providerBodyView;
    private LinearLayout cardDetailsWrapper;
    private TextView cardNumberBody;

    /**
     * hasChanges starts false, so leaving an untouched form needs no confirmation.
     */
    public AddBillingAccountActivity() {
        AnalyticsTracker.getInstance().getTracker();
        hasChanges = false;
    }

    /**
     * Must run after populateFields: text set there would otherwise fire these watchers and mark
     * the form as changed before the user has typed anything.
     */
    private void addTextWatchers() {
        accountNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty name shows the translated error in the error style; any other length,
                // including a space, shows the correct style.
                if (s.length() < 1) {
                    accountNameLayout.setErrorTextAppearance(StyleIds.TextInputLayout_ErrorAppearance);
                    accountNameLayout.setError(TranslationManager.getInstance().translate("API_SelreRo_Billing_Account_Account_Name_Error_Text__MAX_60"));
                    accountNameLayout.setErrorEnabled(true);
                } else {
                    accountNameLayout.setErrorTextAppearance(StyleIds.TextInputLayout_CorrectAppearance);
                    // A single space keeps the error row enabled but blank with the correct style
                    // instead of turning the error area off.
                    accountNameLayout.setError(" ");
                    accountNameLayout.setErrorEnabled(true);
                }
                // Each keystroke re-evaluates the Save button, so it enables or disables as the
                // name becomes valid.
                updateSaveButton();
                hasChanges = true;
            }
        });

        // The card watcher is attached only when adding, because in edit mode bindViews disables
        // the card field.
        if (!isEditMode) {
            cardNumberInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Only an exact length of eight passes: "1234567" shows the error style and
                    // "12345678" shows the correct style.
                    if (s.length() != 8) {
                        cardNumberLayout.setErrorTextAppearance(StyleIds.TextInputLayout_ErrorAppearance);
                        cardNumberLayout.setError(TranslationManager.getInstance().translate("API_SelreRo_Billing_Account_Delete_Account_Error_Text__MAX_60"));
                        cardNumberLayout.setErrorEnabled(true);
                    } else {
                        cardNumberLayout.setErrorTextAppearance(StyleIds.TextInputLayout_CorrectAppearance);
                        cardNumberLayout.setError(" ");
                        cardNumberLayout.setErrorEnabled(true);
                    }
                    updateSaveButton();
                    hasChanges = true;
                }
            });
        }
    }

    /**
     * The header back button goes through onBackPressed, so it gets the same discard prompt as the
     * system back key.
     */
    private void setupHeader() {
        titleView.setText(TranslationManager.getInstance().translate("API_SelreRo_Billing_Account_Title__MAX_40"));

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    /**
     * Reads isEditMode, so onCreate must set the mode before calling this; views are looked up in
     * the layout set by setContentView.
     */
    private void bindViews() {
        final Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        titleView = (TextView) findViewById(ViewIds.toolbar_title_text_view);
        saveButton = (Button) findViewById(ViewIds.toolbar_save_button);

        backButton = (ImageButton) findViewById(ViewIds.toolbar_back_button);

        accountNameLayout = (TextInputLayout) findViewById(ViewIds.til_account_name);
        accountNameInput = (EditText) findViewById(ViewIds.et_account_name);
        providerBodyView = (TextView) findViewById(ViewIds.select_provider_body);

        providerWrapper = (LinearLayout) findViewById(ViewIds.provider_wrapper);
        providerTitle = (TextView) findViewById(ViewIds.provider_title);
        providerValue = (TextView) findViewById(ViewIds.provider_value);
        providerArrow = (TextView) findViewById(ViewIds.provider_arrow);

        cardDetailsWrapper = (LinearLayout) findViewById(ViewIds.card_details_wrapper);

        cardNumberBody = (TextView) findViewById(ViewIds.card_number_body);
        cardNumberLayout = (TextInputLayout) findViewById(ViewIds.til_card_number);
        cardNumberInput = (EditText) findViewById(ViewIds.et_card_number);
        final ProgressBar progressBar = (ProgressBar) findViewById(ViewIds.add_billing_accounts_progress);

        deleteButton = (Button) findViewById(ViewIds.delete_account_button);

        accountNameLayout.setHint(TranslationManager.getInstance().translate("API_SelreRo_Billing_Account_Name_Title__MAX_40"));
        providerBodyView.setText(TranslationManager.getInstance().translate("API_SelreRo_Billing_Account_Provider_Body__MAX_200"));
        providerTitle.setText(TranslationManager.getInstance().translate("API_SelreRo_Billing_Account_Provider_Title__MAX_25"));
        cardNumberLayout.setHint(TranslationManager.getInstance().translate("API_SelreRo_Billing_Account_Card_Number_Title__MAX_40"));
        cardNumberBody.setHint(TranslationManager.getInstance().translate("API_SelreRo_Billing_Account_Card_Number_Body__MAX_125"));
        deleteButton.setText(TranslationManager.getInstance().translate("API_SelreRo_Billing_Account_Delete_Account_Button__MAX_40"));

        // The arrow view is drawn with this icon font loaded from the app's assets.
        Typeface fontAwesome = TypefaceLoader.loadTypeface(AppSession.getInstance().getContext(), "fonts/fontawesome-webfont.ttf");
        providerArrow.setTypeface(fontAwesome);

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion needs confirmation; Cancel just closes the dialog.
                final AlertDialog.Builder builder = new AlertDialog.Builder(AddBillingAccountActivity.this);
                builder.setMessage(TranslationManager.getInstance().translate("API_SelreRo_Billing_Account_Delete_Account_Dialog_Body__MAX_40"))
                        .setPositiveButton(TranslationManager.getInstance().translate("API_Delete"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The account goes back as it arrived, so edits typed into the
                                // name field are not applied on delete.
                                Intent data = new Intent();
                                data.putExtra("billing_account", billingAccount);
                                // 1911 tells the caller to delete this account
                                setResult(1911, data);
                                finish();
                            }
                        }).
                        setNegativeButton(TranslationManager.getInstance().translate("API_Cancel"), null);

                builder.create().show();
            }
        });

        // Picking a provider is possible only when adding; the picker reports back under request
        // code 1912, handled in onActivityResult.
        if (!isEditMode) {
            providerWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AddBillingAccountActivity.this, BillingProvidersActivity.class);
                    // The current provider is passed so the picker can show it; a new account has
                    // no provider UUID yet.
                    intent.putExtra("selected_billing_provider", BillingManager.getInstance().getBillingProvider(billingAccount.getBillingProviderUUID()));
                    startActivityForResult(intent, 1912);
                }
            });
        }

        providerArrow.setVisibility(isEditMode ? View.GONE : View.VISIBLE);

        // In edit mode the card number is shown but cannot be changed.
        cardNumberInput.setClickable(!isEditMode);
        cardNumberInput.setEnabled(!isEditMode);
    }

    /**
     * A provider named "xximo" (compared in lower case, so "XXIMO" also matches) defers to
     * isCardFormValid; any other case needs a non-blank name and a chosen provider. Example: with
     * provider "Xximo", name "Home" and card "1234", the length is 4, not 8, so Save stays off.
     */
    private boolean isSaveEnabled() {
        // The "xximo" provider also needs a valid card number; others only need a name and a provider
        if (billingAccount.getBillingProviderUUID() != null &&
                BillingManager.getInstance().getBillingProvider(billingAccount.getBillingProviderUUID()) != null &&
                BillingManager.getInstance().getBillingProvider(billingAccount.getBillingProviderUUID()).getName().toLowerCase().equals("xximo")) {
            return isCardFormValid();
        } else {
            // Trimming rejects a name of only spaces: "  " is not empty but trims to length 0, so
            // Save stays disabled.
            return !accountNameInput.getText().toString().isEmpty() && accountNameInput.getText().toString().trim().length() >= 1 &&
                    billingAccount.getBillingProviderUUID() != null;
        }
    }

    /**
     * Requires a non-blank name, a card number of exactly eight characters and a chosen provider;
     * for example name "Home", card "12345678" and a set provider UUID give true.
     */
    private boolean isCardFormValid() {
        return !accountNameInput.getText().toString().isEmpty() && accountNameInput.getText().toString().trim().length() >= 1 &&
                !cardNumberInput.getText().toString().isEmpty() && cardNumberInput.getText().toString().length() == 8 &&
                billingAccount.getBillingProviderUUID() != null;
    }

    /**
     * Shows delete only in edit mode; an empty or null name or card id is left out so the field
     * stays blank.
     */
    private void populateFields() {
        deleteButton.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
        if (!TextUtils.isEmpty(billingAccount.getBillingAccountName())) {
            accountNameInput.setText(billingAccount.getBillingAccountName());
        }
        if (!TextUtils.isEmpty(billingAccount.getCardId())) {
            cardNumberInput.setText(billingAccount.getCardId());
        }
        updateProviderView();
    }

    /**
     * The provider label shows the provider's name in dark text, or "Not Set" in gray when no UUID
     * is set or BillingManager has no provider for it.
     */
    private void updateProviderView() {
        if (billingAccount.getBillingProviderUUID() != null &&
                BillingManager.getInstance().getBillingProvider(billingAccount.getBillingProviderUUID()) != null) {
            providerValue.setText(BillingManager.getInstance().getBillingProvider(billingAccount.getBillingProviderUUID()).getName());
            providerValue.setTextColor(getResources().getColor(ColorResources.dark_black));
        } else {
            providerValue.setText("Not Set");
            providerValue.setTextColor(getResources().getColor(ColorResources.ev_gray));
        }

        // The card section is visible only for the "xximo" provider, matching the extra rule in
        // isSaveEnabled.
        if (billingAccount.getBillingProviderUUID() != null &&
                BillingManager.getInstance().getBillingProvider(billingAccount.getBillingProviderUUID()) != null &&
                BillingManager.getInstance().getBillingProvider(billingAccount.getBillingProviderUUID()).getName().toLowerCase().equals("xximo")) {
            cardDetailsWrapper.setVisibility(View.VISIBLE);
        } else {
            cardDetailsWrapper.setVisibility(View.GONE);
        }
    }

    /**
     * When the form is not valid the button stays on screen at half opacity with no click
     * listener, so taps do nothing; a new listener is attached each time it becomes valid.
     */
    private void updateSaveButton() {
        boolean isSaveEnabled = isSaveEnabled();
        saveButton.setAlpha(isSaveEnabled ? 1.0f : 0.5f);
        saveButton.setOnClickListener(isSaveEnabled ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The card field is copied even when the card section is hidden, so a non-"xximo"
                // account gets whatever the field holds, possibly an empty string.
                billingAccount.setBillingAccountName(accountNameInput.getText().toString());
                billingAccount.setCardId(cardNumberInput.getText().toString());
                Intent data = new Intent();
                data.putExtra("billing_account", billingAccount);
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        } : null);
    }

    /**
     * Only a successful return from the provider picker (1912) is handled; a cancelled pick leaves
     * the account and views unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1912 && resultCode == Activity.RESULT_OK) {
            // The picker is expected to return the chosen provider under the same extra key that
            // was sent to it.
            BillingProvider selectedProvider = data.getParcelableExtra("selected_billing_provider");
            billingAccount.setBillingProviderUUID(selectedProvider.getUuid());
            updateProviderView();
            updateSaveButton();
            hasChanges = true;
        }
    }

    @Override
    public void onBackPressed() {
        // Without changes the screen closes at once; with changes the user must confirm losing
        // them.
        if (hasChanges) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(TranslationManager.getInstance().translate("API_SelreRo_History_Discard_Changes__MAX_50")).
                    setPositiveButton(TranslationManager.getInstance().translate("API_OK"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Calling the superclass directly skips this override, which would
                            // otherwise show the prompt again.
                            AddBillingAccountActivity.super.onBackPressed();
                        }
                    }).
                    setNegativeButton(TranslationManager.getInstance().translate("API_Cancel"), null);

            builder.create().show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Order matters: the layout must be set before binding, the mode before bindViews, and
     * populateFields before addTextWatchers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_add_billing_account);
        FirebaseAnalytics.getInstance(this);

        billingAccount = getIntent().getParcelableExtra("billing_account");
        // The mode is taken from whether the extra was present, before the null account is
        // replaced with a new one.
        isEditMode = billingAccount != null;
        if (billingAccount == null) {
            billingAccount = new BillingAccount();
        }

        bindViews();
        setupHeader();
        populateFields();
        addTextWatchers();

        // Sets the initial Save state; a new account has no provider, so Save starts disabled.
        updateSaveButton();

        if (!isEditMode) {
            // Posting defers the focus request until after the current UI pass, once the views set
            // up above are in place; it applies only when adding an account.
            accountNameInput.post(new Runnable() {
                @Override
                public void run() {
                    accountNameInput.requestFocus();
                }
            });
        }
    }
}
