/*
 * Holds the current weather read from a LiveWeatherDto XML element by Simple XML, with every
 * element optional, and carries it between Android components as a Parcelable. Its static helpers
 * turn an icon path into a drawable resource id by taking the file name between the last '/' and
 * the last '.' and looking it up in one of two lazily built tables: one for the newer icon set,
 * one for the larger icons. getWeatherDrawable then loads a larger-set drawable through the
 * application context held by AppSession. Parcel writes and reads follow one fixed field order.
 */
package com.evnelio.common.models;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.core.AppSession;
import app.resources.DrawableIds;

import java.util.HashMap;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * With strict set to false, XML elements that have no matching field are ignored instead of
 * failing the parse.
 */
@Root(name = "LiveWeatherDto", strict = false)
public class WeatherData implements Parcelable {
	////////////////////////////
	// MEMBERS
	////////////////////////////
	@Element(name = "currentTemperature", required = false)
	private float currentTemperature;

	@Element(name = "currentCondition", required = false)
	private String currentCondition;

	/**
	 * The XML element is named imageURL, while the field and its accessors call it the condition
	 * icon.
	 */
	@Element(name = "imageURL", required = false)
	private String currentConditionIcon;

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
	public WeatherData() {
		// Do nothing
	}

	/**
	 * Stays null until the first getNewWeatherImageMap call, which creates and fills it once;
	 * later calls reuse the same table.
	 */
	private static HashMap<String, Integer> mNewWeatherImageMap;

	private static HashMap<String, Integer> getNewWeatherImageMap() {
		if (mNewWeatherImageMap == null) {
			mNewWeatherImageMap = new HashMap<String, Integer>();
			// setNewWeatherImageMap writes straight into the static field, so the field has to be
			// assigned before this call.
			setNewWeatherImageMap();
		}
		return mNewWeatherImageMap;
	}

	/**
	 * Returns null in three cases: a null or empty input, a string whose name part cannot be cut
	 * out, and a name missing from the table. Only the second case is recorded to Crashlytics.
	 */
	public static Integer getNewWeatherResource(String weatherImageString) {
		if (TextUtils.isEmpty(weatherImageString)) {
			return null;
		}
		// For "icons/Sunny.png" the start is 6 and the end is 11, giving the key "Sunny"; with no
		// '/' the start becomes 0, so "Sunny.png" gives the same key.
		int imageStringStart = weatherImageString.lastIndexOf('/') + 1;
		int imageStringEnd = weatherImageString.lastIndexOf('.');

		// Fails when there is no '.' (end is -1) or when the last '.' is not after the name start,
		// as in ".png" or "a.b/Sunny"; such inputs are reported and return null.
		if (imageStringStart >= 0 && imageStringEnd >= 0 && imageStringEnd < weatherImageString.length()
				&& imageStringStart < weatherImageString.length() && imageStringStart < imageStringEnd) {
			String mapKey = weatherImageString.substring(imageStringStart, imageStringEnd);
			// The lookup is an exact, case-sensitive match, so "sunny" finds nothing and returns
			// null without any report.
			return getNewWeatherImageMap().get(mapKey);
		} else {
			IndexOutOfBoundsException illegalArgException = new IndexOutOfBoundsException(
					"The  weather image string is illegal - " + weatherImageString);
			FirebaseCrashlytics.getInstance().recordException(illegalArgException);
			return null;
		}
	}

	private static void setNewWeatherImageMap() {
		mNewWeatherImageMap.put("Cloudy", DrawableIds.ic_new_weather_cloud);
		mNewWeatherImageMap.put("Dust", DrawableIds.ic_new_weather_dust);
		mNewWeatherImageMap.put("Fair", DrawableIds.ic_new_weather_fair);
		mNewWeatherImageMap.put("Fog", DrawableIds.ic_new_weather_fog);
		mNewWeatherImageMap.put("FrozenMix", DrawableIds.ic_new_weather_frozen_mix);
		mNewWeatherImageMap.put("Hurricane", DrawableIds.ic_new_weather_hurricane);
		mNewWeatherImageMap.put("Partly", DrawableIds.ic_new_weather_partly_cloudy);
		mNewWeatherImageMap.put("Showers", DrawableIds.ic_new_weather_showers);
		mNewWeatherImageMap.put("Sunny", DrawableIds.ic_new_weather_sunny);
		mNewWeatherImageMap.put("Windy", DrawableIds.ic_new_weather_wind);
		// Rain and LightRain deliberately map to the same drawable.
		mNewWeatherImageMap.put("Rain", DrawableIds.ic_new_weather_light_rain);
		mNewWeatherImageMap.put("LightRain", DrawableIds.ic_new_weather_light_rain);
		mNewWeatherImageMap.put("Snow", DrawableIds.ic_new_weather_snow);
	}

	/**
	 * Always resolves against the larger icon table, never the newer one, and returns null
	 * whenever getWeatherResource does.
	 */
	public static Drawable getWeatherDrawable(String mWeatherImageString) {
		Integer drawableId = getWeatherResource(mWeatherImageString);
		if (drawableId == null) {
			return null;
		}
		return AppSession.getInstance().getContext().getResources().getDrawable(drawableId);
	}

	private static HashMap<String, Integer> mWeatherImageMap;

	/**
	 * Lazy creation works the same way as getNewWeatherImageMap, but for the larger icon table.
	 */
	private static HashMap<String, Integer> getWeatherImageMap() {
		if (mWeatherImageMap == null) {
			mWeatherImageMap = new HashMap<String, Integer>();
			setWeatherImageMap();
		}
		return mWeatherImageMap;
	}

	/**
	 * Parses the string exactly as getNewWeatherResource does, including the Crashlytics report,
	 * but looks the key up in the larger icon table.
	 */
	public static Integer getWeatherResource(String weatherImageString) {
		if (TextUtils.isEmpty(weatherImageString)) {
			return null;
		}
		int imageStringStart = weatherImageString.lastIndexOf('/') + 1;
		int imageStringEnd = weatherImageString.lastIndexOf('.');

		if (imageStringStart >= 0 && imageStringEnd >= 0 && imageStringEnd < weatherImageString.length()
				&& imageStringStart < weatherImageString.length() && imageStringStart < imageStringEnd) {
			String mapKey = weatherImageString.substring(imageStringStart, imageStringEnd);
			return getWeatherImageMap().get(mapKey);
		} else {
			IndexOutOfBoundsException illegalArgException = new IndexOutOfBoundsException(
					"The  weather image string is illegal - " + weatherImageString);
			FirebaseCrashlytics.getInstance().recordException(illegalArgException);
			return null;
		}
	}

	/**
	 * Has the same keys as setNewWeatherImageMap, so a name that resolves in one table also
	 * resolves in the other.
	 */
	private static void setWeatherImageMap() {
		mWeatherImageMap.put("Cloudy", DrawableIds.ic_weather_big_cloud);
		mWeatherImageMap.put("Dust", DrawableIds.ic_weather_big_dust);
		mWeatherImageMap.put("Fair", DrawableIds.ic_weather_big_fair);
		mWeatherImageMap.put("Fog", DrawableIds.ic_weather_big_fog);
		mWeatherImageMap.put("FrozenMix", DrawableIds.ic_weather_big_frozen_mix);
		mWeatherImageMap.put("Hurricane", DrawableIds.ic_weather_big_hurricane);
		mWeatherImageMap.put("Partly", DrawableIds.ic_weather_big_partly_cloudy);
		mWeatherImageMap.put("Showers", DrawableIds.ic_weather_big_showers);
		mWeatherImageMap.put("Sunny", DrawableIds.ic_weather_big_sunny);
		mWeatherImageMap.put("Windy", DrawableIds.ic_weather_big_wind);
		mWeatherImageMap.put("Rain", DrawableIds.ic_weather_big_light_rain);
		mWeatherImageMap.put("LightRain", DrawableIds.ic_weather_big_light_rain);
		mWeatherImageMap.put("Snow", DrawableIds.ic_weather_big_snow);
	}

	////////////////////////////
	// ACCESSORS
	////////////////////////////
	public String getCurrentCondition() {
		return currentCondition;
	}

	public String getCurrentConditionIcon() {
		return currentConditionIcon;
	}

	public float getCurrentTemperature() {
		return currentTemperature;
	}

	public String getFeelsLike() {
		return feelsLike;
	}

	public String getHumidity() {
		return humidity;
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
	public void setCurrentCondition(String currentCondition) {
		this.currentCondition = currentCondition;
	}

	public void setCurrentConditionIcon(String currentConditionIcon) {
		this.currentConditionIcon = currentConditionIcon;
	}

	public void setCurrentTemperature(float currentTemperature) {
		this.currentTemperature = currentTemperature;
	}

	public void setFeelsLike(String feelsLike) {
		this.feelsLike = feelsLike;
	}

	public void setHumidity(String humidity) {
		this.humidity = humidity;
	}

	public void setSunrise(String sunrise) {
		this.sunrise = sunrise;
	}

	public void setSunset(String sunset) {
		this.sunset = sunset;
	}

	public void setWindSpeed(String windSpeed) {
		this.windSpeed = windSpeed;
	}

	////////////////////////////
	// PARCELABLE STUFF
	////////////////////////////
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Rebuilds instances through the Parcel constructor below, which is the counterpart of
	 * writeToParcel.
	 */
	public static final Parcelable.Creator<WeatherData> CREATOR = new Parcelable.Creator<WeatherData>() {
		@Override
		public WeatherData createFromParcel(Parcel in) {
			return new WeatherData(in);
		}

		@Override
		public WeatherData[] newArray(int size) {
			return new WeatherData[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This write order must match the read order in WeatherData(Parcel) exactly; reordering or
		// adding a field on only one side shifts every value that follows.
		dest.writeFloat(currentTemperature);
		dest.writeString(currentCondition);
		dest.writeString(currentConditionIcon);
		dest.writeString(sunrise);
		dest.writeString(sunset);
		dest.writeString(feelsLike);
		dest.writeString(windSpeed);
		dest.writeString(humidity);
	}

	/**
	 * Reads fields in the same order writeToParcel wrote them: the float first, then the seven
	 * strings.
	 */
	public WeatherData(Parcel parcel) {
		currentTemperature = parcel.readFloat();
		currentCondition = parcel.readString();
		currentConditionIcon = parcel.readString();
		sunrise = parcel.readString();
		sunset = parcel.readString();
		feelsLike = parcel.readString();
		windSpeed = parcel.readString();
		humidity = parcel.readString();
	}
}
