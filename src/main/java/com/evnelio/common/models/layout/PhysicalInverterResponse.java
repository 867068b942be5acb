package com.evnelio.common.models.layout;

import app.geometry.Rectangle;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 *	<inv>
 *     <id>-36868</id>
 *     <rect left="0" top="2.6" width="5" height="2.5" />
 *   </inv>
 */
public class PhysicalInverterResponse {
	// region Properties

	@Expose
	@SerializedName("id")
	private long mId = -1;
	
	@Expose
	@SerializedName("rectangle")
	private Rectangle mRectangle;

	// endregion

	// region C'tor & D'Tor

	public PhysicalInverterResponse() {
		// An id of -1 marks an inverter with no id yet.
		mId = -1;
		// Starts with an empty Rectangle. Only setRect(null) or a JSON null makes it null.
		mRectangle = new Rectangle();
    }
	
	// endregion

	// region Interface

	// equal inverters, if inverter's id is the same
	@Override
    public boolean equals(Object o) {
        // Compares only ids, so any two inverters still at -1 are equal.
        if (o instanceof PhysicalInverterResponse) {
            PhysicalInverterResponse otherInv = (PhysicalInverterResponse) o;
            return otherInv.getId() == getId();
        }

        return false;
    }

	@Override
	public int hashCode() {
		long id = getId();
		return (int) (id ^ (id >>> 32));
	}
	
	// endregion

	// region Getters

	public long getId() {
    	return mId;
	}

    public Rectangle getRectangle() {
        return mRectangle;
    }

	// endregion

	// region Setters

	public void setId(long id) {
        mId = id;
    }

	public void setRect(Rectangle rectangle) {
		mRectangle = rectangle;
	}

	// endregion
}
