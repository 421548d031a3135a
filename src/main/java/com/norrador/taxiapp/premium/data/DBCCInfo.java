/*
 * Holds one stored card's id, cardholder name, last four digits, expiry, brand and display label,
 * all as strings, and moves them between components as a Parcelable. The parcel constructor must
 * read the six strings in the order writeToParcel writes them; exceptions in either are logged and
 * swallowed.
 */
package com.norrador.taxiapp.premium.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.norrador.taxiapp.util.AppUtil;

public class DBCCInfo implements Parcelable {
	public static final Parcelable.Creator CREATOR = new DBCCInfoCreator();

	public String cardId;
	public String nameOnCard;
	public String lastFour;
	public String expiry;
	public String cardBrand;
	public String displayName;

	/** Constructor */
	public DBCCInfo() {
		// Every field starts as an empty string so toString can test displayName's length.
		this.cardId = "";
		this.nameOnCard = "";
		this.lastFour = "";
		this.expiry = "";
		this.cardBrand = "";
		this.displayName = "";

	}

	/** Constructor to use when re-constructing object from a parcel */
	DBCCInfo(Parcel in) {
		try {
			this.cardId = in.readString();
			this.nameOnCard = in.readString();
			this.lastFour = in.readString();
			this.expiry = in.readString();
			this.cardBrand = in.readString();
			this.displayName = in.readString();
		} catch (Exception ex) {
			AppUtil.logException(ex, "DBCCInfo(Parcel)");
		}
	}

	/** Parcel Code */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		// A non-empty displayName is shown as is; otherwise brand and last four are combined, e.g.
		// last four 4242 gives "<brand> (4242)".
		return displayName.length() > 0 ? displayName : String.format("%s (%s)", cardBrand, lastFour);
	}

	/** Method to store the object in a parcel */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		try {
			dest.writeString(cardId);
			dest.writeString(nameOnCard);
			dest.writeString(lastFour);
			dest.writeString(expiry);
			dest.writeString(cardBrand);
			dest.writeString(displayName);
		} catch (Exception ex) {
			AppUtil.logException(ex, "DBCCInfo.writeToParcel");
		}
	}

}
