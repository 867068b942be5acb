/*
 * Formats and parses dates for display and for data exchange. The display helpers build patterns
 * in the user's locale from SettingsPrefs, with a fixed fallback below API 18 and Android's
 * best-pattern lookup from API 18 on. The parse helpers read strings or millisecond counts into
 * UTC calendars, and the count helpers measure inclusive month and day spans.
 */
package com.evnelio.common.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateFormat;

import app.core.AppSession;
import app.chart.SettingsPrefs;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils2 {

	/**
	 * parseDate tries these in this order, all in UTC.
	 */
	public static final String DATE_FORMATS[] = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss.S", "yyyy-MM-dd"};

	/**
	 * Formats in the device's default time zone; formatDateInZone handles other zones.
	 */
	public static String formatDate(Context context, Calendar cal, String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format, SettingsPrefs.getInstance().getLocaleObject(context));
		return sdf.format(cal.getTime());
	}

	public static String getDayPattern(Context context) {
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
			return "dd";
		else
			return DateFormat.getBestDateTimePattern(SettingsPrefs.getInstance().getLocaleObject(context), "dd");
	}

	public static String getDatePattern(Context context) {
		String dmy = "dd/MM/yyyy";
		String mdy = "MM/dd/yyyy";
		return getLocalizedPattern(context, dmy, mdy);
	}

    public static String getDateTimePattern(Context context) {
		String dmyhm = "dd/MM/yyyy HH:mm";
		String mdyhm = "MM/dd/yyyy HH:mm";
		String dmyhma = "dd/MM/yyyy hh:mm aa";
		String mdyhma = "MM/dd/yyyy hh:mm aa";
		// The 12- or 24-hour choice follows the application context's system setting, not the
		// context passed in.
		if(DateFormat.is24HourFormat(AppSession.getInstance().getContext())){
			return getLocalizedPattern(context, dmyhm,	mdyhm);
		}
		else{
			return getLocalizedPattern(context, dmyhma,	mdyhma);
		}
    }

    public static String getDateTimeSecondsPattern(Context context) {
        String dmyhms = "dd/MM/yyyy HH:mm:ss";
        String mdyhms = "MM/dd/yyyy HH:mm:ss";
        return getLocalizedPattern(context, dmyhms, mdyhms);
    }

	public static String getMonthPattern(Context context) {
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
			return "MM";
		else
			return DateFormat.getBestDateTimePattern(SettingsPrefs.getInstance().getLocaleObject(context), "MM");
	}

	public static java.text.DateFormat getDateFormatWithoutYear(Locale locale){
		SimpleDateFormat sdf = (SimpleDateFormat) java.text.DateFormat.
				getDateInstance(java.text.DateFormat.SHORT, locale);
		String pattern = sdf.toPattern();
		// Removes each run of y together with the non-letter separators around it: "M/d/yy"
		// becomes "M/d" and "dd.MM.yy" becomes "dd.MM".
		String newPattern = pattern.replaceAll("[^\\p{Alpha}]*y+[^\\p{Alpha}]*", "");
		sdf.applyPattern(newPattern);
		return sdf;
	}


	public static String getMonthYearPattern(Context context) {
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
			return "MM/yyyy";
		else
			return DateFormat.getBestDateTimePattern(SettingsPrefs.getInstance().getLocaleObject(context), "MM/yyyy");
	}

	public static String formatDateInZone(Context context, Calendar cal, String format, String zoneId){
		SimpleDateFormat sdf = new SimpleDateFormat(format, SettingsPrefs.getInstance().getLocaleObject(context));
		// A null or empty zone id keeps the device's default zone.
		if(!TextUtils.isEmpty(zoneId)){
			sdf.setTimeZone(TimeZone.getTimeZone(zoneId));
		}
		return sdf.format(cal.getTime());
	}

	/**
	 * Reads the string as milliseconds since the epoch into a UTC calendar; empty input gives
	 * null, and a non-numeric string throws NumberFormatException.
	 */
	public static GregorianCalendar parseTimestamp(String date) {
		if(TextUtils.isEmpty(date))
			return null;
		GregorianCalendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"),
				Locale.getDefault());
		for (String format : DATE_FORMATS) {
			SimpleDateFormat sdf = new SimpleDateFormat(format, java.util.Locale.getDefault());
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			cal.setTimeInMillis(Long.parseLong(date));
			return cal;
		}
		return null;
	}

    public static String getDayMonthPattern(Context context) {
        String dm = "dd/MM";

        return getLocalizedPattern(context, dm, dm);
    }

	/**
	 * Below API 18, the American pattern is chosen only for the exact en_US locale; from API 18
	 * on, Android derives the result from the fields of the first pattern and orders them for the
	 * locale.
	 */
	public static String getLocalizedPattern(Context context, String pattern, String americanPattern) {
		String dateFormat;
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			if(SettingsPrefs.getInstance().getLocaleObject(context).toString().equalsIgnoreCase("en_us"))
				dateFormat = americanPattern;
			else
				dateFormat = pattern;
		}
		else
			dateFormat = DateFormat.getBestDateTimePattern(SettingsPrefs.getInstance().getLocaleObject(context), pattern);
		return dateFormat;
	}

	/**
	 * Only the year and month fields count and days are ignored: with since in November of one
	 * year and to in February of the next, the result is 1 - 10 + 12 + 1 = 4.
	 */
	public static int countMonths(Calendar to, Calendar since) {
		// selected interval in months(1/12/15 - 4/12/15 = 3 months)
		int monthsBetween = to.get(Calendar.MONTH) - since.get(Calendar.MONTH);
		// years is always ascending
		int yearsDiff = to.get(Calendar.YEAR) - since.get(Calendar.YEAR);
		// convert years to months and add to existing
		monthsBetween += (yearsDiff * 12);
		// convert interval to inclusive(1/12/15 - 4/12/15 = 4 months)
		monthsBetween += 1;
		return monthsBetween;
	}

	public static GregorianCalendar parseDate(String date) {
		if(TextUtils.isEmpty(date))
			return null;
		GregorianCalendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"),
				Locale.getDefault());
		// try each known format in turn, in UTC
		for (String format : DATE_FORMATS) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
				sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
				// SimpleDateFormat is lenient by default; each failed format is logged through
				// debug before the next is tried, and null is returned if none match.
				cal.setTimeInMillis(sdf.parse(date).getTime());
				return cal;
			} catch (ParseException e) {
				AppLogger.debug(e.getMessage());
			}
		}
		return null;
	}

	/**
	 * Returns the number of days which the given date range includes, counting the specified dates as
	 * inclusive.
	 */
	public static int countDaysInclusive(Calendar since, Calendar to) {
		// Expects since not to be after to. Example: since on the last day of a 365-day year and
		// to on the first day of the next gives 365 - 365 + 1 = 1, plus 1 for the first day of the
		// next year, so 2.
		if ( since.get( Calendar.YEAR ) == to.get( Calendar.YEAR ) ) {
			return to.get(Calendar.DAY_OF_YEAR) - since.get(Calendar.DAY_OF_YEAR) + 1;
		} else {
			// Regress to the beginning of the first year in the interval, and progress to the end of
			// the last, and add 1 for the inclusive range.
			int daysInFirstYear = since.getActualMaximum( Calendar.DAY_OF_YEAR ) - since.get( Calendar.DAY_OF_YEAR ) + 1;
			int days = daysInFirstYear + to.get( Calendar.DAY_OF_YEAR );

			// If the number of years between first and last is greater than 1, we add a year's worth
			// of days for each year in the interval.
			Calendar c = Calendar.getInstance( TimeZone.getTimeZone( "GMT" ) );
			c.clear();
			c.setTimeInMillis( since.getTimeInMillis() );
			c.set( Calendar.MONTH, 5 );
			// Each full year strictly between the two years adds its own length, 365 or 366, read
			// from getActualMaximum on a GMT calendar.
			for ( int year = since.get( Calendar.YEAR ) + 1; year < to.get( Calendar.YEAR ); year++ ) {
				c.set( Calendar.YEAR, year );
				days += c.getActualMaximum(Calendar.DAY_OF_YEAR);
			}

			return days;
		}
	}
}
