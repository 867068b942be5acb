/*
 * Binds one observable SelreRo to the charger screen by recording which parts of it changed and
 * rewriting only the affected views on the next pass. A static SparseIntArray maps layout view ids
 * to slots in the array that mapBindings fills. The constructors take views from those slots and
 * hand them to SelreRoBinding. setCharger and onChangeCharger set low bits of the shared
 * dirtyFlags long under the object lock, and requestRebind later leads the framework to call
 * executeBindings. executeBindings takes and clears those bits, derives visibility and text from
 * the charger, and writes them to the views. invalidateAll forces a full pass, which is also the
 * only path that fills the translated static labels.
 */
package app.selrero.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import app.chart.TranslationManager;
import app.selrero.BR;
import app.resources.ViewIds;

import com.evnelio.common.models.selreRo.SelreRo;

/**
 * Pushes SelreRo values into the views. Each pass reads only what its dirty bits call for, so a
 * change to one session property rewrites only that property's label and value.
 */
public class SelreRoBindingImpl extends SelreRoBinding {

    /**
     * The layout has no included layouts, so mapBindings receives null for them.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps each view found by id to its slot in the bindings array. Slots 20–63 are listed here;
     * slots 0–19 hold the views whose tags the constructor clears.
     */
    private static final SparseIntArray sViewsWithIds;
    /**
     * This view and the next two are bound TextViews with no field in SelreRoBinding, so this
     * class keeps its own references; their texts are set only on a full rebind.
     */
    private final TextView connectedCarLabel;
    private final TextView billingSettingsTitle;
    private final TextView chargingHistoryTitle;
    // bit 0: charger, bits 1-5: its observed properties, bit 6: full rebind
    private long dirtyFlags = -1;

    /**
     * mapBindings walks root and returns 64 slots, covering indexes 0–63 used by the casts below.
     */
    public SelreRoBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 64, sIncludes, sViewsWithIds));
    }
    /**
     * Each cast must match the view type at that slot, or inflation fails with ClassCastException.
     * Passing 1 as localFieldCount reserves observable slot 0 for the charger.
     */
    private SelreRoBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (TextView) bindings[53]
            , (TextView) bindings[18]
            , (LinearLayout) bindings[52]
            , (LinearLayout) bindings[54]
            , (TextView) bindings[43]
            , (LinearLayout) bindings[41]
            , (TextView) bindings[60]
            , (Button) bindings[61]
            , (TextView) bindings[42]
            , (Button) bindings[31]
            , (TextView) bindings[2]
            , (ConstraintLayout) bindings[34]
            , (TextView) bindings[6]
            , (TextView) bindings[9]
            , (TextView) bindings[4]
            , (TextView) bindings[10]
            , (TextView) bindings[5]
            , (TextView) bindings[8]
            , (TextView) bindings[62]
            , (TextView) bindings[63]
            , (ProgressBar) bindings[23]
            , (TextView) bindings[33]
            , (ProgressBar) bindings[56]
            , (ImageView) bindings[58]
            , (ImageView) bindings[57]
            , (TextView) bindings[59]
            , (TextView) bindings[1]
            , (TextView) bindings[30]
            , (TextView) bindings[45]
            , (NestedScrollView) bindings[21]
            , (Button) bindings[32]
            , (TextView) bindings[3]
            , (TextView) bindings[7]
            , (FrameLayout) bindings[22]
            , (ImageView) bindings[12]
            , (ImageView) bindings[24]
            , (TextView) bindings[11]
            , (TextView) bindings[26]
            , (TextView) bindings[27]
            , (TextView) bindings[29]
            , (TextView) bindings[28]
            , (ViewSwitcher) bindings[0]
            , (LinearLayout) bindings[20]
            , (ImageView) bindings[25]
            , (TextView) bindings[55]
            , (TextView) bindings[51]
            , (TextView) bindings[46]
            , (Guideline) bindings[35]
            , (TextView) bindings[38]
            , (LinearLayout) bindings[50]
            , (AppCompatSpinner) bindings[39]
            , (TextView) bindings[37]
            , (LinearLayout) bindings[36]
            , (TextView) bindings[49]
            , (TextView) bindings[15]
            , (TextView) bindings[48]
            , (LinearLayout) bindings[47]
            , (TextView) bindings[16]
            , (TextView) bindings[14]
            , (LinearLayout) bindings[40]
            , (LinearLayout) bindings[44]
            );
        // Clears the view tags of the twenty views at slots 0–19, which include every view this
        // class writes to, after mapBindings has located them.
        this.billingSettingsValue.setTag(null);
        this.sessionStatus.setTag(null);
        this.distanceAdded.setTag(null);
        this.distanceValue.setTag(null);
        this.durationLabel.setTag(null);
        this.durationValue.setTag(null);
        this.energyLabel.setTag(null);
        this.energyValue.setTag(null);
        this.scheduleTitle.setTag(null);
        this.sessionTitle.setTag(null);
        this.sessionStartValue.setTag(null);
        this.solarImage.setTag(null);
        this.sessionSolarUsageText.setTag(null);
        this.solarDataSwitcher.setTag(null);
        // Pulled from the array here because the superclass constructor has no parameter for this
        // view.
        this.connectedCarLabel = (TextView) bindings[13];
        this.connectedCarLabel.setTag(null);
        this.billingSettingsTitle = (TextView) bindings[17];
        this.billingSettingsTitle.setTag(null);
        this.chargingHistoryTitle = (TextView) bindings[19];
        this.chargingHistoryTitle.setTag(null);
        this.solarActivationLabel.setTag(null);
        this.notificationsTitle.setTag(null);
        this.scheduleSectionTitle.setTag(null);
        // Tags the root with this binding so the binding can later be found from the view.
        setRootTag(root);
        // Leaves only the full-rebind bit set, so the first pass fills the translated labels and
        // evaluates every charger-dependent view even before setCharger is called. With a null
        // charger, that pass hides the optional rows.
        invalidateAll();
    }

    /**
     * The flags are assigned, not ORed, but bit 6 appears in every mask executeBindings tests, so
     * any bits it overwrites are covered anyway. Because the translated labels are written only
     * under this bit, calling this is the way to refresh them.
     */
    public void invalidateAll() {
        synchronized(this) {
                dirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Returns true whenever any bit is set, that is, between a change being recorded and
        // executeBindings clearing the flags.
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Routes a variable set by BR id. A non-SelreRo passed for BR.charger throws
        // ClassCastException, and any other id returns false to report the variable was not
        // accepted.
        if (BR.charger == variableId) {
            setCharger((SelreRo) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setCharger(SelreRo Charger) {
        // updateRegistration moves the property-change listener in slot 0 to the new object, so a
        // previously bound SelreRo no longer reaches onChangeCharger. Bit 0 is then set, and it
        // appears in every branch mask except the one for the static labels.
        updateRegistration(0, Charger);
        this.charger = Charger;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        // Tells observers of this binding itself that its charger variable changed.
        notifyPropertyChanged(BR.charger);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the only registered field, so any other id is ignored; a true result makes
        // ViewDataBinding schedule a rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeCharger((SelreRo) object, fieldId);
        }
        return false;
    }
    private boolean onChangeCharger(SelreRo CvoChanged, int fieldId) {
        // BR._all arrives when the whole object reports a change and maps to bit 0, the same as a
        // new charger. Each listed property maps to its own bit, for example sessionEnergy to
        // 0x10. Any other property returns false, so a change to it alone never triggers a pass.
        if (fieldId == BR._all) {
            synchronized(this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.scheduleTitle) {
            synchronized(this) {
                    dirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == BR.sessionActive) {
            synchronized(this) {
                    dirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == BR.sessionDuration) {
            synchronized(this) {
                    dirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == BR.sessionEnergy) {
            synchronized(this) {
                    dirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == BR.sessionDistance) {
            synchronized(this) {
                    dirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copies and zeroes the flags under the lock, so a change recorded while views are being
        // written sets bits for the next pass instead of being lost. From here on, the local copy
        // also collects per-value bits above bit 6 that decide which string getters get called.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // Read once, so the whole pass uses a single object even if setCharger replaces it during
        // the pass.
        SelreRo charger = this.charger;
        boolean hasSessionEnergy = false;
        int sessionEnergyVisibility = 0;
        boolean hasSessionDistance = false;
        int sessionDistanceVisibility = 0;
        String chargerSessionSolarUsageAsString = null;
        boolean hasChargerProblemDetails = false;
        int sessionStartTimeVisibility = 0;
        int sessionSolarUsageVisibility = 0;
        int chargerProblemDetailsVisibility = 0;
        String sessionTitleText = null;
        int scheduleTitleVisibility = 0;
        boolean hasSessionDuration = false;
        int sessionDurationVisibility = 0;

        // 0x7f covers bits 0–6, every bit this object stores, so derivation is skipped only on a
        // pass with no recorded change.
        if ((dirtyFlags & 0x7fL) != 0) {

            // 0x51 is bits 0, 4 and 6: a new charger, a sessionEnergy notification or a full
            // rebind. For example, a sessionEnergy change alone gives 0x10, which passes here but
            // fails 0x61, 0x41, 0x45, 0x43 and 0x49, so only the energy row is touched.
            if ((dirtyFlags & 0x51L) != 0) {
                // read charger.getSessionEnergy() != null
                hasSessionEnergy = (charger != null ? charger.getSessionEnergy() : null) != null;
                if ((dirtyFlags & 0x51L) != 0) {
                    // Setting 0x400 here is what later allows getSessionEnergyAsString to be
                    // called. With a null energy that getter is skipped, and the row ends up GONE
                    // with empty text.
                    if (hasSessionEnergy) {
                            dirtyFlags |= 0x400L;
                            dirtyFlags |= 0x40000L;
                    }
                    else {
                            dirtyFlags |= 0x200L;
                            dirtyFlags |= 0x20000L;
                    }
                }
                // read hasSessionEnergy ? View.VISIBLE : View.GONE
                sessionEnergyVisibility = hasSessionEnergy ? View.VISIBLE : View.GONE;
            }
            // 0x61 is bits 0, 5 and 6. hasSessionDistance and the null flag below are complements.
            // The 0x4000 bit set for a non-null distance later gates getSessionDistanceAsString.
            if ((dirtyFlags & 0x61L) != 0) {
                // read charger.getSessionDistance()
                Float chargerSessionDistance = charger != null ? charger.getSessionDistance() : null;
                hasSessionDistance = chargerSessionDistance != null;
                boolean chargerSessionDistanceJavaLangObjectNull = chargerSessionDistance == null;
                if ((dirtyFlags & 0x61L) != 0) {
                    if (hasSessionDistance) {
                            dirtyFlags |= 0x4000L;
                    }
                    else {
                            dirtyFlags |= 0x2000L;
                    }
                }
                if ((dirtyFlags & 0x61L) != 0) {
                    if (chargerSessionDistanceJavaLangObjectNull) {
                            dirtyFlags |= 0x10000L;
                    }
                    else {
                            dirtyFlags |= 0x8000L;
                    }
                }
                // read chargerSessionDistanceJavaLangObjectNull ? View.GONE : View.VISIBLE
                sessionDistanceVisibility = chargerSessionDistanceJavaLangObjectNull ? View.GONE : View.VISIBLE;
            }
            // 0x41 is only bits 0 and 6, so start time, problem details and solar usage are
            // re-read only for a new charger, a BR._all notification or a full rebind. A change to
            // one of them alone, which onChangeCharger does not map, leaves these views as they
            // were until then.
            if ((dirtyFlags & 0x41L) != 0) {
                Long chargerSessionStartTime = null;
                String chargerChargerProblemDetails = null;
                boolean chargerSessionSolarUsageVisible = false;

                // With a null charger, every value here stays null or false, which hides the
                // start-time, problem and solar views.
                if (charger != null) {
                    chargerSessionStartTime = charger.getSessionStartTime();
                    chargerSessionSolarUsageAsString = charger.getSessionSolarUsageAsString();
                    chargerChargerProblemDetails = charger.getChargerProblemDetails();
                    chargerSessionSolarUsageVisible = charger.isSessionSolarUsageVisible();
                }
                if ((dirtyFlags & 0x41L) != 0) {
                    if (chargerSessionSolarUsageVisible) {
                            dirtyFlags |= 0x400000L;
                    }
                    else {
                            dirtyFlags |= 0x200000L;
                    }
                }
                boolean hasSessionStartTime = chargerSessionStartTime != null;
                hasChargerProblemDetails = chargerChargerProblemDetails != null;
                // read chargerSessionSolarUsageVisible ? View.VISIBLE : View.GONE
                sessionSolarUsageVisibility = chargerSessionSolarUsageVisible ? View.VISIBLE : View.GONE;
                if ((dirtyFlags & 0x41L) != 0) {
                    if (hasSessionStartTime) {
                            dirtyFlags |= 0x1000000L;
                    }
                    else {
                            dirtyFlags |= 0x800000L;
                    }
                }
                if ((dirtyFlags & 0x41L) != 0) {
                    // 0x10000000 is set only for non-null details and later gates
                    // getChargerProblemDetailsAsString, so that getter is never called for a null
                    // value.
                    if (hasChargerProblemDetails) {
                            dirtyFlags |= 0x10000000L;
                            dirtyFlags |= 0x40000000L;
                    }
                    else {
                            dirtyFlags |= 0x8000000L;
                            dirtyFlags |= 0x20000000L;
                    }
                }
                // read hasSessionStartTime ? View.VISIBLE : View.GONE
                sessionStartTimeVisibility = hasSessionStartTime ? View.VISIBLE : View.GONE;
                // read hasChargerProblemDetails ? View.VISIBLE : View.GONE
                chargerProblemDetailsVisibility = hasChargerProblemDetails ? View.VISIBLE : View.GONE;
            }
            // 0x45 is bits 0, 2 and 6. safeUnbox turns a null Boolean, including the one produced
            // for a null charger, into false, so the title falls back to the last-session heading.
            if ((dirtyFlags & 0x45L) != 0) {
                // read ViewDataBinding.safeUnbox(charger.getSessionActive())
                boolean chargerSessionActive = ViewDataBinding.safeUnbox(charger != null ? charger.getSessionActive() : null);
                if ((dirtyFlags & 0x45L) != 0) {
                    if (chargerSessionActive) {
                            dirtyFlags |= 0x1000L;
                    }
                    else {
                            dirtyFlags |= 0x800L;
                    }
                }
                // The heading is looked up each time this block runs; only the last-session
                // heading is trimmed.
                TranslationManager translationManager = TranslationManager.getInstance();
                if (chargerSessionActive) {
                    sessionTitleText = translationManager.translate("API_SelreRo_Session_Started");
                }
                else {
                    sessionTitleText = translationManager.translate("API_SelreRo_Last_Session").trim();
                }
            }
            // 0x43 is bits 0, 1 and 6; only visibility depends on the schedule title, since its
            // text is not bound.
            if ((dirtyFlags & 0x43L) != 0) {
                // read charger.getScheduleTitle() != null
                boolean hasScheduleTitle = (charger != null ? charger.getScheduleTitle() : null) != null;
                if ((dirtyFlags & 0x43L) != 0) {
                    if (hasScheduleTitle) {
                            dirtyFlags |= 0x4000000L;
                    }
                    else {
                            dirtyFlags |= 0x2000000L;
                    }
                }

                // read hasScheduleTitle ? View.VISIBLE : View.GONE
                scheduleTitleVisibility = hasScheduleTitle ? View.VISIBLE : View.GONE;
            }
            // 0x49 is bits 0, 3 and 6; the 0x100000 bit set for a non-null duration later gates
            // getSessionDurationAsString.
            if ((dirtyFlags & 0x49L) != 0) {
                // read charger.getSessionDuration() != null
                hasSessionDuration = (charger != null ? charger.getSessionDuration() : null) != null;
                if ((dirtyFlags & 0x49L) != 0) {
                    if (hasSessionDuration) {
                            dirtyFlags |= 0x100L;
                            dirtyFlags |= 0x100000L;
                    }
                    else {
                            dirtyFlags |= 0x80L;
                            dirtyFlags |= 0x80000L;
                    }
                }

                // read hasSessionDuration ? View.VISIBLE : View.GONE
                sessionDurationVisibility = hasSessionDuration ? View.VISIBLE : View.GONE;
            }
        }
        // Each AsString getter below runs only when its per-value bit was set above, which
        // requires both that its block ran and that the raw value was non-null.
        String chargerChargerProblemDetailsAsString = null;
        String chargerSessionDurationAsString = null;
        String chargerSessionDistanceAsString = null;
        String chargerSessionEnergyAsString = null;
        if ((dirtyFlags & 0x10000000L) != 0) {
            chargerChargerProblemDetailsAsString = charger != null ? charger.getChargerProblemDetailsAsString() : null;
        }
        if ((dirtyFlags & 0x100000L) != 0) {
            chargerSessionDurationAsString = charger != null ? charger.getSessionDurationAsString() : null;
        }
        if ((dirtyFlags & 0x4000L) != 0) {
            chargerSessionDistanceAsString = charger != null ? charger.getSessionDistanceAsString() : null;
        }
        if ((dirtyFlags & 0x400L) != 0) {
            chargerSessionEnergyAsString = charger != null ? charger.getSessionEnergyAsString() : null;
        }
        String sessionEnergyText = null;
        String sessionDistanceText = null;
        String sessionDurationText = null;
        String chargerProblemDetailsText = null;
        // Hidden rows get an empty string rather than leftover text, so a GONE row does not keep a
        // value from an earlier charger.
        if ((dirtyFlags & 0x51L) != 0) {
            // read hasSessionEnergy ? charger.getSessionEnergyAsString() : ""
            sessionEnergyText = hasSessionEnergy ? chargerSessionEnergyAsString : "";
        }
        if ((dirtyFlags & 0x61L) != 0) {
            // read hasSessionDistance ? charger.getSessionDistanceAsString() : ""
            sessionDistanceText = hasSessionDistance ? chargerSessionDistanceAsString : "";
        }
        if ((dirtyFlags & 0x49L) != 0) {
            // read hasSessionDuration ? charger.getSessionDurationAsString() : ""
            sessionDurationText = hasSessionDuration ? chargerSessionDurationAsString : "";
        }
        if ((dirtyFlags & 0x41L) != 0) {
            // read hasChargerProblemDetails ? charger.getChargerProblemDetailsAsString() : ""
            chargerProblemDetailsText = hasChargerProblemDetails ? chargerChargerProblemDetailsAsString : "";
        }
        // Only a full rebind, bit 6, writes these translated labels, so a charger change never
        // re-translates them. The distance, duration and energy labels are trimmed; the others are
        // written untrimmed.
        if ((dirtyFlags & 0x40L) != 0) {
            TextViewBindingAdapter.setText(this.billingSettingsValue, TranslationManager.getInstance().translate("API_SelreRo_Billing_Settings_None__MAX_25"));
            TextViewBindingAdapter.setText(this.distanceAdded, TranslationManager.getInstance().translate("API_SelreRo_Distance_Added").trim());
            TextViewBindingAdapter.setText(this.durationLabel, TranslationManager.getInstance().translate("API_SelreRo_Duration").trim());
            TextViewBindingAdapter.setText(this.energyLabel, TranslationManager.getInstance().translate("API_SelreRo_Energy_Added").trim());
            TextViewBindingAdapter.setText(this.connectedCarLabel, TranslationManager.getInstance().translate("API_SelreRo_Connected_Car"));
            TextViewBindingAdapter.setText(this.billingSettingsTitle, TranslationManager.getInstance().translate("API_SelreRo_Billing_Settings__MAX_25"));
            TextViewBindingAdapter.setText(this.chargingHistoryTitle, TranslationManager.getInstance().translate("API_SelreRo_Charging_History"));
            TextViewBindingAdapter.setText(this.solarActivationLabel, TranslationManager.getInstance().translate("API_SelreRo_Schedule_Solar_Activation_Title__MAX_30"));
            TextViewBindingAdapter.setText(this.notificationsTitle, TranslationManager.getInstance().translate("API_SelreRo_Notification_Settings"));
            TextViewBindingAdapter.setText(this.scheduleSectionTitle, TranslationManager.getInstance().translate("API_SelreRo_Schedule"));
        }
        // sessionStatus text and visibility are written together, so its empty string pairs with
        // GONE. The solar usage text is written even when null.
        if ((dirtyFlags & 0x41L) != 0) {
            TextViewBindingAdapter.setText(this.sessionStatus, chargerProblemDetailsText);
            this.sessionStatus.setVisibility(chargerProblemDetailsVisibility);
            this.sessionTitle.setVisibility(sessionStartTimeVisibility);
            this.sessionStartValue.setVisibility(sessionStartTimeVisibility);
            this.solarImage.setVisibility(sessionSolarUsageVisibility);
            TextViewBindingAdapter.setText(this.sessionSolarUsageText, chargerSessionSolarUsageAsString);
            this.sessionSolarUsageText.setVisibility(sessionSolarUsageVisibility);
        }
        // The label and value share one visibility, so the distance row appears or disappears as a
        // unit.
        if ((dirtyFlags & 0x61L) != 0) {
            this.distanceAdded.setVisibility(sessionDistanceVisibility);
            TextViewBindingAdapter.setText(this.distanceValue, sessionDistanceText);
            this.distanceValue.setVisibility(sessionDistanceVisibility);
        }
        if ((dirtyFlags & 0x49L) != 0) {
            this.durationLabel.setVisibility(sessionDurationVisibility);
            TextViewBindingAdapter.setText(this.durationValue, sessionDurationText);
            this.durationValue.setVisibility(sessionDurationVisibility);
        }
        if ((dirtyFlags & 0x51L) != 0) {
            this.energyLabel.setVisibility(sessionEnergyVisibility);
            TextViewBindingAdapter.setText(this.energyValue, sessionEnergyText);
            this.energyValue.setVisibility(sessionEnergyVisibility);
        }
        // Only visibility is written for scheduleTitle.
        if ((dirtyFlags & 0x43L) != 0) {
            this.scheduleTitle.setVisibility(scheduleTitleVisibility);
        }
        // sessionTitle text depends on bit 2, while its visibility is set in the 0x41 block from
        // the start time, so the two react to different bits.
        if ((dirtyFlags & 0x45L) != 0) {
            TextViewBindingAdapter.setText(this.sessionTitle, sessionTitleText);
        }
    }

    static {
        sIncludes = null;
        // The 64-slot array in the public constructor must cover the highest slot listed here, 63.
        // Adding a view with an id means adding a row here and a matching cast in the private
        // constructor.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(ViewIds.ev_charger_wrapper, 20);
        sViewsWithIds.put(ViewIds.ev_charger_scrollview, 21);
        sViewsWithIds.put(ViewIds.ev_charger_solar_data_wrapper, 22);
        sViewsWithIds.put(ViewIds.ev_charger_initialize_progressbar, 23);
        sViewsWithIds.put(ViewIds.ev_charger_solar_image, 24);
        sViewsWithIds.put(ViewIds.ev_charging_car_image, 25);
        sViewsWithIds.put(ViewIds.ev_charger_status_title, 26);
        sViewsWithIds.put(ViewIds.ev_charger_sub_status_one, 27);
        sViewsWithIds.put(ViewIds.ev_charger_sub_status_two, 28);
        sViewsWithIds.put(ViewIds.ev_charger_sub_status_three, 29);
        sViewsWithIds.put(ViewIds.ev_charger_schedule_title, 30);
        sViewsWithIds.put(ViewIds.ev_charger_charging_button, 31);
        sViewsWithIds.put(ViewIds.ev_charger_second_button, 32);
        sViewsWithIds.put(ViewIds.ev_charger_learn_more, 33);
        sViewsWithIds.put(ViewIds.ev_charger_details_wrapper, 34);
        sViewsWithIds.put(ViewIds.guideline, 35);
        sViewsWithIds.put(ViewIds.session_billing_wrapper, 36);
        sViewsWithIds.put(ViewIds.session_billing_title, 37);
        sViewsWithIds.put(ViewIds.last_session_billing_value, 38);
        sViewsWithIds.put(ViewIds.session_billing_spinner, 39);
        sViewsWithIds.put(ViewIds.third_section_details_wrapper, 40);
        sViewsWithIds.put(ViewIds.connected_car_wrapper, 41);
        sViewsWithIds.put(ViewIds.ev_charger_car_name, 42);
        sViewsWithIds.put(ViewIds.connected_car_arrow, 43);
        sViewsWithIds.put(ViewIds.time_schedule_wrapper, 44);
        sViewsWithIds.put(ViewIds.ev_charger_schedule_value, 45);
        sViewsWithIds.put(ViewIds.ev_preferred_times_arrow, 46);
        sViewsWithIds.put(ViewIds.solar_activation_wrapper, 47);
        sViewsWithIds.put(ViewIds.solar_activation_value, 48);
        sViewsWithIds.put(ViewIds.solar_activation_arrow, 49);
        sViewsWithIds.put(ViewIds.notification_settings_wrapper, 50);
        sViewsWithIds.put(ViewIds.ev_notifications_arrow, 51);
        sViewsWithIds.put(ViewIds.billing_settings_wrapper, 52);
        sViewsWithIds.put(ViewIds.billing_settings_arrow, 53);
        sViewsWithIds.put(ViewIds.charging_history_wrapper, 54);
        sViewsWithIds.put(ViewIds.ev_history_arrow, 55);
        sViewsWithIds.put(ViewIds.ev_charger_loading_progress, 56);
        sViewsWithIds.put(ViewIds.ev_charger_not_activated_status_image, 57);
        sViewsWithIds.put(ViewIds.ev_charger_not_activated_car_image, 58);
        sViewsWithIds.put(ViewIds.ev_charger_not_activated_title, 59);
        sViewsWithIds.put(ViewIds.ev_charger_activate_text, 60);
        sViewsWithIds.put(ViewIds.ev_charger_activation_button, 61);
        sViewsWithIds.put(ViewIds.ev_charger_has_cable, 62);
        sViewsWithIds.put(ViewIds.ev_charger_help_install_cable, 63);
    }

}
