/*
 * Shows year strings in a RecyclerView, with the row at selectedIndex drawn large, bold and red.
 * Each view holder records the text style it was inflated with so highlightSelected can restore it
 * when a recycled view is bound to an unselected row. Clicks only report the row position to the
 * YearClickListener; nothing in the adapter changes selectedIndex after construction.
 */
package com.evnelio.common.ui.period;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.ColorResources;
import app.resources.LayoutRes;
import app.resources.ViewIds;

import java.util.ArrayList;
import java.util.List;

public class YearListAdapter extends RecyclerView.Adapter<YearListAdapter.YearViewHolder> {
    private List<String> years = new ArrayList<>();
    private YearClickListener yearClickListener;
    private int selectedIndex;
    private Activity activity;


    public YearListAdapter(Activity activity,List<String> years, int selectedIndex, YearClickListener yearClickListener) {
        // The caller's list is kept by reference, and getItemCount and onBindViewHolder read it
        // directly.
        this.years = years;
        this.yearClickListener = yearClickListener;
        this.selectedIndex = selectedIndex;
        this.activity = activity;
    }

    public class YearViewHolder extends RecyclerView.ViewHolder {
        public TextView yearText;
        private final ColorStateList defaultTextColors;
        private final Typeface defaultTypeface;
        private final float defaultTextSize;


        public YearViewHolder(View itemView) {
            super(itemView);
            yearText = itemView.findViewById(ViewIds.year_selection_item_list);
            // Defaults are captured once from the freshly inflated view, before any highlight is
            // applied, so they hold the layout's own style.
            defaultTextColors = yearText.getTextColors();
            defaultTypeface = yearText.getTypeface();
            defaultTextSize = yearText.getTextSize();
        }

        /**
         * The listener is replaced on each bind, so a recycled view reports the position it was
         * last bound to.
         */
        public void bindClickListener(int position, YearClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onYearClick(position);
                }
            });
        }
    }

    /**
     * Only the selected row gets red, bold, 35dp text; other rows get the style their view was
     * inflated with.
     */
    private void highlightSelected(YearViewHolder holder, int position) {
        if(selectedIndex == position) {
            holder.yearText.setTextColor(activity.getResources().getColor(ColorResources.action_red));
            holder.yearText.setTypeface(null, Typeface.BOLD);
            holder.yearText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,35);
        } else {
            holder.yearText.setTextColor(holder.defaultTextColors);
            holder.yearText.setTypeface(holder.defaultTypeface);
            // getTextSize returns pixels, so restoring it needs COMPLEX_UNIT_PX, while the
            // highlighted size above is given in dp.
            holder.yearText.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.defaultTextSize);
        }
    }

    @Override
    public void onBindViewHolder(YearViewHolder holder, int position) {
        // Text, style and listener are all set on every bind, since the holder may still carry
        // another row's values.
        holder.yearText.setText(years.get(position));
        highlightSelected(holder, position);
        holder.bindClickListener(position, yearClickListener);
    }

    @Override
    public int getItemCount() {
        return years.size();
    }

    @Override
    public YearViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(LayoutRes.year_list_view_item, parent, false);
        return new YearViewHolder(itemView);
    }

    public interface YearClickListener {
        void onYearClick(int position);
    }
}
