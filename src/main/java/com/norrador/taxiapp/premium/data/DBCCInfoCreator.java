/*
 * Parcelable creator that rebuilds DBCCInfo objects through DBCCInfo's Parcel constructor and
 * allocates typed DBCCInfo arrays.
 */
package com.norrador.taxiapp.premium.data;

import android.os.Parcel;
import android.os.Parcelable;

class DBCCInfoCreator implements Parcelable.Creator {
	@Override
	public DBCCInfo createFromParcel(Parcel in) {
		return new DBCCInfo(in);
	}
	
	@Override
	public DBCCInfo[] newArray(int size) {
		return new DBCCInfo[size];
	}
}
