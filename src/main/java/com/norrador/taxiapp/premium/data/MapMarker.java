/*
 * Tracks one map marker's title, position, heading, speed and vehicle type. Once setMarker is
 * called, position and heading changes are mirrored onto the attached Marker. lastUpdated is reset
 * on creation and on each setPosition, and it feeds getSecondsSinceUpdate.
 */
package com.norrador.taxiapp.premium.data;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import com.norrador.taxiapp.util.AppUtil;

public class MapMarker
{
	private String title;
	private String snippet;
	private LatLng position;
	private MarkerType type;
	private Marker marker;
	private long lastUpdated;
	private int heading;
	private int vehicleType;
	private int speed;
	
	
	public MapMarker(String title, String snippet, double lat, double lon, MarkerType type)
	{
		this.title = title;
		this.snippet = snippet;
		this.position = new LatLng(lat, lon);
		this.type = type;
		this.marker = null;
		this.lastUpdated = System.currentTimeMillis();
	}

	public int getSecondsSinceUpdate()
	{
		// Counts whole seconds, truncated: 2999 ms since the last update gives 2.
		return ((int)((System.currentTimeMillis() - lastUpdated) / 1000L));
	}

	public void setPosition(double lat, double lon)
	{
		this.position = new LatLng(lat, lon);

		if (marker != null)
			marker.setPosition(this.position);

		lastUpdated =System.currentTimeMillis();
	}

	/**
	 * Rotates an attached marker and stores the heading truncated, so 45.9 becomes 45. The int
	 * version below only stores the value.
	 */
	public void setHeading(float heading)
	{
		this.heading = (int) heading;

		if (marker != null)
			marker.setRotation(heading);
	}

	public void setHeading(int heading)
	{
		this.heading = heading;
	}

	public void setVehicleType(int vehicleType, String fleetId)
	{
		this.vehicleType = vehicleType;

		// Certain fleet ids replace the given type. "R" or "B" give 103 when the type is 3 and 100
		// otherwise, "P" gives 101, "K" gives 102 and "Y" gives 99. Any other id, or an empty one,
		// keeps the passed type.
		if (AppUtil.hasText(fleetId))
		{
			if (fleetId.equals("R") || fleetId.equals("B"))
			{
				if (vehicleType == 3)
					this.vehicleType = 103;
				else
					this.vehicleType = 100;
			}
			else if (fleetId.equals("P"))
				this.vehicleType = 101;
			else if (fleetId.equals("K"))
				this.vehicleType = 102;
			else if (fleetId.equals("Y"))
				this.vehicleType = 99;
		}
	}

	public void setMarker(Marker marker)
	{
		this.marker = marker;
	}

	public void setSpeed(int mph)
	{
		this.speed = mph;
	}

	public boolean hasPosition()
	{
		// A coordinate of exactly zero on either axis counts as no position.
		return (position.latitude != 0D && position.longitude != 0D);
	}

	public String getTitle()
	{
		return title;
	}

	public String getSnippet()
	{
		return snippet;
	}

	public LatLng getPosition()
	{
		return position;
	}

	public MarkerType getType()
	{
		return type;
	}

	public int getHeading()
	{
		return heading;
	}

	public int getVehicleType()
	{
		return vehicleType;
	}

	public Marker getMarker()
	{
		return marker;
	}
}
