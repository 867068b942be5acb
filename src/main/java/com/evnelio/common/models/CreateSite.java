/*
 * Collects the values a site form enters and exposes them through getters only.
 * Location(CreateSite) takes the address fields and the time zone, and ModuleResponse(CreateSite)
 * takes the three module fields. No method here sets a field, so a plain new instance returns null
 * for objects and 0 for numbers.
 */
package com.evnelio.common.models;

import android.net.Uri;

import java.util.Calendar;

/**
 * What a site form holds when a new site is created: the values SolarSite, Location and
 * ModuleResponse are built from.
 */
public class CreateSite {

	private String name;
	private String type;
	/**
	 * Primitive floats: an unset value reads as 0, so zero cannot be told apart from a missing
	 * value.
	 */
	private float peakPower;
	private float tariff;
	private long accountId;
	private Calendar installationDate;
	private String notes;
	private String currencyCode;
	private Uri imageUri;

	/**
	 * These address fields and timeZone are what Location(CreateSite) copies; that constructor
	 * reads none of the fields above.
	 */
	private String country;
	private String state;
	private String city;
	private String zipCode;
	private String addressLine1;
	private String timeZone;

	/**
	 * Copied by ModuleResponse(CreateSite) into manufacturerName, modelName and maximumPower.
	 */
	private String moduleManufacturer;
	private String moduleModel;
	private float moduleMaximumPower;

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public float getPeakPower() {
		return peakPower;
	}

	public float getTariff() {
		return tariff;
	}

	public long getAccountId() {
		return accountId;
	}

	public Calendar getInstallationDateCalendar() {
		return installationDate;
	}

	public String getNotes() {
		return notes;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public Uri getImageUri() {
		return imageUri;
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

	public String getModuleManufacturer() {
		return moduleManufacturer;
	}

	public String getModuleModel() {
		return moduleModel;
	}

	public float getModuleMaximumPower() {
		return moduleMaximumPower;
	}
}
