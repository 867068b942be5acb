package com.evnelio.common.models.selreRo;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.chart.TranslationManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One charging session of a charger: when it started (epoch milliseconds), how long it lasted
 * (seconds), the energy added (Wh) and the distance that energy gives (miles, -1 when unknown), the
 * car (site appliance) and the billing account it is billed to. An elapsed session is closed for
 * billing changes.
 * Sessions are equal when they are the same car's session at the same start; they sort newest
 * first.
 */
public class ApplianceSession implements Parcelable, Comparable<ApplianceSession> {

    @Expose
    @SerializedName("siteApplianceUUID")
    private String siteApplianceUUID;

    @Expose
    @SerializedName("date")
    private Long date;

    @Expose
    @SerializedName("duration")
    private long duration;

    @Expose
    @SerializedName("energy")
    private long energy;

    @Expose
    @SerializedName("distance")
    private float distance = -1;

    @Expose
    @SerializedName("elapsed")
    private boolean elapsed;

    @Expose
    @SerializedName("siteBillingAccountUUID")
    private String siteBillingAccountUUID;

    @Expose
    @SerializedName("siteBillingAccountName")
    private String siteBillingAccountName;

    public ApplianceSession() {
    }

    protected ApplianceSession(Parcel in) {
        siteApplianceUUID = in.readString();
        date = (Long) in.readValue(Long.class.getClassLoader());
        duration = in.readLong();
        energy = in.readLong();
        distance = in.readFloat();
        elapsed = in.readByte() != 0;
        siteBillingAccountUUID = in.readString();
        siteBillingAccountName = in.readString();
    }

    public static final Creator<ApplianceSession> CREATOR = new Creator<ApplianceSession>() {
        @Override
        public ApplianceSession createFromParcel(Parcel in) {
            return new ApplianceSession(in);
        }

        @Override
        public ApplianceSession[] newArray(int size) {
            return new ApplianceSession[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(siteApplianceUUID);
        dest.writeValue(date);
        dest.writeLong(duration);
        dest.writeLong(energy);
        dest.writeFloat(distance);
        dest.writeByte((byte) (elapsed ? 1 : 0));
        dest.writeString(siteBillingAccountUUID);
        dest.writeString(siteBillingAccountName);
    }

    public String getSiteApplianceUUID() {
        return siteApplianceUUID;
    }

    /**
     * The session start, or null when the server sent none.
     */
    public Date getDate() {
        return date != null ? new Date(date) : null;
    }

    /**
     * The session start as sent (epoch milliseconds); it also identifies the session in the
     * billing calls. 0 when unknown.
     */
    public long getDateAsUnixTime() {
        return date != null ? date : 0;
    }

    /**
     * The start date in the site's time zone (the device zone when timeZone is empty), e.g.
     * "Mon 16/12/2024" with the weekday and the year, "16/12" with neither.
     */
    public String getDateAsString(boolean withWeekday, String timeZone, boolean withYear) {
        String pattern = (withWeekday ? "EEE " : "") + (withYear ? "dd/MM/yyyy" : "dd/MM");
        return format(pattern, timeZone);
    }

    /**
     * The start time ("HH:mm") in the site's time zone.
     */
    public String getTimeAsString(String timeZone) {
        return format("HH:mm", timeZone);
    }

    /**
     * The start date and time ("dd/MM/yyyy HH:mm") in the site's time zone.
     */
    public String getDateAndTimeAsString(String timeZone) {
        return format("dd/MM/yyyy HH:mm", timeZone);
    }

    private String format(String pattern, String timeZone) {
        if (date == null) {
            return "";
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        if (!TextUtils.isEmpty(timeZone)) {
            format.setTimeZone(TimeZone.getTimeZone(timeZone));
        }
        return format.format(new Date(date));
    }

    /**
     * Seconds.
     */
    public long getDuration() {
        return duration;
    }

    /**
     * The duration as "HH:mm", e.g. "01:05" for 65 minutes.
     */
    public String getDurationAsString() {
        long minutes = duration / 60;
        return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
    }

    /**
     * The duration in the short form with its unit, e.g. "1:05 Hrs" for 65 minutes.
     */
    public String getMiniDurationAsString() {
        long minutes = duration / 60;
        return String.format(Locale.US, "%d:%02d %s", minutes / 60, minutes % 60,
                TranslationManager.getInstance().translate("API_SelreRo_Units_Hrs__MAX_10"));
    }

    /**
     * Wh.
     */
    public long getEnergy() {
        return energy;
    }

    /**
     * Miles, or -1 when unknown.
     */
    public float getDistance() {
        return distance;
    }

    public boolean isElapsed() {
        return elapsed;
    }

    public String getSiteBillingAccountUUID() {
        return siteBillingAccountUUID;
    }

    public void setSiteBillingAccountUUID(String siteBillingAccountUUID) {
        this.siteBillingAccountUUID = siteBillingAccountUUID;
    }

    public String getSiteBillingAccountName() {
        return siteBillingAccountName;
    }

    public void setSiteBillingAccountName(String siteBillingAccountName) {
        this.siteBillingAccountName = siteBillingAccountName;
    }

    /**
     * Newest first; sessions starting at the same time are ordered by car.
     */
    @Override
    public int compareTo(ApplianceSession other) {
        int byDate = Long.compare(other.getDateAsUnixTime(), getDateAsUnixTime());
        if (byDate != 0) {
            return byDate;
        }
        String mine = siteApplianceUUID != null ? siteApplianceUUID : "";
        String theirs = other.siteApplianceUUID != null ? other.siteApplianceUUID : "";
        return mine.compareTo(theirs);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ApplianceSession)) {
            return false;
        }
        ApplianceSession other = (ApplianceSession) o;
        return getDateAsUnixTime() == other.getDateAsUnixTime()
                && (siteApplianceUUID == null ? other.siteApplianceUUID == null : siteApplianceUUID.equals(other.siteApplianceUUID));
    }

    @Override
    public int hashCode() {
        long start = getDateAsUnixTime();
        return 31 * (int) (start ^ (start >>> 32)) + (siteApplianceUUID != null ? siteApplianceUUID.hashCode() : 0);
    }
}
