/*
 * Waits for a row's swipe layout to finish closing and then reports that row as swipe-deleted.
 * ItemSwipeOpenListener adds one of these for each click on the delete layout, just before it
 * calls close(). onClose passes the automation and position captured at bind time to the adapter
 * listener's onItemSwipeDeleted; the other callbacks do nothing.
 */
package app.ui.adapters;

import com.daimajia.swipe.SwipeLayout;

/**
 * Reports the swipe deletion to the adapter's listener when the swipe layout calls onClose(), then removes itself.
 */
class SwipeCompletionListener implements SwipeLayout.SwipeListener {

    final ItemSwipeOpenListener itemSwipeOpenListener;

    SwipeCompletionListener(ItemSwipeOpenListener itemSwipeOpenListener) {
        this.itemSwipeOpenListener = itemSwipeOpenListener;
    }

    @Override
    public void onStartOpen(SwipeLayout layout) {

    }

    @Override
    public void onHandRelease(SwipeLayout layout, float leftOffset, float topOffset) {

    }

    @Override
    public void onUpdate(SwipeLayout layout, int oldEdge, int newEdge) {

    }

    @Override
    public void onOpen(SwipeLayout layout) {

    }

    @Override
    public void onStartClose(SwipeLayout layout) {

    }

    @Override
    public void onClose(SwipeLayout layout) {
        itemSwipeOpenListener.adapter.listener.onItemSwipeDeleted(itemSwipeOpenListener.automation, itemSwipeOpenListener.position);
        // Removing itself keeps a later close of the same layout from reporting the row a second
        // time.
        itemSwipeOpenListener.viewHolder.swipeLayout.removeSwipeListener(this);
    }
}
