/*
 * Finishes accepting the terms: once the dialog is dismissed, it selects the owning click
 * listener's provider on its adapter.
 */
package app.ui.adapters;

import android.content.DialogInterface;

class TermsDismissListener implements DialogInterface.OnDismissListener {
    final TermsAcceptClickListener owner;

    TermsDismissListener(TermsAcceptClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        owner.adapter.selectProvider(owner.provider);
    }
}
