/*
 * Shows solar fields in a RecyclerView, with caller-supplied header views before them and footer
 * views after them. Adapter positions run headers first, then fields, then footers.
 * getItemViewType, onBindViewHolder, getField and the notify calls turn a position into a list
 * index by subtracting the header count, and also the field count for footers. Header and footer
 * rows share PlaceholderViewHolder, a bare FrameLayout into which the stored view is moved at bind
 * time. Field rows inflate a layout whose clicks go to the caller's listener, and their images
 * load through Picasso at sizes the constructor computes.
 */
package com.evnelio.homeowner.ui.adapters;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evnelio.common.models.SolarField;
import com.evnelio.common.utils.AndroidUiUtils;
import com.evnelio.homeowner.HomeOwnerApplication;
import com.evnelio.homeowner.R;
import com.squareup.picasso.RequestCreator;

import app.api.ApiServices;
import app.chart.SettingsPrefs;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the list of solar fields, with optional header and footer views
 */
public class SolarFieldAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row holder for headers and footers; its only content is the view that attachViewToHolder
     * moves into it.
     */
    public static class PlaceholderViewHolder extends RecyclerView.ViewHolder {
        FrameLayout container;

        public PlaceholderViewHolder(View itemView) {
            super(itemView);
            container = (FrameLayout)itemView;
        }
    }

    public static class FieldViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private TextView addressView;
        private TextView peakPowerView;
        private ImageView imageView;

        public FieldViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        private void bindViews(View itemView){
            nameView = (TextView) itemView.findViewById(R.id.list_field_name);
            addressView = (TextView) itemView.findViewById(R.id.list_field_address);
            peakPowerView = (TextView) itemView.findViewById(R.id.list_peak_power);
            imageView = (ImageView) itemView.findViewById(R.id.list_field_image);
        }

        /**
         * Fills a field row with the name, the peak power in the locale from SettingsPrefs with at
         * most two decimals and a kWp suffix, the address and the image. For example, a peak power
         * of 12.3456 shows as "12.35 kWp" in an English locale.
         */
        public void bind(SolarField field, Fragment fragment){
            nameView.setText(field.getName());
            NumberFormat nf = NumberFormat.getInstance(SettingsPrefs.getInstance().getLocaleObject
                    (HomeOwnerApplication.getInstance()));
            nf.setMaximumFractionDigits(2);
            peakPowerView.setText(nf.format(field.getPeakPower()) + " kWp");
            // The state is only shown for US addresses
            if(TextUtils.isEmpty(field.getAddressCountry())){
                addressView.setText(field.getAddressCity());
            } else {
                // Example: country "US", state "TX" and city "Austin" give "US, TX, Austin", while
                // country "Germany" and city "Berlin" give "Germany, Berlin".
                String addressText = field.getAddressCountry() + ", " +
                        ((field.getAddressCountry().equalsIgnoreCase("US") || field.getAddressCountry()
                                .equalsIgnoreCase("United States")) && field.getAddressState() != null ?
                                field.getAddressState() + ", " : "") + field.getAddressCity();
                addressView.setText(addressText);
            }
            if (!TextUtils.isEmpty(field.getImageName())) {
                String imageUrl = null;
                try {
                    // The R.string.image_url template is filled with the API base URL, the site
                    // id, and the URL-encoded image name followed by maxWidth and maxHeight
                    // parameters taken from the static sizes.
                    imageUrl = String.format(fragment.getString(R.string.image_url), ApiServices.getInstance().baseUrl, Long.valueOf(field.getSiteId()),
                            URLEncoder.encode(field.getImageName(), "UTF-8") + "?maxWidth=" + imageWidth + "&maxHeight=" + imageHeight);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                RequestCreator requestCreator = ApiServices.getPicasso().load(imageUrl);
                requestCreator.placeholder(R.drawable.site_image);
                requestCreator.fit();
                requestCreator.centerCrop();
                requestCreator.noFade();
                requestCreator.into(imageView);
            } else {
                // Without an image name, the placeholder drawable itself is loaded through
                // Picasso, which also replaces any request still pending on this recycled
                // ImageView.
                RequestCreator requestCreator = ApiServices.getPicasso().load(R.drawable.site_image);
                requestCreator.noFade();
                requestCreator.into(imageView);
            }
        }
    }

    private List<View> headerViews = new ArrayList<>();
    private List<View> footerViews = new ArrayList<>();
    private List<SolarField> fields = new ArrayList<>();
    private View.OnClickListener itemClickListener;
    private Fragment fragment;

    /**
     * These are static, so every adapter instance shares the sizes computed by the most recent
     * constructor call.
     */
    private static int imageWidth;
    private static int imageHeight;

    public SolarFieldAdapter(Fragment fragment, View.OnClickListener itemClickListener) {
        this.fragment = fragment;
        this.itemClickListener = itemClickListener;
        Typeface bold = Typeface.createFromAsset(fragment.getContext().getAssets(), "fonts/Roboto_Medium.ttf");
        Typeface light = Typeface.createFromAsset(fragment.getContext().getAssets(), "fonts/Roboto_Regular.ttf");
        // The thumbnail size of 80 by 62 dp is converted to pixels for the fragment's display and
        // used in the image URL.
        imageWidth = (int) AndroidUiUtils.dpToPx(80, fragment.getContext());
        imageHeight = (int)AndroidUiUtils.dpToPx(62, fragment.getContext());
    }

    public SolarField getField(int index){
        // Returns null for positions in the header or footer ranges. Example: with 2 headers and 3
        // fields, index 1 maps to -1 and gives null, index 4 maps to field 2, and index 5 maps to
        // 3 and gives null.
        if(fields == null || headerViews == null || fields.size() <= index - headerViews.size() || index - headerViews.size() < 0){
            return null;
        }
        return fields.get(index - headerViews.size());
    }

    /**
     * Gives each footer a fixed width and a wrapping height; headers are left as they are.
     */
    public void setItemWidth(int width){
        if(footerViews != null){
            for(View v : footerViews){
                v.setLayoutParams(new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    public void removeFooterView(View v){
        if(footerViews.contains(v)){
            // The position is computed before the removal because indexOf needs the view still in
            // the list.
            int index = headerViews.size() + fields.size() + footerViews.indexOf(v);
            footerViews.remove(v);
            notifyItemRemoved(index);
        }
    }

    public void clearHeaderViews(){
        if(headerViews.size() > 0){
            int itemCount = headerViews.size();
            headerViews.clear();
            // Field and footer rows all shift up by itemCount positions.
            notifyItemRangeRemoved(0, itemCount);
        }
    }

    @Override
    public int getItemCount() {
        int fieldsCount = (fields != null) ? fields.size() : 0;
        return headerViews.size() + footerViews.size() + fieldsCount;
    }

    @Override
    public long getItemId(int position){
        if(getItemViewType(position) == TYPE_FIELD){
            // Field rows use the site id as their item id, and header and footer rows use -1.
            return (fields != null) ? fields.get(position - headerViews.size()).getSiteId() : -1L;
        }
        return -1L;
    }

    @Override
    public int getItemViewType(int position) {
        if(position < headerViews.size()){
            return TYPE_HEADER;
        }
        // Example with 1 header and 2 fields: position 0 is the header, positions 1 and 2 are
        // fields, and position 3 onward is footers.
        if(position >= headerViews.size() + fields.size()){
            return TYPE_FOOTER;
        }
        return TYPE_FIELD;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position){
        int type = getItemViewType(position);
        if(type == TYPE_HEADER){
            View v = headerViews.get(position);
            attachViewToHolder((PlaceholderViewHolder) holder, v);
        } else if(type == TYPE_FOOTER){
            View v = footerViews.get(position - fields.size() - headerViews.size());
            attachViewToHolder((PlaceholderViewHolder)holder, v);
        } else {
            ((FieldViewHolder)holder).bind(fields.get(position - headerViews.size()), fragment);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == TYPE_FIELD){
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_fields, parent, false);
            // The same caller listener handles every field row and receives only the row view, so
            // it must find the adapter position itself before calling getField.
            v.setOnClickListener(itemClickListener);
            return new FieldViewHolder(v);
        } else {
            // Header and footer containers wrap their content; setItemWidth can later fix the
            // width of footer views.
            FrameLayout container = new FrameLayout(parent.getContext());
            container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new PlaceholderViewHolder(container);
        }
    }

    public void addFields(List<SolarField> fields){
        if(this.fields == null){
            this.fields = new ArrayList<>(fields);
        } else {
            this.fields.addAll(fields);
            // Example: with 1 header and 4 existing fields, adding 3 fields makes the size 7, so
            // the insertion is reported at 1 + 7 - 3 = 5 for 3 rows.
            notifyItemRangeInserted(headerViews.size() + this.fields.size() - fields.size(), fields.size());
        }
    }

    public void addHeaderView(View v){
        // A view that is already present is ignored, and a new header goes after the existing
        // ones.
        if(!headerViews.contains(v)){
            headerViews.add(v);
            notifyItemInserted(headerViews.size() - 1);
        }
    }

    public int getHeaderCount(){
        return headerViews.size();
    }

    public void clearFields(){
        int listSize = this.fields.size();
        this.fields.clear();
        // Fields start right after the headers, so the removal is reported from that position.
        notifyItemRangeRemoved(headerViews.size(), listSize);
    }

    public int getFooterCount(){
        return footerViews.size();
    }

    private void attachViewToHolder(PlaceholderViewHolder holder, View v){
        // Clears whatever view this recycled holder showed before.
        holder.container.removeAllViews();
        ViewGroup parent = (ViewGroup) v.getParent();
        // A view can have only one parent, so it is detached from its previous container before
        // addView; otherwise addView throws IllegalStateException.
        if(parent != null){
            parent.removeView(v);
        }
        holder.container.addView(v);
    }

    public void addFooterView(View footerView) {
        if(!footerViews.contains(footerView)){
            footerViews.add(footerView);
            // The new footer is the last row. For example, with 1 header, 2 fields and now 2
            // footers, it is at position 1 + 2 + 2 - 1 = 4.
            notifyItemInserted(headerViews.size() + fields.size() + footerViews.size() - 1);
        }
    }

    /**
     * Distinct view types: header and footer rows both use PlaceholderViewHolder, and field rows
     * use FieldViewHolder.
     */
    private static final int TYPE_HEADER = 100;
    private static final int TYPE_FOOTER = 200;
    private static final int TYPE_FIELD = 300;
}
