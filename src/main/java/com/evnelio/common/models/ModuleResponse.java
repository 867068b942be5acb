package com.evnelio.common.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The PV module type most of a site's panels are (XML element "primaryModule" of the site
 * details): manufacturer, model and its maximum power in watts.
 */
@Root(name = "primaryModule", strict = false)
public class ModuleResponse implements Parcelable {

	@SerializedName("manufacturerName")
	@Element(name = "manufacturerName", required = false)
	private String manufacturerName;

	@SerializedName("modelName")
	@Element(name = "modelName", required = false)
	private String modelName;

	@SerializedName("maximumPower")
	@Element(name = "maximumPower", required = false)
	private float maximumPower;

	public ModuleResponse() {
	}

	/**
	 * The module typed into a site form (an UpdateSite is a CreateSite too).
	 */
	public ModuleResponse(CreateSite input) {
		this.manufacturerName = input.getModuleManufacturer();
		this.modelName = input.getModuleModel();
		this.maximumPower = input.getModuleMaximumPower();
	}

	protected ModuleResponse(Parcel in) {
		manufacturerName = in.readString();
		modelName = in.readString();
		maximumPower = in.readFloat();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(manufacturerName);
		out.writeString(modelName);
		out.writeFloat(maximumPower);
	}

	public static final Parcelable.Creator<ModuleResponse> CREATOR = new Parcelable.Creator<ModuleResponse>() {
		@Override
		public ModuleResponse createFromParcel(Parcel in) {
			return new ModuleResponse(in);
		}

		@Override
		public ModuleResponse[] newArray(int size) {
			return new ModuleResponse[size];
		}
	};
}
