/*
 * Describes one group of modules on the physical layout: its rectangle on the site, module size,
 * tilt and orientation, grid rows and columns, spacing, inverter ids and the list of its modules.
 * Gson fills it through the serialized names. The getters return the stored values and lists
 * without copying them or checking them against each other. PhysicalLayoutResponse holds a list of
 * these.
 */
package com.evnelio.common.models.layout;

import app.geometry.Rectangle;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 *	{
 *    "id": -3111111,
 *    "inverterId": -36868,
 *    "numOfOptimizers": 16,
 *    "rectangle": {
 *      "left": 7.5,
 *      "top": 12.900000000000091,
 *      "width": 7.5,
 *      "height": 2.097499999999991
 *    },
 *    "moduleWidth": 2,
 *    "moduleHeight": 1,
 *    "moduleTilt": -90,
 *    "moduleOrientation": "HORIZONTAL",
 *    "modules": [
 *      {
 *        "id": 1,
 *        "inverterId": -11111,
 *        "row": 1,
 *        "column": 1
 *      },
 *      ............
 *      {
 *        "id": 16,
 *        "inverterId": -11111,
 *        "row": 8,
 *        "column": 2
 *      }
 *    ]
 *  }
 */

public class PhysicalGroupResponse {

	// region Properties

	@Expose
	@SerializedName("id")
	private Long mId;

	/**
	 * Uses Rectangle from the geometry package and stays null when the JSON has no rectangle.
	 */
	@Expose
	@SerializedName("rectangle")
	private Rectangle mRectangle;

	/**
	 * Taken as sent; nothing here ties it to the size of the modules list.
	 */
	@Expose
	@SerializedName("numOfOptimizers")
	private int mNumOfOptimizers;

	@Expose
	@SerializedName("moduleWidth")
	private double mModuleWidth;

	@Expose
	@SerializedName("moduleHeight")
	private double mModuleHeight;

	/**
	 * Rows and columns read 0 when absent, since they are primitives.
	 */
	@Expose
	@SerializedName("columns")
	private int mColumns;

	@Expose
	@SerializedName("rows")
	private int mRows;

	/**
	 * Read as a double, so negative values such as -90 are kept as is.
	 */
	@Expose
	@SerializedName("moduleTilt")
	private double mModuleTilt;

	/**
	 * Gson matches the JSON text to a constant by name, for example "HORIZONTAL"; an unknown text
	 * leaves this field null.
	 */
	@Expose
	@SerializedName("moduleOrientation")
	private ModuleOrientation mModuleOrientation;

	@Expose
	@SerializedName("modules")
	private List<PhysicalModuleResponse> mModules;

	/**
	 * Starts as an empty list, so it is non-null when the JSON lacks invertersIds, because Gson
	 * runs field initializers through the implicit no-arg constructor; a present key replaces the
	 * list.
	 */
	@Expose
	@SerializedName("invertersIds")
	private List<Long> mInvertersIds = new ArrayList<Long>();

	/**
	 * The short JSON keys vSpacing and hSpacing land in mVerticalSpacing and mHorizontalSpacing;
	 * both read 0 when absent.
	 */
	@Expose
	@SerializedName("vSpacing")
	private double mVerticalSpacing;

	@Expose
	@SerializedName("hSpacing")
	private double mHorizontalSpacing;

	// endregion

	// region Getters & Setters

	public int getColumns() {
		return mColumns;
	}
	public double getHorizontalSpacing() {
		return mHorizontalSpacing;
	}
	public Long getId() {
		return mId;
	}
	public List<Long> getInvertersIds() {
		return mInvertersIds;
	}
	public double getModuleHeight() {
		return mModuleHeight;
	}
	public ModuleOrientation getModuleOrientation() {
		return mModuleOrientation;
	}
	public double getModuleTilt() {
		return mModuleTilt;
	}
	public double getModuleWidth() {
		return mModuleWidth;
	}
	/**
	 * Null when the JSON has no modules, because this list has no default.
	 */
	public List<PhysicalModuleResponse> getModules() {
		return mModules;
	}
	public int getNumOfOptimizers() {
		return mNumOfOptimizers;
	}
	public Rectangle getRectangle() {
		return mRectangle;
	}
	public int getRows() {
		return mRows;
	}
	public double getVerticalSpacing() {
		return mVerticalSpacing;
	}
	public void setColumns(int columns) {
		this.mColumns = columns;
	}
	public void setHorizontalSpacing(double horizontalSpacing) {
		this.mHorizontalSpacing = horizontalSpacing;
	}
	public void setId(Long id) {
		this.mId = id;
	}
	public void setInvertersIds(List<Long> invertersIds) {
		this.mInvertersIds = invertersIds;
	}
	public void setModuleHeight(double moduleHeight) {
		this.mModuleHeight = moduleHeight;
	}
	public void setModuleOrientation(ModuleOrientation moduleOrientation) {
		this.mModuleOrientation = moduleOrientation;
	}
	public void setModuleTilt(double moduleTilt) {
		this.mModuleTilt = moduleTilt;
	}
	public void setModuleWidth(double moduleWidth) {
		this.mModuleWidth = moduleWidth;
	}
	public void setModules(List<PhysicalModuleResponse> modules) {
		this.mModules = modules;
	}
	public void setNumOfOptimizers(int numOfOptimizers) {
		this.mNumOfOptimizers = numOfOptimizers;
	}
	public void setRectangle(Rectangle rectangle) {
		this.mRectangle = rectangle;
	}
	public void setRows(int rows) {
		this.mRows = rows;
	}
	public void setVerticalSpacing(double verticalSpacing) {
		this.mVerticalSpacing = verticalSpacing;
	}

	// endregion

	public enum ModuleOrientation {
		/**
		 * Each constant's stored text equals its name.
		 */
		HORIZONTAL("HORIZONTAL"), VERTICAL("VERTICAL"),;

		private String orientation;

		ModuleOrientation(String value) {
			orientation = value;
		}

		/**
		 * Returns that text, so HORIZONTAL.getOrientation() is "HORIZONTAL".
		 */
		public String getOrientation() {
			return orientation;
		}
	}
}
