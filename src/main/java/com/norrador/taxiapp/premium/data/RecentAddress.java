/*
 * Represents an address the user has used, built either from stored JSON plus usage counters or
 * from an Android Address, and convertible back to both forms. Coordinates are kept as integers in
 * millionths of a degree, so 40.123456 is stored as 40123456. toJson writes only the address and
 * coordinates, so lastUsed, created and useCount must be saved separately and passed back into the
 * JSON constructor. Equality and hashing use the case-insensitive "street, cityState" text, so the
 * same street in a different case counts as one entry.
 */
package com.norrador.taxiapp.premium.data;

import android.location.Address;

import java.util.Locale;

import org.json.JSONObject;

import com.norrador.taxiapp.util.AppUtil;

public class RecentAddress
{
	private String street;
	private String cityState;
	private String zip;
	
	private int latitude;
	private int longitude;
	
	private long lastUsed;
	private long created;
	private int useCount;
	
	
	public RecentAddress(long lastUsed, long created, int useCount, JSONObject jobj)
	{
		try
		{
			this.lastUsed = lastUsed;
			this.created = created;
			this.useCount = useCount;
			
			street = jobj.optString("street");
			cityState = jobj.optString("cityState");
			zip = jobj.optString("zip");
			// Missing or non-numeric coordinates read as 0.
			latitude = jobj.optInt("lat");
			longitude = jobj.optInt("lon");
		}
		catch (Exception ex)
		{
			AppUtil.logException(ex, "RecentAddress(JSONObject)");
		}
	}
	
	public RecentAddress(Address address)
	{
		try
		{
			// A null address leaves every field empty or zero, including created.
			if (address == null)
			{
				street = "";
				cityState = "";
				zip = "";
			}
			else
			{
				created = System.currentTimeMillis();
				cityState = "";
				zip = "";
				
				String cityStateline = null;
				
				// When there is a single address line, it becomes the street, and the postal code
				// is the only other value taken.
				if (address.getMaxAddressLineIndex() == 0)
				{
					street = address.getAddressLine(0);
					cityState = "";
					
					if (address.getPostalCode() == null)
						zip = "";
					else
						zip = address.getPostalCode();
				}
				else if (address.getMaxAddressLineIndex() > 2)
				{
					// When there are more than three lines, the street comes from the house number
					// and street name if both exist, and otherwise from the third-to-last line.
					// The city/state comes from the second-to-last line.
					if (address.getSubThoroughfare() != null && address.getThoroughfare() != null)
					{
						street = address.getSubThoroughfare() + " " +
							address.getThoroughfare();
					}
					else
					{
						street = address.getAddressLine(address.getMaxAddressLineIndex() - 2);
					}
					
					cityStateline = address.getAddressLine(address.getMaxAddressLineIndex() - 1);
				}
				else
				{
					// When there are two or three lines, the first is the street and the second is
					// the city/state.
					street = address.getAddressLine(0);
					cityStateline = address.getAddressLine(1);
				}

				if (cityStateline != null)
				{
					String addrZip = address.getPostalCode();

					if (addrZip == null || addrZip.length() == 0)
					{
						cityState = cityStateline.trim();
					}
					else
					{
						zip = addrZip;
						// The zip is cut out of the city/state line. For "Springfield, IL 62701"
						// with zip 62701, it is found at 16, and "Springfield, IL" is kept,
						// dropping the character before it. For "62701 Springfield", it is found
						// at 0, and "Springfield" is kept. A line without the zip is kept whole.
						int index = cityStateline.indexOf(zip);

						if (index > 0)
						{
							cityState = cityStateline.substring(0, index - 1).trim();
						}
						else if (index == 0)
						{
							cityState = cityStateline.substring(zip.length()).trim();
						}
						else
						{
							cityState = cityStateline.trim();
						}
					}
				}
				
				// The cast truncates toward zero, so digits past the sixth decimal are lost. The
				// largest longitude, 180, gives 180000000, which fits in an int.
				if (address.hasLatitude())
					latitude = (int) (address.getLatitude() * 1000000D);
				
				if (address.hasLongitude())
					longitude = (int) (address.getLongitude() * 1000000D);
			}
		}
		catch (Exception ex)
		{
			AppUtil.logException(ex, "RecentAddress(Address)");
		}
	}
	
	public Address toAddress()
	{
		Address address = new Address(Locale.getDefault());
		
		try
		{
			address.setAddressLine(0, street);
			address.setAddressLine(1, cityState);
			address.setPostalCode(zip);
			
			// Dividing by 1000000 turns the stored integers back into degrees with six decimals.
			address.setLatitude(latitude / 1000000D);
			address.setLongitude(longitude / 1000000D);
		}
		catch (Exception ex)
		{
			AppUtil.logException(ex, "RecentAddress.toAddress");
		}
		
		return address;
	}
	
	public void setLastUsed(long lastUsed)
	{
		this.lastUsed = lastUsed;
	}
	
	public JSONObject toJson()
	{
		JSONObject jobj = new JSONObject();
		
		try
		{
			jobj.put("street", street);
			jobj.put("cityState", cityState);
			jobj.put("zip", zip);
			
			jobj.put("lat", latitude);
			jobj.put("lon", longitude);
		}
		catch (Exception ex)
		{
			AppUtil.logException(ex, "RecentAddress.toJSON");
		}
		
		return jobj;
	}
	
	public long getLastUsed()
	{
		return lastUsed;
	}
	
	public long getCreated()
	{
		return created;
	}
	
	public int getUseCount()
	{
		return useCount;
	}
	
	@Override
	public boolean equals(Object obj)
	{
		boolean result = false;
		
		if (this == obj)
			result = true;
		else
		{
			try
			{
				if (obj instanceof RecentAddress)
				{
					String text = this.toString();
					String otherText = obj.toString();
					
					// Both strings must be non-empty for a match.
					if (text.length() > 0 && otherText.length() > 0)
						result = text.equalsIgnoreCase(otherText);
				}
			}
			catch (Exception ex)
			{
				AppUtil.logException(ex, "RecentAddress.equals");
			}
		}
		
		return result;
	}
	
	public void incrementUseCount()
	{
		++useCount;
	}
	
	@Override
	public int hashCode()
	{
		String text = this.toString();
		
		if (text == null || text.length() == 0)
			return 0;
		
		// Lower-casing makes strings that differ only in case hash alike, in keeping with
		// equalsIgnoreCase.
		return text.toLowerCase().hashCode();
	}
	
	@Override
	public String toString()
	{
		StringBuilder s = new StringBuilder();
		
		try
		{
			s.append(street);
			s.append(", ");
			s.append(cityState);
		}
		catch (Exception ex)
		{
			AppUtil.logException(ex, "RecentAddress.toString");
		}
		
		return s.toString();
	}
}
