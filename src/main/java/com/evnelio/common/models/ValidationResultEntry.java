/*
 * One validation message: a key plus optional parameters, readable from JSON via Gson, from XML
 * via Simple XML, or from a Parcel. getLocalizedMessage resolves the key through
 * TranslationManager, and writeToParcel and the Parcel constructor share a layout of the key
 * string, then a presence byte, then the list.
 */
package com.evnelio.common.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.chart.TranslationManager;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class ValidationResultEntry implements Parcelable {

	@Expose
	@SerializedName("messageKey")
	@Element(name = "messageKey", required = false)
	private String 			messageKey;

	@Expose
	@SerializedName("params")
	@ElementList(entry = "param", inline = true, required = false)
	private List<String> 	params;

	public ValidationResultEntry(){

	}

	/**
	 * Looks up "API_" plus the key, formatting with the params when there is at least one and
	 * translating plainly otherwise; for key X with params ["5"] it calls format("API_X", ["5"]).
	 * An empty or null translation falls back to the bare key.
	 */
	public	String getLocalizedMessage(){
		String localizedMessage = "";
		if (getParams() != null && getParams().size() > 0)
			localizedMessage = TranslationManager.getInstance().format(
					"API_" + getMessageKey(),
					getParams().toArray(new String[getParams().size()]));
		else
			localizedMessage = TranslationManager.getInstance().translate("API_" + getMessageKey());

		// in case no translation it should be show as is (without API_ prefix)
		if (TextUtils.isEmpty(localizedMessage))
			return getMessageKey();

		return localizedMessage;
	}

	public String getMessageKey() {
		return messageKey;
	}

	public List<String> getParams() {
		return params;
	}

	public void setMessageKey(String messageKey) {
		this.messageKey = messageKey;
	}

	public void setParams(List<String> params) {
		this.params = params;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.messageKey);
		// The byte 0x01 marks a present list and 0x00 a null one, so an empty list and null stay
		// distinct after the round trip.
		if (this.params == null) {
			dest.writeByte((byte) (0x00));
		} else {
			dest.writeByte((byte) (0x01));
			dest.writeList(this.params);
		}
	}

	public static final Parcelable.Creator<ValidationResultEntry> CREATOR = new Parcelable.Creator<ValidationResultEntry>() {
		@Override
		public ValidationResultEntry createFromParcel(Parcel source) {
			return new ValidationResultEntry(source);
		}

		@Override
		public ValidationResultEntry[] newArray(int size) {
			return new ValidationResultEntry[size];
		}
	};

	protected ValidationResultEntry(Parcel in) {
		this.messageKey = in.readString();
		// Must mirror writeToParcel: the presence byte is read before the list.
		if (in.readByte() == 0x01) {
			this.params = new ArrayList<String>();
			in.readList(this.params, String.class.getClassLoader());
		} else {
			this.params = null;
		}
	}
}
