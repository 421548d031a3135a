package com.norrador.taxiapp.premium.data;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import com.norrador.taxiapp.util.AppUtil;

public class MapMarker
{
	private String id;
	private String title;
	private LatLng position;
	private MarkerType type;
	private Marker marker;
	private long lastUpdated;
	private int heading;
	private int status;
	private int speed;
	
	
	public MapMarker(String id, String title, double lat, double lon, MarkerType type)
	{
		this.id = id;
		this.title = title;
		this.position = new LatLng(lat, lon);
		this.type = type;
		this.marker = null;
		this.lastUpdated = System.currentTimeMillis();
	}

	public int getSecondsSinceUpdate()
	{
		return ((int)((System.currentTimeMillis() - lastUpdated) / 1000L));
	}

	public void setPosition(double lat, double lon)
	{
		this.position = new LatLng(lat, lon);

		if (marker != null)
			marker.setPosition(this.position);

		lastUpdated =System.currentTimeMillis();
	}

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

	public void setStatus(int status, String calltype)
	{
		this.status = status;

		if (AppUtil.hasText(calltype))
		{
			if (calltype.equals("R") || calltype.equals("B"))
			{
				if (status == 3)
					this.status = 103;
				else
					this.status = 100;
			}
			else if (calltype.equals("P"))
				this.status = 101;
			else if (calltype.equals("K"))
				this.status = 102;
			else if (calltype.equals("Y"))
				this.status = 99;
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
		return (position.latitude != 0D && position.longitude != 0D);
	}

	public String getId()
	{
		return id;
	}

	public String getTitle()
	{
		return title;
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

	public int getStatus()
	{
		return status;
	}

	public Marker getMarker()
	{
		return marker;
	}
}
