/*
 * Parcelable creator that rebuilds MapData objects from a Parcel through MapData's Parcel
 * constructor and allocates MapData arrays. Each interface method delegates to a public helper.
 */
package com.norrador.taxiapp.premium.data;

import android.os.Parcel;
import android.os.Parcelable;

class MapDataCreator implements Parcelable.Creator<MapData>
{
	@Override
	public MapData[] newArray(int size)
	{
		return newMapDataArray(size);
	}
	
	@Override
	public MapData createFromParcel(Parcel parcel)
	{
		return newMapData(parcel);
	}
	
	public MapData newMapData(Parcel parcel)
	{
		return new MapData(parcel);
	}
	
	public MapData[] newMapDataArray(int size)
	{
		return (new MapData[size]);
	}
}
