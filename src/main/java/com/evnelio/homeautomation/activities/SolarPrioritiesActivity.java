/*
 * Loads a site's excess-PV priority list, shows it in a reorderable RecyclerView through
 * PriorityAdapter, and sends the edited order back to the server. onCreate either fetches the
 * list, in which case excessPvCallback builds the adapter, or rebuilds the adapter from saved
 * instance state. Save, the discard dialog and the busy snack bar's retry all go through
 * updatePriorities, whose callback unlocks the adapter and acts on the returned status. The
 * adapter stays null until a load or restore succeeds, so most methods check it first. Every
 * analytics event goes both to the Google Analytics tracker and to Firebase.
 */
package com.evnelio.homeautomation.activities;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.evnelio.common.models.ActivationResponse;
import com.evnelio.common.models.ExcessPvPriorities;
import com.evnelio.common.ui.SnackBarBuilder;
import com.evnelio.common.ui.SpeedyLinearLayoutManager;
import com.evnelio.common.utils.AndroidUiUtils;
import com.evnelio.common.utils.ErrorReporter;

import app.core.AppSession;
import app.api.CallUtils;
import app.chart.AnalyticsTracker;
import app.chart.NetworkUtils;
import app.chart.ToastHelper;
import app.chart.TranslationManager;
import app.resources.ColorResources;
import app.resources.HomeAutomationClient;
import app.resources.LayoutRes;
import app.resources.StyleIds;
import app.resources.ViewIds;
import app.ui.adapters.PriorityAdapter;
import app.store.HaAnalyticsReporter;
import app.swipe.PositionCallback;
import app.swipe.SwipeCallback;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressWarnings("deprecation")
public class SolarPrioritiesActivity extends HomeAutomationBaseActivity implements View.OnClickListener, PriorityAdapter.PriorityCallback {
    private RecyclerView recyclerView;
    private PriorityAdapter adapter;
    /**
     * The list as fetched or restored, which is the input for building the adapter.
     */
    private ExcessPvPriorities priorities;
    private TextView batteryNotificationText;
    private Button cancelButton;
    private Button saveButton;
    private ProgressBar loadingProgress;
    private View priorityWrapper;
    private View bottomBarWrapper;
    /**
     * Zero until the bottom bar has been laid out. It is then used as the adapter's bottom bar
     * height and as the busy snack bar's bottom margin.
     */
    private int bottomBarHeight;
    /**
     * Comes from the "site_id" intent extra, defaulting to 0, or from saved state. It is used in
     * every request and error event.
     */
    private Long siteId;
    private Tracker tracker;
    private FirebaseAnalytics analytics;
    /**
     * Created lazily by showExcessProgress and reused for later requests.
     */
    private ProgressDialog progressDialog;
    /**
     * While true, back and Cancel prompt with the discard dialog if the user changed anything. It
     * is cleared after any update response and by either dialog button, so a later back press
     * leaves directly.
     */
    private boolean confirmBackPress = true;


    /**
     * Turns Save back on at full opacity, undoing the dimmed, disabled state set in onCreate
     * before loading.
     */
    public void onPrioritiesChanged(){
        saveButton.setAlpha(1.0f);
        saveButton.setEnabled(true);
    }

    /**
     * Marks the adapter busy while an update is in flight. unlockAdapter reverses this in both
     * update callbacks. Both null-check because the adapter exists only after a load or restore.
     */
    public void lockAdapter(){
        if(adapter!=null){
            adapter.markBusy();
        }
    }
    public void unlockAdapter(){
        if(adapter!=null){
            adapter.clearBusy();
        }
    }

    /**
     * Passed to every SwipeCallback. On each position change it fades the battery notification
     * text out over 500 ms, and animatorListener hides the view when the fade ends.
     */
    private PositionCallback adapterListener = new PositionCallback() {
        @Override
        public void onPositionChanged(int position) {
            ValueAnimator animator = ObjectAnimator.ofFloat(batteryNotificationText, "alpha", 1.0f, 0.0f);
            animator.setDuration(500);
            animator.addListener(animatorListener);
            animator.start();

        }
    };

    /**
     * Discard and a PASSED save clear confirmBackPress before calling this method, so they also
     * take the else branch and log a Cancel event.
     */
    @Override
    public void onBackPressed() {
        if(confirmBackPress && adapter!=null && adapter.getUserChanged()){
            showDiscardDialog();
        }else {
            tracker.send(new HitBuilders.EventBuilder("Home Automation", "Cancel Priorities").setLabel("Cancel").build());
            Bundle bundle = new Bundle();
            bundle.putString("action", "Cancel");
            analytics.logEvent("HA_Cancel_Priorities", bundle);
            super.onBackPressed();
        }
    }


    /**
     * Builds the indeterminate, non-cancelable dialog on first use and reuses it afterwards.
     * onRequestFinished dismisses it.
     */
    private void showExcessProgress(){
        if(progressDialog==null){
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(TranslationManager.getInstance().translate("API_Updating"));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
        }
        else if(progressDialog!=null && progressDialog.isShowing())progressDialog.dismiss();

        // A dialog that is already showing is dismissed just above, so this always starts a fresh
        // display.
        progressDialog.show();
    }
    /**
     * Cancel reuses the back-press logic, so unsaved changes still prompt. The recycler view is
     * registered as well, but no branch matches its id, so its clicks do nothing here.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        if(id == ViewIds.solar_priorities_cancel_button){
            onBackPressed();
        }
        else if(id==ViewIds.solar_priorities_save_button){
            // trackSavePriorities reads the adapter without a null check, so analytics are skipped
            // when nothing has loaded.
            if(adapter!=null){
                trackSavePriorities();
            }
            // The whole priority area stays disabled until one of the update callbacks re-enables
            // it.
            AndroidUiUtils.setEnabledRecursive(priorityWrapper,false);
            updatePriorities();
        }
        else if(id==ViewIds.priority_bottom_bar_Wrapper){
            if(adapter!=null){
                adapter.dismissSnackBar();
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_solar_priorites);
        tracker = AnalyticsTracker.getInstance().getTracker();
        analytics = FirebaseAnalytics.getInstance(this);

        Toolbar toolbar = (Toolbar) findViewById(ViewIds.priority_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView toolbarTitle = (TextView) toolbar.findViewById(ViewIds.toolbar_title);
        // The custom toolbar title view is used only for this exact user token. Otherwise the
        // title goes on the action bar.
        if (toolbarTitle != null && "myEvneLioApplication".equalsIgnoreCase(AppSession.getInstance().getUserToken())) {
            toolbarTitle.setVisibility(View.VISIBLE);
            toolbarTitle.setText(TranslationManager.getInstance().translate("API_Priority_Excess_Solar_Priorities_title"));
        } else {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setTitle(TranslationManager.getInstance().translate("API_Priority_Excess_Solar_Priorities_title"));
        }

        batteryNotificationText = (TextView) findViewById(ViewIds.battery_notification_movement);
        cancelButton = (Button) findViewById(ViewIds.solar_priorities_cancel_button);
        saveButton = (Button) findViewById(ViewIds.solar_priorities_save_button);
        loadingProgress = (ProgressBar) findViewById(ViewIds.priority_loading_progress);
        
        recyclerView = (RecyclerView) findViewById(ViewIds.solar_priority_recyclerview);
        SpeedyLinearLayoutManager layoutManager = new SpeedyLinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        bottomBarWrapper = findViewById(ViewIds.priority_bottom_bar_Wrapper);

        // The separate bottom bar divider is shown only on devices below Lollipop.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            findViewById(ViewIds.priority_bottom_bar_divider).setVisibility(View.VISIBLE);
        } 

        RecyclerView.ItemDecoration divider = new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(divider);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        priorityWrapper = findViewById(ViewIds.priority_wrapper);

        cancelButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        bottomBarWrapper.setOnClickListener(this);
        recyclerView.setOnClickListener(this);
        saveButton.setText("Save priorities");
        cancelButton.setText(TranslationManager.getInstance().translate("API_Cancel"));
        batteryNotificationText.setText(TranslationManager.getInstance().translate("API_Priority_Battery_Movement_Notification"));
        // A fresh start, or saved state without a priority list, means loading from the server.
        if(savedInstanceState == null || !savedInstanceState.containsKey("excessPvPriorities")){
            siteId = getIntent().getLongExtra("site_id",0);
            loadingProgress.setVisibility(View.VISIBLE);
            // Save stays disabled and dimmed until onPrioritiesChanged reverses both.
            saveButton.setEnabled(false);
            saveButton.setAlpha(0.5f);
            // Starts an analytics action that excessPvCallback closes with reportAction, but only
            // on a successful response.
            HaAnalyticsReporter.getInstance().startActionForSite(this,siteId,"Returns Excess PV Priorities");
            CallUtils.enqueue(HomeAutomationClient.getInstance().getApi2().getExcessPvPriorities(siteId),excessPvCallback);
        }else {
            // These keys are written only when an adapter existed. A recreation before the load
            // finished takes the branch above and fetches again.
            priorities = (ExcessPvPriorities) savedInstanceState.getParcelable("excessPvPriorities");
            // The saved flags are read back in the order they were written in onSaveInstanceState.
            // "isAutomaticEmpty" holds what getHasManualDevices returned at save time.
            siteId = savedInstanceState.getLong("site_id", 0);
            boolean isCustomized = savedInstanceState.getBoolean("priorityIsCustomized");
            boolean isAutomaticEmpty = savedInstanceState.getBoolean("isAutomaticEmpty");
            boolean userChanged = savedInstanceState.getBoolean("userMadeChanges");
            // Restores the Save button to the state the user left it in: enabled and opaque only
            // if changes had been made.
            saveButton.setEnabled(userChanged);
            saveButton.setAlpha(userChanged ? 1.0f : 0.5f);
            bottomBarWrapper.setVisibility(View.VISIBLE);
            // This constructor also takes the customization flags, unlike the one used after a
            // fresh load.
            adapter = new PriorityAdapter(priorities,batteryNotificationText,siteId,this,this,isCustomized,isAutomaticEmpty);
            SwipeCallback callback = new SwipeCallback(adapter,adapterListener);
            ItemTouchHelper helper = new ItemTouchHelper(callback);
            // The helper is handed to the adapter before it is attached to the list, in the same
            // order as in excessPvCallback.
            adapter.setItemTouchHelper(helper);
            recyclerView.setAdapter(adapter);
            helper.attachToRecyclerView(recyclerView);
            // Set after construction so that a back press after rotation still offers the discard
            // dialog.
            adapter.setUserChanged(userChanged);
        }
        // Hand the measured bottom bar height to the adapter once it has been laid out
        bottomBarWrapper.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The height reads 0 before layout. The listener stays registered until a nonzero
                // height is seen, then removes itself, so the measurement happens once.
                if (bottomBarWrapper.getHeight() != 0) {
                    // removeOnGlobalLayoutListener exists from Jelly Bean on. Older devices use
                    // the deprecated name, which the class-level suppression covers.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        bottomBarWrapper.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        bottomBarWrapper.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    // If the load has not finished yet, the adapter is null here and the height is
                    // only kept in the field.
                    bottomBarHeight = bottomBarWrapper.getHeight();
                    if(adapter!=null){
                        adapter.setBottomBarHeight(bottomBarHeight);
                    }

                }
            }
        });


    }

    @Override
    protected void onDestroy() {
        // Dismisses a still-showing progress dialog so its window does not outlive the activity.
        if(progressDialog!=null  && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){
            case android.R.id.home:
                // Unlike onBackPressed, this checks for changes regardless of confirmBackPress.
                if(adapter!=null && adapter.getUserChanged()){
                    showDiscardDialog();
                } else {
                    onBackPressed();
                    finish();
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves only once an adapter exists, which is why the restore branch can rely on these
        // keys.
        if(adapter!=null){
            // Saves the adapter's current order from buildPriorities, not the list originally
            // fetched.
            outState.putParcelable("excessPvPriorities",adapter.buildPriorities());
            outState.putBoolean("priorityIsCustomized",adapter.getCustomized());
            outState.putBoolean("isAutomaticEmpty",adapter.getHasManualDevices());
            outState.putBoolean("userMadeChanges",adapter.getUserChanged());
            outState.putLong("site_id",siteId);
        }
    }

    /**
     * Handles three cases: a successful response with a body builds the list, while a missing
     * body, an HTTP error or a transport failure only hide the spinner and log. In those last
     * cases no adapter is created and the bottom bar is not made visible.
     */
    private Callback<ExcessPvPriorities> excessPvCallback = new Callback<ExcessPvPriorities>() {
        @Override
        public void onResponse(Call<ExcessPvPriorities> call, Response<ExcessPvPriorities> response) {
            if(response.isSuccessful()) {

                // Closes the analytics action started in onCreate.
                HaAnalyticsReporter.getInstance().reportAction();
                loadingProgress.setVisibility(View.GONE);
                priorities = response.body();
                if(priorities!=null) {
                    // A fresh load uses the shorter constructor, without the customization flags
                    // that a restore passes.
                    adapter = new PriorityAdapter(priorities,batteryNotificationText,siteId,SolarPrioritiesActivity.this,SolarPrioritiesActivity.this);
                    SwipeCallback callback = new SwipeCallback(adapter,adapterListener);
                    ItemTouchHelper helper = new ItemTouchHelper(callback);
                    adapter.setItemTouchHelper(helper);
                    recyclerView.setAdapter(adapter);
                    helper.attachToRecyclerView(recyclerView);
                    bottomBarWrapper.setVisibility(View.VISIBLE);
                }else {
                    // A successful response with an empty body is logged under the same error
                    // events as an HTTP error, but ErrorReporter is not called.
                    tracker.send(new HitBuilders.EventBuilder("Error","Get Excess PV Priorities").setLabel(response.message()).setValue(siteId).build());
                    Bundle bundle = new Bundle();
                    bundle.putString("info", response.message());
                    bundle.putString("label", "" + String.valueOf(siteId));
                    analytics.logEvent("Error_Get_Excess_PV_Priorities", bundle);
                }
            }else {
                // A non-2xx status: the event label is the HTTP status message.
                loadingProgress.setVisibility(View.GONE);
                ErrorReporter.reportError(SolarPrioritiesActivity.this,"priority error");
                tracker.send(new HitBuilders.EventBuilder("Error","Get Excess PV Priorities").setLabel(response.message()).setValue(siteId).build());
                Bundle bundle = new Bundle();
                bundle.putString("info", response.message());
                bundle.putString("label", "" + String.valueOf(siteId));
                analytics.logEvent("Error_Get_Excess_PV_Priorities", bundle);
            }
        }

        @Override
        public void onFailure(Call<ExcessPvPriorities> call, Throwable t) {
            loadingProgress.setVisibility(View.GONE);
            // Only the user-facing message depends on connectivity: a toast when offline,
            // ErrorReporter otherwise. The events below are logged either way, using the exception
            // message, which may be null.
            if(!NetworkUtils.getInstance().isConnected(AppSession.getInstance().getContext())){
                ToastHelper.getInstance().showToast(TranslationManager.getInstance().translate("API_List_No_Internet_Connection"),Toast.LENGTH_SHORT);
            }else {
                ErrorReporter.reportError(SolarPrioritiesActivity.this,"priority error");
            }
            tracker.send(new HitBuilders.EventBuilder("Error","Get Excess PV Priorities").setLabel(t.getMessage()).setValue(siteId).build());
            Bundle bundle = new Bundle();
            bundle.putString("info", t.getMessage());
            bundle.putString("label", "" + String.valueOf(siteId));
            analytics.logEvent("Error_Get_Excess_PV_Priorities", bundle);
        }
    };


    private void dismissProgressDialog(){
        if(progressDialog!=null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    /**
     * Together with onRequestStarted, this ties the shared modal progress dialog to requests
     * reported through these callbacks.
     */
    @Override
    public void onRequestFinished() {
        dismissProgressDialog();
    }

    @Override
    public void onRequestStarted() {
        showExcessProgress();
    }

    /**
     * Called from the Save button, the discard dialog's save and the busy snack bar's retry. Save
     * is disabled, the list is dimmed and the adapter is locked until either callback undoes all
     * three. The request body is built from the adapter's current state.
     */
    private void updatePriorities(){
        saveButton.setEnabled(false);
        priorityWrapper.setAlpha(0.5f);
        lockAdapter();
        loadingProgress.setVisibility(View.VISIBLE);
        HaAnalyticsReporter.getInstance().startActionForSite(SolarPrioritiesActivity.this,siteId,"Update Excess PV Priorities");

        HomeAutomationClient.getInstance().getApi2().updateExcessPvPriorities(siteId,adapter.buildPrioritiesRequest())
                .enqueue(new Callback<ActivationResponse>() {
                    @Override
                    public void onResponse(Call<ActivationResponse> call, Response<ActivationResponse> response) {
                        unlockAdapter();
                        // After any response the user is no longer prompted on back, even though
                        // the adapter's changed flag stays set.
                        confirmBackPress = false;
                        saveButton.setEnabled(true);
                        loadingProgress.setVisibility(View.GONE);
                        priorityWrapper.setAlpha(1.0f);

                        if(response.isSuccessful()) {

                            HaAnalyticsReporter.getInstance().reportAction();
                            ActivationResponse activationResponse = response.body();
                            // Defaults to "", so a missing body or a null status skips the switch.
                            // A status matching no case shows nothing.
                            String status = "";

                            if(activationResponse!=null){
                                status = activationResponse.getStatus();
                            }

                            if(!TextUtils.isEmpty(status)) {

                                switch (status) {

                                    // confirmBackPress is already false, so onBackPressed leaves
                                    // directly, and finish then closes the activity.
                                    case "PASSED":
                                        ToastHelper.getInstance().showToast(TranslationManager.getInstance().translate("API_SelreRo_Schedule_Saving_Toast"), Toast.LENGTH_SHORT);
                                        onBackPressed();
                                        finish();
                                        break;

                                    // Shows a snack bar whose retry runs updatePriorities again.
                                    // The list has just been unlocked above.
                                    case "BUSY":
                                        showBusySnackBar();
                                        tracker.send(new HitBuilders.EventBuilder("Home Automation", "Priorities Failure").setLabel("Busy").build());
                                        Bundle busyBundle = new Bundle();
                                        busyBundle.putString("action", "Busy");
                                        analytics.logEvent("HA_Priorities_failure", busyBundle);
                                        break;

                                    case "FAILED":
                                        ToastHelper.getInstance().showToast("Error", Toast.LENGTH_SHORT);
                                        tracker.send(new HitBuilders.EventBuilder("Home Automation", "Priorities Failure").setLabel("Failure").build());
                                        Bundle fBundle = new Bundle();
                                        fBundle.putString("action","Failure");
                                        analytics.logEvent("HA_Priorities_failure", fBundle);
                                        break;

                                    case "WARNING":
                                        ToastHelper.getInstance().showToast("Waring", Toast.LENGTH_SHORT);
                                        break;
                                }
                            }
                    }else{
                            // The message includes the HTTP code, for example "response code:
                            // 503".
                            ToastHelper.getInstance().showToast("There was an error saving devices.\nresponse code:  " + response.code(), Toast.LENGTH_SHORT);
                            tracker.send(new HitBuilders.EventBuilder("Error", "Update Excess PV Priorities").setLabel(response.message()).setValue(siteId).build());
                            Bundle bundle = new Bundle();
                            bundle.putString("info", response.message());
                            bundle.putString("label", "" + String.valueOf(siteId));
                            analytics.logEvent("Error_Update_Excess_PV_Priorities", bundle);
                        }
                        // Re-enables the priority area after every response. onFailure does the
                        // same, earlier in its body.
                        AndroidUiUtils.setEnabledRecursive(priorityWrapper,true);
                    }
                    @Override
                    public void onFailure(Call<ActivationResponse> call, Throwable t) {
                        unlockAdapter();
                        AndroidUiUtils.setEnabledRecursive(priorityWrapper,true);
                        confirmBackPress = false;
                        saveButton.setEnabled(true);
                        loadingProgress.setVisibility(View.GONE);
                        priorityWrapper.setAlpha(1.0f);
                        tracker.send(new HitBuilders.EventBuilder("Error", "Update Excess PV Priorities").setLabel(t.getMessage()).setValue(siteId).build());
                        Bundle bundle = new Bundle();
                        bundle.putString("info",t.getMessage());
                        bundle.putString("label","" + String.valueOf(siteId));
                        analytics.logEvent("Error_Update_Excess_PV_Priorities", bundle);

                        // A toast is shown only when offline. Other failures are only logged.
                        if(!NetworkUtils.getInstance().isConnected(AppSession.getInstance().getContext())){
                            ToastHelper.getInstance().showToast(TranslationManager.getInstance().translate("API_List_No_Internet_Connection"),Toast.LENGTH_SHORT);
                        }

                    }
                });
    }

    /**
     * Switches the Save label between the custom-save text and the translated reset text.
     */
    public void updateMode(boolean isCustom){
        saveButton.setText(isCustom ? "Save priorities" : TranslationManager.getInstance().translate("API_Priority_Reset"));
    }


    /**
     * Picks one of four labels from two adapter flags. Customized with no manual devices gives
     * "Customize From Auto", customized with manual devices gives "Customized Save", not
     * customized with manual devices gives "Auto Reset", and neither gives "Auto Save".
     */
    private void trackSavePriorities(){
        if(adapter.getCustomized()){
            if(!adapter.getHasManualDevices()){
                tracker.send(new HitBuilders.EventBuilder("Home Automation","Save Priorities").setLabel("Customize From Auto").build());
                Bundle fromAutoBundle = new Bundle();
                fromAutoBundle.putString("action","Customize From Auto");
                analytics.logEvent("HA_Save_Priorities",fromAutoBundle);
            }else {
                tracker.send(new HitBuilders.EventBuilder("Home Automation","Save Priorities").setLabel("Customized Save").build());
                Bundle busyBundle = new Bundle();
                busyBundle.putString("action","Customized Save");
                analytics.logEvent("HA_Save_Priorities",busyBundle);
            }
        }else if(adapter.getHasManualDevices()){
            tracker.send(new HitBuilders.EventBuilder("Home Automation","Save Priorities").setLabel("Auto Reset").build());
            Bundle resetBundle = new Bundle();
            resetBundle.putString("action","Auto Reset");
            analytics.logEvent("HA_Save_Priorities",resetBundle);
        }else {
            tracker.send(new HitBuilders.EventBuilder("Home Automation","Save Priorities").setLabel("Auto Save").build());
            Bundle autoBundle = new Bundle();
            autoBundle.putString("action","Auto Save");
            analytics.logEvent("HA_Save_Priorities",autoBundle);
        }
    }

    /**
     * The local saveButton here is the dialog's own button and shadows the field.
     */
    private void showDiscardDialog(){
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(LayoutRes.priority_dialog);
        dialog.getWindow().getAttributes().windowAnimations = StyleIds.scaleDialogAnimation;

        TextView saveDialogText = (TextView) dialog.findViewById(ViewIds.save_changes_text);
        Button discardButton = (Button) dialog.findViewById(ViewIds.discard_button);
        Button saveButton = (Button) dialog.findViewById(ViewIds.save_button);

        discardButton.setText(TranslationManager.getInstance().translate("API_Priority_Discard"));
        saveButton.setText("Save priorities");
        saveDialogText.setText(TranslationManager.getInstance().translate("API_Priority_Save_Changes_Dialog_text"));

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the flag first so that the PASSED path's back press leaves instead of
                // reopening this dialog.
                confirmBackPress = false;
                updatePriorities();
                dialog.dismiss();
            }
        });

        discardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared before onBackPressed so that the call leaves rather than showing this
                // dialog again. It logs a Cancel event and then this Discard event.
                confirmBackPress = false;
                onBackPressed();
                finish();
                tracker.send(new HitBuilders.EventBuilder("Home Automation","Cancel Priorities").setLabel("Discard").build());
                Bundle bundle = new Bundle();
                bundle.putString("action","Discard");
                analytics.logEvent("HA_Cancel_Priorities",bundle);
            }
        });

        dialog.show();
    }

    private void showBusySnackBar(){
        SnackBarBuilder builder = SnackBarBuilder.create(SolarPrioritiesActivity.this);
        builder.setLayout(LayoutRes.priority_snackbar_layout);
        builder.setBackgroundColor(ColorResources.darkest_gray);
        builder.setDuration(SnackBarBuilder.Duration.LONG);
        // The bottom margin is the measured bottom bar height, which is 0 if layout has not yet
        // reported one.
        builder.setBottomMargin(bottomBarHeight);
        builder.setAnchorView(saveButton);
        builder.show();
        // The text views are looked up after show(), from the view the builder produced.
        TextView snackBarText = (TextView) builder.getView().findViewById(ViewIds.primary_text);
        TextView retrybtn = (TextView) builder.getView().findViewById(ViewIds.secondary_text);
        snackBarText.setText(TranslationManager.getInstance().translate("API_Priority_Server_Busy"));
        retrybtn.setText(TranslationManager.getInstance().translate("API_Retry"));
        retrybtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updatePriorities();
            }
        });
    }

    /**
     * Only onAnimationEnd acts: it removes the notification text from layout once its fade
     * finishes.
     */
    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            batteryNotificationText.setVisibility(View.GONE);

        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };
}
