/*
 * Passes each location update from one provider to its MyLocation owner's updateLocation, tagged
 * with that provider's name so the owner can tell the source of each fix.
 */
package com.norrador.taxiapp.premium.database;

import android.location.Location;
import android.location.LocationListener;

class SingleProviderListener implements LocationListener {
	final MyLocation owner;
	private final String provider;
	
	SingleProviderListener(MyLocation owner, String provider) {
		this.owner = owner;
		this.provider = provider;
	}
	
	@Override
	public void onLocationChanged(Location location) {
		owner.updateLocation(location, provider);
	}
}
