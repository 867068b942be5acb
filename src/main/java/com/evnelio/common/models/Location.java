/*
 * Maps one address from XML through Simple XML, where every element is optional and unknown ones
 * are ignored, and from JSON through Gson, and carries it across a Parcel. The CreateSite
 * constructor copies the form's address and time zone but no latitude, so latitude stays 0 there.
 * writeToParcel and the Parcel constructor use the same order: country, state, city, zip, address,
 * time zone, latitude.
 */
package com.evnelio.common.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A site's address and position (XML element "location" of the site list and site details; kept
 * as JSON inside a stored SolarField). timeZone is a zone id such as "Europe/Berlin".
 */
@Root(name = "location", strict = false)
public class Location implements Parcelable {

	@SerializedName("country")
	@Element(name = "country", required = false)
	private String country;

	@SerializedName("state")
	@Element(name = "state", required = false)
	private String state;

	@SerializedName("city")
	@Element(name = "city", required = false)
	private String city;

	@SerializedName("zip")
	@Element(name = "zip", required = false)
	private String zipCode;

	@SerializedName("address")
	@Element(name = "address", required = false)
	private String addressLine1;

	@SerializedName("timeZone")
	@Element(name = "timeZone", required = false)
	private String timeZone;

	/**
	 * A primitive double: when the key or element is missing it reads as 0, which looks the same
	 * as a real latitude of 0.
	 */
	@SerializedName("latitude")
	@Element(name = "latitude", required = false)
	private double latitude;

	public Location() {
	}

	/**
	 * Leaves timeZone null and latitude 0; the CreateSite constructor sets timeZone afterwards.
	 */
	public Location(String country, String state, String city, String zipCode, String addressLine1) {
		this.country = country;
		this.state = state;
		this.city = city;
		this.zipCode = zipCode;
		this.addressLine1 = addressLine1;
	}

	/**
	 * The address typed into a site form (an UpdateSite is a CreateSite too).
	 */
	public Location(CreateSite input) {
		this(input.getCountry(), input.getState(), input.getCity(), input.getZipCode(), input.getAddressLine1());
		this.timeZone = input.getTimeZone();
	}

	/**
	 * Reads in the order writeToParcel writes; a different order would put values into the wrong
	 * fields.
	 */
	protected Location(Parcel in) {
		country = in.readString();
		state = in.readString();
		city = in.readString();
		zipCode = in.readString();
		addressLine1 = in.readString();
		timeZone = in.readString();
		latitude = in.readDouble();
	}

	public String getCountry() {
		return country;
	}

	public String getState() {
		return state;
	}

	public String getCity() {
		return city;
	}

	public String getZipCode() {
		return zipCode;
	}

	public String getAddressLine1() {
		return addressLine1;
	}

	public String getTimeZone() {
		return timeZone;
	}

	public double getLatitude() {
		return latitude;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(country);
		out.writeString(state);
		out.writeString(city);
		out.writeString(zipCode);
		out.writeString(addressLine1);
		out.writeString(timeZone);
		out.writeDouble(latitude);
	}

	/**
	 * Parcel readers use this to rebuild a Location; newArray only allocates an array of empty
	 * slots.
	 */
	public static final Parcelable.Creator<Location> CREATOR = new Parcelable.Creator<Location>() {
		@Override
		public Location createFromParcel(Parcel in) {
			return new Location(in);
		}

		@Override
		public Location[] newArray(int size) {
			return new Location[size];
		}
	};
}
