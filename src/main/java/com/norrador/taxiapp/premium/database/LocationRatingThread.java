package com.norrador.taxiapp.premium.database;

import com.norrador.taxiapp.util.AppUtil;

//
// Location updates must already be running when this thread starts (see MyLocation.sendRating)
//

class LocationRatingThread extends Thread {
	final MyLocation owner;
	private final int rating;
	private final int reasonCode;
	private final String driverId;
	private final String comment;

	LocationRatingThread(MyLocation locationManager, int qualityNumber, int reasonCode, String driverId, String comment) {
		this.owner = locationManager;
		this.rating = qualityNumber;
		this.reasonCode = reasonCode;
		this.driverId = driverId;
		this.comment = comment;
	}
	
	@Override
	public void run() {
		try {
			
			synchronized(owner.lock) {
				AppUtil.log("Waiting for location...");
				if (owner.waiting)
					owner.lock.wait(60000);	// Timeout in 60 seconds
				AppUtil.log("Done waiting for location...");
		
				if (owner.lastLocation != null)
					WSHelper.getInstance().sendDriverRating(rating, reasonCode, owner.lastLocation.getLatitude(), 
							owner.lastLocation.getLongitude(), driverId, comment);
			}
		} catch (Exception ex) {
			AppUtil.logException(ex, "MyLocation.getLocAndSendRating");
		} finally {
			owner.waiting = false;
		}
		
	}
}
