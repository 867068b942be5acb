/*
 * Lists locales with the current choice marked and lets a tap move the choice. The adapter is
 * built with no ArrayAdapter items; getCount and getView read the locales list instead, and
 * getView highlights rows whose code equals selectedCode. A tap stores that row's code and redraws
 * the list, and getSelectedCode hands the choice back to the caller.
 */
package com.evnelio.common.ui.period;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnelio.common.models.LocaleInfoResponse;

import app.resources.ColorResources;
import app.resources.LayoutRes;
import app.resources.ViewIds;

import java.util.List;

public class LocaleAdapter extends ArrayAdapter<String> {

    private String selectedCode;

    /**
     * selectedCode may match none of the locales, in which case no row starts highlighted.
     */
    public LocaleAdapter(Context context, String selectedCode, List<LocaleInfoResponse> data) {
        super(context, LayoutRes.list_item_locales);
        this.locales = data;
        this.selectedCode = selectedCode;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so the list view asks getView for none.
        if (locales != null) {
            return locales.size();
        } else {
            return 0;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        LocaleViewHolder holder = null;

        // A new row is inflated and its views are looked up once, then kept in the row's tag; a
        // recycled row reuses that holder.
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(LayoutRes.list_item_locales, null);
            holder = new LocaleViewHolder();
            holder.label = (TextView) row.findViewById(ViewIds.lbl_locale);
            holder.checkImage = (ImageView) row.findViewById(ViewIds.check_image_view);
            holder.itemWrapper = row.findViewById(ViewIds.item_wrapper);
            row.setTag(holder);
        } else {
            holder = (LocaleViewHolder) convertView.getTag();
        }

        final LocaleInfoResponse locale = locales.get(position);
        holder.label.setText(locales.get(position).getName());
        // Each locale needs a non-null code, since equals is called on it; background and check
        // are both set on every bind because a recycled row may still show another row's state.
        holder.itemWrapper.setBackgroundColor(getContext().getResources().getColor(locale.getCode().equals(selectedCode) ? ColorResources.lightest_blue : ColorResources.White));
        holder.checkImage.setVisibility(locale.getCode().equals(selectedCode) ? View.VISIBLE : View.INVISIBLE);

        holder.itemWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is replaced on every bind, so it always refers to the locale now
                // shown; notifyDataSetChanged rebinds the visible rows so the highlight moves.
                selectedCode = locale.getCode();
                notifyDataSetChanged();
            }
        });
        return row;
    }

    static class LocaleViewHolder {
        public ImageView checkImage;
        public TextView label;
        public View itemWrapper;
    }

    private List<LocaleInfoResponse> locales;

    public String getSelectedCode() {
        return selectedCode;
    }
}
