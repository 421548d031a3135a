package com.norrador.taxiapp.premium.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.norrador.taxiapp.util.AppUtil;

public class AccountInfo implements Parcelable {
	public static final Parcelable.Creator CREATOR = new AccountInfoCreator();

	public long accountId;
	public String userName;
	public String fleetName;
	public String email;
	public String phone;

	/** Constructor */
	public AccountInfo() {
		this.accountId = 0;
		this.userName = "";
		this.fleetName = "";
		this.email = "";
		this.phone = "";

	}

	/** Constructor to use when re-constructing object from a parcel */
	AccountInfo(Parcel in) {
		try {
			this.accountId = in.readLong();
			this.userName = in.readString();
			this.fleetName = in.readString();
			this.email = in.readString();
			this.phone = in.readString();
		} catch (Exception ex) {
			AppUtil.logException(ex, "AccountInfo(Parcel)");
		}
	}

	/**
	 * Get the company code for the given host name
	 * 
	 * @return A company code
	 */
	public static String companyCodeForHost(String host) {
		String companyCode = "";

		if (host.equals("203.0.113.36")) {
			companyCode = "ccsi";
		} else if (host.equals("services.taxi-fleet.example")) {
			companyCode = "bnl";
		} else if (host.equals("203.0.113.148")) {
			companyCode = "tgi";
		}

		return companyCode;
	}

	/** Parcel Code */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		return String.format("%s (%s)", userName, fleetName);
	}

	/** Method to store the object in a parcel */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		try {
			dest.writeLong(accountId);
			dest.writeString(userName);
			dest.writeString(fleetName);
			dest.writeString(email);
			dest.writeString(phone);
		} catch (Exception ex) {
			AppUtil.logException(ex, "AccountInfo.writeToParcel");
		}
	}

}
