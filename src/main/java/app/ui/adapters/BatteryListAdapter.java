/*
 * Binds a list of Battery models to rows inflated from the battery_info_row layout. Each row shows
 * the battery name. When the communication status is set and is not "ACTIVE", the row also shows a
 * no-communication block with translated texts and the last communication time, formatted by
 * formatCommunicationTime according to the device's 12- or 24-hour setting. Each holder records
 * its info field's layout padding when it is created, so that a rebind can restore it. Tapping the
 * info field passes the battery and its position to the OnBatteryClickListener given to the
 * constructor.
 */
package app.ui.adapters;

import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evnelio.homeautomation.models.Battery;

import java.text.SimpleDateFormat;
import java.util.List;

import app.core.AppSession;
import app.chart.TranslationManager;
import app.resources.LayoutRes;
import app.resources.ViewIds;

public class BatteryListAdapter extends RecyclerView.Adapter<BatteryListAdapter.BatteryViewHolder> {
    private List<Battery> batteries;
    private OnBatteryClickListener listener;

    public BatteryListAdapter(List<Battery> batteries, OnBatteryClickListener listener) {
        this.batteries = batteries;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the list shows zero rows and onBindViewHolder is never
        // reached.
        return batteries != null ? batteries.size() : 0;
    }

    @Override
    public void onBindViewHolder(BatteryViewHolder holder, int position) {
        final Battery battery = batteries.get(position);
        
        // Any communication status other than null or "ACTIVE" shows the no-communication block.
        holder.noCommunicationLayout.setVisibility(battery.getCommunicationStatus() == null || battery.getCommunicationStatus().equals("ACTIVE") ? View.GONE : View.VISIBLE);
        holder.sinceText.setText(TranslationManager.getInstance().translate("API_StorEdge_Since__MAX_10"));
        // Only the exact status "ACTIVE" gets the fixed padding of 45, 65, 0 and 75. A null status
        // hides the no-communication block but still takes the else branch and gets the default
        // padding. The restore is needed because holders are recycled: a holder last bound to an
        // active battery would otherwise keep the fixed padding.
        if ("ACTIVE".equals(battery.getCommunicationStatus()))
            holder.infoField.setPadding(45, 65, 0, 75);
        else
            holder.infoField.setPadding(holder.defaultPadding[0], holder.defaultPadding[1],
                    holder.defaultPadding[2], holder.defaultPadding[3]);
        // The time is formatted for every row, whatever the status, even though it is only visible
        // inside the no-communication block.
        String date = formatCommunicationTime(battery.getLastCommunicationTime());
        holder.noCommunicationText.setText(TranslationManager.getInstance().translate("API_SelreRo_Subtitle_No_Communication__MAX_50"));
        holder.lastCommunicationText.setText(date);
        holder.nameText.setText(battery.getName());
        
        holder.infoField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The battery is read from the list again at click time, using the position
                // captured when the row was bound, rather than the local battery variable.
                listener.onBatteryClick(batteries.get(position), position);
            }
        });
    }

    @Override
    public BatteryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext())
            .inflate(LayoutRes.battery_info_row, parent, false);
        return new BatteryViewHolder(convertView);
    }

    public class BatteryViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public LinearLayout infoField;
        public TextView lastCommunicationText;
        public TextView noCommunicationText;
        public LinearLayout noCommunicationLayout;
        public TextView sinceText;
        /**
         * Holds left, top, right and bottom in that order, as the inflated layout defined them
         * before any bind changed them.
         */
        private final int[] defaultPadding;

        public BatteryViewHolder(View holder) {
            super(holder);
            ImageView imageView = (ImageView) holder.findViewById(ViewIds.battery_image);
            nameText = (TextView) holder.findViewById(ViewIds.battery_name_adapter);
            infoField = (LinearLayout) holder.findViewById(ViewIds.battery_info_field);
            // This is read right after inflation and before onBindViewHolder runs, so it holds the
            // layout's own padding and not a value set during binding.
            defaultPadding = new int[] {infoField.getPaddingLeft(), infoField.getPaddingTop(),
                    infoField.getPaddingRight(), infoField.getPaddingBottom()};
            noCommunicationText = (TextView) holder.findViewById(ViewIds.no_communication);
            noCommunicationLayout = (LinearLayout) holder.findViewById(ViewIds.no_communication_battery);
            lastCommunicationText = (TextView) holder.findViewById(ViewIds.no_communication_battery_date);
            sinceText = (TextView) holder.findViewById(ViewIds.no_communication_battery_since);
        }
    }

    /**
     * The pattern depends on the device setting read through the app session context. The same
     * time shows as "14:05" in 24-hour mode and as "02:05 PM" otherwise. A new SimpleDateFormat is
     * built on each call, and month names and the AM/PM marker follow the default locale.
     */
    public String formatCommunicationTime(Long timestamp) {
        SimpleDateFormat dateFormat;
        if (DateFormat.is24HourFormat(AppSession.getInstance().getContext())) {
            dateFormat = new SimpleDateFormat("HH:mm, MMM dd, yyyy");
        } else {
            dateFormat = new SimpleDateFormat("hh:mm a, MMM dd, yyyy");
        }
        // The Long is passed as a Number, and DateFormat.format(Object) reads it as epoch
        // milliseconds in the default time zone.
        return dateFormat.format(timestamp);
    }

    /**
     * Callback that the adapter's owner implements to receive the tapped battery together with its
     * adapter position.
     */
    public interface OnBatteryClickListener {
        void onBatteryClick(Battery battery, int position);
    }
}
