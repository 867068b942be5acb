package app.ui.adapters;

import com.daimajia.swipe.SwipeLayout;

/**
 * Reports the swipe deletion to the adapter's listener when the swipe layout calls d(), then removes itself.
 */
class SwipeCompletionListener implements SwipeLayout.SwipeListener {

    final ItemSwipeOpenListener itemSwipeOpenListener;

    SwipeCompletionListener(ItemSwipeOpenListener itemSwipeOpenListener) {
        this.itemSwipeOpenListener = itemSwipeOpenListener;
    }

    @Override
    public void a(SwipeLayout layout) {

    }

    @Override
    public void onHandRelease(SwipeLayout layout, float leftOffset, float topOffset) {

    }

    @Override
    public void onUpdate(SwipeLayout layout, int oldEdge, int newEdge) {

    }

    @Override
    public void b(SwipeLayout layout) {

    }

    @Override
    public void c(SwipeLayout layout) {

    }

    @Override
    public void d(SwipeLayout layout) {
        // The automation and position are the values captured when the row was bound.
        itemSwipeOpenListener.adapter.listener.onItemSwipeDeleted(itemSwipeOpenListener.automation, itemSwipeOpenListener.position);
        // Unregisters itself so each registration reports the deletion only once.
        itemSwipeOpenListener.viewHolder.swipeLayout.b(this);
    }
}
