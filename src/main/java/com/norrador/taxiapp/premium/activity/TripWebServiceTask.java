/*
 * Polls one trip's status from the server in mode 1 and merges the answer into that trip, the
 * local database and the activity's trip list. doInBackground returns the raw reply or an empty
 * string, and onPostExecute parses it and, on status 200, updates or copies the stored trip and
 * reloads the list. On the first successful poll after the activity was created, it opens the map
 * screen for the first trip.
 */
package com.norrador.taxiapp.premium.activity;

import android.content.Intent;
import android.os.AsyncTask;

import com.norrador.taxiapp.util.AppUtil;
import com.norrador.taxiapp.premium.data.MapData;
import com.norrador.taxiapp.premium.data.OldTripData;
import com.norrador.taxiapp.premium.data.StopType;
import com.norrador.taxiapp.premium.data.TripStatusData;
import com.norrador.taxiapp.premium.data.WebResponse;
import com.norrador.taxiapp.premium.database.DBAdapter;
import com.norrador.taxiapp.premium.database.WSHelper;

// Background task to check for trip updates while main screen is active
class TripWebServiceTask extends AsyncTask<Void, Void, String> {

    final MainActivity activity;
    private final OldTripData trip;
    /**
     * Only mode 1 is handled; any other mode makes no call, and the resulting empty reply leaves
     * everything unchanged.
     */
    private final int mode;

    public TripWebServiceTask(MainActivity act, OldTripData trip, int mode) {
        super();

        activity = act;
        this.trip = trip;
        this.mode = mode;
    }

    @Override
    protected String doInBackground(Void... params) {
        String resp = "";

        try {
            WSHelper svc = WSHelper.getInstance();

            // Poll the trip status
            if (mode == 1) {
                resp = svc.getTripStatus(trip.getTripNumber(), trip.getServerIp());
            }
        } catch (Exception ex) {
            AppUtil.logException(ex, "TripListActivity.WebServiceTask.doInBackground");
        }

        return resp;
    }

    @Override
    protected void onPostExecute(String result) {
        try {
            if (result.length() > 0) {
                WebResponse resp = WebResponse.parse(result);
                if (resp.getStatus() == 200 && mode == 1) {
                    TripStatusData tripStatus = TripStatusData.parse(resp.getData());

                    // Update the trip with the polled status information
                    trip.updateFrom(tripStatus);

                    DBAdapter adapter = DBAdapter.getInstance(activity.getApplicationContext());
                    adapter.open();

                    // A canceled trip that the server gave a new trip number is stored as a copy
                    // under that number instead of being updated in place.
                    if (trip.isCanceled() && tripStatus.getNewTripNumber() > 0) {
                        // The trip was canceled so copy it with the new trip number
                        // and save the updated details
                        adapter.copyToNewTrip(trip, tripStatus.getNewTripNumber());
                    } else {
                        adapter.updateTripInfo(trip);
                    }

                    // Reload the trip list so the new details are displayed
                    adapter.populateTripLists(activity.trips, null);
                    adapter.close();

                    // Clearing created before starting the map stops later polls from opening it
                    // again.
                    if (activity.created && activity.trips.size() > 0) {
                        activity.created = false;

                        // Show the map screen for the first trip
                        Intent intent = new Intent(activity, MapActivity.class);
                        MapData data = new MapData();

                        data.setMarkerType(StopType.TRIP);
                        intent.putExtra("com.norrador.taxiapp.mapdata", data);
                        // The map receives TRIP-type MapData and the trip number of the first list
                        // entry, which need not be the trip just polled.
                        intent.putExtra("com.norrador.taxiapp.tripnbr", activity.trips.get(0).getTripNumber());

                        activity.startActivity(intent);
                    }
                }
            }
        } catch (Exception ex) {
            AppUtil.logException(ex, "MainActivity.WebServiceTask.onPostExecute");
        }
    }
}
