/*
 * Maps an account element with Simple XML and carries it between Android components in a Parcel.
 * strict=false ignores unknown elements, and a missing element leaves the id at 0 and the name
 * null.
 */
package com.evnelio.common.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The account a user or a site belongs to (XML element "account"). Account id 32 marks the vendor's
 * own account.
 */
@Root(name = "account", strict = false)
public class AccountResponse implements Parcelable {

	@Element(name = "id", required = false)
	private long accountId;

	@Element(name = "name", required = false)
	private String name;

	public AccountResponse() {
	}

	/**
	 * Reads the long and then the string, the same order writeToParcel writes them; changing one
	 * order without the other shifts every field.
	 */
	protected AccountResponse(Parcel in) {
		accountId = in.readLong();
		name = in.readString();
	}

	public long getAccountId() {
		return accountId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeLong(accountId);
		out.writeString(name);
	}

	public static final Parcelable.Creator<AccountResponse> CREATOR = new Parcelable.Creator<AccountResponse>() {
		@Override
		public AccountResponse createFromParcel(Parcel in) {
			return new AccountResponse(in);
		}

		@Override
		public AccountResponse[] newArray(int size) {
			return new AccountResponse[size];
		}
	};
}
