/*
 * Describes one map marker: site, server, fleet, zip code and landmark strings, a
 * latitude/longitude pair, a StopType, and visibility and drag flags, passed between components as
 * a Parcelable. The enum and the two booleans have no direct parcel form, so writeToParcel stores
 * them as ints and the parcel constructor converts them back, reading in the same order they were
 * written. Exceptions during either step are logged and swallowed.
 */
package com.norrador.taxiapp.premium.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.norrador.taxiapp.util.AppUtil;

public class MapData implements Parcelable {
	public static final Parcelable.Creator CREATOR = new MapDataCreator();

	private String site;
	private String serverIp;
	private String fleetId;
	private String zipCode;
	private String landmark;

	private double latitude;
	private double longitude;

	private StopType markerType;

	private boolean visible;
	private boolean draggable;

	/** Constructor */
	public MapData() {
		this.site = "";
		this.serverIp = "";
		this.fleetId = "";
		this.zipCode = "";
		this.landmark = "";

		// A new marker is a visible, fixed pickup marker at 0,0 until setLocation is called.
		this.markerType = StopType.PICKUP;
		this.visible = true;
		this.draggable = false;

	}

	/** Constructor to use when re-constructing object from a parcel */
	MapData(Parcel in) {
		try {
			this.site = in.readString();
			this.serverIp = in.readString();
			this.fleetId = in.readString();
			this.zipCode = in.readString();
			this.landmark = in.readString();
			this.latitude = in.readDouble();
			this.longitude = in.readDouble();
			// The enum travels as its code and is resolved with StopType.fromCode.
			this.markerType = StopType.fromCode(in.readInt());
			// Only 1 reads back as true; writeToParcel writes 1 or 0.
			this.visible = in.readInt() == 1;
			this.draggable = in.readInt() == 1;

		} catch (Exception ex) {
			AppUtil.logException(ex, "MapData(Parcel)");
		}
	}

	public String getSite() {
		return site;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public String getServerIp() {
		return serverIp;
	}

	public void setServerIp(String serverIp) {
		this.serverIp = serverIp;
	}

	public String getFleetId() {
		return fleetId;
	}

	public void setFleetId(String fleetId) {
		this.fleetId = fleetId;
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

	/**
	 * Latitude and longitude are set only together; there are no separate setters.
	 */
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
		// Order must mirror the parcel constructor: five strings, two doubles, then the marker
		// code and the two flags as ints.
		try {
			dest.writeString(site);
			dest.writeString(serverIp);
			dest.writeString(fleetId);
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
