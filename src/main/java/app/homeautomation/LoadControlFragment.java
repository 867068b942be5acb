package app.homeautomation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evnelio.common.models.LoadControlElement;
import com.evnelio.common.models.LoadDeviceResponse;
import com.evnelio.common.models.SolarField;
import com.evnelio.common.utils.AndroidUiUtils;
import com.evnelio.homeautomation.activities.LoadControlDevicePropertyActivity;
import com.evnelio.homeautomation.models.LoadControlExpandingButton.State;

import java.util.HashMap;
import java.util.Map;

import app.api.CallUtils;
import app.api.homeautomation.PermissionManager;
import app.chart.TranslationManager;
import app.resources.HomeAutomationClient;
import app.resources.LayoutRes;
import app.resources.ViewIds;
import app.ui.adapters.LoadControlAdapter;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The Devices page of the smart-home tab: the site's load devices, each with its ON / AUTO / OFF
 * button and its settings screens.
 */
public class LoadControlFragment extends Fragment implements LoadControlAdapter.DeviceListener {

    /** Rows whose button waits for the device to take a new state, by adapter position. */
    public static Map<Integer, Boolean> loadingPositions = new HashMap<>();

    private static final int REQUEST_DEVICE_PROPERTY = 10;

    private SolarField solarField;
    private boolean viewOnlyMode;
    private RecyclerView recyclerView;
    private View progress;
    private TextView errorText;
    private LoadControlAdapter adapter;
    private Call<LoadDeviceResponse> devicesCall;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        solarField = getArguments().getParcelable("solar_field");
        viewOnlyMode = getArguments().getBoolean("VIEW_ONLY_MODE", false);

        View view = inflater.inflate(LayoutRes.fragment_load_control, container, false);
        recyclerView = (RecyclerView) view.findViewById(ViewIds.load_recycler_view);
        progress = view.findViewById(ViewIds.load_control_progress);
        errorText = (TextView) view.findViewById(ViewIds.load_control_error_text);

        adapter = new LoadControlAdapter(this, viewOnlyMode);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        loadDevices();
        return view;
    }

    @Override
    public void onDestroyView() {
        if (devicesCall != null) {
            devicesCall.cancel();
        }
        super.onDestroyView();
    }

    /**
     * Called when the user's access changed (gain control, permissions reloaded): takes the
     * view-only flag from the current arguments and reloads the devices.
     */
    public void reloadSettings() {
        if (getArguments() != null) {
            viewOnlyMode = getArguments().getBoolean("VIEW_ONLY_MODE", false);
        }
        if (PermissionManager.getInstance().isEnabled()) {
            viewOnlyMode = false;
        }
        if (adapter != null) {
            adapter.setViewOnlyMode(viewOnlyMode);
            loadDevices();
        }
    }

    private void loadDevices() {
        if (devicesCall != null) {
            devicesCall.cancel();
        }
        progress.setVisibility(View.VISIBLE);
        devicesCall = HomeAutomationClient.getInstance().getApi2().getDevices(solarField.getSiteId(), null);
        CallUtils.enqueue(devicesCall, new Callback<LoadDeviceResponse>() {
            @Override
            public void onResponse(Call<LoadDeviceResponse> call, Response<LoadDeviceResponse> response) {
                if (call.isCanceled() || !AndroidUiUtils.isFragmentActive(LoadControlFragment.this)) {
                    return;
                }
                progress.setVisibility(View.GONE);
                if (response.isSuccessful() && response.body() != null) {
                    loadingPositions.clear();
                    errorText.setVisibility(View.GONE);
                    adapter.setDevices(response.body().getDevices());
                } else {
                    showError();
                }
            }

            @Override
            public void onFailure(Call<LoadDeviceResponse> call, Throwable t) {
                if (call.isCanceled() || !AndroidUiUtils.isFragmentActive(LoadControlFragment.this)) {
                    return;
                }
                progress.setVisibility(View.GONE);
                showError();
            }
        });
    }

    private void showError() {
        errorText.setText(TranslationManager.getInstance().translate("API_Error_General"));
        errorText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDeviceClicked(int position, LoadControlElement device) {
        Intent intent = new Intent(getActivity(), LoadControlDevicePropertyActivity.class);
        intent.putExtra("Device_Details", device);
        intent.putExtra("VIEW_ONLY_MODE", viewOnlyMode);
        intent.putExtra("site_id", solarField.getSiteId());
        startActivityForResult(intent, REQUEST_DEVICE_PROPERTY);
    }

    @Override
    public void onDeviceStateSelected(int position, LoadControlElement device, State state) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_DEVICE_PROPERTY) {
            if (resultCode == Activity.RESULT_OK) {
                loadDevices();
            } else if (resultCode == 100) {
                PermissionManager.getInstance().loadPermissions(solarField.getSiteId());
            }
        }
    }
}
