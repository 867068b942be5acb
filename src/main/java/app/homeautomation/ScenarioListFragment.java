/*
 * Shows the scenarios of one site in a list and lets the user create, edit, trigger, copy and
 * delete them through the home automation API. On view creation, loadIcons fills the shared
 * scenario icon map once and then calls fetchScenarios. That fetch sorts the list by name and
 * rebuilds the adapter and the empty view through refreshList. Each list action posts a request,
 * then refreshes the list or patches it in place. Every failure path logs an analytics event and
 * shows a toast. A 403 reply also reloads permissions, which set the read-only mode the adapter
 * and empty view follow.
 */
package app.homeautomation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.evnelio.common.models.HAValidationResult;
import com.evnelio.common.models.LoadDeviceIcon;
import com.evnelio.common.models.SolarField;
import com.evnelio.common.utils.AndroidUiUtils;
import com.evnelio.common.utils.AppLogger;
import com.evnelio.homeautomation.activities.AddScenarioActivity;
import com.evnelio.homeautomation.models.Scenario;
import com.evnelio.homeautomation.models.response.CreateScenarioResponse;
import com.evnelio.homeautomation.models.response.ScenariosResponse;

import app.core.AppSession;
import app.api.CallUtils;
import app.chart.AnalyticsTracker;
import app.chart.NetworkUtils;
import app.chart.TranslationManager;
import app.resources.ColorResources;
import app.resources.DrawableIds;
import app.resources.HomeAutomationClient;
import app.resources.LayoutRes;
import app.resources.ViewIds;
import app.ui.adapters.ScenarioListAdapter;
import app.api.homeautomation.PermissionManager;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ScenarioListFragment extends Fragment {

    /**
     * Run by fetchScenarios only after a successful load, once the sorted list is in scenarios and
     * the adapter has been rebuilt.
     */
    public interface ScenariosLoadedCallback {
        void execute();
    }

    /**
     * Copied from solarField in onCreate and passed to every API call except delete, which reads
     * it from solarField again.
     */
    private long siteId;
    private SolarField solarField;
    private FirebaseAnalytics analytics;
    private RecyclerView scenariosRecyclerView;
    private ScenarioListAdapter adapter;
    private List<Scenario> scenarios;
    private View rootView;
    private View emptyView;
    private ImageView emptyViewImage;
    /**
     * Set by onScenarioEdit only for an existing scenario, so that a 199 result from the editor
     * deletes that scenario at that adapter position; -1 means none yet.
     */
    private Scenario selectedScenario;
    private int selectedPosition = -1;
    private ProgressBar progressBar;
    /**
     * True when the user has account-level control but lacks the user-level manage permission;
     * refreshAfterPermissionChange uses it to force read-only mode.
     */
    private boolean accountControlOnly;
    private boolean viewOnlyMode;

    /**
     * The icon map is static on Scenario, so it is fetched once and shared. A failed fetch leaves
     * it null and the next call retries. Either way, the scenario list is loaded afterwards.
     */
    private void loadIcons() {

        if (Scenario.icons != null) {
            refreshScenarios(false);
            return;
        }

        CallUtils.enqueue(HomeAutomationClient.getInstance().getApi2().getDeviceIcons("SCENARIOS_IMAGES"),
                new Callback<List<LoadDeviceIcon>>() {
                    @Override
                    public void onResponse(Call<List<LoadDeviceIcon>> call, Response<List<LoadDeviceIcon>> response) {

                        // A late reply after the activity is gone would touch views and analytics
                        // that no longer apply, so it is dropped.
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }

                        if (response.isSuccessful()) {
                            // A LinkedHashMap keeps the icons in the order the server sent them.
                            Scenario.icons = new LinkedHashMap<>();
                            for(LoadDeviceIcon loadDeviceIcon : response.body()){
                                Scenario.icons.put(loadDeviceIcon.getName(), loadDeviceIcon.getUrl());
                                AppLogger.debug(loadDeviceIcon.getName());
                            }
                        } else {
                            String message = response.message();
                            Bundle bundle = new Bundle();
                            bundle.putString("info", message);
                            analytics.logEvent("Error_Get_Scenarios_Icons", bundle);
                            // Only a 403 does more here: it reports that the action is not
                            // permitted and reloads permissions.
                            handleHttpError(response);
                        }

                        // Runs on both success and HTTP error, so the scenarios still load without
                        // icons.
                        refreshScenarios(false);
                    }

                    @Override
                    public void onFailure(Call<List<LoadDeviceIcon>> call, Throwable t) {
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        String message = t.getMessage();
                        Bundle bundle = new Bundle();
                        bundle.putString("info", message);
                        analytics.logEvent("Error_Get_Scenarios_Icons", bundle);
                        refreshScenarios(false);
                    }
                });
    }

    private void refreshList() {
        if (getView() != null &&
            getView().getContext() != null) {
            setupRecyclerView(getView().getContext());
            updateEmptyState(getView().getContext());
        }
    }

    private void updatePermissions() {
        // For example, holding AccountHomeAutomationControl but not UserManageHomeAutomation sets
        // accountControlOnly. Lacking ManageHomeAutomation alone makes the list read-only.
        accountControlOnly = PermissionManager.getInstance().hasPermission("AccountHomeAutomationControl") && !PermissionManager.getInstance().hasPermission("UserManageHomeAutomation");
        viewOnlyMode = !PermissionManager.getInstance().hasPermission("ManageHomeAutomation");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 122 is the request code onScenarioEdit uses to open AddScenarioActivity.
        if (requestCode == 122) {
            if (resultCode == Activity.RESULT_OK) {
                progressBar.setVisibility(View.VISIBLE);
                // The returned scenario is posted with createScenario whether it came from a new
                // or an edited entry. On success, the refresh also asks the adapter for its slide
                // hint.
                if (data.hasExtra("scenario")) {
                    Scenario s = data.getParcelableExtra("scenario");
                    HomeAutomationClient.getInstance().getApi2().createScenario(siteId, s).enqueue(new Callback<CreateScenarioResponse>() {
                        @Override
                        public void onResponse(Call<CreateScenarioResponse> call, Response<CreateScenarioResponse> response) {
                            progressBar.setVisibility(View.GONE);
                            if (response.isSuccessful() && response.body() != null && "PASSED".equals(response.body().getStatus())) {
                                refreshScenarios(true);
                            } else {
                                showResponseError(response, "Error_Post_Scenario");
                                handleHttpError(response);
                            }
                        }

                        @Override
                        public void onFailure(Call<CreateScenarioResponse> call, Throwable t) {
                            progressBar.setVisibility(View.GONE);
                            reportRequestFailure(t, "Error_Post_Scenario");
                        }
                    });
                }
            } else if (resultCode == 199){
                deleteScenario(selectedScenario, selectedPosition);
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment requires a "solar_field" argument; every request depends on the site id
        // taken from it.
        solarField = getArguments().getParcelable("solar_field");
        siteId = solarField.getSiteId();
        AnalyticsTracker.getInstance().getTracker();
        analytics = FirebaseAnalytics.getInstance(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // The layout must be inflated and bound before loadIcons, since the fetch callbacks use
        // progressBar and the list views.
        rootView = inflater.inflate(LayoutRes.fragment_smart_energy_scenarios, container, false);
        updatePermissions();
        bindViews(rootView);
        loadIcons();
        // The saved flag replaces the one just computed from permissions. The fetch replies arrive
        // after this method returns, so the list is built with the restored value.
        if (savedInstanceState != null) {
            viewOnlyMode = savedInstanceState.getBoolean("VIEW_ONLY_MODE", false);
        }
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outstate) {
        super.onSaveInstanceState(outstate);
        outstate.putBoolean("VIEW_ONLY_MODE", viewOnlyMode);
    }

    /**
     * Recomputes the flags and rebuilds the list. An account-only user with the permission manager
     * disabled is forced into read-only mode. The options menu is invalidated so that it is
     * rebuilt.
     */
    public void refreshAfterPermissionChange() {
        updatePermissions();
        if (accountControlOnly && !PermissionManager.getInstance().isEnabled()) {
            viewOnlyMode = true;
        }
        refreshList();

        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // getView() is null before onCreateView, when bindViews has not yet set the views the
            // reload uses.
            if (getView() != null) {
                // Reload when the fragment becomes visible to the user.
                loadIcons();
            }
        }
    }

    /**
     * The first call builds the layout, divider and adapter. Later calls only hand the current
     * list and read-only flag to the same adapter, so the decoration is added once.
     */
    private void setupRecyclerView(Context context) {
        if (adapter == null) {
            scenariosRecyclerView.setNestedScrollingEnabled(false);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            scenariosRecyclerView.setLayoutManager(layoutManager);
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(scenariosRecyclerView.getContext(), LinearLayoutManager.VERTICAL);
            dividerItemDecoration.setDrawable(ContextCompat.getDrawable(context, DrawableIds.horizontal_scenario_icon_divider));
            scenariosRecyclerView.addItemDecoration(dividerItemDecoration);
            scenariosRecyclerView.setHasFixedSize(false);
            // The adapter keeps the listener below. Its read-only flag is updated on each later
            // refresh.
            adapter = new ScenarioListAdapter(context, scenarios, solarField, viewOnlyMode, scenarioListener);

            scenariosRecyclerView.setAdapter(adapter);
        } else {
            adapter.setScenarios(scenarios);
            adapter.setReadOnly(viewOnlyMode);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Receives row actions from the adapter. Each action posts a request and shows the progress
     * bar until the reply. Success refreshes or patches the list; failure goes to the shared error
     * reporters.
     */
    ScenarioListAdapter.ScenarioActionListener scenarioListener = new ScenarioListAdapter.ScenarioActionListener() {
        @Override
        public void onScenarioEdit(Scenario scenario, int adapterPosition) {
            // A null scenario opens the editor empty, for a new scenario, as the empty view's
            // click does.
            Intent i = new Intent(getView().getContext(), AddScenarioActivity.class);
            if (scenario != null) {
                i.putExtra("scenario", scenario);
                selectedPosition = adapterPosition;
                selectedScenario = scenario;
            }
            i.putExtra("site_id", solarField.getSiteId());
            startActivityForResult(i, 122);
        }

        @Override
        public void onScenarioDelete(final Scenario scenario, final int adapterPosition) { // Remove -1 sub due to pre-pending of add item

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(TranslationManager.getInstance().translate("API_Scenarios_Delete_Confirmation__MAX_50"))
                    .setPositiveButton(TranslationManager.getInstance().translate("API_Delete"),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    deleteScenario(scenario, adapterPosition);
                                }
                            })
                    .setNegativeButton(TranslationManager.getInstance().translate("API_Cancel"), null);
            AlertDialog dialog = builder.create();
            dialog.show();
        }

        @Override
        public void onScenarioPlay(final Scenario scenario) {

            // The toast is made before the request so the reply only has to set its text and show
            // it.
            final Toast toast = Toast.makeText(getContext(), "", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            // From Android 11 on (the app targets 34) a text toast has no view of its own: the
            // system draws it, unstyled.
            if (toast.getView() != null) {
                toast.getView().setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(ColorResources.scenarios_toast_bg_color)));
                TextView v = (TextView) toast.getView().findViewById(android.R.id.message);
                v.setTextColor(getResources().getColor(ColorResources.scenarios_toast_text_color));
            }

            Bundle bundle = new Bundle();
            analytics.logEvent("Scenarios_Trigger_Scenario", bundle);

            progressBar.setVisibility(View.VISIBLE);

            // updateScenario with the scenario id is the request that runs the scenario; only a
            // PASSED status counts as triggered.
            HomeAutomationClient.getInstance().getApi2().updateScenario(siteId, scenario.getScenarioId()).enqueue(new Callback<HAValidationResult>() {
                @Override
                public void onResponse(Call<HAValidationResult> call, Response<HAValidationResult> response) {
                    progressBar.setVisibility(View.GONE);
                    if (response.isSuccessful() && response.body() != null && "PASSED".equals(response.body().getStatus())) {
                        // MessageFormat puts the scenario name into the translated pattern, in its
                        // {0} slot.
                        toast.setText(MessageFormat.format(TranslationManager.getInstance().translate("API_Scenarios_Scenario_Triggered__MAX_30"), scenario.getScenarioName()));
                        toast.show();
                    } else {
                        showResponseError(response, "Error_Trigger_Scenario");
                        handleHttpError(response);
                    }
                }

                @Override
                public void onFailure(Call<HAValidationResult> call, Throwable t) {
                    progressBar.setVisibility(View.GONE);
                    // Unlike reportRequestFailure, an online failure here names the scenario that
                    // did not run.
                    if (!NetworkUtils.getInstance().isConnected(AppSession.getInstance().getContext())) {
                        Toast.makeText(getContext(), TranslationManager.getInstance().translate("API_List_No_Internet_Connection"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getContext(), MessageFormat.format(TranslationManager.getInstance().translate("API_Scenarios_Scenario_Not_Triggered__MAX_30"), scenario.getScenarioName()), Toast.LENGTH_SHORT).show();
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("info", t.getMessage());
                    analytics.logEvent("Error_Trigger_Scenario", bundle);
                }
            });
        }

        @Override
        public void onScenarioDuplicate(Scenario scenario) {
            Bundle bundle = new Bundle();
            analytics.logEvent("Scenarios_Copy_Scenario", bundle);
            final Scenario copiedScenario = scenario.copy();
            // Clearing the id makes createScenario store the copy as a new scenario; the server's
            // id for it comes back in the reply.
            copiedScenario.setScenarioId(null);
            progressBar.setVisibility(View.VISIBLE);
            HomeAutomationClient.getInstance().getApi2().createScenario(siteId, copiedScenario).enqueue(new Callback<CreateScenarioResponse>() {
                @Override
                public void onResponse(Call<CreateScenarioResponse> call, Response<CreateScenarioResponse> response) {
                    progressBar.setVisibility(View.GONE);
                    if (response.isSuccessful() && response.body() != null && "PASSED".equals(response.body().getStatus())) {
                        final String newId = response.body().getId();
                        // The list is reloaded so that the copy has its sorted place before the
                        // editor opens on it.
                        fetchScenarios(false, new ScenariosLoadedCallback() {
                            @Override
                            public void execute() {
                                Scenario s = null;
                                int newPosition = -1;
                                for (Scenario sc : scenarios) {
                                    if (newId.equals(sc.getScenarioId())) {
                                        s = sc;
                                        // Adapter positions sit one above list indices. A copy
                                        // sorted to index 0 opens at position 1, matching the -1
                                        // in deleteScenario.
                                        newPosition = scenarios.indexOf(sc) + 1;
                                        break;
                                    }
                                }

                                // If the new id is not in the reloaded list, no editor opens.
                                if (s != null)
                                    onScenarioEdit(s, newPosition);
                            }
                        });
                    } else {
                        showResponseError(response, "Error_Post_Scenario");
                        handleHttpError(response);
                    }
                }

                @Override
                public void onFailure(Call<CreateScenarioResponse> call, Throwable t) {
                    progressBar.setVisibility(View.GONE);
                    reportRequestFailure(t, "Error_Post_Scenario");
                }
            });
        }
    };

    private void bindViews(View v) {
        scenariosRecyclerView = v.findViewById(ViewIds.scenarios_recycler_view);
        emptyView  = v.findViewById(ViewIds.empty_view);
        progressBar = v.findViewById(ViewIds.scenarios_progress);
        TextView emptyViewDescription = v.findViewById(ViewIds.empty_view_description);
        emptyViewImage = v.findViewById(ViewIds.empty_view_image_view);
        // The empty-view text is set once here; updateEmptyState only changes its image and click
        // handling.
        emptyViewDescription.setText(TranslationManager.getInstance().translate("API_Scenarios_Empty_View_Description__MAX_100"));
    }

    /**
     * Used after the icon load and after a save from the editor; only the editor path asks for the
     * slide hint.
     */
    private void refreshScenarios(boolean showSlideHint) {
        fetchScenarios(showSlideHint, null);
    }

    private void updateEmptyState(final Context context) {
        // The adapter counts one row beyond the scenarios, so a count of 1 still means no
        // scenarios. A missing adapter also counts as empty.
        boolean isListEmpty = true;
        if (adapter != null &&
            adapter.getItemCount() > 1) {
            isListEmpty = false;
        }

        emptyView.setVisibility(isListEmpty ? View.VISIBLE : View.GONE);
        scenariosRecyclerView.setVisibility(isListEmpty ? View.GONE : View.VISIBLE);

        if (isListEmpty) {
            // In read-only mode the empty view shows the grey icon and ignores taps. Otherwise it
            // shows the red icon, and a tap opens the editor for a new scenario.
            if (viewOnlyMode) {
                emptyViewImage.setImageResource(DrawableIds.ic_scenario_plus_grey);
                emptyView.setOnClickListener(null);
            } else {
                emptyViewImage.setImageResource(DrawableIds.ic_scenario_plus_red);
                emptyView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (scenarioListener != null) {
                            scenarioListener.onScenarioEdit(null, -1);
                        }
                    }
                });
            }
        } else {
            // The click handler is cleared so the hidden empty view cannot start the editor.
            emptyView.setOnClickListener(null);
        }

    }

    /**
     * position is an adapter position, one above the scenario's index in scenarios. For example,
     * position 3 removes list index 2.
     */
    private void deleteScenario(Scenario s, int position) {

        Bundle bundle = new Bundle();
        analytics.logEvent("Scenarios_Delete_Scenario", bundle);
        progressBar.setVisibility(View.VISIBLE);
        final int adapterPosition = position;
        HomeAutomationClient.getInstance().getApi2().deleteScenario(solarField.getSiteId(), s.getScenarioId()).enqueue(new Callback<HAValidationResult>() {
            @Override
            public void onResponse(Call<HAValidationResult> call, Response<HAValidationResult> response) {
                progressBar.setVisibility(View.GONE);
                if (response.isSuccessful() && response.body() != null && "PASSED".equals(response.body().getStatus())) {
                    // The row is removed from the adapter view first, then from the backing list.
                    // The last removal rebuilds through refreshList so that the empty view
                    // appears.
                    adapter.notifyItemRemoved(adapterPosition);
                    scenarios.remove(adapterPosition - 1);
                    if (scenarios.isEmpty()) {
                        refreshList();
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    showResponseError(response, "Error_Delete_Scenario");
                    handleHttpError(response);
                }
            }

            @Override
            public void onFailure(Call<HAValidationResult> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                reportRequestFailure(t, "Error_Delete_Scenario");
            }
        });
    }

    /**
     * Replaces scenarios with the server list on success, so any in-place removals are dropped.
     * The slide hint and callback only run once the adapter is set up by refreshList.
     */
    private void fetchScenarios(final boolean showSlideHint, final ScenariosLoadedCallback scenariosLoadedCallback) {
        progressBar.setVisibility(View.VISIBLE);
        HomeAutomationClient.getInstance().getApi2().getScenarios(siteId).enqueue(new Callback<ScenariosResponse>() {
            @Override
            public void onResponse(Call<ScenariosResponse> call, Response<ScenariosResponse> response) {
                progressBar.setVisibility(View.GONE);
                if (response.isSuccessful() && response.body() != null && "PASSED".equals(response.body().getStatus())) {
                    scenarios = response.body().getScenarios();
                    // A missing list in a PASSED reply becomes empty, so the sort and the empty
                    // view still work.
                    if (scenarios == null) {
                        scenarios = new ArrayList<>();
                    }
                    // Names are compared in lower case, so "apple" sorts before "Bravo" though
                    // plain comparison would put "B" first.
                    Collections.sort(scenarios, new Comparator<Scenario>() {
                        @Override
                        public int compare(Scenario o1, Scenario o2) {
                            return o1.getScenarioName().toLowerCase().compareTo(o2.getScenarioName().toLowerCase());
                        }
                    });
                    refreshList();
                    if (showSlideHint) {
                        adapter.scheduleSlideHint();
                    }
                    if (scenariosLoadedCallback != null) {
                        scenariosLoadedCallback.execute();
                    }
                } else {
                    showResponseError(response, "Error_Get_Scenarios");
                    handleHttpError(response);
                }
            }

            @Override
            public void onFailure(Call<ScenariosResponse> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                reportRequestFailure(t, "Error_Get_Scenarios");
            }
        });
    }

    /**
     * A 403 also reloads permissions for this site, which can change what the list allows.
     */
    private void handleHttpError(Response<?> response) {
        if (response.code() == 403) {
            AndroidUiUtils.showActionNotPermitted();
            PermissionManager.getInstance().loadPermissions(siteId);
        }
    }

    private void showResponseError(Response<? extends HAValidationResult> response, String analyticsCode) {

        String errorInfo = response.message();

        // The code of the first error message in the body is used when present. Any other reply
        // gets the plain message, except a 403, which handleHttpError reports. The analytics
        // event is logged in every case.
        if (response != null &&
            response.body() != null &&
            response.body().getErrorMessages() != null &&
            !response.body().getErrorMessages().isEmpty()) {

            String message = TranslationManager.getInstance().translate("API_Error_Something_Went_Wrong");


            // The message code is turned into a string with + "" and placed into the translated
            // error-code text.
            if (response.body().getErrorMessages().get(0).getMessageCode() != null) {
                message = TranslationManager
                            .getInstance()
                            .format("API_Error_Something_Went_Wrong_With_Error_Code__MAX_70",
                                    response.body().getErrorMessages().get(0).getMessageCode() + "");

            }
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        } else if (response.code() != 403) {
            Toast.makeText(getContext(), TranslationManager.getInstance().translate("API_Error_Something_Went_Wrong"), Toast.LENGTH_SHORT).show();
        }
        // The event carries the HTTP status message, not the body's error text.
        Bundle bundle = new Bundle();
        bundle.putString("info", errorInfo);
        analytics.logEvent(analyticsCode, bundle);
    }

    /**
     * Tells an offline device apart from other failures by checking connectivity through the app
     * session context. Both branches skip the toast once the fragment has no context.
     */
    private void reportRequestFailure(Throwable t, String analyticsCode) {
        Bundle bundle = new Bundle();
        bundle.putString("info", t.getMessage());
        analytics.logEvent(analyticsCode, bundle);

        if (!NetworkUtils.getInstance().isConnected(AppSession.getInstance().getContext())) {
            if (getContext() != null) {
                Toast.makeText(getContext(), TranslationManager.getInstance().translate("API_List_No_Internet_Connection"), Toast.LENGTH_SHORT).show();
            }
        } else {
            if (getContext() != null) {
                Toast.makeText(getContext(), TranslationManager.getInstance().translate("API_Error_Something_Went_Wrong"), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
