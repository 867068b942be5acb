/*
 * Holds six string links delivered as JSON and carries them between Android components inside a
 * Parcel. Gson fills the fields through their serialized names. writeToParcel and the Parcel
 * constructor move the fields in one fixed order, so an instance rebuilt through CREATOR has the
 * same six values it was written with.
 */
package com.evnelio.common.models.fieldOverview;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Uris implements Parcelable {

	/**
	 * Each field stays null when its JSON key is absent, and nothing here checks the strings'
	 * format.
	 */
	@Expose
	@SerializedName("layout")
	private String layout;

	@Expose
	@SerializedName("liveWeather")
	private String liveWeather;

	@Expose
	@SerializedName("currentPowerFlow")
	private String currentPowerFlow;

	@Expose
	@SerializedName("weatherForecast")
	private String weatherForecast;

	@Expose
	@SerializedName("evChargers")
	private String evChargers;

	@Expose
	@SerializedName("loadDevices")
	private String loadDevices;

	public Uris() {

	}

	/**
	 * Returning 0 declares that the parcel holds no file descriptors, which fits because only
	 * strings are written.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	public String getCurrentPowerFlow() {
		return currentPowerFlow;
	}

	public String getEvChargers() {
		return evChargers;
	}

	public String getLayout() {
		return layout;
	}

	public String getLiveWeather() {
		return liveWeather;
	}

	public String getLoadDevices() {
		return loadDevices;
	}

	public String getWeatherForecast() {
		return weatherForecast;
	}

	public void setCurrentPowerFlow(String currentPowerFlow) {
		this.currentPowerFlow = currentPowerFlow;
	}

	public void setEvChargers(String evChargers) {
		this.evChargers = evChargers;
	}

	public void setLayout(String layout) {
		this.layout = layout;
	}

	public void setLiveWeather(String liveWeather) {
		this.liveWeather = liveWeather;
	}

	public void setLoadDevices(String loadDevices) {
		this.loadDevices = loadDevices;
	}

	public void setWeatherForecast(String weatherForecast) {
		this.weatherForecast = weatherForecast;
	}

	// region PARCEL
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order layout, liveWeather, currentPowerFlow, weatherForecast, evChargers,
		// loadDevices must match the reads in the Parcel constructor exactly; swapping one pair on
		// either side silently swaps those two values after unparcelling. Parcel.writeString
		// accepts null, so absent links survive the round trip.
		dest.writeString(this.layout);
		dest.writeString(this.liveWeather);
		dest.writeString(this.currentPowerFlow);
		dest.writeString(this.weatherForecast);
		dest.writeString(this.evChargers);
		dest.writeString(this.loadDevices);
	}

	/**
	 * Reads the fields in the same order writeToParcel wrote them; it is protected so outside code
	 * reaches it through CREATOR.
	 */
	protected Uris(Parcel in) {
		this.layout = in.readString();
		this.liveWeather = in.readString();
		this.currentPowerFlow = in.readString();
		this.weatherForecast = in.readString();
		this.evChargers = in.readString();
		this.loadDevices = in.readString();

	}

	/**
	 * Android looks up this static field by name to rebuild instances, for example from an Intent
	 * extra; newArray returns a null-filled array of the requested size.
	 */
	public static final Parcelable.Creator<Uris> CREATOR = new Parcelable.Creator<Uris>() {
		@Override
		public Uris createFromParcel(Parcel source) {
			return new Uris(source);
		}
		@Override
		public Uris[] newArray(int size) {
			return new Uris[size];
		}
	};
	// endregion
}
