package com.evnelio.common.registration;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * What the sign-up form sends to the self-registration endpoint (JSON body): the owner's name,
 * e-mail, password, the serial of the inverter that proves ownership, and the language the
 * activation mail is written in. It is handed on to VerifyEmailActivity as a Parcelable; the
 * password is left out of the parcel, since nothing after the request needs it.
 */
public class SignUpModel implements Parcelable {

	@SerializedName("firstName")
	private String firstName;

	@SerializedName("lastName")
	private String lastName;

	@SerializedName("email")
	private String email;

	@SerializedName("password")
	private String password;

	@SerializedName("serialNumber")
	private String serialNumber;

	@SerializedName("locale")
	private String language;

	public SignUpModel(String firstName, String lastName, String email, String password, String serialNumber, String language) {
		this.firstName = firstName;
		this.lastName = lastName;
		this.email = email;
		this.password = password;
		this.serialNumber = serialNumber;
		this.language = language;
	}

	protected SignUpModel(Parcel in) {
		firstName = in.readString();
		lastName = in.readString();
		email = in.readString();
		serialNumber = in.readString();
		language = in.readString();
	}

	public String getEmail() {
		return email;
	}

	public String getLanguage() {
		return language;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(firstName);
		out.writeString(lastName);
		out.writeString(email);
		out.writeString(serialNumber);
		out.writeString(language);
	}

	public static final Parcelable.Creator<SignUpModel> CREATOR = new Parcelable.Creator<SignUpModel>() {
		@Override
		public SignUpModel createFromParcel(Parcel in) {
			return new SignUpModel(in);
		}

		@Override
		public SignUpModel[] newArray(int size) {
			return new SignUpModel[size];
		}
	};
}
