/*
 * Holds one day's forecast read from a DailyWeatherForecastDto XML element, and can also be built
 * from live WeatherData so that current conditions fit the same shape. The live-data constructor
 * copies the shared text fields, stores the single current temperature as the maximum, and stamps
 * the date with the current time through setDate. The object travels as a Parcelable: the calendar
 * is written first as a Serializable, then the two floats and the strings, in a fixed order that
 * the Parcel constructor reads back.
 */
package com.evnelio.common.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "DailyWeatherForecastDto", strict = false)
public class WeatherForecast implements Parcelable {
	////////////////////////////
	// MEMBERS
	////////////////////////////
	@Element(name = "date", required = false)
	private GregorianCalendar date;

	@Element(name = "temperatureLow", required = false)
	private float minTemperature;

	@Element(name = "temperatureHigh", required = false)
	private float maxTemperature;

	@Element(name = "condition", required = false)
	private String condition;

	/**
	 * The XML element is imageName, while the matching field in WeatherData comes from imageURL.
	 */
	@Element(name = "imageName", required = false)
	private String conditionIcon;

	@Element(name = "sunrise", required = false)
	private String sunrise;

	@Element(name = "sunset", required = false)
	private String sunset;

	@Element(name = "feelsLike", required = false)
	private String feelsLike;

	@Element(name = "windSpeed", required = false)
	private String windSpeed;

	@Element(name = "humidity", required = false)
	private String humidity;

	////////////////////////////
	// CTOR & HELPERS
	////////////////////////////
	public WeatherForecast() {
		// Empty Ctor
	}

	/**
	 * The argument is dereferenced right away, so passing null throws a NullPointerException.
	 */
	public WeatherForecast(WeatherData weatherData) {
		setCondition(weatherData.getCurrentCondition());
		setConditionIcon(weatherData.getCurrentConditionIcon());
		setSunrise(weatherData.getSunrise());
		setSunset(weatherData.getSunset());
		// The live temperature goes into the maximum, so callers showing a single value should
		// read getMaxTemperature.
		setMaxTemperature(weatherData.getCurrentTemperature());
		setFeelsLike(weatherData.getFeelsLike());
		setWindSpeed(weatherData.getWindSpeed());
		setHumidity(weatherData.getHumidity());
		// Live data has a single temperature; the minimum gets a placeholder value
		setMinTemperature(-500.0F);
		// date is still null at this point, so setDate creates a new GregorianCalendar set to the
		// current time.
		setDate(System.currentTimeMillis());
	}

	////////////////////////////
	// ACCESSORS
	////////////////////////////
	public String getCondition() {
		return condition;
	}

	public String getConditionIcon() {
		return conditionIcon;
	}

	/**
	 * Returns the stored calendar itself rather than a copy, so a caller that changes it also
	 * changes this forecast's date.
	 */
	public Calendar getDate() {
		return date;
	}

	public String getFeelsLike() {
		return feelsLike;
	}

	public String getHumidity() {
		return humidity;
	}

	public float getMaxTemperature() {
		return maxTemperature;
	}

	public float getMinTemperature() {
		return minTemperature;
	}

	public String getSunrise() {
		return sunrise;
	}

	public String getSunset() {
		return sunset;
	}

	public String getWindSpeed() {
		return windSpeed;
	}

	////////////////////////////
	// MUTATORS
	////////////////////////////
	public void setCondition(String mCondition) {
		this.condition = mCondition;
	}

	public void setConditionIcon(String mConditionIcon) {
		this.conditionIcon = mConditionIcon;
	}

	/**
	 * Takes epoch milliseconds. It creates a calendar only when none exists; otherwise it moves
	 * the existing one, so anyone holding that instance sees the change.
	 */
	public void setDate(long time) {
		if (date == null) {
			date = new GregorianCalendar();
		}
		date.setTimeInMillis(time);
	}

	public void setFeelsLike(String mFeelsLike) {
		this.feelsLike = mFeelsLike;
	}

	public void setHumidity(String mHumidity) {
		this.humidity = mHumidity;
	}

	public void setMaxTemperature(float mMaxTemperature) {
		this.maxTemperature = mMaxTemperature;
	}

	public void setMinTemperature(float mMinTemperature) {
		this.minTemperature = mMinTemperature;
	}

	public void setSunrise(String mSunrise) {
		this.sunrise = mSunrise;
	}

	public void setSunset(String mSunset) {
		this.sunset = mSunset;
	}

	public void setWindSpeed(String mWindSpeed) {
		this.windSpeed = mWindSpeed;
	}

	////////////////////////////
	// PARCELABLE STUFF
	////////////////////////////
	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<WeatherForecast> CREATOR = new Parcelable.Creator<WeatherForecast>() {
		@Override
		public WeatherForecast createFromParcel(Parcel in) {
			return new WeatherForecast(in);
		}

		@Override
		public WeatherForecast[] newArray(int size) {
			return new WeatherForecast[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The calendar goes first as a Serializable; the Parcel constructor must read it back
		// first, with the floats and strings following in this same order.
		dest.writeSerializable(date);
		dest.writeFloat(minTemperature);
		dest.writeFloat(maxTemperature);
		dest.writeString(condition);
		dest.writeString(conditionIcon);
		dest.writeString(sunrise);
		dest.writeString(sunset);
		dest.writeString(feelsLike);
		dest.writeString(windSpeed);
		dest.writeString(humidity);
	}

	public WeatherForecast(Parcel parcel) {
		// The cast relies on writeToParcel having put the GregorianCalendar first; every later
		// read depends on this same order.
		date = (GregorianCalendar) parcel.readSerializable();
		minTemperature = parcel.readFloat();
		maxTemperature = parcel.readFloat();
		condition = parcel.readString();
		conditionIcon = parcel.readString();
		sunrise = parcel.readString();
		sunset = parcel.readString();
		feelsLike = parcel.readString();
		windSpeed = parcel.readString();
		humidity = parcel.readString();
	}
}
