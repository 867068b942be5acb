/*
 * Lists inverters, each row showing the inverter's name and last communication time above a nested
 * vertical RecyclerView of its batteries. Every bind creates a new BatteryListAdapter for that
 * inverter's batteries and hands it the shared battery click listener. Battery clicks therefore go
 * to the listener given to this adapter's constructor. formatDateTime turns the communication
 * timestamp into text that follows the device's 12- or 24-hour setting.
 */
package app.ui.adapters;

import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evnelio.homeautomation.models.Inverter;

import app.core.AppSession;
import app.chart.TranslationManager;
import app.resources.LayoutRes;
import app.resources.ViewIds;

import java.text.SimpleDateFormat;
import java.util.List;

public class InverterAdapter extends RecyclerView.Adapter<InverterAdapter.InverterViewHolder> {

    private List<Inverter> inverters;
    public BatteryListAdapter.OnBatteryClickListener batteryListener;
    /**
     * Holds only the battery adapter from the most recent bind. Each row keeps its own adapter
     * through its RecyclerView.
     */
    private BatteryListAdapter batteryAdapter;

    public InverterAdapter(List<Inverter> inverters, BatteryListAdapter.OnBatteryClickListener batteryListener) {
        this.inverters = inverters;
        this.batteryListener = batteryListener;
    }

    @Override
    public void onBindViewHolder(final InverterViewHolder holder, final int position) {
        Inverter inverter = inverters.get(position);

        // The no-communication block is hidden on every bind, although its date and "since" texts
        // are still filled in.
        holder.noCommunicationWrapper.setVisibility(View.GONE);
        String since = TranslationManager.getInstance().translate("API_StorEdge_Since__MAX_10");
        holder.communicationSince.setText(since);
        // Padding values are in pixels: 20 at the top and 70 at the bottom.
        holder.inverterLabel.setPadding(0,20,0,70);
        // The time must not be null, because formatDateTime unboxes it with longValue().
        Long timeInMillis = inverter.getLastCommunicationTime();
        String formattedDate = formatDateTime(timeInMillis);
        holder.communicationDate.setText(formattedDate);
        holder.inverterLabel.setText(TranslationManager.getInstance().translate("API_StorEdge_Inverter__MAX_20") + ": ");

        holder.name.setText(inverter.getName());

        // setup batteries
        batteryAdapter = new BatteryListAdapter(inverter.getBatteries(), batteryListener);
        batteryAdapter.notifyDataSetChanged();
        holder.batteries.setLayoutManager(new LinearLayoutManager(holder.batteries.getContext(), LinearLayoutManager.VERTICAL, false));
        holder.batteries.setAdapter(batteryAdapter);
        batteryAdapter.notifyDataSetChanged();
        holder.batteries.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public int getItemCount() {
        return inverters != null ? inverters.size() : 0;
    }

    @Override
    public InverterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.inverter_info_row, parent, false);
        return new InverterViewHolder(view);
    }

    public void setInverters(List<Inverter> inverters) {
        this.inverters = inverters;
    }

    /**
     * Uses "HH:mm" when the device uses 24-hour time, and otherwise "hh:mm a" with an AM/PM
     * marker. Either is followed by the abbreviated month, the two-digit day and the year.
     * SimpleDateFormat uses the default locale and time zone.
     */
    public String formatDateTime(Long milliseconds) {
        SimpleDateFormat sdf;
        if (DateFormat.is24HourFormat(AppSession.getInstance().getContext())) {
            sdf = new SimpleDateFormat("HH:mm, MMM dd, yyyy");
        } else {
            sdf = new SimpleDateFormat("hh:mm a, MMM dd, yyyy");
        }

        return sdf.format(milliseconds.longValue());
    }

    /**
     * Holds the views of one inverter row, including the nested battery list that onBindViewHolder
     * configures on each bind.
     */
    public class InverterViewHolder extends RecyclerView.ViewHolder {
        public TextView name, inverterLabel, communicationDate, communicationSince;
        public RecyclerView batteries;
        public LinearLayout noCommunicationWrapper;

        public InverterViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(ViewIds.inverter_name);
            inverterLabel = itemView.findViewById(ViewIds.inverter);
            batteries = itemView.findViewById(ViewIds.rv_batteries);
            noCommunicationWrapper = itemView.findViewById(ViewIds.no_communication_portia);
            communicationDate = itemView.findViewById(ViewIds.no_communication_portia_date);
            communicationSince = itemView.findViewById(ViewIds.no_communication_portia_since);
        }
    }
}
