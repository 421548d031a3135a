/*
 * Parcelable creator that rebuilds PaymentInfo objects from a Parcel through PaymentInfo's Parcel
 * constructor and creates PaymentInfo arrays of a given size. The interface methods delegate to
 * public helpers.
 */
package com.norrador.taxiapp.premium.data;

import android.os.Parcel;
import android.os.Parcelable;

class PaymentInfoCreator implements Parcelable.Creator<PaymentInfo>
{
	@Override
	public PaymentInfo[] newArray(int size)
	{
		return newPaymentInfoArray(size);
	}
	
	@Override
	public PaymentInfo createFromParcel(Parcel parcel)
	{
		return newPaymentInfo(parcel);
	}
	
	public PaymentInfo newPaymentInfo(Parcel parcel)
	{
		return new PaymentInfo(parcel);
	}
	
	public PaymentInfo[] newPaymentInfoArray(int size)
	{
		return (new PaymentInfo[size]);
	}
}
