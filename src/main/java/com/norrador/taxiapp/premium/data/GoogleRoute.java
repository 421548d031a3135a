/*
 * Extracts the distance and duration of the first leg of the first route from a directions JSON
 * response, and formats the duration as whole minutes. parseData returns null unless the status is
 * "OK" and at least one route with one leg is present, so callers must check for null.
 */
package com.norrador.taxiapp.premium.data;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import com.norrador.taxiapp.util.AppUtil;

public final class GoogleRoute
{
	public int distance;
	public int duration;
	
	
	private GoogleRoute()
	{
		this.distance = 0;
		this.duration = 0;
	}
	
	public static GoogleRoute parseData(String jsonString)
	{
		GoogleRoute data = null;
		
		try
		{
			JSONObject root = new JSONObject(jsonString);
			if (root.getString("status").equals("OK"))
			{
				JSONArray routes = root.getJSONArray("routes");
				if (routes.length() > 0)
				{
					JSONArray legs = routes.getJSONObject(0).getJSONArray("legs");
					if (legs.length() > 0)
					{
						JSONObject leg = legs.getJSONObject(0);
						// Both values are read as integers from their "value" field; a missing
						// field throws, is caught, and the result stays null.
						int distance = leg.getJSONObject("distance").getInt("value");
						int duration = leg.getJSONObject("duration").getInt("value");
						
						data = new GoogleRoute();
						data.distance = distance;
						data.duration = duration;
					}
				}
			}
		}
		catch (Exception ex)
		{
			AppUtil.logException(ex, "GoogleRouteData.parseData");
		}
		
		return data;
	}
	
	/** Returns a string of the duration rounded up to the nearest minute. */
	public String formatDuration()
	{
		double minutes = duration / 60D;
		// Rounding up means 61 seconds shows as "2 minutes", 60 shows as "1 minute", and 0 shows
		// as "0 minutes".
		minutes = Math.ceil(minutes);
		
		String duration = String.format(Locale.US, "%.0f minutes", minutes);
		if (minutes == 1D)
			duration = "1 minute";
		
		return duration;
	}
	
	@Override
	public String toString()
	{
		return String.format(Locale.US, "Dist=%d, Dur=%d", distance, duration);
	}
}
