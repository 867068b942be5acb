package app.ui.adapters;

import android.view.View;

import com.evnelio.common.models.BillingAccount;

/**
 * Holds the row data captured at bind time for a delete tap, and position is the adapter position
 * including the header.
 */
class SwipeOpenClickListener implements View.OnClickListener {
    final BillingAccountAdapter adapter;
    final BillingAccountAdapter.AccountViewHolder holder;
    final BillingAccount account;
    final int position;

    SwipeOpenClickListener(BillingAccountAdapter adapter, BillingAccountAdapter.AccountViewHolder holder, BillingAccount account, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.account = account;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // The delete is reported through a one-shot swipe listener
        holder.swipeLayout.addSwipeListener(new SwipeCloseListener(this));
        // The listener is added before close() so it is in place for any callback that call causes.
        holder.swipeLayout.close();
    }
}
