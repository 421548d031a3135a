/*
 * Turns a JSON fare-estimate string into an object holding fare range, distance, time and display
 * text, falling back to zeros and empty text on blank or unparseable input.
 */
package com.norrador.taxiapp.premium.data;

import com.norrador.taxiapp.util.AppUtil;

import org.json.JSONObject;

public class FareEstimate
{
	private double minFare;
	private double maxFare;
	
	private double miles;
	private double time;
	
	private String displayText;
	
	
	private FareEstimate()
	{
		displayText = "";
	}
	
	public static FareEstimate parseData(String jsonStr)
	{
		FareEstimate data = new FareEstimate();
		
		try
		{
			// A blank string skips parsing, so the defaults come back. A null string throws at
			// trim, the exception is caught below, and the defaults come back too.
			if (jsonStr.trim().length() > 0)
			{
				JSONObject jobj = new JSONObject(jsonStr);
				data.minFare = jobj.optDouble("MinEstFare", 0D);
				data.maxFare = jobj.optDouble("MaxEstFare", 0D);
				
				data.miles = jobj.optDouble("EstMiles", 0D);
				data.time = jobj.optDouble("EstTime", 0D);
				// The stored time is the EstTime value divided by 60, so 900 becomes 15.
				data.time = data.time / 60D;
				
				data.displayText = jobj.optString("DisplayText");
			}
		}
		catch (Exception ex)
		{
			AppUtil.logException(ex, "FareEstimate.parseData");
		}
		
		return data;
	}
	
	public double getMiles()
	{
		return miles;
	}

	public double getTime()
	{
		return time;
	}
	
	public String getDisplayText()
	{
		return displayText;
	}
}
