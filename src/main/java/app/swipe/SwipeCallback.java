package app.swipe;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Drag-to-reorder for a list whose row 0 is a header: rows move up and down when a drag is
 * started from code (ItemTouchHelper.startDrag, e.g. from a handle); there is no swipe. The
 * listener moves its data; the position callback hears where a row went.
 */
public class SwipeCallback extends ItemTouchHelper.Callback {

    public interface SwipeListener {
        void onItemMoved(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target);

        /** The drag of this row ended. */
        void onItemDismissed(RecyclerView.ViewHolder viewHolder);
    }

    private final SwipeListener listener;
    private final PositionCallback positionCallback;

    public SwipeCallback(SwipeListener listener, PositionCallback positionCallback) {
        this.listener = listener;
        this.positionCallback = positionCallback;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (viewHolder.getAdapterPosition() == 0) {
            return 0;
        }
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        if (target.getAdapterPosition() == 0) {
            return false;
        }
        listener.onItemMoved(source, target);
        positionCallback.onPositionChanged(target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        listener.onItemDismissed(viewHolder);
    }
}
