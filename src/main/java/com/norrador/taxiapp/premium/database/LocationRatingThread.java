/*
 * Sends a driver rating tagged with the device's position on its own thread. It waits on
 * MyLocation's shared lock until updateLocation or stopLocUpdates notifies it, or 60 seconds pass,
 * then sends only if a location is stored.
 */
package com.norrador.taxiapp.premium.database;

import com.norrador.taxiapp.util.AppUtil;

//
// Location updates must already be running when this thread starts (see MyLocation.sendRating)
//

class LocationRatingThread extends Thread {
	final MyLocation owner;
	private final int tripNumber;
	private final int rating;
	private final String comments;
	private final String siteId;

	LocationRatingThread(MyLocation owner, int tripNumber, int rating, String comments, String siteId) {
		this.owner = owner;
		this.tripNumber = tripNumber;
		this.rating = rating;
		this.comments = comments;
		this.siteId = siteId;
	}
	
	@Override
	public void run() {
		try {
			
			synchronized(owner.lock) {
				AppUtil.log("Waiting for location...");
				// Checking the flag while holding the lock skips the wait when a fix already
				// arrived; after a timeout the code still goes on and sends if lastLocation is
				// set.
				if (owner.waiting)
					owner.lock.wait(60000);	// Timeout in 60 seconds
				AppUtil.log("Done waiting for location...");
		
				if (owner.lastLocation != null)
					WSHelper.getInstance().sendDriverRating(tripNumber, rating, owner.lastLocation.getLatitude(), 
							owner.lastLocation.getLongitude(), comments, siteId);
			}
		} catch (Exception ex) {
			AppUtil.logException(ex, "MyLocation.getLocAndSendRating");
		} finally {
			// The flag is cleared on every exit, timeout or error included, so a later fix does
			// not try to wake this finished thread.
			owner.waiting = false;
		}
		
	}
}
