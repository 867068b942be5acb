package app.ui.adapters;

import android.view.View;

import com.evnelio.homeautomation.models.LocationAutomation;

/**
 * Click listener for an item's delete layout: registers a one-shot swipe listener and then calls the swipe layout's close().
 */
class ItemSwipeOpenListener implements View.OnClickListener {

    /**
     * Holds the row's state from bind time so the completion listener can report it later.
     */
    final LocationAutomationAdapter adapter;
    final LocationAutomationAdapter.ItemViewHolder viewHolder;
    final LocationAutomation automation;
    final int position;

    ItemSwipeOpenListener(LocationAutomationAdapter adapter, LocationAutomationAdapter.ItemViewHolder viewHolder, LocationAutomation automation, int position) {
        this.adapter = adapter;
        this.viewHolder = viewHolder;
        this.automation = automation;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // Each click registers a new completion listener before calling close(). That listener stays
        // registered until its onClose() is called.
        viewHolder.swipeLayout.addSwipeListener(new SwipeCompletionListener(this));
        viewHolder.swipeLayout.close();
    }
}
