/*
 * Two factories build location values from JSON. parseLocInfo always returns an object, with empty
 * strings and zero coordinates for missing keys, while parseGeoInfo returns null unless a street
 * number is present. Once built, the values can only be read.
 */
package com.norrador.taxiapp.premium.data;

import org.json.JSONObject;

import com.norrador.taxiapp.util.AppUtil;

/*
 * This class contains and encapsulates various fields pertaining to a physical location,
 * parsed from JSON.
 */
public class LocationInfo
{
	private String locationId;
	private String name;
	private String address;
	private String city;
	private String state;
	private String zip;
	private String comments;
	
	private double latitude;
	private double longitude;
	
	private LocationInfo()
	{
		locationId = "";
		this.name = "";
		this.address = "";
		this.city = "";
		this.state = "";
		this.zip = "";
		this.comments = "";
	}
	
	/**
	 * Reads the stored-location keys and trims every text value except the id. An exception is
	 * logged and the partly filled object is still returned.
	 */
	public static LocationInfo parseLocInfo(JSONObject jobj)
	{
		LocationInfo loc = new LocationInfo();

		try
		{
			loc.locationId = jobj.optString("LocationId");
			loc.name = jobj.optString("LocationName").trim();
			loc.address = jobj.optString("Address").trim();
			loc.city = jobj.optString("City").trim();
			loc.state = jobj.optString("State").trim();
			loc.zip = jobj.optString("Zip").trim();
			loc.comments = jobj.optString("Comments").trim();
			
			loc.latitude = jobj.optDouble("Latitude", 0D);
			loc.longitude = jobj.optDouble("Longitude", 0D);
		}
		catch (Exception ex)
		{
			AppUtil.logException(ex, "LocationInfo.parseLocInfo");
		}

		return loc;
	}

	public static LocationInfo parseGeoInfo(JSONObject jobj)
	{
		// Stays null when StreetNumber is missing or blank, so callers must check the result.
		LocationInfo loc = null;

		try
		{
			String streetNbr = jobj.optString("StreetNumber").trim();
			if (streetNbr.length() > 0)
			{
				loc = new LocationInfo();
				
				// Unlike parseLocInfo, this reads no id or comments, so those stay empty.
				loc.name = jobj.optString("Name").trim();
				loc.address = jobj.optString("Address").trim();
				loc.city = jobj.optString("City").trim();
				loc.state = jobj.optString("State").trim();
				loc.zip = jobj.optString("Zip").trim();
				
				loc.latitude = jobj.optDouble("Latitude", 0D);
				loc.longitude = jobj.optDouble("Longitude", 0D);

				// A street number given as a range, such as "120-124", is cut to the part before
				// the dash, formatted, and joined with StreetName to replace the address. No dash,
				// or a dash at position 0, leaves Address as given.
				int dash = streetNbr.indexOf('-');
				if (dash > 0)
				{
					streetNbr = AppUtil.formatStreetNumber(streetNbr.substring(0, dash));
					String streetName = jobj.optString("StreetName");
					loc.address = streetNbr + " " + streetName;
				}
			}
		}
		catch (Exception ex)
		{
			AppUtil.logException(ex, "LocationInfo.parseGeoInfo");
		}

		return loc;
	}
	
	public String getLocationId()
	{
		return this.locationId;
	}

	public String getName()
	{
		return this.name;
	}
	
	public String getAddress()
	{
		return this.address;
	}
	
	public String getCity()
	{
		return this.city;
	}
	
	public String getState()
	{
		return this.state;
	}
	
	public String getZip()
	{
		return this.zip;
	}
	
	public String getComments()
	{
		return this.comments;
	}
	
	public double getLatitude()
	{
		return this.latitude;
	}
	
	public double getLongitude()
	{
		return this.longitude;
	}
}
