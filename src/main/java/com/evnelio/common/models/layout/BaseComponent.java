/*
 * Models one node of the site layout as parsed from JSON, with id, names, type and relative order.
 * It also carries a ComponentEnergy that has no JSON key of its own and so must be attached by a
 * setter or a constructor. LogicalTreeNode holds one of these in its data field.
 */
package com.evnelio.common.models.layout;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BaseComponent {
	// region Properties

	private ComponentEnergy mComponentEnergy;

	@Expose
	@SerializedName("id")
	private long mId;

	@Expose
	@SerializedName("serialNumber")
	private String mSerialNumber;

	@Expose
	@SerializedName("name")
	private String mName;

	@Expose
	@SerializedName("displayName")
	private String mDisplayName;

	@Expose
	@SerializedName("type")
	private LayoutDataType mType;

	@Expose
	@SerializedName("relativeOrder")
	private long mRelativeOrder;

	// endregion

	// region Interface

	public BaseComponent(long id) {
		// Only this constructor creates a fresh energy holder.
		mComponentEnergy = new ComponentEnergy();
		mId = id;
	}
	public BaseComponent(BaseComponent src) {
		mId = src.getId();
		this.mSerialNumber = src.getSerialNumber();
		this.mName = src.getName();
		this.mDisplayName = src.getDisplayName();
		this.mRelativeOrder = src.getRelativeOrder();
		// The copy takes the source's ComponentEnergy object itself, so changing values through
		// one instance changes the other; when the source has none, this field stays null.
		if (null != src.getComponentEnergy()) {
			this.mComponentEnergy = src.getComponentEnergy();
		}
	}

	// endregion

	// region Getters & Setters

	public ComponentEnergy getComponentEnergy() {
		return mComponentEnergy;
	}

	public String getDisplayName() {
		return mDisplayName;
	}
	public long getId() {
		return mId;
	}
	public String getName() {
		return mName;
	}
	public long getRelativeOrder() {
		return mRelativeOrder;
	}
	public String getSerialNumber() {
		return mSerialNumber;
	}
	public LayoutDataType getType() {
		return mType;
	}

	public void setComponentEnergy(ComponentEnergy componentEnergy) {
		this.mComponentEnergy = componentEnergy;
	}
	public void setDisplayName(String displayName) {
		this.mDisplayName = displayName;
	}

	// endregion
}
