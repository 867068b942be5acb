/*
 * Holds the same site details as SolarSite, shaped for Gson: dates stay as the raw strings
 * received, the site id is a long, and the JSON names come from @SerializedName. Fields without
 * @Expose carry local state only and are left out whenever the Gson instance is set to handle just
 * exposed fields. Apart from the annotations, the class is plain getters and setters with no
 * conversion or validation.
 */
package com.evnelio.common.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.GregorianCalendar;

import org.simpleframework.xml.Root;

@Root(name = "siteDetails", strict = false)
public class SolarSite2 {

	public static final String FIELD_TYPE_SEI = "SEI";

	public static final String FIELD_TYPE_SMI 	= "SMI";

	/**
	 * A long here, unlike the String id in SolarSite, so a JSON id that is not a number fails to
	 * parse.
	 */
	@Expose
	@SerializedName("id")
	private long siteId;

	private boolean				isLocal = false;

	private boolean				isTariffEnabled = false;

	@Expose
	@SerializedName("name")
	private String				name;

	@Expose
	@SerializedName("type")
	private String				fieldType;

	@Expose
	@SerializedName("peakPower")
	private float				peakPower;

	@Expose
	@SerializedName("tariff")

	private float				tariff;

	/**
	 * Kept as the unparsed JSON string and returned unchanged by getInstallationDate.
	 */
	@Expose
	@SerializedName("installationDate")
	private String installationDate;

	@Expose
	@SerializedName("notes")
	private String				notes;

	@Expose
	@SerializedName("imageName")
	private String				fieldImageUrl;

	private String				fieldAccountUrl;

	private GregorianCalendar	mapLastModified;

	/**
	 * The JSON key is currencyCode, while the XML key in SolarSite is currency.
	 */
	@Expose
	@SerializedName("currencyCode")
	private String				currency;

	@Expose
	@SerializedName("location")
	private Location			location;

	@Expose
	@SerializedName("primaryModule")
	private ModuleResponse				primaryModule;

	/**
	 * Draft and published times also stay as raw strings, so nothing in this class compares them
	 * the way SolarSite.getMapLastModified does.
	 */
	@Expose
	@SerializedName("lastModifiedDraft")
	private String	lastModifiedDraft;

	@Expose
	@SerializedName("lastModifiedPublished")
	private String	lastModifiedPublished;

	private long lastPhysicalMapUpdate;

	@Expose
	@SerializedName("account")
	private AccountResponse account;

	/**
	 * Not exposed to JSON; it is set through setAccountId.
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

	public String getInstallationDate() {
		return installationDate;
	}

	public long getLastPhysicalMapUpdate() {
		return lastPhysicalMapUpdate;
	}

	public Location getLocation() {
		return location;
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

	public long getSiteId() {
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

	public void setLastPhysicalMapUpdate(long lastPhysicalMapUpdate) {
		this.lastPhysicalMapUpdate = lastPhysicalMapUpdate;
	}

	public void setLocal(boolean local) {
		isLocal = local;
	}

	public void setLocation(Location location) {
		this.location = location;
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

	public void setSiteId(long siteId) {
		this.siteId = siteId;
	}

	public void setTariff(float tariff) {
		this.tariff = tariff;
	}

	public void setTariffEnabled(boolean tariffEnabled) {
		isTariffEnabled = tariffEnabled;
	}
}
