/*
 * Carries one account's id, charge number, name, phone and site between Android components as a
 * Parcelable. writeToParcel and the parcel constructor must list the fields in the same order,
 * since a parcel holds values by position, not by name. Any exception during either step is logged
 * and swallowed, so a partly read object keeps only the fields read before the failure and later
 * strings stay null. A static helper maps a few fixed host names to short company codes.
 */
package com.norrador.taxiapp.premium.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.norrador.taxiapp.util.AppUtil;

public class AccountInfo implements Parcelable {
	public static final Parcelable.Creator CREATOR = new AccountInfoCreator();

	public long accountId;
	public String chargeNumber;
	public String accountName;
	public String phoneNumber;
	public String site;

	/** Constructor */
	public AccountInfo() {
		this.accountId = 0;
		this.chargeNumber = "";
		this.accountName = "";
		this.phoneNumber = "";
		this.site = "";

	}

	/** Constructor to use when re-constructing object from a parcel */
	AccountInfo(Parcel in) {
		try {
			this.accountId = in.readLong();
			this.chargeNumber = in.readString();
			this.accountName = in.readString();
			this.phoneNumber = in.readString();
			this.site = in.readString();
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
		// Exact, case-sensitive match against three fixed hosts; any other host yields an empty
		// string rather than null.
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
		// Shows the charge number followed by the name in parentheses, e.g. "1234 (Main Office)".
		return String.format("%s (%s)", chargeNumber, accountName);
	}

	/** Method to store the object in a parcel */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		try {
			dest.writeLong(accountId);
			dest.writeString(chargeNumber);
			dest.writeString(accountName);
			dest.writeString(phoneNumber);
			dest.writeString(site);
		} catch (Exception ex) {
			AppUtil.logException(ex, "AccountInfo.writeToParcel");
		}
	}

}
