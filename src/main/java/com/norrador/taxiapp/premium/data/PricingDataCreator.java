/*
 * Parcelable creator that rebuilds PricingData objects from a Parcel through PricingData's Parcel
 * constructor and creates PricingData arrays of a given size. The interface methods delegate to
 * public helpers.
 */
package com.norrador.taxiapp.premium.data;

import android.os.Parcel;
import android.os.Parcelable;

class PricingDataCreator implements Parcelable.Creator<PricingData>
{
	@Override
	public PricingData[] newArray(int size)
	{
		return newPricingDataArray(size);
	}
	
	@Override
	public PricingData createFromParcel(Parcel parcel)
	{
		return newPricingData(parcel);
	}
	
	public PricingData newPricingData(Parcel parcel)
	{
		return new PricingData(parcel);
	}
	
	public PricingData[] newPricingDataArray(int size)
	{
		return (new PricingData[size]);
	}
}
