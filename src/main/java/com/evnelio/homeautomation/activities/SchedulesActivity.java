/*
 * Shows the charger's schedule list and turns each user action into an upload of the whole list. A
 * toggle goes through saveSchedules and a delete through removeSchedule. An add or edit opens
 * CarPreferredTimesActivity, and applyModifiedTrigger merges its result into a freshly fetched
 * list before validateAndSave uploads it. On success, each upload callback calls fetchSchedules,
 * at once or after a delay; saveCallback does so only for a PASSED status. loadCallback then
 * replaces selreRo and the triggers field and rebuilds the adapter. onCreate must fill siteId,
 * selreRo and viewOnlyMode before initViews and the first fetchSchedules, because those fields
 * feed every request and every click handler.
 */
package com.evnelio.homeautomation.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.evnelio.common.models.Appliance;
import com.evnelio.common.models.HAValidationResult;
import com.evnelio.common.models.LoadDeviceResponse;
import com.evnelio.common.models.LoadDeviceTrigger;
import com.evnelio.common.models.selreRo.SelreRo;
import com.evnelio.common.utils.AppLogger;
import com.evnelio.homeautomation.models.EVTriggersRequest;

import app.api.CallUtils;
import app.chart.TranslationManager;
import app.chart.AnalyticsTracker;
import app.resources.ColorResources;
import app.resources.DrawableIds;
import app.resources.HomeAutomationClient;
import app.resources.LayoutRes;
import app.resources.StyleIds;
import app.resources.ViewIds;
import app.ui.adapters.ScheduleListAdapter;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists the EV charger's schedules (load device triggers) and lets the user add, edit, delete or
 * toggle them. Every change sends the whole trigger list to updateEvSchedulerTriggers, and the screen then
 * reloads from the server.
 */
public class SchedulesActivity extends HomeAutomationBaseActivity {

    private RecyclerView schedulesList;
    /**
     * This field is replaced by selreRo.getDeviceTriggers() after each load. The adapter keeps
     * whichever list it was built with, so setupRecyclerView must run again after every
     * replacement.
     */
    private List<LoadDeviceTrigger> triggers = new ArrayList<>();
    /**
     * Stays null until the first successful load, which is why onActivityResult checks it before
     * notifying; each later load replaces it with a new instance bound to the new triggers list.
     */
    private ScheduleListAdapter adapter;
    /**
     * Built once in the constructor and handed to every adapter, so each position it reports
     * indexes the triggers list that the current adapter was built with.
     */
    private ScheduleListAdapter.ScheduleActionListener listener;
    private TextView addScheduleText, noScheduleText, toolbarTitle;
    private ImageButton addButton, noCarAddButton, backButton;
    private ProgressBar progressBar;
    private FirebaseAnalytics analytics;
    private View addScheduleUnderline;
    private LinearLayout headerList;
    /**
     * When true, the edit, delete and both add handlers return without acting, and initViews hides
     * the list header; the toggle handler does not read it.
     */
    private boolean viewOnlyMode;
    /**
     * Filled from getLongExtra or getLong with a default of 0, so it is 0 rather than null when
     * the key is absent; onSaveInstanceState unboxes it when writing it back.
     */
    private Long siteId;
    private Context context;
    /**
     * Created in onCreate and replaced by a fresh Dialog on each delete request; the Yes and No
     * handlers dismiss whichever instance the field holds when they run.
     */
    private Dialog dialog;
    /**
     * Carries the trigger returned by CarPreferredTimesActivity from onActivityResult to the
     * asynchronous reload in applyModifiedTrigger, which reads it only if that reload succeeds.
     */
    private LoadDeviceTrigger modifiedTrigger;
    /**
     * The charger whose triggers are shown; its reporter id goes into every upload and its serial
     * number picks the matching charger out of each load response.
     */
    private SelreRo selreRo;
    private Button saveButton;
    private boolean fromSelreRoConnection = false;
    /**
     * Overwritten by every successful load, in both loadCallback and applyModifiedTrigger's own
     * callback.
     */
    private LoadDeviceResponse loadResponse;

    private List<LoadDeviceTrigger> tempTriggers = new ArrayList<>();
    /**
     * Obtained once at construction from the AnalyticsTracker singleton; all three upload
     * callbacks send the same Save Schedule event through it.
     */
    private Tracker analyticsTracker;

    /**
     * context and listener are set here, before onCreate, so the listener exists before initViews
     * or any adapter is created.
     */
    public SchedulesActivity() {
        super();
        context = this;
        analyticsTracker = AnalyticsTracker.getInstance().getTracker();
        this.listener = new ScheduleListAdapter.ScheduleActionListener() {
            @Override
            public void onScheduleToggled(LoadDeviceTrigger trigger, int position) {
                // Flips the flag on the element of the triggers field at position, not on the
                // trigger argument, so the shared list that saveSchedules uploads already holds
                // the change; for example, a trigger enabled at position 1 is uploaded disabled
                // along with every other trigger unchanged.
                triggers.get(position).setEnable(!triggers.get(position).getEnable());
                saveSchedules(triggers);
            }

            @Override
            public void onScheduleEdited(LoadDeviceTrigger trigger, int position) {
                if (!viewOnlyMode) {
                    adapter.closeAll();
                    // Request code 13 marks an edit; POSITION goes out with the intent, and
                    // onActivityResult reads it back so that the returned trigger replaces the
                    // same index. A null reporter id is sent as 0.
                    Intent intent = new Intent(SchedulesActivity.this, CarPreferredTimesActivity.class);
                    intent.putExtra("site_id", siteId);
                    intent.putExtra("reporterId", selreRo.getReporterId() != null ? selreRo.getReporterId() : 0);
                    intent.putExtra("arg_ev_charger", selreRo);
                    intent.putExtra("POSITION", position);
                    startActivityForResult(intent, 13);
                }
            }

            @Override
            public void onScheduleDeleted(final LoadDeviceTrigger trigger, final int position) {
                if (!viewOnlyMode) {
                    // A new dialog for each request, so the Yes handler captures this call's
                    // position.
                    dialog = new Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(LayoutRes.delete_appliance_dialog);
                    dialog.getWindow().getAttributes().windowAnimations = StyleIds.scaleAlphaAnimation;

                    TextView tvDialogTitle = (TextView) dialog.findViewById(ViewIds.dialog_title);
                    TextView tvDialogBody = (TextView) dialog.findViewById(ViewIds.dialog_body);

                    tvDialogTitle.setText(TranslationManager.getInstance().translate("API_Delete_Appliance__MAX_10"));
                    tvDialogBody.setText(TranslationManager.getInstance().translate("API_Delete_Appliance_Are_You_Sure__MAX_60"));

                    Button dialogNoButton = (Button) dialog.findViewById(ViewIds.no_delete_button);
                    Button dialogYesButton = (Button) dialog.findViewById(ViewIds.yes_delete_button);

                    dialogNoButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                    dialogYesButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Looks up the element at position and removes it, so position must
                            // still match the list the adapter displays; the shortened list is
                            // then uploaded whole.
                            triggers.remove(triggers.get(position));
                            // removeSchedule uploads through saveDelayedCallback, which reloads
                            // one second after a successful status.
                            removeSchedule(triggers);
                            dialog.dismiss();
                        }
                    });
                    if (!dialog.isShowing()) {
                        dialog.show();
                    }

                }
            }
        };

    }

    /**
     * A successful response or a network failure hides the progress bar again.
     */
    private void fetchSchedules() {
        progressBar.setVisibility(View.VISIBLE);

        // The request is kept in loadCall, and its result goes to loadCallback, which swaps in the
        // server's triggers and rebuilds the adapter.
        loadCall = HomeAutomationClient.getInstance().getApi2().getDevices(siteId, null);
        CallUtils.enqueue(loadCall, loadCallback);
    }

    private void setupRecyclerView() {
        // Runs after every successful load; because the adapter holds the list it is given, a new
        // adapter is needed each time the triggers field is reassigned.
        adapter = new ScheduleListAdapter(triggers, listener);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        schedulesList.setAdapter(adapter);
        // Vertical, non-reversed layout, so triggers appear top to bottom in list order.
        schedulesList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

    }

    /**
     * Relies on onCreate having set viewOnlyMode and selreRo, since the visibility choices and the
     * add handlers read them. It runs before any load, so triggers is still the field's initial
     * empty list and the empty state is what appears first.
     */
    private void initViews() {
        setContentView(LayoutRes.activity_schedules);
        schedulesList = (RecyclerView) findViewById(ViewIds.rvSchedules);
        addScheduleUnderline = findViewById(ViewIds.add_schedule_underline);
        addScheduleText = (TextView) findViewById(ViewIds.add_schedule_text);
        addButton = (ImageButton) findViewById(ViewIds.schedule_list_add_button);
        addButton.setVisibility(viewOnlyMode ? View.GONE : View.VISIBLE);
        addButton.setVisibility(View.VISIBLE);
        headerList = (LinearLayout) findViewById(ViewIds.header_list);
        headerList.setVisibility(viewOnlyMode ? View.GONE : View.VISIBLE);
        noScheduleText = (TextView) findViewById(ViewIds.no_schedule_add_text);
        noCarAddButton = (ImageButton) findViewById(ViewIds.no_car_add_button);
        progressBar = (ProgressBar) findViewById(ViewIds.schedules_progress);
        addScheduleText.setText(TranslationManager.getInstance().translate("API_LoadControl_Schedule_Add_Schedule"));
        noScheduleText.setText(TranslationManager.getInstance().translate("API_Schedules_Add_No_Schedule__MAX_150"));

        /* toolbar*/
        Toolbar toolbar = findViewById(ViewIds.toolbarSchedules);
        toolbar.setTitleTextColor(getResources().getColor(ColorResources.primary_blue));
        setSupportActionBar(toolbar);
        // The system Up arrow is hidden and the custom back button below does the navigation,
        // while onOptionsItemSelected still routes android.R.id.home to onBackPressed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setTitle(TranslationManager.getInstance().translate("API_SelreRo_Schedule"));

        toolbarTitle = (TextView) findViewById(ViewIds.toolbar_title_text_view);
        toolbarTitle.setText(TranslationManager.getInstance().translate("API_Schedules_Title__MAX_30"));

        saveButton = (Button) findViewById(ViewIds.toolbar_save_button);
        backButton = (ImageButton) findViewById(ViewIds.toolbar_back_button);
        // INVISIBLE keeps the save button's space in the toolbar; each action saves on its own
        // instead.
        saveButton.setVisibility(View.INVISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        /* toolbar ends */
        LayoutInflater inflater = LayoutInflater.from(this);
        // Request code 12 marks an add; no POSITION is sent, and onActivityResult appends the
        // returned trigger to a freshly loaded list.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewOnlyMode) {
                    return;
                }
                Intent intent = new Intent(SchedulesActivity.this, CarPreferredTimesActivity.class);
                intent.putExtra("site_id", siteId);
                intent.putExtra("reporterId", selreRo.getReporterId() != null ? selreRo.getReporterId() : 0);
                intent.putExtra("arg_ev_charger", selreRo);
                startActivityForResult(intent, 12);
            }
        });

        // The add button shown in the empty state opens the same editor, with the same extras and
        // request code, as addButton.
        noCarAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewOnlyMode) {
                    return;
                }
                Intent intent = new Intent(SchedulesActivity.this, CarPreferredTimesActivity.class);
                intent.putExtra("site_id", siteId);
                intent.putExtra("reporterId", selreRo.getReporterId() != null ? selreRo.getReporterId() : 0);
                intent.putExtra("arg_ev_charger", selreRo);
                startActivityForResult(intent, 12);
            }
        });

        if (triggers != null && !triggers.isEmpty()) {
            setEmptyState(false);
        } else {
            setEmptyState(true);
        }
    }


    /**
     * Used after each successful load: a null or empty list shows the no-schedule views, and
     * otherwise the header and the add button, with the limit of four applied in setEmptyState.
     */
    private void refreshEmptyState() {
        if (triggers != null && !triggers.isEmpty()) {
            setEmptyState(false);
        } else {
            setEmptyState(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Result codes 100 and 101 from the editor are passed on to this activity's caller and
        // close it; the RESULT_OK branch below cannot match them, since RESULT_OK is -1.
        if (resultCode == 100 || resultCode == 101) {
            setResult(resultCode);
            finish();
        }
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 12:
                    // The add branch notifies the current adapter first; the merged list only
                    // shows after the later reload rebuilds the adapter.
                    if (adapter != null) adapter.notifyDataSetChanged();
                    // CANCEL defaults to true, so a result without that extra counts as cancelled
                    // and nothing is uploaded.
                    if (!Boolean.valueOf(data.getBooleanExtra("CANCEL", true))) {
                        modifiedTrigger = (LoadDeviceTrigger) data.getSerializableExtra("schedule_modify");
                        applyModifiedTrigger(true, 0);
                    }
                    break;
                case 13:
                    if (!Boolean.valueOf(data.getBooleanExtra("CANCEL", true))) {
                        modifiedTrigger = (LoadDeviceTrigger) data.getSerializableExtra("schedule_modify");
                        // POSITION defaults to 0, so an edit result that lacks it replaces the
                        // first trigger.
                        int position = data.getIntExtra("POSITION", 0);
                        applyModifiedTrigger(false, position);
                    }
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {

        // finishAfterTransition needs API 21 (Lollipop); older versions finish directly.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            finishAfterTransition();
        } else {
            finish();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        analytics = FirebaseAnalytics.getInstance(this);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            postponeEnterTransition();
        }
        fromSelreRoConnection = getIntent().getBooleanExtra("is_from_ev_charger_connection", false);
        if (fromSelreRoConnection) {
            Appliance ap = getIntent().getParcelableExtra("appliance_to_connect");
            Long selreRoId = getIntent().getLongExtra("selrero_id", 0);
            String title = TranslationManager.getInstance().translate("API_Title_Connected_Car__Max_20");

        } else {
            String title = TranslationManager.getInstance().translate("API_SelreRo_Schedule");
        }

        // A saved state takes priority over the intent, so a recreated activity restores the
        // charger and site written by onSaveInstanceState; both sources give siteId 0 and
        // viewOnlyMode false when the key is missing.
        if (savedInstanceState != null) {
            siteId = savedInstanceState.getLong("site_id", 0);
            viewOnlyMode = savedInstanceState.getBoolean("VIEW_ONLY_MODE", false);
            selreRo = savedInstanceState.getParcelable("arg_ev_charger");
            Long reporterId = savedInstanceState.getLong("reporterId", 0);
        } else if (getIntent() != null) {
            viewOnlyMode = getIntent().getBooleanExtra("VIEW_ONLY_MODE", false);
            siteId = getIntent().getLongExtra("site_id", 0);
            selreRo = getIntent().getParcelableExtra("arg_ev_charger");
            Long reporterId = getIntent().getLongExtra("reporterId", 0);
        }
        // initViews must follow the state reads above, and fetchSchedules then starts the first
        // load that fills the list.
        initViews();
        fetchSchedules();
        dialog = new Dialog(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        // Uses the same keys that onCreate reads back; the reporter id is written as 0 when it is
        // null.
        outState.putParcelable("arg_ev_charger", selreRo);
        outState.putLong("site_id", siteId);
        outState.putBoolean("VIEW_ONLY_MODE", viewOnlyMode);
        outState.putLong("reporterId", selreRo.getReporterId() != null ? selreRo.getReporterId() : 0);
    }

    /**
     * Uploads the list it is given, while the emptiness test reads the triggers field; the toggle
     * handler passes the field itself, so both are the same list. An empty field skips the upload
     * and shows the empty state instead.
     */
    private void saveSchedules(List<LoadDeviceTrigger> triggers) {
        progressBar.setVisibility(View.VISIBLE);
        if (this.triggers.size() != 0 && this.triggers != null) {
            EVTriggersRequest data = new EVTriggersRequest(triggers, selreRo);
            Call<HAValidationResult> saveCall = HomeAutomationClient.getInstance().getApi2().updateEvSchedulerTriggers(siteId, selreRo.getReporterId(), data);
            CallUtils.enqueue(saveCall, saveCallback);
            return;
        }
        setEmptyState(true);
    }

    /**
     * Switches between the no-schedule views and the header with its add button. In the non-empty
     * case the add control depends on the trigger count.
     */
    private void setEmptyState(boolean isEmpty) {
        if (isEmpty) {
            addScheduleUnderline.setVisibility(View.GONE);
            addScheduleText.setVisibility(View.GONE);
            addButton.setVisibility(View.GONE);
            noCarAddButton.setVisibility(View.VISIBLE);
            noScheduleText.setVisibility(View.VISIBLE);
        } else {
            addScheduleUnderline.setVisibility(View.VISIBLE);
            addScheduleText.setVisibility(View.VISIBLE);
            noCarAddButton.setVisibility(View.GONE);
            addButton.setVisibility(View.VISIBLE);
            noScheduleText.setVisibility(View.GONE);
            // Exactly four triggers greys the plus icon, stops clicks and shows the maximum
            // message formatted with 4; for example, three triggers keep the red, clickable plus
            // and the normal add text.
            if (triggers.size() == 4) {
                addScheduleText.setText(TranslationManager.getInstance().format("API_Schedules_Maximum__MAX_40", "4"));
                addButton.setImageResource(DrawableIds.gray_plus);
                addButton.setClickable(false);
            } else {
                addScheduleText.setText(TranslationManager.getInstance().translate("API_LoadControl_Schedule_Add_Schedule"));
                addButton.setImageResource(DrawableIds.red_plus);
                addButton.setClickable(true);
            }
        }
    }


    /**
     * Holds the load request started most recently, by fetchSchedules or by applyModifiedTrigger.
     */
    private Call<LoadDeviceResponse> loadCall;
    /**
     * Only a successful HTTP status replaces selreRo and triggers and rebuilds the list; for any
     * other status the callback leaves the screen as it is.
     */
    private Callback<LoadDeviceResponse> loadCallback = new Callback<LoadDeviceResponse>() {
        @Override
        public void onResponse(Call<LoadDeviceResponse> call, Response<LoadDeviceResponse> response) {
            if (response.isSuccessful()) {
                loadResponse = response.body();
                // When the server reports an update, selreRo is swapped for the charger with the
                // same serial number from the response. Otherwise the local charger and its
                // triggers are kept.
                if (loadResponse.getIsUpdated()) {
                    selreRo = loadResponse.getDevicesByType().getSelreRoBySerial(selreRo.getSerialNumber());
                }
                triggers = selreRo.getDeviceTriggers();
                setupRecyclerView();
                refreshEmptyState();
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onFailure(Call<LoadDeviceResponse> call, Throwable t) {
            progressBar.setVisibility(View.GONE);
            AppLogger.showMessage(SchedulesActivity.this, TranslationManager.getInstance().translate("API_Error_Something_Went_Wrong"));
        }
    };
    /**
     * Handles the add and edit saves. Any successful HTTP response is logged to both analytics
     * tools and reloads the list, so a trigger the server rejected leaves it again.
     */
    private Callback<HAValidationResult> validateCallback = new Callback<HAValidationResult>() {
        @Override
        public void onResponse(Call<HAValidationResult> call, Response<HAValidationResult> response) {
            if (response.isSuccessful()) {
                analyticsTracker.send(new HitBuilders.EventBuilder("EV Charger", "Save Schedule")
                        .build());
                Bundle bundle = new Bundle();
                // The bundle is empty, so the Firebase event carries no parameters.
                analytics.logEvent("EV_Save_Schedule", bundle);
                fetchSchedules();
            }
        }

        @Override
        public void onFailure(Call<HAValidationResult> call, Throwable t) {
            progressBar.setVisibility(View.GONE);
        }
    };
    /**
     * Handles toggle saves, with the same logging as validateCallback. The list reloads only when
     * the status equals PASSED, ignoring case, or after a network failure.
     */
    private Callback<HAValidationResult> saveCallback = new Callback<HAValidationResult>() {
        @Override
        public void onResponse(Call<HAValidationResult> call, Response<HAValidationResult> response) {
            if (response.isSuccessful()) {
                analyticsTracker.send(new HitBuilders.EventBuilder("EV Charger", "Save Schedule")
                        .build());

                Bundle bundle = new Bundle();
                analytics.logEvent("EV_Save_Schedule", bundle);
                if (response.body().getStatus().equalsIgnoreCase("PASSED")) {
                    fetchSchedules();
                }
            }
        }

        @Override
        public void onFailure(Call<HAValidationResult> call, Throwable t) {
            AppLogger.showMessage(SchedulesActivity.this, TranslationManager.getInstance().translate("API_Error_Something_Went_Wrong"));
            // A network failure also reloads, so the list on screen is replaced by the server's
            // copy and loses the local toggle.
            fetchSchedules();
        }
    };

    /**
     * Handles delete uploads. A successful status logs the same two analytics events and then
     * reloads after 1000 ms, through a Handler bound to the looper of the thread running the
     * callback. A network failure shows an error and reloads at once.
     */
    private Callback<HAValidationResult> saveDelayedCallback = new Callback<HAValidationResult>() {
        @Override
        public void onResponse(Call<HAValidationResult> call, Response<HAValidationResult> response) {
            if (response.isSuccessful()) {
                analyticsTracker.send(new HitBuilders.EventBuilder("EV Charger", "Save Schedule")
                        .build());

                Bundle bundle = new Bundle();
                analytics.logEvent("EV_Save_Schedule", bundle);

                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        fetchSchedules();
                    }
                }, 1000);
            }
        }

        @Override
        public void onFailure(Call<HAValidationResult> call, Throwable t) {
            AppLogger.showMessage(SchedulesActivity.this, TranslationManager.getInstance().translate("API_Error_Something_Went_Wrong"));
            fetchSchedules();
        }
    };

    /**
     * Fetches the device list again before merging, so the edit applies to the server's current
     * triggers rather than to the displayed ones. isNew appends modifiedTrigger, and otherwise it
     * replaces the element at position. For example, with two server triggers an add uploads
     * three, and an edit at position 1 uploads two with the second replaced. This request has its
     * own callback, so loadCallback does not run here; the reload comes from validateCallback.
     */
    private void applyModifiedTrigger(boolean isNew, int position) {
        progressBar.setVisibility(View.VISIBLE);
        loadCall = HomeAutomationClient.getInstance().getApi2().getDevices(siteId, null);
        CallUtils.enqueue(loadCall, new Callback<LoadDeviceResponse>() {
            @Override
            public void onResponse(Call<LoadDeviceResponse> call, Response<LoadDeviceResponse> response) {
                if (response.isSuccessful()) {
                    loadResponse = response.body();
                    if (loadResponse.getIsUpdated()) {
                        selreRo = loadResponse.getDevicesByType().getSelreRoBySerial(selreRo.getSerialNumber());
                    }
                    triggers = selreRo.getDeviceTriggers();
                    if (isNew) {
                        triggers.add(modifiedTrigger);
                        validateAndSave(triggers);
                        // The view switches to the non-empty state before the upload returns, and
                        // the limit of four is checked against the merged list.
                        setEmptyState(false);
                    } else {
                        // List.set throws IndexOutOfBoundsException if the server list is now no
                        // longer than position.
                        triggers.set(position, modifiedTrigger);
                        validateAndSave(triggers);
                        setEmptyState(false);
                    }
                }
            }

            @Override
            public void onFailure(Call<LoadDeviceResponse> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                AppLogger.showMessage(SchedulesActivity.this, TranslationManager.getInstance().translate("API_Error_Something_Went_Wrong"));
            }
        });
    }

    /**
     * The result goes to validateCallback, which reloads the list.
     */
    private void validateAndSave(List<LoadDeviceTrigger> triggers) {
        progressBar.setVisibility(View.VISIBLE);
        EVTriggersRequest data = new EVTriggersRequest(triggers, selreRo);
        CallUtils.enqueue(HomeAutomationClient.getInstance().getApi2().updateEvSchedulerTriggers(siteId, selreRo.getReporterId(), data),
                validateCallback);
    }

    /**
     * The delete handler has already removed the entry, so an empty field here means the last
     * schedule was removed. The empty state is shown, and the empty list is still uploaded.
     */
    private void removeSchedule(List<LoadDeviceTrigger> triggers) {
        progressBar.setVisibility(View.VISIBLE);
        if (this.triggers.size() == 0 || this.triggers == null) {
            setEmptyState(true);
        }
        EVTriggersRequest data = new EVTriggersRequest(triggers, selreRo);
        CallUtils.enqueue(HomeAutomationClient.getInstance().getApi2().updateEvSchedulerTriggers(siteId, selreRo.getReporterId(), data),
                saveDelayedCallback);
    }

}
