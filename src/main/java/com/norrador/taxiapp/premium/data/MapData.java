package com.norrador.taxiapp.premium.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.norrador.taxiapp.util.AppUtil;

public class MapData implements Parcelable {
	public static final Parcelable.Creator CREATOR = new MapDataCreator();

	private String streetAddress;
	private String city;
	private String state;
	private String zipCode;
	private String landmark;

	private double latitude;
	private double longitude;

	private StopType markerType;

	private boolean visible;
	private boolean draggable;

	/** Constructor */
	public MapData() {
		this.streetAddress = "";
		this.city = "";
		this.state = "";
		this.zipCode = "";
		this.landmark = "";

		this.markerType = StopType.PICKUP;
		this.visible = true;
		this.draggable = false;

	}

	/** Constructor to use when re-constructing object from a parcel */
	MapData(Parcel in) {
		try {
			this.streetAddress = in.readString();
			this.city = in.readString();
			this.state = in.readString();
			this.zipCode = in.readString();
			this.landmark = in.readString();
			this.latitude = in.readDouble();
			this.longitude = in.readDouble();
			this.markerType = StopType.fromCode(in.readInt());
			this.visible = in.readInt() == 1;
			this.draggable = in.readInt() == 1;

		} catch (Exception ex) {
			AppUtil.logException(ex, "MapData(Parcel)");
		}
	}

	public String getStreetAddress() {
		return streetAddress;
	}

	public void setStreetAddress(String streetAddress) {
		this.streetAddress = streetAddress;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setLandmark(String landmark) {
		this.landmark = landmark;
	}

	public void setMarkerType(StopType markerType) {
		this.markerType = markerType;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setDraggable(boolean draggable) {
		this.draggable = draggable;
	}

	/** Parcel Code */
	@Override
	public int describeContents() {
		return 0;
	}

	/** Accessors */
	public String getLandmark() {
		return landmark;
	}

	public StopType getMarkerType() {
		return markerType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public boolean isVisible() {
		return visible;
	}

	public boolean isDraggable() {
		return draggable;
	}

	/** Method to store the object in a parcel */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		try {
			dest.writeString(streetAddress);
			dest.writeString(city);
			dest.writeString(state);
			dest.writeString(zipCode);
			dest.writeString(landmark);
			dest.writeDouble(latitude);
			dest.writeDouble(longitude);
			dest.writeInt(markerType.code);
			dest.writeInt(visible ? 1 : 0);
			dest.writeInt(draggable ? 1 : 0);

		} catch (Exception ex) {
			AppUtil.logException(ex, "MapData.writeToParcel");
		}
	}

}
