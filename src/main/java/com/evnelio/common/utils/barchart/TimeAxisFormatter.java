/*
 * Turns a chart x index into a time or date label counted from the chart's start time, with all
 * formats and calendars in GMT. formatLabelAt (used by the marker) and getFormattedValue (used for
 * the axis) reset one shared Calendar to the start and step it by period: 15-minute slots from
 * midnight for 0, days for 1 and 2, months for 3, and months or days for 4 depending on the
 * billing state. For period 4 the axis uses shorter patterns than the marker. Because every call
 * rewrites the shared calendar, calls rely on being made one at a time.
 */
package com.evnelio.common.utils.barchart;

import android.content.Context;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.evnelio.common.models.BillingCycleData;
import com.evnelio.common.utils.DateUtils2;

import app.core.AppSession;
import app.chart.SettingsPrefs;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class TimeAxisFormatter extends ValueFormatter {
    private SimpleDateFormat timeFormat;
    private DateFormat dateFormat;

    private Calendar calendar;

    /**
     * Fixed origin; calendar is reset from it on every call so offsets never accumulate.
     */
    private Calendar startCalendar; //start time of chart

    private int timePeriod;
    private BillingCycleData billingCycleData;

    public TimeAxisFormatter(int timePeriod, long startTime, BillingCycleData billingCycleData) {
        super();

        Locale deviceLocale = SettingsPrefs.getInstance().getLocaleObject(AppSession.getInstance().getContext());
        // Using GMT everywhere keeps the start time and the index steps in one zone with no
        // daylight-saving jumps.
        timeFormat = new SimpleDateFormat("HH:mm", deviceLocale);
        dateFormat = DateUtils2.getDateFormatWithoutYear(deviceLocale);
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        calendar.setTimeInMillis(startTime);

        startCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        startCalendar.setTimeInMillis(startTime);

        this.timePeriod = timePeriod;
        this.billingCycleData = billingCycleData;
    }

    public String formatLabelAt(int index) {
        Context context = AppSession.getInstance().getContext();
        calendar.setTimeInMillis(startCalendar.getTimeInMillis());

        switch (timePeriod) {
            case 0:
                // Counts from midnight of the start day: index 10 gives 02:30.
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.add(Calendar.MINUTE, index * 15);
                return timeFormat.format(calendar.getTime());
            case 1:
            case 2:
                // Periods 1 and 2 both step one day per index.
                calendar.add(Calendar.DATE, index);
                return dateFormat.format(calendar.getTime());
            case 3:
                // A new month-year format is built on every call, in the settings locale.
                SimpleDateFormat prevDateFormat = new SimpleDateFormat(DateUtils2.getMonthYearPattern(context), SettingsPrefs.getInstance().getLocaleObject(context));
                prevDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                calendar.add(Calendar.MONTH, index);
                return prevDateFormat.format(calendar.getTime());
            case 4:
                // Period 4 needs billingCycleData to be non-null; a "calendarMonths" state steps
                // by months.
                if ("calendarMonths".equalsIgnoreCase(billingCycleData.getBillingState())) {
                    calendar.add(Calendar.MONTH, index);
                    return DateUtils2.formatDateInZone(context, calendar, DateUtils2.getMonthYearPattern(context), "GMT");
                }
                // Any other billing state steps by days with a day-month pattern.
                calendar.add(Calendar.DATE, index);
                return DateUtils2.formatDateInZone(context, calendar, DateUtils2.getDayMonthPattern(context), "GMT");
        }
        // other periods: 15-minute steps from the start time
        calendar.add(Calendar.MINUTE, index * 15);
        // Unlike period 0, this keeps the start's time of day: a 09:00 start with index 2 gives
        // 09:30.
        return timeFormat.format(calendar.getTime());
    }

    @Override
    public String getFormattedValue(float value) {
        // Fractional axis values are truncated, so 3.9 labels slot 3.
        int index = (int) value;

        Context context = AppSession.getInstance().getContext();
        calendar.setTimeInMillis(startCalendar.getTimeInMillis());

        switch (timePeriod) {
            case 0:
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.add(Calendar.MINUTE, index * 15);
                return timeFormat.format(calendar.getTime());
            case 1:
            case 2:
                calendar.add(Calendar.DATE, index);
                return dateFormat.format(calendar.getTime());
            case 3:
                SimpleDateFormat prevDateFormat = new SimpleDateFormat(DateUtils2.getMonthYearPattern(context), SettingsPrefs.getInstance().getLocaleObject(context));
                prevDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                calendar.add(Calendar.MONTH, index);
                return prevDateFormat.format(calendar.getTime());
            case 4:
                if ("calendarMonths".equalsIgnoreCase(billingCycleData.getBillingState())) {
                    calendar.add(Calendar.MONTH, index);
                    // The axis shows only the month here, while formatLabelAt shows month and
                    // year.
                    return DateUtils2.formatDateInZone(context, calendar, DateUtils2.getMonthPattern(context), "GMT");
                }
                calendar.add(Calendar.DATE, index);
                // The axis shows only the day here, while formatLabelAt shows day and month.
                return DateUtils2.formatDateInZone(context, calendar, DateUtils2.getDayPattern(context), "GMT");
        }
        // other periods: 15-minute steps from the start time
        calendar.add(Calendar.MINUTE, index * 15);
        return timeFormat.format(calendar.getTime());
    }
}
