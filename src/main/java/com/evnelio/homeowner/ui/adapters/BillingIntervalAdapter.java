/*
 * Shows a list of interval labels and marks one row as selected with a check icon. The constructor
 * takes the starting selected index, and onBindViewHolder shows the icon only on that row while
 * giving each row a click handler that carries its position. A click, when a listener is set,
 * stores the new index, reports it through the ChunkSizeListener and redraws every row so the old
 * check disappears.
 */
package com.evnelio.homeowner.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evnelio.homeowner.R;
import com.evnelio.homeowner.ui.BillingCycleActivity;

import java.util.List;

public class BillingIntervalAdapter extends RecyclerView.Adapter<BillingIntervalAdapter.IntervalViewHolder> {

    private List<String> intervals;
    private BillingCycleActivity.ChunkSizeListener listener;
    /**
     * Index of the row whose check icon is visible, changed only by a row click.
     */
    private int selectedPosition;

    public BillingIntervalAdapter(List<String> intervals, BillingCycleActivity.ChunkSizeListener listener, int selectedPosition) {
        this.intervals = intervals;
        this.listener = listener;
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the list shows nothing instead of failing.
        if(intervals != null){
            return intervals.size();
        }
        return 0;
    }

    @Override
    public IntervalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.billing_cycle_interval_item, parent, false);
        return new IntervalViewHolder(v);
    }

    @Override
    public void onBindViewHolder(IntervalViewHolder holder, final int position) {
        holder.label.setText(intervals.get(position));
        // The handler is set again on every bind so that a recycled view reused for another row
        // reports that row's position.
        holder.bindClickListener(position);
        if(selectedPosition == position){
            holder.checkIcon.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so labels line up whether or not
            // a row is checked.
            holder.checkIcon.setVisibility(View.INVISIBLE);
        }
    }

    public class IntervalViewHolder extends RecyclerView.ViewHolder {

        public TextView label;
        public ImageView checkIcon;

        public IntervalViewHolder(View itemView) {
            super(itemView);
            label = (TextView)itemView.findViewById(R.id.selected_interval_text);
            checkIcon = (ImageView) itemView.findViewById(R.id.selected_interval_image);
        }

        public void bindClickListener(final int position){
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener != null){
                        // Without a listener a click does nothing, so the selection never moves
                        // unless it is reported.
                        selectedPosition = position;
                        listener.onChunkSizeSelected(position);
                        // Every row is redrawn because both the previously checked row and the new
                        // one must change their icon.
                        notifyDataSetChanged();
                    }
                }
            });
        }
    }
}
