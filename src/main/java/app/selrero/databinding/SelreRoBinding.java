/*
 * Declares typed handles to the charger screen's views and a slot for the SelreRo they display.
 * The class leaves the value-to-view work to a subclass. That subclass resolves each view from the
 * inflated layout and passes them all to the protected constructor. The constructor forwards the
 * root and the observable-slot count to ViewDataBinding and stores each view in its own final
 * field. Callers then supply data through setCharger, whose implementation stores the SelreRo in
 * the protected charger field and schedules a rebind. Views that no binding expression writes to
 * are still exposed as public fields for code outside the binding.
 */
package app.selrero.databinding;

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
import androidx.databinding.ViewDataBinding;

import com.evnelio.common.models.selreRo.SelreRo;

/**
 * View references for the charger screen plus the bound SelreRo. Every view field is final and
 * set once in the constructor, so only the charger changes after construction.
 */
public abstract class SelreRoBinding extends ViewDataBinding {

    /**
     * Holds the last SelreRo passed to setCharger and may be null, in which case the subclass
     * treats every charger property as absent. The subclass copies it into a local once per
     * binding pass, so the whole pass reads one object.
     */
    protected SelreRo charger;

    public final TextView billingSettingsArrow;

    /**
     * The binding fills this with a translated placeholder text, but only during a full rebind; a
     * change to the charger never writes it.
     */
    public final TextView billingSettingsValue;

    public final LinearLayout billingSettingsWrapper;

    public final LinearLayout chargingHistoryWrapper;

    public final TextView connectedCarArrow;

    public final LinearLayout connectedCarWrapper;

    public final TextView activateText;

    public final Button activationButton;

    public final TextView carName;

    public final Button chargingButton;

    /**
     * Shows the charger's problem-details text; when getChargerProblemDetails returns null, the
     * binding writes an empty string and sets it to GONE.
     */
    public final TextView sessionStatus;

    public final ConstraintLayout detailsWrapper;

    /**
     * Label of the distance row. Its text is written once per full rebind, while its visibility
     * follows whether getSessionDistance is null.
     */
    public final TextView distanceAdded;

    /**
     * Shows getSessionDistanceAsString when the distance is non-null; otherwise it gets an empty
     * string and is GONE together with its label.
     */
    public final TextView distanceValue;

    public final TextView durationLabel;

    /**
     * Shows getSessionDurationAsString only for a non-null duration; a null duration leaves it
     * empty and GONE.
     */
    public final TextView durationValue;

    public final TextView energyLabel;

    /**
     * Shows getSessionEnergyAsString when sessionEnergy is non-null; otherwise it gets an empty
     * string and is GONE along with energyLabel.
     */
    public final TextView energyValue;

    public final TextView chargerStatusOne;

    public final TextView chargerStatusTwo;

    public final ProgressBar initializeProgress;

    public final TextView statusTitle;

    public final ProgressBar loadingProgress;

    public final TextView notActivatedTitle;

    /**
     * Only its visibility is bound, VISIBLE when getScheduleTitle is non-null; the binding never
     * writes the title text itself.
     */
    public final TextView scheduleTitle;

    public final TextView chargerScheduleTitle;

    public final TextView scheduleValue;

    public final Button secondButton;

    /**
     * Its text switches between two translated headings depending on getSessionActive, and a null
     * value counts as false. Its visibility follows the session start time instead.
     */
    public final TextView sessionTitle;

    /**
     * The binding toggles only its visibility, from getSessionStartTime being non-null, and never
     * writes its text.
     */
    public final TextView sessionStartValue;

    public final ImageView solarImage;

    public final ImageView chargerSolarImage;

    /**
     * Receives getSessionSolarUsageAsString as is, even when null, and shares its visibility with
     * solarImage.
     */
    public final TextView sessionSolarUsageText;

    public final TextView chargerStatusTitle;

    public final TextView chargerSubStatusOne;

    public final TextView chargerSubStatusThree;

    public final TextView chargerSubStatusTwo;

    public final ViewSwitcher solarDataSwitcher;

    public final LinearLayout solarDataWrapper;

    public final ImageView chargingCarImage;

    public final TextView historyArrow;

    public final TextView notificationsArrow;

    public final TextView preferredTimesArrow;

    public final TextView lastSessionBillingValue;

    public final LinearLayout notificationsWrapper;

    public final AppCompatSpinner billingSpinner;

    public final TextView billingTitle;

    public final LinearLayout billingWrapper;

    public final TextView solarActivationArrow;

    public final TextView solarActivationLabel;

    public final TextView solarActivationValue;

    public final LinearLayout solarActivationWrapper;

    public final TextView notificationsTitle;

    public final TextView scheduleSectionTitle;

    public final LinearLayout timeScheduleWrapper;

    /**
     * bindingComponent, root and localFieldCount go straight to ViewDataBinding; the subclass
     * passes 1 because only the charger is observed. The view arguments are assigned by position,
     * so a swapped pair of the same type would still compile but bind the wrong view.
     */
    protected SelreRoBinding(Object bindingComponent, View root, int localFieldCount, TextView billingSettingsArrow, TextView billingSettingsValue, LinearLayout billingSettingsWrapper, LinearLayout chargingHistoryWrapper, TextView connectedCarArrow, LinearLayout connectedCarWrapper, TextView activateText, Button activationButton, TextView carName, Button chargingButton, TextView sessionStatus, ConstraintLayout detailsWrapper, TextView distanceAdded, TextView distanceValue, TextView durationLabel, TextView durationValue, TextView energyLabel, TextView energyValue, TextView chargerStatusOne, TextView chargerStatusTwo, ProgressBar initializeProgress, TextView statusTitle, ProgressBar loadingProgress, ImageView notActivatedCarImage, ImageView notActivatedStatusImage, TextView notActivatedTitle, TextView scheduleTitle, TextView chargerScheduleTitle, TextView scheduleValue, NestedScrollView scrollView, Button secondButton, TextView sessionTitle, TextView sessionStartValue, FrameLayout solarDataFrame, ImageView solarImage, ImageView chargerSolarImage, TextView sessionSolarUsageText, TextView chargerStatusTitle, TextView chargerSubStatusOne, TextView chargerSubStatusThree, TextView chargerSubStatusTwo, ViewSwitcher solarDataSwitcher, LinearLayout solarDataWrapper, ImageView chargingCarImage, TextView historyArrow, TextView notificationsArrow, TextView preferredTimesArrow, Guideline guideline, TextView lastSessionBillingValue, LinearLayout notificationsWrapper, AppCompatSpinner billingSpinner, TextView billingTitle, LinearLayout billingWrapper, TextView solarActivationArrow, TextView solarActivationLabel, TextView solarActivationValue, LinearLayout solarActivationWrapper, TextView notificationsTitle, TextView scheduleSectionTitle, LinearLayout thirdSectionDetailsWrapper, LinearLayout timeScheduleWrapper) {
        super(bindingComponent, root, localFieldCount);
        this.billingSettingsArrow = billingSettingsArrow;
        this.billingSettingsValue = billingSettingsValue;
        this.billingSettingsWrapper = billingSettingsWrapper;
        this.chargingHistoryWrapper = chargingHistoryWrapper;
        this.connectedCarArrow = connectedCarArrow;
        this.connectedCarWrapper = connectedCarWrapper;
        this.activateText = activateText;
        this.activationButton = activationButton;
        this.carName = carName;
        this.chargingButton = chargingButton;
        this.sessionStatus = sessionStatus;
        this.detailsWrapper = detailsWrapper;
        this.distanceAdded = distanceAdded;
        this.distanceValue = distanceValue;
        this.durationLabel = durationLabel;
        this.durationValue = durationValue;
        this.energyLabel = energyLabel;
        this.energyValue = energyValue;
        this.chargerStatusOne = chargerStatusOne;
        this.chargerStatusTwo = chargerStatusTwo;
        this.initializeProgress = initializeProgress;
        this.statusTitle = statusTitle;
        this.loadingProgress = loadingProgress;
        this.notActivatedTitle = notActivatedTitle;
        this.scheduleTitle = scheduleTitle;
        this.chargerScheduleTitle = chargerScheduleTitle;
        this.scheduleValue = scheduleValue;
        this.secondButton = secondButton;
        this.sessionTitle = sessionTitle;
        this.sessionStartValue = sessionStartValue;
        this.solarImage = solarImage;
        this.chargerSolarImage = chargerSolarImage;
        this.sessionSolarUsageText = sessionSolarUsageText;
        this.chargerStatusTitle = chargerStatusTitle;
        this.chargerSubStatusOne = chargerSubStatusOne;
        this.chargerSubStatusThree = chargerSubStatusThree;
        this.chargerSubStatusTwo = chargerSubStatusTwo;
        this.solarDataSwitcher = solarDataSwitcher;
        this.solarDataWrapper = solarDataWrapper;
        this.chargingCarImage = chargingCarImage;
        this.historyArrow = historyArrow;
        this.notificationsArrow = notificationsArrow;
        this.preferredTimesArrow = preferredTimesArrow;
        this.lastSessionBillingValue = lastSessionBillingValue;
        this.notificationsWrapper = notificationsWrapper;
        this.billingSpinner = billingSpinner;
        this.billingTitle = billingTitle;
        this.billingWrapper = billingWrapper;
        this.solarActivationArrow = solarActivationArrow;
        this.solarActivationLabel = solarActivationLabel;
        this.solarActivationValue = solarActivationValue;
        this.solarActivationWrapper = solarActivationWrapper;
        this.notificationsTitle = notificationsTitle;
        this.scheduleSectionTitle = scheduleSectionTitle;
        this.timeScheduleWrapper = timeScheduleWrapper;
    }

    /**
     * Implementations must register for the SelreRo's property changes as well as store it, so
     * that later changes on the same object refresh the views without another call.
     */
    public abstract void setCharger(SelreRo value);

}
