/*
 * Fans out RecyclerView scroll callbacks to several listeners. The group registers itself once
 * through attachTo and forwards every state change and scroll delta to its listeners in the order
 * they were added. Listeners added after attaching still receive later events.
 */
package com.evnelio.homeowner.powerflow;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class ScrollListenerGroup extends RecyclerView.OnScrollListener {

    private ArrayList<RecyclerView.OnScrollListener> listeners;

    public ScrollListenerGroup() {
        listeners = new ArrayList<>();
    }

    public void attachTo(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(this);
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (listeners == null) return;
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onScrollStateChanged(recyclerView, newState);
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (listeners == null) return;
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onScrolled(recyclerView, dx, dy);
        }
    }

    /**
     * Duplicates are kept, so a listener added twice receives each event twice.
     */
    public void addListener(RecyclerView.OnScrollListener listener) {
        listeners.add(listener);
    }
}
