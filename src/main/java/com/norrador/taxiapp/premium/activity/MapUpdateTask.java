package com.norrador.taxiapp.premium.activity;

import com.norrador.taxiapp.util.AppUtil;
import com.norrador.taxiapp.premium.data.StopType;

/**
 * Runs every 2000 ms on activity.handler. It polls trip status when due and otherwise may request
 * an ETA.
 */
class MapUpdateTask implements Runnable {

    final MapActivity activity;

    MapUpdateTask(MapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            // If the trip is due for a poll, run the trip task
            if (activity.trip != null && activity.trip.isPollDue(true)) {
                activity.tripStatusTask = new MapServiceTask(activity, 0);
                activity.tripStatusTask.execute((Void) null);
            } else {
                long now = System.currentTimeMillis();

                boolean runUpdate = false;

                // Only check when the map and a selected address are available
                if (activity.googleMap != null && activity.selectedAddress != null) {
                    if (activity.trip != null) {
                        // Only poll ETA if trip is cancelable, ASAP or upcoming, and has no vehicle
                        runUpdate = (activity.trip.isCancelable() && (activity.trip.isAsap() || activity.trip.isUpcoming()) && activity.trip.getVehicleId() == 0);
                    } else {
                        // If there's no trip data yet, and this is a pickup, but not a future pickup, start the check process
                        runUpdate = activity.mapData.getMarkerType() == StopType.PICKUP && activity.pickupDate == null;
                    }
                }

                if (runUpdate) {
                    // Missing coordinates or site skip this run without stamping serviceCheckTime,
                    // so the check is tried again next run.
                    if (!activity.selectedAddress.hasLatitude() || !activity.selectedAddress.hasLongitude() || activity.mapData.getSite().length() == 0) {
                        // Try again on the next run if all of the required data isn't loaded.
                        runUpdate = false;
                    } else {
                        // Zero means never checked, so the first call goes at once; after that,
                        // calls are at least 30000 ms (30 s) apart.
                        if (activity.serviceCheckTime > 0) {
                            // Have an existing time. Make sure enough time has elapsed before
                            // running the service call.
                            runUpdate = (now - activity.serviceCheckTime) >= 30000;
                        }
                    }
                }

                if (runUpdate) {
                    activity.serviceCheckTime = now;
                    activity.etaTask = new MapServiceTask(activity, 5);
                    activity.etaTask.execute((Void) null);
                }
            }

            // Reschedule ourselves
            activity.handler.postDelayed(activity.mapRefresher, 2000);
        } catch (Exception ex) {
            AppUtil.logException(ex, "MapActivity.updateTask.run");
        }
    }
}
