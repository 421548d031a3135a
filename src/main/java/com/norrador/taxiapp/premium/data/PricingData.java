package com.norrador.taxiapp.premium.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

import org.json.JSONObject;

import com.norrador.taxiapp.util.AppUtil;

/**
 * Pricing for one fleet. Instances sort by fleetId, ignoring case.
 */
public class PricingData implements Parcelable, Comparable {
	public static final Parcelable.Creator CREATOR = new PricingDataCreator();

	public String fleetId;
	public float dropCharge;
	public float mileRate;
	public float timeRate;
	public int distanceTimeSetting;

	/**
	 * Used only by fromJson. Fields not set there keep Java defaults.
	 */
	private PricingData() {
	}

	/**
	 * Constructor used when preparing object from a parcel
	 */
	PricingData(Parcel in) {
		try {
			this.fleetId = in.readString();
			this.dropCharge = in.readFloat();
			this.mileRate = in.readFloat();
			this.timeRate = in.readFloat();
			this.distanceTimeSetting = in.readInt();

		} catch (Exception ex) {
			AppUtil.logException(ex, "PricingData(Parcel)");
		}
	}

	/** Create a new object from the given JSON data */
	public static PricingData fromJson(JSONObject obj) {
		PricingData data = new PricingData();

		// Absent keys give an empty fleetId and zero for the numeric fields.
		data.fleetId = obj.optString("FleetId");
		data.dropCharge = (float) obj.optDouble("DropCharge", 0.0);
		data.mileRate = (float) obj.optDouble("MileRate", 0.0);
		data.timeRate = (float) obj.optDouble("TimeRate", 0.0);
		data.distanceTimeSetting = obj.optInt("DistanceTimeSetting");

		return data;
	}

	/** Compare two pricing records by fleetId */
	public int compareFleetId(PricingData rec2) {
		// Ignores case, so "r" and "R" compare equal. A null fleetId on either side throws.
		return fleetId.compareToIgnoreCase(rec2.fleetId);

	}

	/** Get the human readable vehicle name for the type */
	public String getVehicleName() {
		String vehicleName = "";

		// Fleet IDs other than R, B, P and K give an empty name.
		if (fleetId.equals("R") || fleetId.equals("B")) {
			vehicleName = "Taxi";
		} else if (fleetId.equals("P")) {
			vehicleName = "Sedan";
		} else if (fleetId.equals("K")) {
			vehicleName = "Black";
		}

		return vehicleName;
	}

	/** Get a text string for the rate */
	public String getRateText() {
		// timeRate is divided by 60 before display. With mileRate 2.5 and timeRate 30, setting 1
		// shows "$2.50 & $0.50" and any other setting shows "$2.50 or $0.50".
		return distanceTimeSetting == 1 ? String.format(Locale.US, "$%.2f & $%.2f", mileRate, timeRate / 60)
				: String.format(Locale.US, "$%.2f or $%.2f", mileRate, timeRate / 60);
	}

	/** Parcel Code */
	@Override
	public int describeContents() {
		return 0;
	}

	/** Method to store the object in a parcel */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		try {
			dest.writeString(fleetId);
			dest.writeFloat(dropCharge);
			dest.writeFloat(mileRate);
			dest.writeFloat(timeRate);
			dest.writeInt(distanceTimeSetting);

		} catch (Exception ex) {
			AppUtil.logException(ex, "PricingData.writeToParcel");
		}
	}

	/** Overrides */
	@Override
	public int compareTo(Object another) {
		// Any argument that is not a PricingData throws ClassCastException.
		return compareFleetId((PricingData)another);	}
}
