/*
 * Package-private record for one line of the bundled locations file, filled directly by Locations
 * and tied to it through owner.
 */
package com.norrador.taxiapp.premium.data;

class LocationEntry
{
	final Locations owner;
	
	String name;
	String addressLine;
	String cityState;
	String zip;
	
	double latitude;
	double longitude;
	
	public LocationEntry(Locations owner)
	{
		this.owner = owner;
		
		this.name = "";
		this.addressLine = "";
		this.cityState = "";
		this.zip = "";
	}
}
