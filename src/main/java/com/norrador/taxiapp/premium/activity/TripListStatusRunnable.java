package com.norrador.taxiapp.premium.activity;

import com.norrador.taxiapp.util.AppUtil;
import com.norrador.taxiapp.premium.data.OldTripData;

/**
 * Periodically starts a status poll for the active trips.
 */
class TripListStatusRunnable implements Runnable {
	
	final TripListActivity activity;
	
	TripListStatusRunnable(TripListActivity activity) {
		this.activity = activity;
	}
	
	@Override
    public void run() {
		
		try {
			
			if (activity.activeTrips != null && activity.activeTrips.size() > 0) {
				
		    	// loop through activeTrips list and find the first if any, that is due for a poll
				for (OldTripData trip : activity.activeTrips) {
					// At most one trip is polled per run, so several due trips are polled one per
					// 5 s tick.
					if (trip.isPollDue(false)) {
						new TripListTask(activity, trip, 1).execute(new Void[] { null });
						break;
					}
				}
								
			    // only schedule refresh if there are active trips in list
				activity.handler.postDelayed(activity.refreshRunnable, 5000);
				
			}	
			
		} 
		catch (Exception ex) {
			AppUtil.logException(ex, "Main.updateStatusTask.run");
		}
    }

}
