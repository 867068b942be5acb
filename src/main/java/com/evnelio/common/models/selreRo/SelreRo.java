/*
 * Holds one charger-type device record as read from JSON through the Gson annotations, as observed
 * by data binding through BaseObservable, and as passed between Android components as a
 * Parcelable. The string constants are the wire codes that the *AsString methods turn into
 * translated labels through TranslationManager. The formatting methods take the locale, unit
 * system and context from SettingsPrefs and AppSession. The Parcel constructor and writeToParcel
 * must read and write the fields in exactly the same order. Identity rests on reporterId alone,
 * while isEqualState compares the displayed state.
 */
package com.evnelio.common.models.selreRo;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import androidx.databinding.BaseObservable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.evnelio.common.models.Appliance;
import com.evnelio.common.models.BillingSettings;
import com.evnelio.common.models.LoadDeviceTrigger;
import com.evnelio.common.models.response.ChargingHistoryTimeSpan;

import app.core.AppSession;
import app.core.common.BR;
import app.chart.SettingsPrefs;
import app.chart.TranslationManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class SelreRo extends BaseObservable implements Parcelable {

    /**
     * These marker annotations have SOURCE retention and no members, so the compiler drops them
     * and they add no checks at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Status {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface SubStatus {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ScheduleTitle {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface SolarLevel {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ActivationState {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ChargerProblemDetails {
    }

    /**
     * Some codes share a value: NONE and None are both "NONE", and Charging and SubCharging are
     * both "CHARGING". A single switch can use only one constant from each pair as a case label,
     * because duplicate case values do not compile.
     */
    public static final String IN_PROGRESS = "INPROGRESS";
    public static final String ACTIVE = "ACTIVE";
    public static final String INACTIVE = "INACTIVE";
    public static final String NONE = "NONE";
    /**
     * These three type codes are not final, so they cannot be switch case labels and can be
     * reassigned at runtime.
     */
    public static String EV_CHARGER = "EV_CHARGER";
    public static String EV_CHARGER_SA = "EV_CHARGER_SA";
    public static String EV_CHARGER_STUB = "EV_CHARGER_SA_STUB";
    public static final String SolarBoost = "SOLAR_BOOST";
    public static final String FAILED = "FAIL";
    public static final String UNDEFINED = "UNDEFINED";
    public static final String NextScheduledCharge = "NEXT_SCHEDULED_CHARGE";
    public static final String ScheduledCharge = "SCHEDULED_CHARGE";
    public static final String MostlySolar = "MOSTLY_SOLAR";
    public static final String SolarPowered = "SOLAR_POWERED";
    public static final String CableNotProperlyAttached = "CABLE_NOT_PROPERLY_ATTACHED";
    public static final String LimitedCellularConnection = "LIMITED_CELLULAR_CONNECTION";
    public static final String Warning = "WARNING";
    public static final String ScheduleCharge = "SCHEDULE_CHARGE";
    public static final String ExcessPV = "EXCESS_PV";
    public static final String Initializing = "INITIALIZING";
    public static final String Disconnected = "DISCONNECTED";
    public static final String Unknown = "UNKNOWN";
    public static final String Connected = "CONNECTED";
    public static final String Charging = "CHARGING";
    public static final String None = "NONE";
    public static final String SubCharging = "CHARGING";
    public static final String Fault = "FAULT";
    public static final String NoCommunication = "NO_COMM";
    public static final String LimitedCommunication = "LIMITED_COMM";


    /**
     * Rebuilds instances through the protected Parcel constructor, which must mirror writeToParcel
     * field for field.
     */
    public static final Creator<SelreRo> CREATOR = new Creator<SelreRo>() {
        @Override
        public SelreRo createFromParcel(Parcel in) {
            return new SelreRo(in);
        }

        @Override
        public SelreRo[] newArray(int size) {
            return new SelreRo[size];
        }
    };

    /**
     * Leaves every field at its default except isScenarioSupported, which its initializer sets to
     * false. Fields are filled afterwards, either by setters or by JSON binding through the
     * annotations.
     */
    public SelreRo() {
    }

    /**
     * This is the only field that equals and hashCode read, so two records with the same
     * reporterId count as the same device.
     */
    @SerializedName("reporterId")
    @Expose
    public Long reporterId;

    @SerializedName("serialNumber")
    @Expose
    private String serialNumber;

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("manufacturer")
    @Expose
    private String manufacturer;

    @SerializedName("model")
    @Expose
    private String model;

    /**
     * The JSON key "connectionStatus" is stored here as status. getStatusAsString and isEqualState
     * both read it.
     */
    @SerializedName("connectionStatus")
    @Expose
    private String status;

    @SerializedName("connectionSubStatus")
    @Expose
    public String subStatus;

    @SerializedName("actionOperationDetails")
    @Expose
    public List<ActionOperationDetails> actionOperationDetails = null;

    /**
     * Epoch milliseconds: getSessionStartTimeAsString passes it straight to
     * Calendar.setTimeInMillis.
     */
    @SerializedName("sessionStartTime")
    @Expose
    private Long sessionStartTime;

    @SerializedName("chargerStatus")
    @Expose
    private String chargerStatus;

    @SerializedName("sessionActive")
    @Expose
    private Boolean sessionActive;

    /**
     * A count of seconds: getSessionDurationAsString divides it by 3600 for hours and by 60 for
     * minutes.
     */
    @SerializedName("sessionDuration")
    @Expose
    private Integer sessionDuration;

    /**
     * getSessionEnergyAsString divides this by 1000 before adding the kWh label, so it is stored
     * at a thousandth of that unit.
     */
    @SerializedName("sessionEnergy")
    @Expose
    private Float sessionEnergy;

    @SerializedName("sessionSolarUsage")
    @Expose
    private String sessionSolarUsage;

    /**
     * Read as miles. It is shown unchanged for the "Imperial" setting and multiplied by 1.609344
     * for kilometres.
     */
    @SerializedName("sessionDistance")
    @Expose
    private Float sessionDistance;

    @SerializedName("activationState")
    @Expose
    private String activationState;

    @SerializedName("chargerProblemDetails")
    @Expose
    private String chargerProblemDetails;

    @SerializedName("chargingHistoryTimespan")
    @Expose
    private ChargingHistoryTimeSpan chargingHistoryTimeSpan;

    @SerializedName("scheduleTitle")
    @Expose
    private String scheduleTitle;

    @SerializedName("chargerStatusSubTitle")
    @Expose
    private List<ChargerStatusSubtitle> chargerStatusSubtitle = null;

    @SerializedName("scheduleInfo")
    @Expose
    private ScheduleInfo scheduleInfo;

    @SerializedName("deviceTriggers")
    @Expose
    private List<LoadDeviceTrigger> deviceTriggers;

    @SerializedName("reconnectInterval")
    @Expose
    private Integer reconnectInterval;

    @SerializedName("excessPV")
    @Expose
    private Integer excessPV;

    @SerializedName("applianceData")
    @Expose
    private Appliance appliance;

    @SerializedName("firstSessionStartTime")
    @Expose
    private Long firstSessionStartTime;

    @SerializedName("type")
    @Expose
    private String type;

    @SerializedName("communicationStatus")
    @Expose
    private String communicationStatus;

    /**
     * This is a primitive long, so it is 0 when the JSON omits it, rather than null.
     */
    @SerializedName("lastCommunicationTime")
    @Expose
    private long lastCommunicationTime;

    @SerializedName("isScenarioSupported")
    @Expose
    private boolean isScenarioSupported = false;

    @Expose
    @SerializedName("billingSettings")
    private com.evnelio.common.models.BillingSettings billingSettings;

    @Expose
    @SerializedName("currentSessionBillingAccount")
    private String currentSessionBillingAccount;

    @Expose
    @SerializedName("latestSessionBillingAccount")
    private String latestSessionBillingAccount;

    @Expose
    @SerializedName("latestSessionBillingAccountName")
    private String latestSessionBillingAccountName;


    /**
     * Copies only references, so the lists and nested objects are shared with the source and a
     * change to one shows in both. lastCommunicationTime, billingSettings and the three
     * billing-account strings are not copied; they stay 0 or null in the new object.
     */
    public SelreRo(SelreRo other) {
        this.reporterId = other.reporterId;

        this.serialNumber = other.serialNumber;

        this.name = other.name;

        this.manufacturer = other.manufacturer;

        this.model = other.model;

        this.status = other.status;

        this.subStatus = other.subStatus;

        this.actionOperationDetails = other.actionOperationDetails;

        this.sessionStartTime = other.sessionStartTime;

        this.chargerStatus = other.chargerStatus;

        this.sessionActive = other.sessionActive;

        this.sessionDuration = other.sessionDuration;

        this.sessionEnergy = other.sessionEnergy;

        this.sessionSolarUsage = other.sessionSolarUsage;

        this.sessionDistance = other.sessionDistance;

        this.activationState = other.activationState;

        this.chargerProblemDetails = other.chargerProblemDetails;

        this.chargingHistoryTimeSpan = other.chargingHistoryTimeSpan;

        this.scheduleTitle = other.scheduleTitle;

        this.chargerStatusSubtitle = other.chargerStatusSubtitle;

        this.scheduleInfo = other.scheduleInfo;

        this.reconnectInterval = other.reconnectInterval;

        this.deviceTriggers = other.deviceTriggers;

        this.excessPV = other.excessPV;

        this.appliance = other.appliance;

        this.firstSessionStartTime = other.firstSessionStartTime;

        this.type = other.type;

        this.communicationStatus = other.communicationStatus;

        this.isScenarioSupported = other.isScenarioSupported;
    }

    /**
     * Each read must match the type and position of the matching write in writeToParcel. Boxed
     * fields go through readValue so that a null written with writeValue comes back as null. A
     * list written as null through writeTypedList also comes back as null from
     * createTypedArrayList.
     */
    protected SelreRo(Parcel in) {
        reporterId = (Long) in.readValue(Long.class.getClassLoader());
        serialNumber = in.readString();
        name = in.readString();
        manufacturer = in.readString();
        model = in.readString();
        status = in.readString();
        subStatus = in.readString();
        actionOperationDetails = in.createTypedArrayList(ActionOperationDetails.CREATOR);
        sessionStartTime = (Long) in.readValue(Long.class.getClassLoader());
        chargerStatus = in.readString();
        sessionActive = (Boolean) in.readValue(Boolean.class.getClassLoader());
        sessionDuration = (Integer) in.readValue(Integer.class.getClassLoader());
        sessionEnergy = (Float) in.readValue(Float.class.getClassLoader());
        sessionSolarUsage = in.readString();
        sessionDistance = (Float) in.readValue(Float.class.getClassLoader());
        activationState = in.readString();
        chargerProblemDetails = in.readString();
        // The cast assumes the object written by writeSerializable is a ChargingHistoryTimeSpan,
        // or null.
        chargingHistoryTimeSpan = (ChargingHistoryTimeSpan) in.readSerializable();
        scheduleTitle = in.readString();
        chargerStatusSubtitle = in.createTypedArrayList(ChargerStatusSubtitle.CREATOR);
        scheduleInfo = in.readParcelable(ScheduleInfo.class.getClassLoader());
        // readList fills a list that already exists, so one is created first. As a result,
        // deviceTriggers is never null after unparceling, even when it was null before parceling.
        deviceTriggers = new ArrayList<>();
        in.readList(this.deviceTriggers, LoadDeviceTrigger.class.getClassLoader());
        reconnectInterval = (Integer) in.readValue(Integer.class.getClassLoader());
        excessPV = (Integer) in.readValue(Integer.class.getClassLoader());
        appliance = in.readParcelable(Appliance.class.getClassLoader());
        firstSessionStartTime = (Long) in.readValue(Appliance.class.getClassLoader());
        type = in.readString();
        communicationStatus = in.readString();
        lastCommunicationTime = in.readLong();
        // The boolean travels as an int, with 1 for true and 0 for false.
        isScenarioSupported = in.readInt() != 0;
        billingSettings = in.readParcelable(BillingSettings.class.getClassLoader());
        currentSessionBillingAccount = in.readString();
        latestSessionBillingAccount = in.readString();
        latestSessionBillingAccountName = in.readString();
    }

    public Long getReporterId() {
        return reporterId;
    }

    public void setReporterId(Long reporterId) {
        this.reporterId = reporterId;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Maps the connection code to a translated label. A null code or any code outside the four
     * handled ones gives "". For example, "CONNECTED" gives the "Plugged In" label and
     * "DISCONNECTED" gives the "Not Connected" label.
     */
    public String getStatusAsString() {
        if (status == null) {
            return "";
        }

        switch (status) {
            case Disconnected:
                return TranslationManager.getInstance().translate("API_SelreRo_Status_Not_Connected__MAX_25");
            case Connected:
                return TranslationManager.getInstance().translate("API_SelreRo_Status_Plugged_In__MAX_25");
            case Charging:
                return TranslationManager.getInstance().translate("API_SelreRo_Status_Charging__MAX_25");
            case Unknown:
                return TranslationManager.getInstance().translate("API_SelreRo_Status_Unknown__MAX_25");
            default:
                return "";
        }
    }

    /**
     * The notify call makes bound views re-read status. Setters that do not notify, such as
     * setChargerStatus, change the value without refreshing the views.
     */
    public void setStatus(String status) {
        this.status = status;
        notifyPropertyChanged(BR.status);
    }

    public String getSubStatus() {
        return subStatus;
    }

    public void setSubStatus(String subStatus) {
        this.subStatus = subStatus;
        notifyPropertyChanged(BR.subStatus);
    }

    public List<ActionOperationDetails> getActionOperationDetails() {
        return actionOperationDetails;
    }

    public void setActionOperationDetails(List<ActionOperationDetails> actionOperationDetails) {
        this.actionOperationDetails = actionOperationDetails;
    }

    public Long getSessionStartTime() {
        return sessionStartTime;
    }

    /**
     * Formats the session start for display. An active session uses timeZoneId: same calendar day
     * gives the "Today" label, then " ," and the time; under a week ago gives the weekday and
     * time. An inactive or null sessionActive ignores timeZoneId. An unrecognised zone ID falls
     * back to GMT in TimeZone.getTimeZone. Example: active, 24-hour clock, start at 09:05 today in
     * that zone, giving "<Today> ,09:05".
     */
    public String getSessionStartTimeAsString(String timeZoneId) {
        if (getSessionStartTime() == null) {
            return "";
        }
        if (sessionActive != null && sessionActive) {
            // Chooses "HH:mm" or "hh:mm aa" to match the device's 12/24-hour setting.
            boolean is24Hrs = DateFormat.is24HourFormat(AppSession.getInstance().getContext());

            if (sessionStartTime == null) {
                return "";
            }

            // Both calendars use the same zone, so the year, month and day fields compared below
            // describe the same local calendar.
            Calendar nowCalendar = Calendar.getInstance(TimeZone.getTimeZone(timeZoneId));
            Calendar calendar = Calendar.getInstance();

            calendar.setTimeZone(TimeZone.getTimeZone(timeZoneId));
            calendar.setTimeInMillis(getSessionStartTime());

            // These SimpleDateFormat instances have no locale argument, so month and weekday names
            // follow the default locale. A new instance is built on each call.
            SimpleDateFormat today_hrFormat = null;
            if (is24Hrs) {
                today_hrFormat = new SimpleDateFormat("HH:mm");
            } else {
                today_hrFormat = new SimpleDateFormat("hh:mm aa");
            }

            SimpleDateFormat weekFormat = null;
            if (is24Hrs) {
                weekFormat = new SimpleDateFormat("EEEE, HH:mm");
            } else {
                weekFormat = new SimpleDateFormat("EEEE, hh:mm aa");
            }

            SimpleDateFormat otherDaysFormat = new SimpleDateFormat("MMM d, yyyy");
            today_hrFormat.setTimeZone(TimeZone.getTimeZone(timeZoneId));
            weekFormat.setTimeZone(TimeZone.getTimeZone(timeZoneId));
            otherDaysFormat.setTimeZone(TimeZone.getTimeZone(timeZoneId));

            // Matching year, month and day means the same calendar day in that zone. A start at
            // 23:50 yesterday is not "today", even if it was only minutes ago.
            if (nowCalendar.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
                    && nowCalendar.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)
                    && nowCalendar.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH)) {

                return TranslationManager.getInstance().translate("API_SelreRo_Units_Today__MAX_15")
                        + " ," + today_hrFormat.format(calendar.getTime());
            } else {
                // Starts older than a week show the date without a time.
                if (System.currentTimeMillis() - calendar.getTimeInMillis() < DateUtils.WEEK_IN_MILLIS) {
                    // A start time in the future gives a negative difference, which is under a
                    // week, so it also takes this weekday-and-time format.
                    return weekFormat.format(calendar.getTime());
                } else {
                    return otherDaysFormat.format(calendar.getTime());
                }
            }

        } else {
            // Inactive sessions show only the date, in the device's time zone
            Calendar startSessionCalendar = Calendar.getInstance();
            startSessionCalendar.setTimeInMillis(getSessionStartTime());
            SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy");
            return dateFormat.format(startSessionCalendar.getTime());
        }
    }

    public void setSessionStartTime(Long sessionStartTime) {
        this.sessionStartTime = sessionStartTime;
    }

    public String getChargerStatus() {
        return chargerStatus;
    }

    public void setChargerStatus(String state) {
        this.chargerStatus = state;
    }

    public Boolean getSessionActive() {
        return sessionActive;
    }

    public void setSessionActive(Boolean sessionActive) {
        this.sessionActive = sessionActive;
        notifyPropertyChanged(BR.sessionActive);
    }

    public Integer getSessionDuration() {
        return sessionDuration;
    }

    /**
     * Splits the seconds into whole hours and minutes and drops any leftover seconds. Example:
     * 5400 gives hours=1 and minutes=(5400-3600)/60=30, so "1:30 <hours>". 1800 gives hours=0, so
     * "30 <minutes>". 59 gives "0 <minutes>".
     */
    public String getSessionDurationAsString() {
        if (sessionDuration == null) {
            return "";
        }

        int hours = sessionDuration / 3600;
        int minutes = (sessionDuration - (hours * 3600)) / 60;
        if (hours > 0) {
            return hours + ":" + String.format("%02d", minutes) + " " + TranslationManager.getInstance().translate("API_SelreRo_Units_Hours__MAX_15");
        } else {

            return minutes + " " + TranslationManager.getInstance().translate("API_SelreRo_Units_Minutes__MAX_15");
        }
    }

    public void setSessionDuration(Integer sessionDuration) {
        this.sessionDuration = sessionDuration;
        notifyPropertyChanged(BR.sessionDuration);
    }

    public Float getSessionEnergy() {
        return sessionEnergy;
    }

    /**
     * Formats energy in kWh with up to two decimals and the locale's separators. Example: 12340
     * becomes 12.34, shown as "12.34 <kWh>" in an English locale and "12,34 <kWh>" in a German
     * one.
     */
    public String getSessionEnergyAsString() {
        if (sessionEnergy == null) {
            return "";
        }

        NumberFormat format = NumberFormat.getInstance(SettingsPrefs.getInstance().getLocaleObject(AppSession.getInstance().getContext()));
        format.setMaximumFractionDigits(2);

        return format.format(sessionEnergy / 1000) + " " + TranslationManager.getInstance().translate("API_SelreRo_Units_KWH__MAX_10");
    }

    public void setSessionEnergy(Float sessionEnergy) {
        this.sessionEnergy = sessionEnergy;
        notifyPropertyChanged(BR.sessionEnergy);
    }

    public String getSessionSolarUsage() {
        return sessionSolarUsage;
    }

    /**
     * Only the three solar codes get a label. Any other value, or null, gives "".
     */
    public String getSessionSolarUsageAsString() {
        if (sessionSolarUsage == null) {
            return "";
        }

        switch (sessionSolarUsage) {
            case NONE:
                return TranslationManager.getInstance().translate("API_SelreRo_Solar_Usage_None__MAX_25");
            case MostlySolar:
                return TranslationManager.getInstance().translate("API_SelreRo_Solar_Usage_Mostly_Solar__MAX_25");
            case SolarPowered:
                return TranslationManager.getInstance().translate("API_SelreRo_Solar_Usage_Solar_Powered__MAX_25");

            default:
                return "";
        }
    }

    public Float getSessionDistance() {
        return sessionDistance;
    }

    /**
     * Only the exact, case-sensitive string "Imperial" shows miles. A null or any other setting
     * converts to kilometres. Example: 10 becomes 10*1.609344=16.09344, shown as "16.09 <km>"
     * because of the two-digit limit.
     */
    public String getSessionDistanceAsString() {
        if (sessionDistance == null) {
            return "";
        }

        NumberFormat format = NumberFormat.getInstance(SettingsPrefs.getInstance().getLocaleObject(AppSession.getInstance().getContext()));
        format.setMaximumFractionDigits(2);

        String metrics = SettingsPrefs.getInstance().getMetrics(AppSession.getInstance().getContext());
        if (metrics != null && metrics.equals("Imperial")) {
            return format.format(sessionDistance) + " " + TranslationManager.getInstance().translate("API_SelreRo_Units_Miles__MAX_10");
        } else {
            return format.format((sessionDistance * 1.609344f)) + " " + TranslationManager.getInstance().translate("API_SelreRo_Units_Km__MAX_10");
        }
    }

    public void setSessionDistance(Float sessionDistance) {
        this.sessionDistance = sessionDistance;
        notifyPropertyChanged(BR.sessionDistance);
    }

    public String getActivationState() {
        return activationState;
    }

    public void setActivationState(String activationState) {
        this.activationState = activationState;
    }

    public String getChargerProblemDetails() {
        return chargerProblemDetails;
    }

    /**
     * Translates the two known problem codes. A null or unrecognised code gives "", so a caller
     * cannot tell a missing detail from an unknown one.
     */
    public String getChargerProblemDetailsAsString() {
        if (chargerProblemDetails == null) {
            return "";
        }
        switch (chargerProblemDetails) {
            case CableNotProperlyAttached:
                return TranslationManager.getInstance().translate("API_SelreRo_Charger_Problem_Not_Attached__MAX_100");
            case LimitedCellularConnection:
                return TranslationManager.getInstance().translate("API_SelreRo_Charger_Problem_Limited_Connection__MAX_100");
            default:
                return "";
        }
    }

    public void setChargerProblemDetails(String chargerProblemDetails) {
        this.chargerProblemDetails = chargerProblemDetails;
    }

    public ChargingHistoryTimeSpan getChargingHistoryTimeSpan() {
        return chargingHistoryTimeSpan;
    }

    public String getScheduleTitle() {
        return scheduleTitle;
    }

    /**
     * Labels the schedule heading as either the current or the next scheduled charge. Any other
     * value gives "".
     */
    public String getScheduleTitleAsString() {
        if (scheduleTitle == null) {
            return "";
        }
        switch (scheduleTitle) {
            case ScheduledCharge:
                return TranslationManager.getInstance().translate("API_SelreRo_Scheduled_Charge__MAX_25");
            case NextScheduledCharge:
                return TranslationManager.getInstance().translate("API_SelreRo_Scheduled_Charge_Next__MAX_25");
            default:
                return "";
        }
    }

    public void setScheduleTitle(String scheduleTitle) {
        this.scheduleTitle = scheduleTitle;
        notifyPropertyChanged(BR.scheduleTitle);
    }

    public List<ChargerStatusSubtitle> getChargerStatusSubtitle() {
        return chargerStatusSubtitle;
    }

    public void setChargerStatusSubtitle(List<ChargerStatusSubtitle> chargerStatusSubtitle) {
        this.chargerStatusSubtitle = chargerStatusSubtitle;
    }

    public ScheduleInfo getScheduleInfo() {
        return scheduleInfo;
    }

    public void setScheduleInfo(ScheduleInfo scheduleInfo) {
        this.scheduleInfo = scheduleInfo;
        notifyPropertyChanged(BR.scheduleInfo);
    }

    public List<LoadDeviceTrigger> getDeviceTriggers() {
        return deviceTriggers;
    }

    public void setDeviceTriggers(List<LoadDeviceTrigger> deviceTriggers) {
        this.deviceTriggers = deviceTriggers;
    }

    public Integer getReconnectInterval() {
        return reconnectInterval;
    }

    public void setReconnectInterval(Integer reconnectInterval) {
        this.reconnectInterval = reconnectInterval;
    }

    public Integer getExcessPV() {
        return excessPV;
    }

    public void setExcessPV(Integer excessPV) {
        this.excessPV = excessPV;
    }

    public Appliance getAppliance() {
        return appliance;
    }

    public void setAppliance(Appliance appliance) {
        this.appliance = appliance;
    }

    public Long getFirstSessionStartTime() {
        return firstSessionStartTime;
    }

    public void setFirstSessionStartTime(Long firstSessionStartTime) {
        this.firstSessionStartTime = firstSessionStartTime;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCommunicationStatus() {
        return communicationStatus;
    }

    public boolean isScenarioSupported() {
        return isScenarioSupported;
    }

    public void setScenarioSupported(boolean scenarioSupported) {
        isScenarioSupported = scenarioSupported;
    }

    /**
     * Returns true only for MOSTLY_SOLAR and SOLAR_POWERED. For NONE, null or an unknown code the
     * solar-usage row stays hidden, even though NONE has a label in getSessionSolarUsageAsString.
     */
    public boolean isSessionSolarUsageVisible() {
        if (sessionSolarUsage == null) {
            return false;
        }
        switch (sessionSolarUsage) {
            case MostlySolar:
                return true;
            case SolarPowered:
                return true;
            case NONE:
                return false;

            default:
                return false;
        }

    }

    public BillingSettings getBillingSettings() {
        return billingSettings;
    }

    public long getLastCommunicationTime() {
        return lastCommunicationTime;
    }

    public String getCurrentSessionBillingAccount() {
        return currentSessionBillingAccount;
    }

    public String getLatestSessionBillingAccount() {
        return latestSessionBillingAccount;
    }

    public String getLatestSessionBillingAccountName() {
        return latestSessionBillingAccountName;
    }


    /**
     * Compares by reporterId only, matching hashCode, so hash-based collections treat all
     * snapshots of one device as one entry. This object must have a non-null reporterId. The other
     * object's may be null, in which case Long.equals returns false.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof SelreRo)) {
            return false;
        }

        SelreRo other = (SelreRo) obj;

        return getReporterId().equals(other.getReporterId());
    }

    /**
     * When both values are non-null, compares them by value with Float.equals, so NaN equals NaN
     * but 0.0f does not equal -0.0f. Otherwise at least one is null, and the reference test is
     * true only when both are null.
     */
    boolean compareFloat(Float first, Float second) {
        if (first != null && second != null) {
            return first.equals(second);
        }

        return first == second;
    }

    /**
     * Reports whether the fields behind the displayed state match, which equals cannot tell
     * because it reads only reporterId. Status, sub-status, activation state, distance, energy,
     * type, communication status, schedule info and schedule title are compared. A change in
     * duration, start time, name, problem details or triggers alone still gives true. ScheduleInfo
     * is compared through its own equals, and two nulls count as equal.
     */
    public boolean isEqualState(SelreRo other) {
        if (other == null) {
            return false;
        }

        return TextUtils.equals(other.getStatus(), getStatus())
                && TextUtils.equals(other.getSubStatus(), getSubStatus())
                && TextUtils.equals(other.getActivationState(), getActivationState())
                && compareFloat(other.sessionDistance, getSessionDistance())
                && compareFloat(other.sessionEnergy, getSessionEnergy())
                && TextUtils.equals(other.type, getType())
                && TextUtils.equals(other.activationState, getActivationState())
                && TextUtils.equals(other.communicationStatus, getCommunicationStatus())
                && (other.getScheduleInfo() == null && getScheduleInfo() == null || other.getScheduleInfo() != null && getScheduleInfo() != null && other.getScheduleInfo().equals(getScheduleInfo()))
                && TextUtils.equals(other.scheduleTitle, getScheduleTitle());
    }

    @Override
    public int hashCode() {
        return getReporterId().hashCode();
    }

    /**
     * Returns 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes in the same order that SelreRo(Parcel) reads. writeValue keeps nulls for the boxed
     * fields. flags are passed on to the nested Parcelables, and chargingHistoryTimeSpan must be
     * Serializable for writeSerializable.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(reporterId);
        dest.writeString(serialNumber);
        dest.writeString(name);
        dest.writeString(manufacturer);
        dest.writeString(model);
        dest.writeString(status);
        dest.writeString(subStatus);
        dest.writeTypedList(actionOperationDetails);
        dest.writeValue(sessionStartTime);
        dest.writeString(chargerStatus);
        dest.writeValue(sessionActive);
        dest.writeValue(sessionDuration);
        dest.writeValue(sessionEnergy);
        dest.writeString(sessionSolarUsage);
        dest.writeValue(sessionDistance);
        dest.writeString(activationState);
        dest.writeString(chargerProblemDetails);
        dest.writeSerializable(chargingHistoryTimeSpan);
        dest.writeString(scheduleTitle);
        dest.writeTypedList(chargerStatusSubtitle);
        dest.writeParcelable(scheduleInfo, flags);
        dest.writeList(deviceTriggers);
        dest.writeValue(reconnectInterval);
        dest.writeValue(excessPV);
        dest.writeParcelable(appliance, flags);
        dest.writeValue(firstSessionStartTime);
        dest.writeString(type);
        dest.writeString(communicationStatus);
        dest.writeLong(lastCommunicationTime);
        // Encodes the boolean as 1 or 0 to match the readInt() != 0 check on the reading side.
        dest.writeInt(isScenarioSupported ? 1 : 0);
        dest.writeParcelable(billingSettings, flags);
        dest.writeString(currentSessionBillingAccount);
        dest.writeString(latestSessionBillingAccount);
        dest.writeString(latestSessionBillingAccountName);
    }
}
