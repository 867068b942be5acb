/*
 * Holds one reporter's energy figure with its units and display colours, read from JSON by Gson;
 * LogicalLayoutResponse maps reporter ids to these, and BaseComponent carries one.
 */
package com.evnelio.common.models.layout;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 *	{
 *	 "energy": 1182.584033203125,
 *	 "units": "kWh"
 *	}
 */
public class ComponentEnergy {
	// region Properties

	@Expose
	@SerializedName("energy")
	private float energy;

	@Expose
	@SerializedName("units")
	private String units;

	@Expose
	@SerializedName("color")
	private String color;

	@Expose
	@SerializedName("groupColor")
	private String groupColor;

	/**
	 * Boxed Float, so an absent moduleEnergy stays null, while the primitive energy reads 0 when
	 * missing.
	 */
	@Expose
	@SerializedName("moduleEnergy")
	private Float moduleEnergy;

	// endregion

	// region Getters & Setters

	public String getColor() {
		return color;
	}
	/**
	 * Stored as float, so a JSON value such as 1182.584033203125 keeps only about seven
	 * significant digits here.
	 */
	public float getEnergy() {
		return energy;
	}
	public String getGroupColor() {
		return groupColor;
	}
	public Float getModuleEnergy() {
		return moduleEnergy;
	}
	public String getUnits() {
		return units;
	}
	public void setColor(String color) {
		this.color = color;
	}
	public void setEnergy(float energy) {
		this.energy = energy;
	}
	public void setGroupColor(String groupColor) {
		this.groupColor = groupColor;
	}
	public void setUnits(String units) {
		this.units = units;
	}

	// endregion
}
