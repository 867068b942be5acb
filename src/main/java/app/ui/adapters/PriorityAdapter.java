/*
 * Shows a RecyclerView list with a mode header at position 0 and one row per device below it, and
 * keeps two device lists, autoDevices and manualDevices, with the customized flag choosing which
 * list rows are bound from and which list a toggle changes. The header buttons switch the mode,
 * restyle themselves, and collapse or expand the header with a height animation. Tapping a row's
 * toggle flips that device's excess PV flag at once, sends an update request, flips it back if the
 * request fails or is rejected, and on success offers an undo snackbar. Dragging a row's handle
 * reorders manualDevices through the SwipeListener callbacks, and a battery row jumps between the
 * two ends, setting busy until a timer clears it. buildPriorities and buildPrioritiesRequest read
 * the final mode and device order back out.
 */
package app.ui.adapters;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.evnelio.common.models.DevicePriority;
import com.evnelio.common.models.ExcessPvPriorities;
import com.evnelio.common.models.ExcessPvPrioritiesRequest;
import com.evnelio.common.models.LoadDeviceExcessPVConfiguration;
import com.evnelio.common.models.LoadDeviceResponse;
import com.evnelio.common.models.ValidationResult;
import com.evnelio.common.ui.SnackBarBuilder;
import com.evnelio.common.utils.AndroidUiUtils;
import com.evnelio.common.utils.AppLogger;
import com.evnelio.homeautomation.activities.SolarPrioritiesActivity;
import com.squareup.picasso.RequestCreator;

import app.api.ApiServices;
import app.api.CallUtils;
import app.chart.AnalyticsTracker;
import app.chart.ToastHelper;
import app.chart.TranslationManager;
import app.resources.ColorResources;
import app.resources.DimenRes;
import app.resources.DrawableIds;
import app.resources.HomeAutomationClient;
import app.resources.LayoutRes;
import app.resources.ViewIds;
import app.store.HaAnalyticsReporter;
import app.swipe.SwipeCallback;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;

/**
 * Adapter position p always maps to device index p - 1, because position 0 is the header; every
 * holder.getAdapterPosition() - 1 below relies on this.
 */
public class PriorityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SwipeCallback.SwipeListener{

    /**
     * View type for the header, which always sits at position 0.
     */
    private static final int TYPE_SEPARATOR = 0;
    private static final int TYPE_ITEM = 1;
    /**
     * Compared case-insensitively with DevicePriority.getType(). Rows of this type hide the toggle
     * and can only sit at the first or last place in the manual order.
     */
    private static final String BATTERY_CARD_TYPE = "BATTERY";

    /**
     * Set to true by either mode button and by the start of a drag. Callers read it through
     * getUserChanged and reset it through setUserChanged.
     */
    private boolean userChanged = false;
    /**
     * Package-private because RotationTimerTask reads it to reach the UI thread.
     */
    SolarPrioritiesActivity activity;
    private Long locationId;
    /**
     * True when a manual order already exists. It decides which list the build methods return and
     * whether the automatic header expands to show the saved-order note.
     */
    private boolean hasManualDevices = false;
    /**
     * Current mode: true means manual ("MANUAL"), false means automatic ("AUTO").
     */
    private boolean customized;
    private Tracker tracker = AnalyticsTracker.getInstance().getTracker();
    private final FirebaseAnalytics firebaseAnalytics;
    private PriorityCallback callback;
    //used to calculate the difference between the header collapsed and expanded.
    private int itemHeight;
    /**
     * Empty when the adapter starts in manual mode.
     */
    private ArrayList<DevicePriority> autoDevices;
    /**
     * When the adapter starts in automatic mode, this is a new ArrayList that holds the same
     * DevicePriority objects as autoDevices, so a flag set through one list shows in the other.
     */
    private ArrayList<DevicePriority> manualDevices;
    private SnackBarBuilder snackBar;
    private ExcessPvPriorities priorities;
    /**
     * View id that each undo snackbar anchors to; set through setAnchorId.
     */
    private int anchorId;
    private int bottomBarHeight;
    private ItemTouchHelper itemTouchHelper;
    /**
     * Package-private so RotationUpdateRunnable can clear it. While true, the mode buttons, the
     * undo action and the drag handle ignore input.
     */
    boolean busy = false;
    /**
     * Faded in when a battery drag starts; nothing here hides it again.
     */
    private TextView hintView;

    /**
     * Reads the mode from priorities, so priorities must not be null. "MANUAL" in any letter case
     * puts the adapter in manual mode, where the device list becomes manualDevices and
     * hasManualDevices is true. In any other mode the device list becomes autoDevices and
     * manualDevices starts as a copy of it.
     */
    public PriorityAdapter(ExcessPvPriorities priorities, TextView hintView, Long locationId, SolarPrioritiesActivity activity,
                           PriorityCallback callback){
        this.priorities = priorities;
        this.locationId = locationId;
        this.customized = "MANUAL".equalsIgnoreCase(priorities.getMode());
        this.hintView = hintView;
        this.activity = activity;

        if(customized){
            manualDevices = priorities.getDevices();
            autoDevices = new ArrayList<>();
            hasManualDevices = true;
        }else{
            autoDevices = priorities.getDevices();
            manualDevices = new ArrayList<>(autoDevices);
        }

        TranslationManager.getInstance().translate("API_Priority_Unlimited");
        TranslationManager.getInstance().translate(TranslationManager.detailsShortMinute);
        TranslationManager.getInstance().translate("API_LoadControl_Schedule_Hours_Title");
        firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        this.callback = callback;
    }

    /**
     * Takes the mode and hasManualDevices from the caller instead of reading the mode. The list
     * split follows hasManualDevices, not customized. A null priorities gives an empty list in
     * place of the device list.
     */
    public PriorityAdapter(ExcessPvPriorities priorities, TextView hintView, Long locationId, SolarPrioritiesActivity activity,
                           PriorityCallback callback, boolean customized, boolean hasManualDevices){
        this.priorities = priorities;
        this.hintView = hintView;
        this.locationId = locationId;
        this.activity = activity;
        this.customized = customized;
        this.hasManualDevices = hasManualDevices;

        // For example, customized true with hasManualDevices false puts the devices in autoDevices
        // and a copy in manualDevices, and rows then bind from that copy.
        if(hasManualDevices){
            manualDevices = priorities!=null?priorities.getDevices():new ArrayList<DevicePriority>();
            autoDevices = new ArrayList<>();
        }else{
            autoDevices = priorities!=null?priorities.getDevices():new ArrayList<DevicePriority>();
            manualDevices = new ArrayList<>(autoDevices);
        }

        TranslationManager.getInstance().translate("API_Priority_Unlimited");
        TranslationManager.getInstance().translate(TranslationManager.detailsShortMinute);
        TranslationManager.getInstance().translate("API_LoadControl_Schedule_Hours_Title");
        firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        this.callback = callback;
    }

    @Override
    public int getItemViewType(int position) {
        // The header takes position 0 even when there are no devices.
        return (position == 0) ? TYPE_SEPARATOR : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // Counts only the list for the current mode. For example, 3 manual devices in manual mode
        // give 4 items.
        ArrayList<DevicePriority> arrayList = customized?manualDevices:autoDevices;
        return arrayList.size() + 1;
        //+ 1 to account for the header view in the first position.
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Picks the binder by holder class; holders come from onCreateViewHolder, which returns
        // one of the two types.
        if(holder instanceof DeviceViewHolder){
            bindDevice((DeviceViewHolder)holder, position);
        }else{
            HeaderViewHolder headerHolder = (HeaderViewHolder)holder;
            bindHeader(headerHolder);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup recyclerView, int viewType) {
        // Every position other than 0 reports TYPE_ITEM, so all device rows share one layout.
        if(viewType == TYPE_ITEM){
            View itemView = LayoutInflater.from(recyclerView.getContext())
                    .inflate(LayoutRes.solar_priorty_device_item, recyclerView, false);
            return new DeviceViewHolder(itemView);
        }else{
            View headerView = LayoutInflater.from(recyclerView.getContext())
                    .inflate(LayoutRes.solar_priorty_header_layout, recyclerView, false);
            final HeaderViewHolder holder = new HeaderViewHolder(headerView);
            // The header height is only known after layout, so a global layout listener waits for
            // it.
            holder.itemView.getViewTreeObserver().addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Layout passes that report a height of 0 are ignored, and the listener stays
                    // registered until a real height arrives.
                    if(holder.itemView.getHeight() != 0){
                        // Removing the listener stops it from running on every later layout. The
                        // method name to call depends on the API level.
                        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.JELLY_BEAN){
                            holder.itemView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }else{
                            holder.itemView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                        // Records the collapsed header height before updateHeader animates,
                        // because both animations use it.
                        itemHeight = holder.itemView.getHeight();
                        updateHeader(holder);
                    }
                }
            });
            return holder;
        }
    }

    /**
     * Acts only in manual mode: it collapses the header, hiding the saved-order note, and reports
     * the mode to the activity. In automatic mode it does nothing.
     */
    private void notifyCustomizedHeader(HeaderViewHolder holder){
        if(customized){
            collapseView(holder.headerRoot, holder.savedNoteText);
            if(activity != null){
                activity.updateMode(customized);
            }
        }
    }

    /**
     * Expands the header only in automatic mode with a saved manual order; every other case goes
     * through the collapse path.
     */
    private void updateHeader(HeaderViewHolder holder){
        if(customized || !hasManualDevices){
            notifyCustomizedHeader(holder);
        }else{
            showManualHeader(holder);
        }
    }

    /**
     * Makes the hint visible when the animation starts, then raises its alpha from 0 to 1 over 500
     * ms.
     */
    private void fadeInHint(){
        ValueAnimator alphaAnim = ObjectAnimator.ofFloat(hintView, "alpha", 0f, 1f);
        alphaAnim.setDuration(500);
        alphaAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                hintView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        alphaAnim.start();
    }

    public boolean getHasManualDevices(){
        return hasManualDevices;
    }

    public boolean getUserChanged(){
        return userChanged;
    }

    /**
     * Lets the screen block the mode buttons, the undo action and drag starts while it works.
     */
    public void markBusy(){
        busy = true;
    }

    public void clearBusy(){
        busy = false;
    }

    /**
     * Sets manual mode and restyles both buttons. The new layout params keep each button's current
     * width and height and only change the margins.
     */
    private void switchToCustomized(final HeaderViewHolder holder){
        customized = true;
        holder.customizedButton.setBackground(activity.getResources().getDrawable(DrawableIds.priority_selected_button));
        holder.customizedButton.setTextColor(activity.getResources().getColor(ColorResources.action_button_blue_on));
        holder.automaticButton.setBackground(activity.getResources().getDrawable(DrawableIds.priority_disabled_button));
        holder.automaticButton.setTextColor(activity.getResources().getColor(ColorResources.default_gray));
        LinearLayout.LayoutParams set1LL = new LinearLayout.LayoutParams(holder.customizedButton.getWidth(), holder.customizedButton.getHeight());
        LinearLayout.LayoutParams set2LL = new LinearLayout.LayoutParams(holder.automaticButton.getWidth(), holder.automaticButton.getHeight());
        // The -4 left margin makes the selected customized button overlap its neighbour;
        // switchToAutomatic mirrors this with a -4 right margin on the automatic button.
        set1LL.setMargins(-4,0,0,0);
        set2LL.setMargins(0,0,0,0);
        holder.customizedButton.setLayoutParams(set1LL);
        holder.automaticButton.setLayoutParams(set2LL);
        setHeaderElevation(holder, false);
        holder.descriptionText.setText(TranslationManager.getInstance().translate("API_Priority_Customized_Description_Text"));
        // Collapses the header first. notifyDataSetChanged then rebinds every row from
        // manualDevices, and bindManualDevice slides each row right.
        notifyCustomizedHeader(holder);
        notifyDataSetChanged();
    }

    /**
     * Expands the header to show the saved-order note, but only in automatic mode while a manual
     * order exists.
     */
    private void showManualHeader(HeaderViewHolder holder){
        if(!customized && hasManualDevices){
            expandView(holder.headerRoot, holder.savedNoteText);
            if(activity != null){
                activity.updateMode(customized);
            }
        }
    }

    /**
     * Restyles the buttons from the current mode on every bind, because the header holder can be
     * rebound after notifyDataSetChanged.
     */
    private void bindHeader(final HeaderViewHolder holder){
        holder.automaticButton.setBackground(customized ? activity.getResources().getDrawable(DrawableIds.priority_disabled_button) :
                activity.getResources().getDrawable(DrawableIds.priority_selected_button));
        holder.automaticButton.setTextColor(customized ? activity.getResources().getColor(ColorResources.default_gray) :
                activity.getResources().getColor(ColorResources.priority_blue));
        holder.customizedButton.setBackground(customized ? activity.getResources().getDrawable(DrawableIds.priority_selected_button) :
                activity.getResources().getDrawable(DrawableIds.priority_disabled_button));
        holder.customizedButton.setTextColor(customized ? activity.getResources().getColor(ColorResources.priority_blue) :
                activity.getResources().getColor(ColorResources.default_gray));
        StringBuilder stringBuilder = new StringBuilder(customized ? TranslationManager.getInstance().translate("API_Priority_Customized_Description_Text") :
                TranslationManager.getInstance().translate("API_Priority_Automatic_Description_Text"));
        holder.descriptionText.setText(stringBuilder.toString());
        // In automatic mode the automatic button is raised; in manual mode the customized button
        // is raised.
        setHeaderElevation(holder, !customized);
        // Before the first layout the global layout listener collapses the header, so here it is
        // only done once itemHeight is known.
        if (itemHeight != 0){
            notifyCustomizedHeader(holder);
        }
        holder.automaticButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while busy changes nothing, not even userChanged.
                if(busy){
                    return;
                }
                dismissSnackBar();
                userChanged = true;
                activity.onPrioritiesChanged();

                // Tapping the mode that is already active still sets userChanged and notifies the
                // activity, but it does not switch or rebind.
                if(customized){
                    switchToAutomatic(holder);
                }
            }
        });
        holder.customizedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(busy){
                    return;
                }
                dismissSnackBar();
                activity.onPrioritiesChanged();

                userChanged = true;
                if(!customized){
                    switchToCustomized(holder);
                }
            }
        });
    }

    /**
     * Returns hasManualDevices. The current mode comes from getCustomizedFlag.
     */
    public boolean getCustomized(){
        return hasManualDevices;
    }

    /**
     * Converts the adapter position to a list index, binds the icon and content, then attaches the
     * listeners. The listeners read holder.getAdapterPosition() when they fire, not this position,
     * so they stay correct after moves.
     */
    private void bindDevice(final DeviceViewHolder holder, int position){
        int index = position - 1;
        loadDeviceIcon(index, holder);
        bindDeviceAt(index, holder);
        holder.itemWrapper.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismissSnackBar();
                // Returning true consumes every touch on the wrapper after it closes the snackbar.
                return true;
            }
        });
        bindDragHandle(holder);
        // A toggle tap always goes through toggleDevice with the snackbar on, then logs the change
        // to both analytics backends.
        holder.toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enableDevice(holder);

                HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder("Home Automation", "Priorities Change");
                eventBuilder.setLabel("Toggle");
                tracker.send(eventBuilder.build());

                Bundle bundle = new Bundle();
                bundle.putString("action", "Toggle");
                firebaseAnalytics.logEvent("HA_Priorities_Change", bundle);
            }
        });
        holder.durationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int selectedPosition, long id) {
                // The chosen duration is stored only in manual mode; in automatic mode the spinner
                // is disabled by binding, and any selection is not kept.
                if(customized){
                    manualDevices.get(holder.getAdapterPosition() - 1).setSelectedDurationPosition(selectedPosition);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Routes by the current mode. shouldShowSnackBar is true for a toggle tap and false for an
     * undo, so undoing never offers another undo.
     */
    private void toggleDevice(final DeviceViewHolder holder, boolean shouldShowSnackBar){
        if(customized){
            toggleManualDevice(holder, shouldShowSnackBar);
        }else{
            toggleAutoDevice(holder, shouldShowSnackBar);
        }
    }

    /**
     * Flips the flag before the request so the row reacts at once. A failed or rejected request
     * flips it back.
     */
    private void toggleAutoDevice(final DeviceViewHolder holder, final boolean shouldShowSnackBar){
        autoDevices.get(holder.getAdapterPosition() - 1).setExcessPVEnabled(!autoDevices.get(holder.getAdapterPosition() - 1).getExcessPVEnabled());
        // Paired with onRequestFinished on success, on network failure and on a rejected status.
        callback.onRequestStarted();

        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder("Home Automation", "Change Excess PV State");
        // The label is read after the flip, so it names the new state.
        eventBuilder.setLabel(autoDevices.get(holder.getAdapterPosition() - 1).getExcessPVEnabled() ? "ENABLE" : "DISABLE");
        eventBuilder.setValue(locationId);
        tracker.send(eventBuilder.build());

        Bundle bundle = new Bundle();
        bundle.putString("action", (!autoDevices.get(holder.getAdapterPosition() - 1).getExcessPVEnabled() ?
                "DISABLE" : "ENABLE"));
        bundle.putString("label", locationId + "");
        firebaseAnalytics.logEvent("HA_Change_Excess_PV_State", bundle);

        HaAnalyticsReporter.getInstance().startAction(activity, locationId, autoDevices.get(holder.getAdapterPosition() - 1).getName(), "Excess PV Change");

        // The request body is built from the device after its flag was flipped.
        CallUtils.enqueue(HomeAutomationClient.getInstance().getApi2()
                        .updateLoadExcessPvConfiguration(locationId, autoDevices.get(holder.getAdapterPosition() - 1).getDeviceId(), new LoadDeviceExcessPVConfiguration(autoDevices.get(holder.getAdapterPosition() - 1))),
                new Callback<ValidationResult>() {
                    @Override
                    public void onResponse(Call<ValidationResult> call, Response<ValidationResult> response) {
                        if(response == null){
                            AppLogger.debug("unSuccessful: response was null");
                            HitBuilders.EventBuilder errorEvent = new HitBuilders.EventBuilder("Error", "Excess PV");
                            errorEvent.setLabel("Response was null");
                            errorEvent.setValue(locationId);
                            tracker.send(errorEvent.build());

                            Bundle bundle = new Bundle();
                            bundle.putString("info", "Response was null");
                            bundle.putString("label", locationId + "");
                            firebaseAnalytics.logEvent("Error_Excess_PV", bundle);
                        }
                        else if(response.isSuccessful()){
                            HaAnalyticsReporter.getInstance().reportAction();
                            callback.onRequestFinished();
                            if(shouldShowSnackBar){
                                showUndoSnackBar(holder);
                            }
                        }else{
                            String errorMessage = TranslationManager.getInstance().translate("API_LoadControl_Activate_Failed_to_Change_Configuration");
                            AppLogger.debug("unSuccessful: " + response.code());
                            // A 403 closes the screen with result code 100 and returns before the
                            // callback and the revert below.
                            if (response.code() == 403) {
                                activity.setResult(100);
                                activity.finish();
                                return;
                            }
                            callback.onRequestFinished();
                            // A second flip restores the flag it had before the tap.
                            autoDevices.get(holder.getAdapterPosition() - 1).setExcessPVEnabled(!autoDevices.get(holder.getAdapterPosition() - 1).getExcessPVEnabled());
                            notifyDataSetChanged();
                            // The error body is parsed as a ValidationResult with the Gson
                            // converter from ApiServices. If parsing throws IOException, the
                            // translated generic message stays.
                            if (response.errorBody() != null) {
                                Converter<ResponseBody, ValidationResult> errorConverter = ApiServices.getInstance().getGsonRetrofit().responseBodyConverter(ValidationResult.class, new Annotation[0]);
                                ValidationResult validationResult = null;
                                try {
                                    validationResult = errorConverter.convert(response.errorBody());
                                    errorMessage = validationResult.getLocalizedErrorDescription();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                HitBuilders.EventBuilder errorEvent = new HitBuilders.EventBuilder("Error", "Excess PV");
                                errorEvent.setLabel(response.message());
                                errorEvent.setValue(locationId);
                                tracker.send(errorEvent.build());

                                Bundle bundle = new Bundle();
                                bundle.putString("info", response.message());
                                bundle.putString("label", locationId + "");
                                firebaseAnalytics.logEvent("Error_Excess_PV", bundle);

                                // An empty message, whether from the translation or from the
                                // parsed result, falls back to the generic unknown-error display.
                                if (TextUtils.isEmpty(errorMessage)) {
                                    AndroidUiUtils.showUnknownError();
                                } else {
                                    ToastHelper.getInstance().showToast(errorMessage, Toast.LENGTH_LONG);
                                }
                            } else {
                                AndroidUiUtils.showUnknownError();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ValidationResult> call, Throwable t) {
                        callback.onRequestFinished();
                        // A network failure undoes the flip and rebinds so the toggle shows the
                        // old state.
                        autoDevices.get(holder.getAdapterPosition() - 1).setExcessPVEnabled(!autoDevices.get(holder.getAdapterPosition() - 1).getExcessPVEnabled());
                        notifyDataSetChanged();
                    }
                });

        // Runs right after the request is queued, not after the response. It copies the new flag
        // to the manualDevices entry with the same serial number; indexOfDevice gives 0 when none
        // matches, so the first entry then receives it.
        manualDevices.get(indexOfDevice(autoDevices.get(holder.getAdapterPosition() - 1), manualDevices)).setExcessPVEnabled(autoDevices.get(holder.getAdapterPosition() - 1).getExcessPVEnabled());


        setDeviceAlpha(holder, autoDevices.get(holder.getAdapterPosition() - 1).getExcessPVEnabled());
        // toggleDevice only routes here while customized is false, so the spinner below ends up
        // disabled with a white filter and the drag arrow stays hidden.
        holder.arrowView.setVisibility(View.INVISIBLE);
        holder.durationSpinner.getBackground().setColorFilter(customized && autoDevices.get(holder.getAdapterPosition() - 1).getExcessPVEnabled() ? activity.getResources().getColor(ColorResources.priority_blue) :
                Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        holder.durationSpinner.setEnabled(customized && autoDevices.get(holder.getAdapterPosition() - 1).getExcessPVEnabled());
        TextView spinnerText = (TextView)holder.durationSpinner.getSelectedView();
        if(spinnerText != null){
            spinnerText.setTextColor(customized && autoDevices.get(holder.getAdapterPosition() - 1).getExcessPVEnabled() ? activity.getResources().getColor(ColorResources.priority_blue) :
                    Color.BLACK);
        }

        // Slides the row back to its unshifted automatic position.
        ObjectAnimator.ofFloat(holder.animatedWrapper, "translationX", 0).setDuration(250).start();
    }

    /**
     * Dims the toggle, the name and the icon to half opacity when the device is off; the spinner
     * is left alone.
     */
    private void setDeviceAlpha(DeviceViewHolder holder, boolean isEnabled){
        holder.toggle.setAlpha(isEnabled ? 1 : 0.5f);
        holder.nameText.setAlpha(isEnabled ? 1 : 0.5f);
        holder.iconView.setAlpha(isEnabled ? 1 : 0.5f);
    }

    /**
     * Writes each animated integer into the view's layout height and re-applies the params so
     * layout picks it up. No duration is set here, so the animator keeps its default.
     */
    private ValueAnimator createHeightAnimator(int start, int end, final View view){
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = value;
                view.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }

    /**
     * Sends the mode string for the current mode with device ids in list order. The order comes
     * from manualDevices whenever the mode is manual or a manual order exists. For example,
     * automatic mode with a saved manual order sends "AUTO" together with the manual order.
     */
    public ExcessPvPrioritiesRequest buildPrioritiesRequest() {
        ExcessPvPrioritiesRequest result = new ExcessPvPrioritiesRequest();
        result.setMode(customized ? "MANUAL" : "AUTO");
        for (DevicePriority device : customized || hasManualDevices ? manualDevices : autoDevices) {
            result.getDevicesIds().add(device.getDeviceId());
        }
        return result;
    }

    /**
     * Changes and returns the same priorities object the constructor received, using the same list
     * choice as buildPrioritiesRequest.
     */
    public ExcessPvPriorities buildPriorities() {
        priorities.setMode(customized ? "MANUAL" : "AUTO");
        priorities.setDevices(customized || hasManualDevices ?
                manualDevices :
                autoDevices);
        return priorities;
    }

    /**
     * Linear scan that skips null entries and matches serial numbers while ignoring letter case.
     * It returns 0, not -1, when nothing matches.
     */
    private int indexOfDevice(DevicePriority target, List<DevicePriority> array){
        for(int i = 0; i < array.size(); i ++){
            if(array.get(i) != null){
                if(target.getSerialNumber().equalsIgnoreCase(array.get(i).getSerialNumber())){
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Works like toggleAutoDevice but changes manualDevices and leaves the row slid to the right.
     */
    private void toggleManualDevice(final DeviceViewHolder holder, final boolean shouldShowSnackBar){
        manualDevices.get(holder.getAdapterPosition() - 1).setExcessPVEnabled(!manualDevices.get(holder.getAdapterPosition() - 1).getExcessPVEnabled());
        callback.onRequestStarted();

        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder("Home Automation", "Change Excess PV State");
        eventBuilder.setLabel(manualDevices.get(holder.getAdapterPosition() - 1).getExcessPVEnabled() ? "ENABLE" : "DISABLE");
        eventBuilder.setValue(locationId);
        tracker.send(eventBuilder.build());

        Bundle bundle = new Bundle();
        bundle.putString("action", (!manualDevices.get(holder.getAdapterPosition() - 1).getExcessPVEnabled() ?
                "DISABLE" : "ENABLE"));
        bundle.putString("label", locationId + "");
        firebaseAnalytics.logEvent("HA_Change_Excess_PV_State", bundle);

        HaAnalyticsReporter.getInstance().startAction(activity, locationId, manualDevices.get(holder.getAdapterPosition() - 1).getName(), "Excess PV Change");

        CallUtils.enqueue(HomeAutomationClient.getInstance().getApi2()
                        .updateLoadExcessPvConfiguration(locationId,
                        manualDevices.get(holder.getAdapterPosition() - 1).getDeviceId(),
                        new LoadDeviceExcessPVConfiguration(manualDevices.get(holder.getAdapterPosition() - 1))),
                new Callback<ValidationResult>() {
                    @Override
                    public void onResponse(Call<ValidationResult> call, Response<ValidationResult> response) {
                        if(response == null){
                            AppLogger.debug("unSuccessful: response was null");
                            HitBuilders.EventBuilder errorEvent = new HitBuilders.EventBuilder("Error", "Excess PV");
                            errorEvent.setLabel("Response was null");
                            errorEvent.setValue(locationId);
                            tracker.send(errorEvent.build());

                            Bundle bundle = new Bundle();
                            bundle.putString("info", "Response was null");
                            bundle.putString("label", locationId + "");
                            firebaseAnalytics.logEvent("Error_Excess_PV", bundle);
                        }
                        else if(response.isSuccessful()){
                            HaAnalyticsReporter.getInstance().reportAction();
                            callback.onRequestFinished();
                            if(shouldShowSnackBar){
                                showUndoSnackBar(holder);
                            }
                        }else{
                            String errorMessage = TranslationManager.getInstance().translate("API_LoadControl_Activate_Failed_to_Change_Configuration");
                            AppLogger.debug("unSuccessful: " + response.code());
                            if (response.code() == 403) {
                                activity.setResult(100);
                                activity.finish();
                                return;
                            }
                            callback.onRequestFinished();
                            manualDevices.get(holder.getAdapterPosition() - 1).setExcessPVEnabled(!manualDevices.get(holder.getAdapterPosition() - 1).getExcessPVEnabled());
                            notifyDataSetChanged();
                            if (response.errorBody() != null) {
                                Converter<ResponseBody, ValidationResult> errorConverter = ApiServices.getInstance().getGsonRetrofit().responseBodyConverter(ValidationResult.class, new Annotation[0]);
                                ValidationResult validationResult = null;
                                try {
                                    validationResult = errorConverter.convert(response.errorBody());
                                    errorMessage = validationResult.getLocalizedErrorDescription();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                HitBuilders.EventBuilder errorEvent = new HitBuilders.EventBuilder("Error", "Excess PV");
                                errorEvent.setLabel(response.message());
                                errorEvent.setValue(locationId);
                                tracker.send(errorEvent.build());

                                Bundle bundle = new Bundle();
                                bundle.putString("info", response.message());
                                bundle.putString("label", locationId + "");
                                firebaseAnalytics.logEvent("Error_Excess_PV", bundle);

                                if (TextUtils.isEmpty(errorMessage)) {
                                    AndroidUiUtils.showUnknownError();
                                } else {
                                    ToastHelper.getInstance().showToast(errorMessage, Toast.LENGTH_LONG);
                                }
                            } else {
                                AndroidUiUtils.showUnknownError();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ValidationResult> call, Throwable t) {
                        callback.onRequestFinished();
                        manualDevices.get(holder.getAdapterPosition() - 1).setExcessPVEnabled(!manualDevices.get(holder.getAdapterPosition() - 1).getExcessPVEnabled());
                        notifyDataSetChanged();
                    }
                });

        // The flag is copied to autoDevices only when both lists are the same size. After a manual
        // start, autoDevices is empty and this step is skipped.
        if(manualDevices.size() == autoDevices.size()){
            autoDevices.get(indexOfDevice(manualDevices.get(holder.getAdapterPosition() - 1), autoDevices)).setExcessPVEnabled(manualDevices.get(holder.getAdapterPosition() - 1).getExcessPVEnabled());
        }


        setDeviceAlpha(holder, manualDevices.get(holder.getAdapterPosition() - 1).getExcessPVEnabled());
        holder.arrowView.setVisibility(View.VISIBLE);
        // In manual mode the spinner follows the new flag: enabled and blue when on, disabled and
        // white when off.
        holder.durationSpinner.getBackground().setColorFilter(customized && manualDevices.get(holder.getAdapterPosition() - 1).getExcessPVEnabled() ? activity.getResources().getColor(ColorResources.priority_blue) :
                Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        holder.durationSpinner.setEnabled(customized && manualDevices.get(holder.getAdapterPosition() - 1).getExcessPVEnabled());
        TextView spinnerText = (TextView)holder.durationSpinner.getSelectedView();
        if(spinnerText != null){
            spinnerText.setTextColor(customized && manualDevices.get(holder.getAdapterPosition() - 1).getExcessPVEnabled() ? activity.getResources().getColor(ColorResources.priority_blue) :
                    Color.BLACK);
        }

        // Keeps the row slid right so the drag arrow has room.
        ObjectAnimator.ofFloat(holder.animatedWrapper, "translationX", activity.getResources().getDimension(DimenRes.priority_slide_right)).setDuration(250).start();
    }

    /**
     * Always reads manualDevices at this index, even in automatic mode, and reads autoDevices at
     * the same index only when that list has entries.
     */
    private void bindDeviceAt(int position, DeviceViewHolder holder){
        DevicePriority device = manualDevices.get(position);
        DevicePriority autoDevice = null;
        if(autoDevices.size() > 0){
            autoDevice = autoDevices.get(position);
        }

        if(customized){
            bindManualDevice(position, holder, device);
        }else{
            // In automatic mode getItemCount counts autoDevices, so a row is only asked for when
            // autoDevices has an entry at this index.
            if(autoDevice != null) {
                bindAutoDevice(position, holder, autoDevice);
            }
        }
    }

    /**
     * Slides the row right and shows the arrow. A battery row gets the target-charge label, no
     * toggle, full opacity and a spinner that is always enabled. Any other row's toggle, spinner
     * and opacity follow its excess PV flag.
     */
    private void bindManualDevice(final int position, final DeviceViewHolder holder, final DevicePriority device){
        ObjectAnimator.ofFloat(holder.animatedWrapper, "translationX", activity.getResources().getDimension(DimenRes.priority_slide_right)).setDuration(250).start();
        holder.toggle.setVisibility(View.VISIBLE);
        holder.arrowView.setVisibility(View.VISIBLE);

        if(BATTERY_CARD_TYPE.equalsIgnoreCase(device.getType())){
            holder.durationLabel.setText(TranslationManager.getInstance().translate("API_Priority_Target_Charge"));
            holder.toggle.setVisibility(View.GONE);
            holder.durationSpinner.setEnabled(true);
            setDeviceAlpha(holder, true);
            holder.durationSpinner.getBackground().setColorFilter(activity.getResources().getColor(
                    ColorResources.priority_blue), PorterDuff.Mode.SRC_ATOP);
        }else{
            holder.toggle.setChecked(device != null ? device.getExcessPVEnabled() : false);
            holder.durationLabel.setText(TranslationManager.getInstance().translate("API_Priority_Max_Solar_Duration"));
            holder.durationSpinner.getBackground().setColorFilter(device != null && device.getExcessPVEnabled() ?
                    activity.getResources().getColor(ColorResources.priority_blue) :
                            Color.WHITE, PorterDuff.Mode.SRC_ATOP);

            holder.durationSpinner.setEnabled(device != null ? device.getExcessPVEnabled() : false);
            setDeviceAlpha(holder, device != null ? device.getExcessPVEnabled() : false);
        }

        holder.nameText.setText(device.getName());
        // Restores the duration the user picked earlier, which the spinner listener stored in this
        // device.
        holder.durationSpinner.setSelection(device.getSelectedDurationPosition());
    }

    /**
     * Slides the row to the unshifted position. The spinner is always disabled and white, and the
     * arrow is INVISIBLE, so it keeps its space in the layout.
     */
    private void bindAutoDevice(final int position, final DeviceViewHolder holder, final DevicePriority device){
        ObjectAnimator.ofFloat(holder.animatedWrapper, "translationX", 0).setDuration(250).start();

        holder.nameText.setText(device.getName());

        holder.durationSpinner.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        holder.durationSpinner.setEnabled(false);
        holder.arrowView.setVisibility(View.INVISIBLE);

        if(BATTERY_CARD_TYPE.equalsIgnoreCase(device.getType())){
            setDeviceAlpha(holder, true);
            holder.toggle.setVisibility(View.GONE);
            holder.durationLabel.setText(TranslationManager.getInstance().translate("API_Priority_Target_Charge"));
        }else{
            // A null excess PV flag counts as off.
            holder.toggle.setChecked(device.getExcessPVEnabled() != null ? device.getExcessPVEnabled() : false);
            setDeviceAlpha(holder, device.getExcessPVEnabled() != null ? device.getExcessPVEnabled() : false);
            holder.toggle.setVisibility(View.VISIBLE);
            holder.durationLabel.setText(TranslationManager.getInstance().translate("API_Priority_Max_Solar_Duration"));
        }
    }

    /**
     * Builds a new snackbar on every call and stores it in snackBar so that dismissSnackBar and
     * the undo action can reach it. It anchors to anchorId and sits bottomBarHeight pixels above
     * the bottom.
     */
    private void showUndoSnackBar(final DeviceViewHolder holder){
        SnackBarBuilder builder = SnackBarBuilder.create(activity);
        builder.setLayout(LayoutRes.priority_snackbar_layout);
        builder.setBackgroundColor(ColorResources.darkest_gray);
        builder.setDuration(SnackBarBuilder.Duration.LONG);
        builder.setAnchorId(anchorId);
        builder.setBottomMargin(bottomBarHeight);
        builder.setParentView(holder.toggle);
        snackBar = builder;

        snackBar.show();

        TextView message = (TextView)snackBar.getView().findViewById(ViewIds.primary_text);
        TextView action = (TextView)snackBar.getView().findViewById(ViewIds.secondary_text);
        action.setText(TranslationManager.getInstance().translate("API_Undo"));
        String deviceName = (customized ? manualDevices : autoDevices).get(holder.getAdapterPosition() - 1).getName();
        // A null or empty name becomes an empty string before it is formatted into the message.
        deviceName = (TextUtils.isEmpty(deviceName) ? "" : deviceName);

        // The message follows the toggle's checked state, which the tap has already changed, so it
        // names the state the device was switched to.
        message.setText(holder.toggle.isChecked() ? TranslationManager.getInstance().format("API_Priority_Enable_Device_Message", deviceName) :
                TranslationManager.getInstance().format("API_Priority_Disable_Device_Message", deviceName));


        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An undo while busy is ignored, and the snackbar stays open.
                if(busy) {
                    return;
                }
                // toggleDevice flips only the model flag, so the button is flipped by hand to
                // match. The call then sends a second request that restores the earlier state
                // without another snackbar.
                holder.toggle.setChecked(!holder.toggle.isChecked());
                toggleDevice(holder, false);
                snackBar.dismiss();
            }
        });
    }

    /**
     * The icon name comes from the list for the current mode. When the name is mapped in
     * LoadDeviceResponse.icons, the last "/" of serverUrl is dropped and the mapped path appended.
     * Picasso loads that URL with a placeholder, fitted and centred inside. Otherwise a fixed
     * fallback drawable is shown.
     */
    private void loadDeviceIcon(int position, DeviceViewHolder holder){
        String iconName = (customized ? manualDevices : autoDevices).get(position).getIconName();

        if(!TextUtils.isEmpty(iconName) && LoadDeviceResponse.icons != null && LoadDeviceResponse.icons.containsKey(iconName)){
            String url = AndroidUiUtils.replaceLastOccurrence(HomeAutomationClient.getInstance().serverUrl, "/","") + LoadDeviceResponse.icons.get(iconName);
            RequestCreator requestCreator = ApiServices.getPicasso().load(url);
            requestCreator.placeholder(DrawableIds.device_ico);
            requestCreator.fit();
            requestCreator.centerInside();
            requestCreator.into(holder.iconView);
        }else{
            holder.iconView.setImageResource(DrawableIds.device_edit_ico);
        }
    }

    public void setUserChanged(boolean userChanged){
        this.userChanged = userChanged;
    }

    /**
     * Despite the name, this toggles in either direction and asks for the undo snackbar.
     */
    private void enableDevice(final DeviceViewHolder holder){
        toggleDevice(holder, true);
    }

    @Override
    public void onItemDismissed(RecyclerView.ViewHolder viewHolder) {
        if(viewHolder instanceof DeviceViewHolder){
            ((DeviceViewHolder) viewHolder).directionArrow.setVisibility(View.GONE);
        }
    }

    /**
     * fromPosition and toPosition are adapter positions, so list indices are one less. A drop onto
     * the first place is refused when a battery is first, and a drop onto the last place is
     * refused when a battery is last, which keeps a battery at its end.
     */
    private void moveDevice(int fromPosition, int toPosition, DevicePriority device){
        if(toPosition == 1 && BATTERY_CARD_TYPE.equalsIgnoreCase(manualDevices.get(0).getType())){
            return;
        }

        if(toPosition == manualDevices.size() && BATTERY_CARD_TYPE.equalsIgnoreCase(manualDevices.get(manualDevices.size() - 1).getType())){
            return;
        }

        // For example, with 4 devices a move from 3 to 2 removes index 2, inserts the new entry at
        // index 1, and reports notifyItemMoved(3, 2).
        DevicePriority copy = new DevicePriority(device);

        manualDevices.remove(fromPosition-1);
        manualDevices.add(toPosition - 1, copy);
        notifyItemMoved(fromPosition, toPosition);
    }

    // The battery only jumps between the first and the last position.
    private void reorderBatteryItem(int position, DevicePriority device) {
        // The drop target plays no part; only the starting end decides the jump. A battery that is
        // neither first nor last is not moved.
        DevicePriority copy = new DevicePriority(device);
        if (position == 1) {
            manualDevices.remove(position-1);
            manualDevices.add(copy);
            // For example, with 4 devices a battery at adapter position 1 leaves index 0, is
            // appended at index 3, and the move is reported as 1 to 4.
            notifyItemMoved(1, manualDevices.size());
        } else if (position == manualDevices.size()) {
            manualDevices.remove(position-1);
            manualDevices.add(0, copy);
            notifyItemMoved(manualDevices.size(), 1);
        }
    }

    public void setAnchorId(int id){
        anchorId = id;
    }

    /** The undo snackbar keeps clear of the screen's bottom bar, this many pixels high. */
    public void setBottomBarHeight(int height){
        bottomBarHeight = height;
    }

    /**
     * Does nothing when no snackbar was built or it has already closed.
     */
    public void dismissSnackBar(){
        if(snackBar != null){
            if(snackBar.isShowing()){
                snackBar.dismiss();
            }
        }
    }

    /**
     * translationZ exists only from Lollipop on, so older devices keep flat buttons. A value of
     * true raises the automatic button by 4, and false raises the customized button.
     */
    private void setHeaderElevation(HeaderViewHolder headerView, boolean isManualHeader){
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            headerView.automaticButton.setTranslationZ(isManualHeader ? 4.0f : 0.0f);
            headerView.customizedButton.setTranslationZ(isManualHeader ? 0.0f : 4.0f);
        }
    }

    /**
     * Sets automatic mode and restyles the buttons, mirroring switchToCustomized. showManualHeader
     * expands the header only when a manual order exists, and notifyDataSetChanged rebinds the
     * rows from autoDevices.
     */
    private void switchToAutomatic(final HeaderViewHolder holder){
        customized = false;
        holder.descriptionText.setText(TranslationManager.getInstance().translate("API_Priority_Automatic_Description_Text"));
        holder.customizedButton.setTextColor(activity.getResources().getColor(ColorResources.default_gray));
        holder.customizedButton.setBackground(activity.getResources().getDrawable(DrawableIds.priority_disabled_button));
        LinearLayout.LayoutParams set1LL = new LinearLayout.LayoutParams(holder.automaticButton.getWidth(), holder.automaticButton.getHeight());
        LinearLayout.LayoutParams set2LL = new LinearLayout.LayoutParams(holder.customizedButton.getWidth(), holder.customizedButton.getHeight());
        set2LL.setMargins(0,0,0,0);
        set1LL.setMargins(0,0,-4,0);
        holder.customizedButton.setLayoutParams(set2LL);
        holder.automaticButton.setLayoutParams(set1LL);
        setHeaderElevation(holder, true);
        holder.automaticButton.setTextColor(activity.getResources().getColor(ColorResources.action_button_blue_on));
        holder.automaticButton.setBackground(activity.getResources().getDrawable(DrawableIds.priority_selected_button));
        showManualHeader(holder);
        notifyDataSetChanged();
    }

    private void collapseView(final View mAnimatedView, final TextView collapsingText){
        // A note that is already hidden means the header is already collapsed, so repeated calls
        // do not animate again.
        if(collapsingText.getVisibility() == View.GONE){
            return;
        }
        final int startingHeight = mAnimatedView.getHeight();
        mAnimatedView.measure(View.MeasureSpec.makeMeasureSpec(mAnimatedView.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(startingHeight, View.MeasureSpec.AT_MOST));
        // Animates from the current height down to itemHeight and hides the note only when the
        // animation ends, so the text stays visible while it shrinks.
        ValueAnimator mAnimator = createHeightAnimator(startingHeight, itemHeight, mAnimatedView);
        mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                collapsingText.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        mAnimator.start();
    }

    private void expandView(View mAnimatedView, TextView expandingText){
        // A visible note means the header is already expanded.
        if(expandingText.getVisibility() == View.VISIBLE){
            return;
        }
        // The note is made visible before measuring, so the measured height includes it.
        expandingText.setVisibility(View.VISIBLE);
        // Measures at the current width with height capped at 900 px, then animates from
        // itemHeight up to that measured height.
        mAnimatedView.measure(View.MeasureSpec.makeMeasureSpec(mAnimatedView.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.AT_MOST));
        int finalHeight = mAnimatedView.getMeasuredHeight();
        ValueAnimator mAnimator = createHeightAnimator(itemHeight, finalHeight, mAnimatedView);
        mAnimator.start();
    }

    /**
     * onRequestStarted fires before each toggle request. onRequestFinished fires on success, on
     * network failure and on a rejected status other than 403.
     */
    public interface PriorityCallback{
        void onRequestFinished();
        void onRequestStarted();
    }

    /**
     * Must be set before drags can start; the drag handle calls startDrag on it.
     */
    public void setItemTouchHelper(ItemTouchHelper itemTouchHelper){
        this.itemTouchHelper = itemTouchHelper;
    }

    // Resets the direction arrow a second after the battery was moved.
    private void scheduleRotation(RecyclerView.ViewHolder holder, int fromPosition, int toPosition){
        // Only the first battery move starts a timer. busy stays true until RotationUpdateRunnable
        // clears it, and each call uses a new Timer.
        if (!busy) {
            busy = true;
            new Timer().schedule(new RotationTimerTask(this, holder, fromPosition, toPosition), 1000);
        }
    }

    /**
     * On ACTION_DOWN, when not busy, this starts a drag and sets userChanged. For a battery row it
     * first shows the direction arrow, at 0 degrees when the row is first and 180 otherwise, and
     * fades in the hint. Returning false leaves the event to the other touch handlers.
     */
    private void bindDragHandle(final DeviceViewHolder holder) {
        holder.arrowView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismissSnackBar();
                if(busy){
                    return false;
                }
                if (androidx.core.view.MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN){
                    if(itemTouchHelper != null) {
                        // The battery check reads manualDevices whatever the current mode.
                        if (BATTERY_CARD_TYPE.equalsIgnoreCase(manualDevices.get(holder.getAdapterPosition() - 1).getType())) {
                            holder.directionArrow.setVisibility(View.VISIBLE);
                            if(holder.getAdapterPosition() <= 1) {
                                holder.directionArrow.setRotation(0);
                            } else {
                                holder.directionArrow.setRotation(180);
                            }
                            fadeInHint();

                            HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder("Home Automation", "Priorities Change");
                            eventBuilder.setLabel("Battery");
                            tracker.send(eventBuilder.build());

                            Bundle bundle = new Bundle();
                            bundle.putString("action", "Battery");
                            firebaseAnalytics.logEvent("HA_Priorities_Change", bundle);
                        } else {
                            HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder("Home Automation", "Priorities Change");
                            eventBuilder.setLabel("Device");
                            tracker.send(eventBuilder.build());

                            Bundle bundle = new Bundle();
                            bundle.putString("action", "Device");
                            firebaseAnalytics.logEvent("HA_Priorities_Change", bundle);
                        }
                    }

                    itemTouchHelper.startDrag(holder);
                    userChanged = true;
                    activity.onPrioritiesChanged();
                }

                return false;
            }
        });
    }

    /**
     * Both positions are adapter positions. The dragged device is looked up in manualDevices, and
     * a null entry is not moved.
     */
    @Override
    public void onItemMoved(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        int fromPosition = source.getAdapterPosition();
        int toPosition = target.getAdapterPosition();

        DevicePriority device = manualDevices.get(fromPosition - 1);

        if(device != null) {
            if (BATTERY_CARD_TYPE.equalsIgnoreCase(device.getType())) {
                // A battery jumps to the opposite end, and the timer then resets its arrow to
                // match the direction of the drag.
                reorderBatteryItem(fromPosition, device);
                scheduleRotation(source, fromPosition, toPosition);
            } else {
                moveDevice(fromPosition, toPosition, device);
            }
        }
    }

    /**
     * Returns the current mode, where getCustomized returns hasManualDevices.
     */
    public Boolean getCustomizedFlag(){
        return customized;
    }

    /**
     * Inner class so it can read activity for the screen width.
     */
    public class DeviceViewHolder extends RecyclerView.ViewHolder{
        private TextView nameText;
        private AppCompatSpinner durationSpinner;
        private ImageView iconView;
        private ToggleButton toggle;
        private ImageView arrowView;
        private LinearLayout animatedWrapper;
        private TextView durationLabel;
        private ConstraintLayout itemWrapper;
        private ImageView directionArrow;

        public DeviceViewHolder(View itemView) {
            super(itemView);
            itemWrapper = (ConstraintLayout)itemView.findViewById(ViewIds.device_item_wrapper);
            nameText = (TextView)itemView.findViewById(ViewIds.device_name);
            durationLabel = (TextView)itemView.findViewById(ViewIds.device_solar_duration);
            durationSpinner = (AppCompatSpinner)itemView.findViewById(ViewIds.device_duration_value);
            iconView = (ImageView)itemView.findViewById(ViewIds.device_image);
            toggle = (ToggleButton)itemView.findViewById(ViewIds.device_toggle);
            arrowView = (ImageView)itemView.findViewById(ViewIds.device_priority_arrow);
            animatedWrapper = (LinearLayout)itemView.findViewById(ViewIds.device_animated_wrapper);
            directionArrow = (ImageView)itemView.findViewById(ViewIds.device_direction_image_view);

            // Fixes the sliding wrapper at 66% of the screen width; for example, a width of 1080
            // px gives (int) 712.8 = 712.
            int width = (int) (AndroidUiUtils.getScreenWidth((Context)activity) * 0.66f);
            ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(width, ConstraintLayout.LayoutParams.WRAP_CONTENT);
            animatedWrapper.setLayoutParams(lp);
        }
    }

    /**
     * Sets the button and note texts once, at creation. collapseView and expandView later switch
     * the note on and off.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder{

        private Button automaticButton;
        private Button customizedButton;
        private TextView descriptionText;
        private TextView savedNoteText;
        private View headerRoot;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            automaticButton = (Button)itemView.findViewById(ViewIds.automatic_button);
            customizedButton = (Button)itemView.findViewById(ViewIds.customized_button);
            descriptionText = (TextView) itemView.findViewById(ViewIds.priority_text_description);
            savedNoteText = (TextView) itemView.findViewById(ViewIds.save_devices_note_text);
            headerRoot = itemView.findViewById(ViewIds.header_root);

            automaticButton.setText(TranslationManager.getInstance().translate("API_Priority_Automatic_Button_Text"));
            customizedButton.setText(TranslationManager.getInstance().translate("API_Priority_Customized_Button_Text"));
            savedNoteText.setText(TranslationManager.getInstance().translate("API_Priority_Automatic_Empty_Devices_Text"));
        }
    }
}
