/*
 * Refreshes one stored trip from the server on a background thread, then updates the local
 * database and the TripListActivity's lists. Only request type 1 does anything; other types fetch
 * nothing, and the result step ignores the empty reply. The trip object is changed in place on the
 * UI thread before it is saved.
 */
package com.norrador.taxiapp.premium.activity;

import android.os.AsyncTask;

import com.norrador.taxiapp.util.AppUtil;
import com.norrador.taxiapp.premium.data.OldTripData;
import com.norrador.taxiapp.premium.data.TripStatusData;
import com.norrador.taxiapp.premium.data.WebResponse;
import com.norrador.taxiapp.premium.database.DBAdapter;
import com.norrador.taxiapp.premium.database.WSHelper;

class TripListTask extends AsyncTask {
   final TripListActivity activity;
   private final int requestType;
   private final OldTripData trip;

   public TripListTask(TripListActivity activity, OldTripData trip, int requestType) {
      super();
      this.activity = activity;
      this.trip = trip;
      this.requestType = requestType;
   }

   protected String fetchTripStatus(Void ... params) {
      String json = "";

      try {
         WSHelper wsh = WSHelper.getInstance();
         // The trip's own server address is used, so the status comes from the server that holds
         // that trip.
         if(requestType == 1) {
            json = wsh.getTripStatus(trip.getTripNumber(), trip.getServerIp());
         }
      } catch(Exception e) {
         AppUtil.logException(e, "TripListActivity.WebServiceTask.doInBackground");
      }

      return json;
   }

   protected void handleResponse(String json) {
      try {
         // An empty reply, from another request type or a failed call, is ignored.
         if(json.length() > 0) {
            WebResponse wr = WebResponse.parse(json);
            if(wr.getStatus() == 200) {
               if(requestType == 1) {
                  TripStatusData tsd = TripStatusData.parse(wr.getData());
                  trip.updateFrom(tsd);
                  DBAdapter db = DBAdapter.getInstance(activity.getApplicationContext());
                  db.open();
                  // A canceled trip that the server replaced with a new number is copied to that
                  // new trip; otherwise the stored record is updated in place.
                  if(trip.isCanceled() && tsd.getNewTripNumber() > 0) {
                     db.copyToNewTrip(trip, tsd.getNewTripNumber());
                  } else {
                     db.updateTripInfo(trip);
                  }

                  // The activity's active and previous lists are refilled from the database before
                  // the layouts are redrawn, so the views show the saved state.
                  db.populateTripLists(activity.activeTrips, activity.previousTrips);
                  db.close();
                  activity.populateTripLayouts();
               }
            }
         }
      } catch(Exception e) {
         AppUtil.logException(e, "TripListActivity.WebServiceTask.onPostExecute");
      }

   }

   @Override
   protected Object doInBackground(Object ... params) {
      return this.fetchTripStatus();
   }

   @Override
   protected void onPostExecute(Object result) {
      this.handleResponse((String)result);
   }
}
