/*
 * Backs AccountInfo.CREATOR, rebuilding objects through the package-private parcel constructor and
 * allocating typed arrays of the requested size.
 */
package com.norrador.taxiapp.premium.data;

import android.os.Parcel;
import android.os.Parcelable;

class AccountInfoCreator implements Parcelable.Creator {
	@Override
	public AccountInfo createFromParcel(Parcel in) {
		return new AccountInfo(in);
	}

	@Override
	public AccountInfo[] newArray(int size) {
		return new AccountInfo[size];
	}
}
