/*
 * Carries descriptive data for one device (name, serial number, model, manufacturer, last
 * measurement), read by Gson into public fields with no accessors.
 */
package com.evnelio.common.models.layout;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class ComponentInfo {

	/**
	 * Each measurement map is keyed by string and stays null when its key is absent; the three
	 * phase maps are filled separately from the overall one.
	 */
	@Expose
	@SerializedName("localizedMeasurements")
	public Map<String, String> localizedMeasurements;

	@Expose
	@SerializedName("localizedPhase1Measurements")
	public Map<String, String> localizedPhase1Measurements;

	@Expose
	@SerializedName("localizedPhase2Measurements")
	public Map<String, String> localizedPhase2Measurements;

	@Expose
	@SerializedName("localizedPhase3Measurements")
	public Map<String, String> localizedPhase3Measurements;

	@Expose
	@SerializedName("name")
	public String name;

	@Expose
	@SerializedName("serialNumber")
	public String serialNumber;

	@Expose
	@SerializedName("lastMeasurement")
	public String lastMeasurement;

	@Expose
	@SerializedName("model")
	public String model;

	@Expose
	@SerializedName("manufacturer")
	public String manufacturer;
}
