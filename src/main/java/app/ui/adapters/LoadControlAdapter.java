/*
 * Binds a list of load-device models to cards. onBindViewHolder derives a State from each device's
 * status through stateOf, then sets the status text, the expanding button and one schedule view
 * per trigger, and routes every tap to a DeviceListener. The device list and the view-only flag
 * are the adapter's only state, and both setters rebind every row. Each handler re-reads the
 * holder's adapter position when it fires, so an event on a row being removed is dropped rather
 * than sent to the wrong device.
 */
package app.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evnelio.common.models.DeviceStatus;
import com.evnelio.common.models.LoadControlElement;
import com.evnelio.homeautomation.models.LoadControlExpandingButton;
import com.evnelio.homeautomation.models.LoadControlExpandingButton.State;
import com.evnelio.homeautomation.views.LoadControlScheduleView;

import java.util.ArrayList;
import java.util.List;

import app.chart.TranslationManager;
import app.resources.LayoutRes;
import app.resources.ViewIds;

/**
 * The site's load devices on the Devices page: each card shows the device's name, what it does
 * now, and an ON / AUTO / OFF button; tapping the card opens the device's settings.
 */
public class LoadControlAdapter extends RecyclerView.Adapter<LoadControlAdapter.DeviceHolder> {

    /**
     * How a running timer is worded: "on for", "on for ... left", or the plain time left.
     */
    public enum TimerDisplayMode {
        ON_FOR,
        ON_FOR_LEFT,
        TIME_LEFT
    }

    /**
     * Each callback receives the position read when the event fires and the device at that
     * position in the current list, not the values captured at bind time.
     */
    public interface DeviceListener {
        void onDeviceClicked(int position, LoadControlElement device);

        void onDeviceStateSelected(int position, LoadControlElement device, State state);

        /**
         * scheduleIndex is the schedule's index in the device's trigger list as it was when the
         * row was bound.
         */
        void onScheduleEdit(int position, LoadControlElement device, int scheduleIndex);

        void onScheduleToggled(int position, LoadControlElement device, int scheduleIndex, boolean enabled);
    }

    /**
     * Held by reference: setDevices stores the caller's list and getDevices returns that same
     * list, so a caller that changes it afterwards must notify the adapter itself.
     */
    private List<LoadControlElement> devices = new ArrayList<>();
    private final DeviceListener listener;
    /**
     * Read in onBindViewHolder and again inside each schedule edit click, so a changed value also
     * blocks edits on rows bound earlier.
     */
    private boolean viewOnlyMode;

    public LoadControlAdapter(DeviceListener listener, boolean viewOnlyMode) {
        this.listener = listener;
        this.viewOnlyMode = viewOnlyMode;
    }

    public void setDevices(List<LoadControlElement> devices) {
        // A null list is replaced by an empty one, so getItemCount and onBindViewHolder never see
        // null.
        this.devices = devices != null ? devices : new ArrayList<LoadControlElement>();
        notifyDataSetChanged();
    }

    public List<LoadControlElement> getDevices() {
        return devices;
    }

    public void setViewOnlyMode(boolean viewOnlyMode) {
        this.viewOnlyMode = viewOnlyMode;
        // The button mode and the schedule views take the flag only while binding, so every row
        // must be rebound.
        notifyDataSetChanged();
    }

    /**
     * The button state a device's status stands for: no status or an inactive device is UNKNOWN;
     * an override shows locked; a schedule is AUTO (smart or excess solar as the schedule type
     * says); a manual level above 0 is ON, with a timer when it has an end time.
     */
    public static State stateOf(LoadControlElement device) {
        DeviceStatus status = device.getStatus();
        if (status == null || "INACTIVE".equalsIgnoreCase(device.getDeviceActiveStatus())) {
            return State.UNKNOWN;
        }
        // A missing level counts as off, as does 0; only a level of 1 or more turns the device on.
        boolean on = status.getLevel() != null && status.getLevel() > 0;
        // The override trigger is checked before the schedule, so it decides the state whatever
        // the schedule type says.
        if (DeviceStatus.triggerType.OVERRIDE.equalType(status.getActiveTrigger())) {
            return on ? State.OVERRIDE_ON : State.OVERRIDE_OFF;
        }
        if (DeviceStatus.triggerType.SCHEDULE.equalType(status.getActiveTrigger())) {
            if (DeviceStatus.ScheduleType.EXCESS_PV.equalType(status.getScheduleType())) {
                // Excess solar has no off state of its own; off falls back to AUTO_OFF.
                return on ? State.EXCESS_PV_ON : State.AUTO_OFF;
            }
            if (DeviceStatus.ScheduleType.SMART.equalType(status.getScheduleType())) {
                return on ? State.SMART_ON : State.SMART_OFF;
            }
            return on ? State.AUTO_ON : State.AUTO_OFF;
        }
        // Only a manual level above 0 with an end time is a timer; an off device with an end time
        // still gives OFF.
        if (on && status.getEndTime() != null) {
            return State.ON_TIMER;
        }
        return on ? State.ON : State.OFF;
    }

    @Override
    public DeviceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the layout params resolve.
        return new DeviceHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutRes.load_control_element, parent, false));
    }

    @Override
    public void onBindViewHolder(final DeviceHolder holder, int position) {
        final LoadControlElement device = devices.get(position);
        holder.name.setText(device.getDeviceName());
        State state = stateOf(device);
        holder.status.setText(statusText(state));
        holder.button.setmPosition(position);
        holder.button.setViewMode(viewOnlyMode);
        // stateOf returns ON_TIMER only when the end time is set, so only the start time needs a
        // null check. For example, start 1000 and end 4600 give a total of 3600, in whatever unit
        // the status uses.
        if (state == State.ON_TIMER) {
            holder.button.setWhenTimerStart(device.getStatus().getStartTime());
            holder.button.setWhenTimerEnds(device.getStatus().getEndTime());
            if (device.getStatus().getStartTime() != null) {
                holder.button.setTotalTimer(device.getStatus().getEndTime() - device.getStatus().getStartTime());
            }
        }
        holder.button.setSelectedButton(state, viewOnlyMode);
        holder.button.setOnExpandListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.button.expand(holder.itemView.getWidth());
            }
        });
        holder.button.setOnStateChanged(new LoadControlExpandingButton.OnStateChangedListener() {
            @Override
            public void OnStateChanged(State newState) {
                // NONE only collapses the button without telling the listener, and NO_POSITION
                // (row removed or not yet laid out) drops the selection.
                int pos = holder.getAdapterPosition();
                if (newState == State.NONE) {
                    holder.button.collapse(State.NONE);
                } else if (pos != RecyclerView.NO_POSITION) {
                    listener.onDeviceStateSelected(pos, devices.get(pos), newState);
                }
            }
        });
        holder.itemView.setContentDescription(device.getDeviceName());
        bindSchedules(holder, device);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    listener.onDeviceClicked(pos, devices.get(pos));
                }
            }
        });
    }

    /** One LoadControlScheduleView per schedule of the device: edit opens it, the toggle enables it. */
    private void bindSchedules(final DeviceHolder holder, LoadControlElement device) {
        // Holders are recycled, so the schedule views of the previously bound device must be
        // removed before this device's views are added.
        holder.schedules.removeAllViews();
        // A missing trigger list, like an empty one, leaves the schedule area empty.
        if (device.getDeviceTriggers() == null) {
            return;
        }
        for (int i = 0; i < device.getDeviceTriggers().size(); i++) {
            // The loop index is copied into a final local so that the anonymous listeners below
            // capture this schedule's value.
            final int index = i;
            LoadControlScheduleView view = new LoadControlScheduleView(holder.itemView.getContext());
            view.bind(device.getDeviceTriggers().get(i), device.getDeviceName(), viewOnlyMode);
            view.setOnEditClickedListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getAdapterPosition();
                    // The adapter's current flag is checked at click time, so edits are blocked as
                    // soon as setViewOnlyMode(true) runs.
                    if (pos != RecyclerView.NO_POSITION && !viewOnlyMode) {
                        listener.onScheduleEdit(pos, devices.get(pos), index);
                    }
                }
            });
            view.setOnScheduleStateChangedListener(new LoadControlScheduleView.OnScheduleStateChangedListener() {
                @Override
                public void onStateChanged(int scheduleId, Boolean isChecked) {
                    int pos = holder.getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION) {
                        listener.onScheduleToggled(pos, devices.get(pos), index, isChecked);
                    }
                }
            });
            holder.schedules.addView(view);
        }
    }

    /**
     * Collapses the states into three texts. The default branch covers every automatic state, so
     * EXCESS_PV_ON, SMART_ON and AUTO_ON all read as AUTO, and UNKNOWN shows nothing.
     */
    private static String statusText(State state) {
        switch (state) {
            case ON:
            case ON_TIMER:
            case OVERRIDE_ON:
                return TranslationManager.getInstance().translate("API_LoadControl_Status_ON");
            case OFF:
            case OVERRIDE_OFF:
                return TranslationManager.getInstance().translate("API_LoadControl_Status_OFF");
            case UNKNOWN:
                return "";
            default:
                return TranslationManager.getInstance().translate("API_LoadControl_Status_AUTO");
        }
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    static class DeviceHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView status;
        final LoadControlExpandingButton button;
        final ViewGroup schedules;

        DeviceHolder(View itemView) {
            super(itemView);
            // The casts assume the layout gives each id the matching view type; a mismatch throws
            // ClassCastException when the holder is created.
            name = (TextView) itemView.findViewById(ViewIds.load_device_name);
            status = (TextView) itemView.findViewById(ViewIds.load_device_text_status_1);
            button = (LoadControlExpandingButton) itemView.findViewById(ViewIds.load_expending_button);
            schedules = (ViewGroup) itemView.findViewById(ViewIds.schedules_wrapper);
        }
    }
}
