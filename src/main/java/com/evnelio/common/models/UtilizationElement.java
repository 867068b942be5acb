/*
 * Holds one utilization figure as a value, a unit and a percentage, plus a set of string key
 * constants. The fields are boxed, so the no-argument constructor leaves all three null.
 */
package com.evnelio.common.models;

public class UtilizationElement {
	private Float value;

	private String unit;

	private Float percentage;

	public static final String PRODUCTION = "production";
	public static final String CONSUMPTION = "consumption";
	public static final String SELF_CONSUMPTION_FOR_PRODUCTION = "selfConsumptionForProduction";
	public static final String SELF_CONSUMPTION_FOR_CONSUMPTION = "selfConsumptionForConsumption";
	public static final String UNKNOWN_PRODUCTION_PERCENTAGE = "unknownProductionPercentage";
	public static final String UNKNOWN_CONSUMPTION_PERCENTAGE = "unknownConsumptionPercentage";
	public static final String EXPORT = "export";
	public static final String IMPORT = "import";
	public static final String BATTERY_SELF_CONSUMPTION = "batterySelfConsumption";

	public UtilizationElement() {
		super();
	}

	/**
	 * For a percentage-only figure: value becomes 0 and unit the empty string instead of null, so
	 * readers of those fields get non-null values.
	 */
	public UtilizationElement(Float percentage) {
		super();
		this.value = 0F;
		this.unit = "";
		this.percentage = percentage;
	}

	/**
	 * Stores the arguments as given; any of them may be null.
	 */
	public UtilizationElement(Float value, String unit, Float percentage) {
		super();
		this.value = value;
		this.unit = unit;
		this.percentage = percentage;
	}

	public Float getPercentage() {
		return percentage;
	}

	public String getUnit() {
		return unit;
	}

	public Float getValue() {
		return value;
	}

	public void setPercentage(Float percentage) {
		this.percentage = percentage;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public void setValue(Float value) {
		this.value = value;
	}
}
