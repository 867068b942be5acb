/*
 * One module in a group: its id, grid row and column, and the inverter id it belongs to, read by
 * Gson from JSON.
 */
package com.evnelio.common.models.layout;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 *  {
 *        "id": 167,
 *        "row": 1,
 *        "column": 90,
 *        "inverterId": -9499
 *    }
 */

public class PhysicalModuleResponse {
	// region Properties

	@Expose
	@SerializedName("id")
	private long mId;

	/**
	 * Row and column are taken as sent and read 0 when absent; in the sample group, 16 modules
	 * span rows 1 to 8 and columns 1 to 2.
	 */
	@Expose
	@SerializedName("row")
	private int mRow;

	@Expose
	@SerializedName("column")
	private int mColumn;

	@Expose
	@SerializedName("inverterId")
	private long mInverterId;

	// endregion

	// region Getters & Setters

	public int getColumn() {
		return mColumn;
	}
	public long getId() {
		return mId;
	}
	public long getInverterId() {
		return mInverterId;
	}
	public int getRow() {
		return mRow;
	}
	public void setColumn(int column) {
		this.mColumn = column;
	}
	public void setId(long id) {
		this.mId = id;
	}
	public void setRow(int row) {
		this.mRow = row;
	}

	// endregion
}
