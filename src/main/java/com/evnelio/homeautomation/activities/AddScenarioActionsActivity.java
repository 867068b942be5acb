/*
 * Lets the user give each scenario-capable device ON, OFF or nothing. onCreate seeds operations
 * from the passed actions, shows an empty list, then fills devices from an asynchronous device
 * call and refreshes the adapter. The adapter reads and writes operations as radio buttons change.
 * Save returns operations.values() whatever the list holds, so picks passed in survive even when
 * loading fails.
 */
package com.evnelio.homeautomation.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evnelio.common.models.LoadControlElement;
import com.evnelio.common.models.LoadDeviceResponse;
import com.evnelio.homeautomation.models.ScenarioOperation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.api.CallUtils;
import app.chart.TranslationManager;
import app.resources.HomeAutomationClient;
import app.resources.LayoutRes;
import app.resources.ViewIds;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The actions of a scenario: for each device of the site that takes part in scenarios the user
 * picks ON, OFF or nothing. The picks go back under "scenario_actions" (RESULT_OK).
 */
public class AddScenarioActionsActivity extends HomeAutomationBaseActivity {

    /**
     * Filled only by the device response and read by the adapter by position.
     */
    private final List<LoadControlElement> devices = new ArrayList<>();
    /** The chosen operation by device id; a device left out does nothing in the scenario. */
    private final Map<Long, ScenarioOperation> operations = new LinkedHashMap<>();
    private RecyclerView recyclerView;
    private View progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_add_scenario_actions);

        // Defaults to 0 when the caller passes no site.
        long siteId = getIntent().getLongExtra("site_id", 0);
        // Null when no actions were passed, leaving operations empty.
        ArrayList<ScenarioOperation> current = getIntent().getParcelableArrayListExtra("scenario_actions");
        if (current != null) {
            for (ScenarioOperation operation : current) {
                // A later action with the same device id replaces an earlier one.
                operations.put(operation.getDeviceId(), operation);
            }
        }

        ((TextView) findViewById(ViewIds.toolbar_title_text_view)).setText(TranslationManager.getInstance().translate("API_Scenarios_Actions_Title__MAX_20"));
        ((ImageButton) findViewById(ViewIds.toolbar_back_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        ((Button) findViewById(ViewIds.toolbar_save_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // LinkedHashMap keeps insertion order: re-picking a device keeps its place, while
                // choosing nothing and then a value again moves it to the end.
                data.putParcelableArrayListExtra("scenario_actions", new ArrayList<>(operations.values()));
                setResult(RESULT_OK, data);
                finish();
            }
        });

        progress = findViewById(ViewIds.add_scenario_progress);
        recyclerView = findViewById(ViewIds.actions_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Attached empty so the list exists before the response; notifyDataSetChanged below shows
        // the devices.
        recyclerView.setAdapter(new ActionsAdapter());

        CallUtils.enqueue(HomeAutomationClient.getInstance().getApi2().getDevices(siteId, null), new Callback<LoadDeviceResponse>() {
            @Override
            public void onResponse(Call<LoadDeviceResponse> call, Response<LoadDeviceResponse> response) {
                progress.setVisibility(View.GONE);
                // An unsuccessful response or an empty body only hides the progress view, leaving
                // the list empty.
                if (response.isSuccessful() && response.body() != null) {
                    for (LoadControlElement device : response.body().getDevices()) {
                        // Only devices flagged as scenario-capable are listed.
                        if (device.isScenarioSupported()) {
                            devices.add(device);
                        }
                    }
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<LoadDeviceResponse> call, Throwable t) {
                progress.setVisibility(View.GONE);
            }
        });
    }

    private class ActionsAdapter extends RecyclerView.Adapter<ActionHolder> {
        @Override
        public ActionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ActionHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutRes.item_scenario_action, parent, false));
        }

        @Override
        public void onBindViewHolder(final ActionHolder holder, int position) {
            final LoadControlElement device = devices.get(position);
            holder.name.setText(device.getDeviceName());
            // Operations are looked up and stored under the device's reporter id.
            ScenarioOperation operation = operations.get(device.getReporterId());
            // Clearing the listener first stops check() from firing the listener of the device
            // this recycled holder showed before, which would write that device's operation.
            holder.choice.setOnCheckedChangeListener(null);
            // No operation checks none; any stored value other than ON is shown as off.
            holder.choice.check(operation == null ? ViewIds.none
                    : ScenarioOperation.ON.equals(operation.getOperation()) ? ViewIds.on : ViewIds.off);
            holder.choice.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // On or off stores a new operation, replacing any earlier one; none removes
                    // the entry, so the device drops out of the result.
                    if (checkedId == ViewIds.on || checkedId == ViewIds.off) {
                        operations.put(device.getReporterId(), new ScenarioOperation(device.getReporterId(), device.getDeviceName(),
                                checkedId == ViewIds.on ? ScenarioOperation.ON : ScenarioOperation.OFF));
                    } else {
                        operations.remove(device.getReporterId());
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return devices.size();
        }
    }

    private static class ActionHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final RadioGroup choice;

        /**
         * Labels are set once per holder; binding changes only the name and the checked button.
         */
        ActionHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(ViewIds.device_name);
            choice = itemView.findViewById(ViewIds.radio);
            ((RadioButton) itemView.findViewById(ViewIds.none)).setText(TranslationManager.getInstance().translate(TranslationManager.smartHomeAccessListNone));
            ((RadioButton) itemView.findViewById(ViewIds.on)).setText(TranslationManager.getInstance().translate("API_LoadControl_Status_ON"));
            ((RadioButton) itemView.findViewById(ViewIds.off)).setText(TranslationManager.getInstance().translate("API_LoadControl_Status_OFF"));
        }
    }
}
