/*
 * Periodic job for the main screen's trip list: each run starts a status poll for at most one due
 * trip, then reposts itself on the activity's handler after 5000. It keeps rescheduling only while
 * the list has trips.
 */
package com.norrador.taxiapp.premium.activity;

import com.norrador.taxiapp.util.AppUtil;
import com.norrador.taxiapp.premium.data.OldTripData;

class StatusUpdateTask implements Runnable {

    final MainActivity activity;

    StatusUpdateTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            if (activity.trips != null && activity.trips.size() > 0) {
                TripWebServiceTask task;

                // Loop through the trip list to determine if any trip information needs to be
                // refreshed from the server
                for (OldTripData trip : activity.trips) {
                    // Breaking after the first due trip limits each run to one web call; other due
                    // trips wait for later runs.
                    if (trip.isPollDue(false)) {
                        task = new TripWebServiceTask(activity, trip, 1);
                        task.execute((Void) null);
                        break;
                    }
                }

                activity.handler.postDelayed(activity.tripListRefresher, 5000);
            }
        } catch (Exception ex) {
            AppUtil.logException(ex, "Main.updateStatusTask.run");
        }
    }
}
