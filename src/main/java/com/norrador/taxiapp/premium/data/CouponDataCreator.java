/*
 * Rebuilds CouponData objects from a Parcel through its CouponData(Parcel) constructor, and makes
 * typed arrays of them for Android unparcelling.
 */
package com.norrador.taxiapp.premium.data;

import android.os.Parcel;
import android.os.Parcelable;

class CouponDataCreator implements Parcelable.Creator<CouponData>
{
	@Override
	public CouponData[] newArray(int size)
	{
		return new CouponData[size];
	}
	
	@Override
	public CouponData createFromParcel(Parcel parcel)
	{
		return new CouponData(parcel);
	}
}
