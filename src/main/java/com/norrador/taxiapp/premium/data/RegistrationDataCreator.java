/*
 * Parcelable creator that rebuilds RegistrationData objects from a Parcel through
 * RegistrationData's Parcel constructor and creates arrays of a given size. The interface methods
 * delegate to public helpers, and the arrays hold only nulls until filled.
 */
package com.norrador.taxiapp.premium.data;

import android.os.Parcel;
import android.os.Parcelable;

class RegistrationDataCreator implements Parcelable.Creator<RegistrationData>
{
	@Override
	public RegistrationData[] newArray(int size)
	{
		return newRegistrationDataArray(size);
	}
	
	@Override
	public RegistrationData createFromParcel(Parcel parcel)
	{
		return newRegistrationData(parcel);
	}
	
	public RegistrationData newRegistrationData(Parcel parcel)
	{
		return new RegistrationData(parcel);
	}
	
	public RegistrationData[] newRegistrationDataArray(int size)
	{
		return (new RegistrationData[size]);
	}
}
