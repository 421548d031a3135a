/*
 * Starts a type 1 trip status task when the trip reports a poll is due, then reposts
 * activity.statusUpdater on the handler after 2000 ms whether or not a poll started.
 */
package com.norrador.taxiapp.premium.activity;

class TripDetailsRefreshRunnable implements Runnable {
			
	final TripDetailsActivity activity;
	
	TripDetailsRefreshRunnable(TripDetailsActivity activity) {
		this.activity = activity;
	}
	
	@Override
    public void run() {
		
		if (activity.trip.isPollDue(false)) {
			activity.loadTask = new TripDetailsServiceTask(activity, 1);
			activity.loadTask.execute(new Void[] { null });
		}
				
		activity.handler.postDelayed(activity.statusUpdater, 2000);
		
    }
	
}
