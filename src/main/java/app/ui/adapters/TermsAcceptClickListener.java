/*
 * Handles the agree button of the provider terms dialog. It sets a TermsDismissListener on the
 * dialog and then dismisses it, so the captured provider is selected from the dismiss callback.
 */
package app.ui.adapters;

import android.app.Dialog;
import android.view.View;

import com.evnelio.common.models.BillingProvider;

class TermsAcceptClickListener implements View.OnClickListener {
    final BillingProviderAdapter adapter;
    final Dialog dialog;
    final BillingProvider provider;

    TermsAcceptClickListener(BillingProviderAdapter adapter, Dialog dialog, BillingProvider provider) {
        this.adapter = adapter;
        this.dialog = dialog;
        this.provider = provider;
    }

    @Override
    public void onClick(View v) {
        // The provider is selected only after the dialog has been dismissed
        dialog.setOnDismissListener(new TermsDismissListener(this));
        dialog.dismiss();
    }
}
