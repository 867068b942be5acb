/*
 * Holds one site's details, filled from a siteDetails XML element through the Simple XML field
 * annotations, from CreateSite or UpdateSite input objects, or from a Parcel. writeToParcel and
 * the Parcel constructor must keep the same field order, and nullable calendars travel as epoch
 * milliseconds with zero standing for absent. update copies the editable subset of another site
 * onto this one. getMapLastModified picks the best modification time among the map time and the
 * draft and published times, while the rest is read and changed through plain getters and setters.
 */
package com.evnelio.common.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.os.ParcelableCompat;
import androidx.core.os.ParcelableCompatCreatorCallbacks;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * strict = false lets Simple XML skip child elements that have no matching field, and required =
 * false on each field leaves it at its default when the element is missing.
 */
@Root(name = "siteDetails", strict = false)
public class SolarSite implements Parcelable{

	public static final String FIELD_TYPE_SEI = "SEI";

	public static final String FIELD_TYPE_SMI 	= "SMI";

	@Element(name = "id", required = false)
	private String				siteId;

	/**
	 * Not annotated, so it is never read from XML; it changes only through setLocal or the Parcel
	 * constructor and otherwise stays false.
	 */
	private boolean				isLocal = false;

	private boolean				isTariffEnabled = false;

	@Element(name = "name", required = false)
	private String				name;

	@Element(name = "type", required = false)
	private String				fieldType;

	@Element(name = "peakPower", required = false)
	private float				peakPower;

	@Element(name = "Tariff", required = false)
	private float				tariff;

	@Element(name = "installationDate", required = false)
	private GregorianCalendar	installationDate;

	@Element(name = "notes", required = false)
	private String				notes;

	@Element(name = "imageName", required = false)
	private String				fieldImageUrl;

	@Element(name = "fieldAccountURL", required = false)
	private String				fieldAccountUrl;

	@Element(name = "lastPhysicalMapUpdate", required = false)
	private GregorianCalendar	mapLastModified;

	@Element(name = "currency", required = false)
	private String				currency;

	@Element(name = "location", required = false)
	private Location			location;

	@Element(name = "primaryModule", required = false)
	private ModuleResponse				primaryModule;

	@Element(name = "lastModifiedDraft", required = false)
	private GregorianCalendar	lastModifiedDraft;

	@Element(name = "lastModifiedPublished", required = false)
	private GregorianCalendar	lastModifiedPublished;

	/**
	 * Plain millisecond value with no XML binding; the CreateSite and UpdateSite constructors
	 * reset it to 0.
	 */
	private long lastPhysicalMapUpdate;

	@Element(name = "account", required = false)
	private AccountResponse account;

	/**
	 * Not bound to XML; it comes from the input constructors, setAccountId, update or the Parcel.
	 */
	private long accountId;

	public AccountResponse getAccount() {
		return account;
	}

	public long getAccountId() {
		return accountId;
	}

	public String getCurrency() {
		return currency;
	}

	public String getFieldAccountUrl() {
		return fieldAccountUrl;
	}

	public String getFieldImageUrl() {
		return fieldImageUrl;
	}

	public String getFieldType() {
		return fieldType;
	}

	public Calendar getInstallationDate() {
		return installationDate;
	}

	public GregorianCalendar getLastModifiedDraft() {
		return lastModifiedDraft;
	}

	public GregorianCalendar getLastModifiedPublished() {
		return lastModifiedPublished;
	}

	public long getLastPhysicalMapUpdate() {
		return lastPhysicalMapUpdate;
	}

	public Location getLocation() {
		return location;
	}

	public Calendar getMapLastModified() {
		return getMapLastModified(true); //if the states object contains a time modified - we will use that value, if not then we will see if we can use lastModifiedDraft/lastModifiedPublished
	}

	public String getName() {
		return name;
	}

	public String getNotes() {
		return notes;
	}

	public float getPeakPower() {
		return peakPower;
	}

	public ModuleResponse getPrimaryModule() {
		return primaryModule;
	}

	public String getSiteId() {
		return siteId;
	}

	public float getTariff() {
		return tariff;
	}

	public boolean isLocal() {
		return isLocal;
	}

	public boolean isTariffEnabled() {
		return isTariffEnabled;
	}

	public void setAccount(AccountResponse account) {
		this.account = account;
	}

	public void setAccountId(long accountId) {
		this.accountId = accountId;
	}


	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setFieldAccountUrl(String fieldAccountUrl) {
		this.fieldAccountUrl = fieldAccountUrl;
	}

	public void setFieldImageUrl(String fieldImageUrl) {
		this.fieldImageUrl = fieldImageUrl;
	}

	public void setFieldType(String fieldType) {
		this.fieldType = fieldType;
	}

	/**
	 * Expects a non-null calendar, since its time zone and instant are read. The instant is copied
	 * into a new GregorianCalendar in the default locale, so later changes to the caller's
	 * calendar do not reach this site.
	 */
	public void setInstallationDate(Calendar installationDate) {
		this.installationDate = new GregorianCalendar(installationDate.getTimeZone(), Locale.getDefault());
		this.installationDate.setTimeInMillis(installationDate.getTimeInMillis());
	}

	public void setLastModifiedDraft(GregorianCalendar lastModifiedDraft) {
		this.lastModifiedDraft = lastModifiedDraft;
	}

	public void setLastModifiedPublished(GregorianCalendar lastModifiedPublished) {
		this.lastModifiedPublished = lastModifiedPublished;
	}

	public void setLastPhysicalMapUpdate(long lastPhysicalMapUpdate) {
		this.lastPhysicalMapUpdate = lastPhysicalMapUpdate;
	}

	public void setLocal(boolean isLocal) {
		this.isLocal = isLocal;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	/**
	 * Same copying as setInstallationDate: a non-null argument is required, and the stored
	 * calendar is a separate object.
	 */
	public void setMapLastModified(Calendar mapLastModified) {
		this.mapLastModified = new GregorianCalendar(mapLastModified.getTimeZone(), Locale.getDefault());
		this.mapLastModified.setTimeInMillis(mapLastModified.getTimeInMillis());
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public void setPeakPower(float peakPower) {
		this.peakPower = peakPower;
	}

	public void setPrimaryModule(ModuleResponse primaryModule) {
		this.primaryModule = primaryModule;
	}

	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}

	public void setTariff(float tariff) {
		this.tariff = tariff;
	}

	public void setTariffEnabled(boolean isTariffEnabled) {
		this.isTariffEnabled = isTariffEnabled;
	}

	/**
	 * Copies only the editable fields from updateSite; siteId, fieldType, tariff, currency,
	 * account, the local and tariff flags and the map, draft and published times keep their
	 * current values. updateSite must have a non-null installation date, because
	 * setInstallationDate reads it.
	 */
	public void update(SolarSite updateSite) {
		name = updateSite.getName();
		notes = updateSite.getNotes();
		peakPower = updateSite.getPeakPower();
		location = updateSite.getLocation();
		fieldAccountUrl = updateSite.getFieldAccountUrl();
		fieldImageUrl = updateSite.getFieldImageUrl();
		setInstallationDate(updateSite.getInstallationDate());
		primaryModule = updateSite.getPrimaryModule();
		accountId = updateSite.getAccountId();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The write order here is the read order in SolarSite(Parcel); adding, removing or
		// reordering a write without the matching read shifts every later value.
		out.writeString(siteId);
		out.writeString(name);
		out.writeString(fieldType);
		out.writeFloat(peakPower);
		out.writeFloat(tariff);

		// A null installation date is sent as 0, which the Parcel constructor turns back into
		// null; a date at exactly epoch 0 therefore also comes back as null.
		if (installationDate != null){
			out.writeLong(installationDate.getTimeInMillis());
		} else {
			out.writeLong(0);
		}

		out.writeString(notes);
		out.writeString(fieldImageUrl);
		out.writeString(fieldAccountUrl);

		out.writeLong(mapLastModified != null ? mapLastModified.getTimeInMillis() : 0);

		out.writeString(currency);
		out.writeParcelable(location, flags);
		out.writeParcelable(primaryModule, flags);
		// Booleans go as ints, 1 for true and 0 for false, and any nonzero value is read back as
		// true.
		out.writeInt(isLocal ? 1 : 0);
		out.writeInt(isTariffEnabled ? 1 : 0);

		out.writeLong(lastModifiedDraft != null ? lastModifiedDraft.getTimeInMillis() : 0);
		out.writeLong(lastModifiedPublished != null ? lastModifiedPublished.getTimeInMillis() : 0);
		out.writeLong(lastPhysicalMapUpdate);
		out.writeParcelable(account, flags);
		out.writeLong(accountId);
	}

	/**
	 * With the flag set and a map time present, that time wins. Otherwise the later of the draft
	 * and published times is returned, with ties going to published because the comparison is
	 * strict: draft 2000 ms and published 1000 ms give draft, while both at 1000 ms give
	 * published. If only one of them exists it is returned, and with neither the result is null.
	 */
	public Calendar getMapLastModified(boolean shouldCheckMapLastModified) {

		//the states value is the prefereable date so we should try to use it
		if (shouldCheckMapLastModified && mapLastModified != null)
			return mapLastModified;

		//comparing draft/published modification time and try to return the max
		if (lastModifiedDraft != null && lastModifiedPublished != null) {
			return ((lastModifiedDraft.getTimeInMillis() > lastModifiedPublished.getTimeInMillis()) ? lastModifiedDraft
					: lastModifiedPublished);
		}

		if (lastModifiedDraft != null)
			return lastModifiedDraft;

		if (lastModifiedPublished != null)
			return lastModifiedPublished;

		return null;
	}

	/**
	 * Built through ParcelableCompat; the supplied class loader is not used, since the Parcel
	 * constructor passes each nested type's own loader.
	 */
	public static final Parcelable.Creator<SolarSite> CREATOR = ParcelableCompat.newCreator(
			new ParcelableCompatCreatorCallbacks<SolarSite>() {
				@Override
				public SolarSite createFromParcel(Parcel in, ClassLoader loader) {
					return new SolarSite(in);
				}

				@Override
				public SolarSite[] newArray(int size) {
					return new SolarSite[size];
				}
			}
	);

	public SolarSite() {
	}

	/**
	 * Maps a creation request onto a new site that has no siteId yet. Without an input
	 * installation date the date stays at the current time, and mapLastModified is set to now.
	 */
	public SolarSite(CreateSite input) {
		this.name = input.getName();
		this.fieldType = input.getType();
		this.peakPower = input.getPeakPower();
		this.tariff = input.getTariff();
		this.accountId = input.getAccountId();
		this.installationDate = new GregorianCalendar(TimeZone.getDefault(), Locale.getDefault());
		if(input.getInstallationDateCalendar() != null)
			this.installationDate.setTimeInMillis(input.getInstallationDateCalendar().getTimeInMillis());
		this.notes = input.getNotes();
		this.mapLastModified = new GregorianCalendar(TimeZone.getDefault(), Locale.getDefault());
		this.currency = input.getCurrencyCode();
		if(input.getImageUri() != null)
			this.fieldImageUrl = input.getImageUri().toString();
		this.location = new Location(input);

		primaryModule = new ModuleResponse(input);

		this.lastPhysicalMapUpdate = 0;
	}

	/**
	 * Works like the CreateSite constructor but for an edit request; fieldType, tariff and
	 * currency are not taken from UpdateSite and stay at their defaults.
	 */
	public SolarSite(UpdateSite input) {
		this.name = input.getName();
		this.peakPower = input.getPeakPower();
		this.installationDate = new GregorianCalendar(TimeZone.getDefault(), Locale.getDefault());
		if(input.getInstallationDateCalendar() != null)
			this.installationDate.setTimeInMillis(input.getInstallationDateCalendar().getTimeInMillis());
		this.accountId = input.getAccountId();
		this.notes = input.getNotes();
		this.mapLastModified = new GregorianCalendar(TimeZone.getDefault(), Locale.getDefault());
		if(input.getImageUri() != null)
			this.fieldImageUrl = input.getImageUri().toString();
		this.location = new Location(input);

		primaryModule = new ModuleResponse(input);

		this.lastPhysicalMapUpdate = 0;
	}

	/**
	 * Reads values in exactly the order writeToParcel wrote them. Each date is rebuilt in the
	 * default time zone and locale from its milliseconds, and for the installation, draft and
	 * published dates a zero value becomes null.
	 */
	protected SolarSite(Parcel in) {
		siteId = in.readString();
		name = in.readString();
		fieldType = in.readString();
		peakPower = in.readFloat();
		tariff = in.readFloat();

		// read installationDate
		installationDate = new GregorianCalendar(TimeZone.getDefault(), Locale.getDefault());
		installationDate.setTimeInMillis(in.readLong());
		if(installationDate.getTimeInMillis() == 0){
			installationDate = null;
		}

		notes = in.readString();
		fieldImageUrl = in.readString();
		fieldAccountUrl = in.readString();

		mapLastModified = new GregorianCalendar(TimeZone.getDefault(), Locale.getDefault());
		mapLastModified.setTimeInMillis(in.readLong());


		currency = in.readString();
		// Nested parcelables are read with their own class loader so the right CREATOR is found.
		location = in.readParcelable(Location.class.getClassLoader());
		primaryModule = in.readParcelable(ModuleResponse.class.getClassLoader());

		isLocal = in.readInt() != 0;
		isTariffEnabled = in.readInt() != 0;

		lastModifiedDraft = new GregorianCalendar(TimeZone.getDefault(), Locale.getDefault());
		lastModifiedDraft.setTimeInMillis(in.readLong());
		if(lastModifiedDraft.getTimeInMillis() == 0){
			lastModifiedDraft = null;
		}

		lastModifiedPublished = new GregorianCalendar(TimeZone.getDefault(), Locale.getDefault());
		lastModifiedPublished.setTimeInMillis(in.readLong());
		if(lastModifiedPublished.getTimeInMillis() == 0){
			lastModifiedPublished = null;
		}

		lastPhysicalMapUpdate = in.readLong();
		account = in.readParcelable(AccountResponse.class.getClassLoader());
		accountId = in.readLong();
	}
}
