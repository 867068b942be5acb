package app.ui.adapters;

import com.daimajia.swipe.SwipeLayout;

/**
 * Only the onClose callback acts, and the other callbacks are left empty.
 */
class SwipeCloseListener implements SwipeLayout.SwipeListener {
    final SwipeOpenClickListener owner;

    SwipeCloseListener(SwipeOpenClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onHandRelease(SwipeLayout layout, float dx, float dy) {
    }

    @Override
    public void onUpdate(SwipeLayout layout, int left, int top) {
    }

    @Override
    public void onStartOpen(SwipeLayout layout) {
    }

    @Override
    public void onOpen(SwipeLayout layout) {
    }

    @Override
    public void onStartClose(SwipeLayout layout) {
    }

    @Override
    public void onClose(SwipeLayout layout) {
        // Reports the delete with the account and position captured at tap time, then passes this
        // listener to removeSwipeListener.
        owner.adapter.listener.onAccountDelete(owner.account, owner.position);
        owner.holder.swipeLayout.removeSwipeListener(this);
    }
}
