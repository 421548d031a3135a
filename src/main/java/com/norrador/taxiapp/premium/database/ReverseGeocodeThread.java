/*
 * Looks up addresses for a latitude and longitude on a background thread and posts a message with
 * what 1 and the SearchResults as obj to the handler, if any, even after a failure. When the exact
 * point yields nothing, it tries up to four nearby points in turn, pausing one second before each.
 */
package com.norrador.taxiapp.premium.database;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.norrador.taxiapp.premium.data.SearchResults;
import com.norrador.taxiapp.util.AppUtil;

class ReverseGeocodeThread extends Thread {
	private final Context context;
	final MyLocation location;
	private final Handler handler;
	private final double latitude;
	private final double longitude;
	
	ReverseGeocodeThread(MyLocation location, Handler dlgHandler, Context context, double latitude, double longitude) {
		this.location = location;
		this.handler = dlgHandler;
		this.context = context;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public void run() {
		Message msg = Message.obtain();
		SearchResults results = new SearchResults();
		
		try {

			AppUtil.log("Getting address for location...");
			
			msg.what = 1;
			msg.obj = results;
			
			location.reverseGeocode(context, results, latitude, longitude);
			// Each retry moves 0.0002 degrees, about 22 metres of latitude, to a diagonal corner
			// in the order south-west, south-east, north-east, north-west; from 40.0000, -75.0000
			// the first try is 39.9998, -75.0002.
			if (results.getCount() == 0) {
				Thread.sleep(1000);
				AppUtil.log("No results at location, trying adjusted point 1...");
				location.reverseGeocode(context, results, latitude - 0.0002, longitude - 0.0002);
				if (results.getCount() == 0) {
	  				Thread.sleep(1000);
	  				AppUtil.log("No results at point 1, trying adjusted point 2...");
	  				location.reverseGeocode(context, results, latitude - 0.0002, longitude + 0.0002);
	  				if (results.getCount() == 0) {
	  	 				Thread.sleep(1000);
	  					AppUtil.log("No results at point 2, trying adjusted point 3...");
	  					location.reverseGeocode(context, results, latitude + 0.0002, longitude + 0.0002);
	  					if (results.getCount() == 0) {
	  						Thread.sleep(1000);
	  						AppUtil.log("No results at point 3, trying adjusted point 4...");
	  						location.reverseGeocode(context, results, latitude + 0.0002, longitude - 0.0002);
	  					}
	  				}
				}
			}
			
		} catch (Exception ex) {
			// reverseGeocode catches its own errors and leaves the results empty, so arg1 set to 1
			// marks failures out here, such as an interrupted sleep.
			msg.arg1 = 1;
			AppUtil.logException(ex, "MyLocation.getAddress");
		} finally {
			if (handler != null) {
				msg.setTarget(handler);
				msg.sendToTarget();
			}
		}
	}
}
