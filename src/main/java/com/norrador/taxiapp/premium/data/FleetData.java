/*
 * Holds one fleet's settings read from a JSON object, with getters and setters for callers that
 * fill or change it afterwards. parseData starts from an empty instance and copies each key,
 * leaving empty strings, false and zero where a key is absent. Equality and hashing use only the
 * fleet id, so two instances with the same id match in sets and maps whatever their other fields
 * hold.
 */
package com.norrador.taxiapp.premium.data;

import com.norrador.taxiapp.util.AppUtil;

import org.json.JSONObject;

public class FleetData
{
	private String fleetId;
	private String fleetName;
	private String description;
	private String cashPhone;
	private String website;
	private String merchantId;
	
	private boolean canBookTrip;
	private boolean isDefault;
	private boolean customerRating;
	
	private double bookingCharge;
	private double noshowCharge;
	private double transFeePercent;
	private double transFeeAmount;
	private double tipPercent;
	
	/**
	 * Every field besides the id starts empty, false or zero, so a fleet built here reports these
	 * defaults for anything never passed to a setter.
	 */
	public FleetData(String fleetId)
	{
		this.fleetId = fleetId;
		fleetName = "";
		description = "";
		cashPhone = "";
		website = "";
		merchantId = "";
		
		canBookTrip = false;
		isDefault = false;
		customerRating = false;
		
		bookingCharge = 0D;
		noshowCharge = 0D;
		transFeePercent = 0D;
		transFeeAmount = 0D;
		tipPercent = 0D;
	}
	
	public static FleetData parseData(JSONObject jobj)
	{
		// The empty id is a placeholder that the FleetID key overwrites on the next step.
		FleetData fleet = new FleetData("");
		
		try
		{
			fleet.fleetId = jobj.optString("FleetID");
			fleet.fleetName = jobj.optString("FleetName");
			fleet.description = jobj.optString("FleetDescription");
			fleet.cashPhone = jobj.optString("CashPhone");
			fleet.website = jobj.optString("Website");
			// Only the merchant id is trimmed; the other strings keep any surrounding spaces from
			// the JSON.
			fleet.merchantId = jobj.optString("MerchantId").trim();
			
			// Flags are read as text, so JSON true or the string "true" in any case gives true,
			// while "yes", "1" or a missing key gives false.
			fleet.canBookTrip = Boolean.parseBoolean(jobj.optString("CanBookTrip"));
			fleet.isDefault = Boolean.parseBoolean(jobj.optString("IsDefault"));
			fleet.customerRating = Boolean.parseBoolean(jobj.optString("GetCustomerRating"));
			
			// Missing or non-numeric charges and fees fall back to 0.
			fleet.bookingCharge = jobj.optDouble("BookingCharge", 0D);
			fleet.noshowCharge = jobj.optDouble("NoshowCharge", 0D);
			fleet.transFeePercent = jobj.optDouble("TransFeePercent", 0D);
			fleet.transFeeAmount = jobj.optDouble("TransFeeAmount", 0D);
			fleet.tipPercent = jobj.optDouble("TipPercent", 0D);
		}
		catch (Exception ex)
		{
			AppUtil.logException(ex, "FleetData.parseData");
		}
		
		return fleet;
	}
	
	public String getFleetId()
	{
		return fleetId;
	}
	
	public void setBookingCharge(double bookingCharge)
	{
		this.bookingCharge = bookingCharge;
	}
	
	public void setFleetName(String fleetName)
	{
		this.fleetName = fleetName;
	}
	
	public void setCanBookTrip(boolean canBookTrip)
	{
		this.canBookTrip = canBookTrip;
	}
	
	public String getFleetName()
	{
		return fleetName;
	}
	
	public void setNoshowCharge(double noshowCharge)
	{
		this.noshowCharge = noshowCharge;
	}
	
	public void setDescription(String description)
	{
		this.description = description;
	}
	
	public void setDefault(boolean isDefault)
	{
		this.isDefault = isDefault;
	}
	
	public String getDescription()
	{
		return description;
	}
	
	public void setTransFeePercent(double transFeePercent)
	{
		this.transFeePercent = transFeePercent;
	}
	
	public void setCashPhone(String cashPhone)
	{
		this.cashPhone = cashPhone;
	}
	
	public void setCustomerRating(boolean customerRating)
	{
		this.customerRating = customerRating;
	}
	
	public String getCashPhone()
	{
		return cashPhone;
	}
	
	public void setTransFeeAmount(double transFeeAmount)
	{
		this.transFeeAmount = transFeeAmount;
	}
	
	public void setWebsite(String website)
	{
		this.website = website;
	}
	
	public String getWebsite()
	{
		return website;
	}
	
	public void setTipPercent(double tipPercent)
	{
		this.tipPercent = tipPercent;
	}
	
	public void setMerchantId(String merchantId)
	{
		this.merchantId = merchantId;
	}
	
	public String getMerchantId()
	{
		return merchantId;
	}
	
	public double getBookingCharge()
	{
		return bookingCharge;
	}
	
	public double getNoshowCharge()
	{
		return noshowCharge;
	}
	
	/**
	 * Compares fleet ids only, matching hashCode below; the two must change together.
	 */
	@Override
	public boolean equals(Object o)
	{
		return (o != null && o instanceof FleetData && ((FleetData) o).fleetId.equals(fleetId));
	}
	
	public double getTransFeePercent()
	{
		return transFeePercent;
	}
	
	public double getTransFeeAmount()
	{
		return transFeeAmount;
	}
	
	@Override
	public int hashCode()
	{
		return fleetId.hashCode();
	}
	
	public double getTipPercent()
	{
		return tipPercent;
	}

	public boolean isCanBookTrip()
	{
		return canBookTrip;
	}

	public boolean isDefault()
	{
		return isDefault;
	}

	public boolean isCustomerRating()
	{
		return customerRating;
	}
}
