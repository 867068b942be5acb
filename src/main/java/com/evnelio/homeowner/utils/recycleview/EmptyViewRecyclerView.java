/*
 * setAdapter moves a single observer from the old adapter to the new one, and that observer calls
 * updateEmptyView when rows change, are inserted or are removed. updateEmptyView switches
 * visibility between this list and emptyView. setEmptyView and setAdapter may be called in either
 * order, because both end with an update, and nothing is toggled until an empty view has been set.
 */
package com.evnelio.homeowner.utils.recycleview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that shows a separate empty view instead of itself while its adapter has no rows.
 */
public class EmptyViewRecyclerView extends RecyclerView {

    private View emptyView;

    /**
     * Moves and item-range changes are not overridden; they do not change the row count, so
     * visibility does not need to change.
     */
    private final AdapterDataObserver emptyObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };

    public EmptyViewRecyclerView(Context context) {
        super(context);
    }

    public EmptyViewRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyViewRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            // Detaching here stops the replaced adapter from toggling the views later.
            oldAdapter.unregisterAdapterDataObserver(emptyObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(emptyObserver);
        }
        updateEmptyView();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyView();
    }

    private void updateEmptyView() {
        if (emptyView == null) {
            return;
        }
        // A missing adapter counts as empty, so the empty view shows.
        boolean empty = getAdapter() == null || getAdapter().getItemCount() == 0;
        emptyView.setVisibility(empty ? VISIBLE : GONE);
        // While empty, the list uses GONE and takes no layout space.
        setVisibility(empty ? GONE : VISIBLE);
    }
}
