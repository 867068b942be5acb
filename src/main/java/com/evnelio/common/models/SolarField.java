/*
 * Carries one site's identity, location and latest production figures: Simple XML fills it from
 * element names, Gson fills it from the SerializedName keys, and update refreshes it in place from
 * a JSON overview. The Parcel form writes every field in one fixed order, so writeToParcel and the
 * Parcel constructor must change together. The address getters read through the nested Location
 * and give null when the site has none.
 */
package com.evnelio.common.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One site as the site list shows it (XML element "site" of fields/list). It is handed between
 * screens as a Parcelable and kept as JSON in the widgets' preferences. siteType is "CONSUMPTION"
 * for consumption-only sites; powerFlowUrl is set only for sites with a power-flow view; the
 * energy values are in Wh, powers in W, lastUpdateTime in epoch milliseconds.
 */
@Root(name = "site", strict = false)
public class SolarField implements Parcelable {

	/**
	 * A primitive, so a site without an id element reads as 0.
	 */
	@SerializedName("id")
	@Element(name = "id", required = false)
	private long siteId;

	@SerializedName("name")
	@Element(name = "name", required = false)
	private String name;

	@SerializedName("type")
	@Element(name = "type", required = false)
	private String siteType;

	/**
	 * Missing numeric elements leave these primitive fields at 0 rather than null, so 0 cannot be
	 * told apart from an absent value.
	 */
	@SerializedName("peakPower")
	@Element(name = "peakPower", required = false)
	private float peakPower;

	@SerializedName("imageName")
	@Element(name = "imageName", required = false)
	private String imageName;

	@SerializedName("location")
	@Element(name = "location", required = false)
	private Location location;

	@SerializedName("currentPower")
	@Element(name = "currentPower", required = false)
	private float currentPower;

	@SerializedName("lastUpdateTime")
	@Element(name = "lastUpdateTime", required = false)
	private long lastUpdateTime;

	@SerializedName("lastDayEnergyProduction")
	@Element(name = "lastDayEnergyProduction", required = false)
	private float lastDayEnergyProduction;

	@SerializedName("lifetimeEnergyProduction")
	@Element(name = "lifetimeEnergyProduction", required = false)
	private float lifetimeEnergyProduction;

	/**
	 * An absent lowCost element reads as false.
	 */
	@SerializedName("lowCost")
	@Element(name = "lowCost", required = false)
	private boolean lowCost;

	@SerializedName("powerFlowUrl")
	@Element(name = "powerFlowUrl", required = false)
	private String powerFlowUrl;

	/**
	 * Gson and Simple XML can create the instance through this constructor before setting the
	 * annotated fields.
	 */
	public SolarField() {
	}

	/**
	 * A site known only from its details (no id yet: set it with setSiteId).
	 */
	public SolarField(String siteType, String name, float peakPower, String imageName, String country, String state,
					  String city, String zipCode, String address) {
		this.siteType = siteType;
		this.name = name;
		this.peakPower = peakPower;
		this.imageName = imageName;
		// A Location is always created here, so the address getters return the given parts, which
		// may themselves be null.
		this.location = new Location(country, state, city, zipCode, address);
	}

	/**
	 * Reads the values in exactly the order writeToParcel writes them; reordering either side
	 * shifts every later value into the wrong field.
	 */
	protected SolarField(Parcel in) {
		siteId = in.readLong();
		name = in.readString();
		siteType = in.readString();
		peakPower = in.readFloat();
		imageName = in.readString();
		// A null location written by writeParcelable comes back as null.
		location = in.readParcelable(Location.class.getClassLoader());
		currentPower = in.readFloat();
		lastUpdateTime = in.readLong();
		lastDayEnergyProduction = in.readFloat();
		lifetimeEnergyProduction = in.readFloat();
		// The flag travels as an int: 1 for true, 0 for false.
		lowCost = in.readInt() != 0;
		powerFlowUrl = in.readString();
	}

	public long getSiteId() {
		return siteId;
	}

	/**
	 * The Long is unboxed into the primitive field, so passing null throws a NullPointerException.
	 */
	public void setSiteId(Long siteId) {
		this.siteId = siteId;
	}

	public String getName() {
		return name;
	}

	public String getSiteType() {
		return siteType;
	}

	public float getPeakPower() {
		return peakPower;
	}

	public String getImageName() {
		return imageName;
	}

	public Location getLocation() {
		return location;
	}

	public String getAddressDetailed() {
		return location != null ? location.getAddressLine1() : null;
	}

	public String getAddressCity() {
		return location != null ? location.getCity() : null;
	}

	public String getAddressState() {
		return location != null ? location.getState() : null;
	}

	public String getAddressCountry() {
		return location != null ? location.getCountry() : null;
	}

	public float getCurrentPower() {
		return currentPower;
	}

	public void setCurrentPower(float currentPower) {
		this.currentPower = currentPower;
	}

	public long getLastUpdateTime() {
		return lastUpdateTime;
	}

	public float getLastDayEnergyProduction() {
		return lastDayEnergyProduction;
	}

	public float getLifetimeEnergyProduction() {
		return lifetimeEnergyProduction;
	}

	public boolean isLowCost() {
		return lowCost;
	}

	public String getPowerFlowUrl() {
		return powerFlowUrl;
	}

	/**
	 * Takes the site's current values from its overview (v3/sites/{id}): the values of the
	 * overview's site replace these, except the id; a text or location the overview leaves out is
	 * kept.
	 */
	public void update(com.evnelio.common.models.fieldOverview.FieldOverviewResponse overview) {
		// The overview, both nested levels and the site must be present; a null anywhere in this
		// chain throws before anything is copied.
		SolarField site = overview.getFieldOverviewData().getFieldOverviewData().getSolarField();
		if (site.name != null) name = site.name;
		if (site.siteType != null) siteType = site.siteType;
		if (site.imageName != null) imageName = site.imageName;
		if (site.location != null) location = site.location;
		// From here on values are copied unconditionally: a number the overview lacks arrives as 0
		// and overwrites the old one, so an overview without currentPower sets it to 0, and
		// powerFlowUrl becomes null when it is absent.
		peakPower = site.peakPower;
		currentPower = site.currentPower;
		lastUpdateTime = site.lastUpdateTime;
		lastDayEnergyProduction = site.lastDayEnergyProduction;
		lifetimeEnergyProduction = site.lifetimeEnergyProduction;
		lowCost = site.lowCost;
		powerFlowUrl = site.powerFlowUrl;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeLong(siteId);
		out.writeString(name);
		out.writeString(siteType);
		out.writeFloat(peakPower);
		out.writeString(imageName);
		// Location is nested as its own Parcelable and may be null.
		out.writeParcelable(location, flags);
		out.writeFloat(currentPower);
		out.writeLong(lastUpdateTime);
		out.writeFloat(lastDayEnergyProduction);
		out.writeFloat(lifetimeEnergyProduction);
		// Encoded as 1 or 0 to match the readInt check in the Parcel constructor.
		out.writeInt(lowCost ? 1 : 0);
		out.writeString(powerFlowUrl);
	}

	public static final Parcelable.Creator<SolarField> CREATOR = new Parcelable.Creator<SolarField>() {
		@Override
		public SolarField createFromParcel(Parcel in) {
			// Each record is rebuilt through the Parcel constructor, which reads the fields back
			// in write order.
			return new SolarField(in);
		}

		@Override
		public SolarField[] newArray(int size) {
			return new SolarField[size];
		}
	};
}
